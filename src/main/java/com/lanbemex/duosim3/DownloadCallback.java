package com.lanbemex.duosim3;

/**
 * Receives the outcome of SimChannelApi.sendDownloadData.
 */
public interface DownloadCallback {
	/**
	 * @param success whether the APDUs were sent and the card gave a result
	 * @param data    the card's result text, or null when there is none
	 */
	void downloadCallback(boolean success, String data);
}
