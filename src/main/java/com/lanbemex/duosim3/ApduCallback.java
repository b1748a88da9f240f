/*
 * Callback interface that receives the raw response bytes of one APDU.
 */
package com.lanbemex.duosim3;

public interface ApduCallback {
	void onResponse(byte[] response);
}
