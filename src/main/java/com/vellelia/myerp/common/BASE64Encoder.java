package com.vellelia.myerp.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 text in the layout of the old sun.misc encoder: lines of 76 characters joined by "\n".
 */
public class BASE64Encoder {
	public BASE64Encoder() {
	}

	public String encode(byte[] data) {
		return Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(data);
	}
}
