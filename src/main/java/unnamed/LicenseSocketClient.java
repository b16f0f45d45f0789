package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Reads a reply of the licence-limiter server, which it encrypts with the key of the request.
 */
final class LicenseSocketClient {

	/**
	 * The reply decrypted with the key, or null when it does not decrypt.
	 */
	static String request(byte[] reply, String key) {
		return MessageCipher.decrypt(new String(reply, StandardCharsets.UTF_8), key);
	}
}
