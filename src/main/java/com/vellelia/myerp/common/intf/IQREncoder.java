package com.vellelia.myerp.common.intf;

/**
 * Encodes content as a QR code image of width x height pixels (image file bytes).
 */
public interface IQREncoder {

	public byte[] encode(String content, int width, int height) throws Throwable;
}
