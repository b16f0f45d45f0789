package com.vellelia.myerp.common;

import java.io.IOException;
import java.util.Base64;

/**
 * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
 */
public class BASE64Decoder {
	public BASE64Decoder() {
	}

	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
