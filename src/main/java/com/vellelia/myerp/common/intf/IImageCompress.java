package com.vellelia.myerp.common.intf;

/**
 * Scales the image in the file source down to fit maxWidth x maxHeight and returns the encoded
 * result.
 */
public interface IImageCompress {

	public byte[] doCompress(String source, int maxWidth, int maxHeight);
}
