/*
 * Plain holder for a response's length, type, offset and raw bytes.
 */
package com.lanbemex.duosim3;

public class ResponseData {

    int length;

    int type;

    int offset;

    byte[] data;
}
