package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Text of the licence-limiter socket messages, carried as the decimal number of its UTF-8 bytes,
 * the form BigIntCodec gives it on the client side.
 */
final class MessageCodec {

	public static String decode(String message) {
		return BigIntCodec.decodeString(message);
	}

	public static String encode(String text) throws UnsupportedEncodingException {
		return BigIntCodec.encodeUtf8Number(text);
	}
}
