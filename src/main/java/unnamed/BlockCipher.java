package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Rijndael (AES) block cipher on byte arrays, as used for the challenge exchanged with the local
 * licence service. The key and block size are given in bytes (16). Mode 0 is ECB; any other mode
 * is CBC starting from the chain block given to init. Only whole 16-byte blocks are processed.
 */
public final class BlockCipher {

	/** The all-zero chain block. */
	public static final byte[] DEFAULT_IV = new byte[16];
	public static final byte[] ZERO_CHAIN = DEFAULT_IV;
	public static final byte[] DEFAULT_MODE = DEFAULT_IV;

	private SecretKeySpec key;
	private byte[] chain;
	private int blockSize = 16;

	public BlockCipher() {
	}

	/** Takes the first keyLength bytes of the key (zero-padded if shorter) and the chain block. */
	public final void init(byte[] keyBytes, byte[] chainBlock, int keyLength, int blockSize) {
		byte[] k = new byte[keyLength];
		System.arraycopy(keyBytes, 0, k, 0, Math.min(keyLength, keyBytes.length));
		this.key = new SecretKeySpec(k, "AES");
		this.chain = new byte[blockSize];
		if (chainBlock != null) {
			System.arraycopy(chainBlock, 0, this.chain, 0, Math.min(blockSize, chainBlock.length));
		}
		this.blockSize = blockSize;
	}

	public final void makeKey(byte[] keyBytes, byte[] chainBlock, int keyLength, int blockSize) {
		this.init(keyBytes, chainBlock, keyLength, blockSize);
	}

	public final void encrypt(byte[] in, byte[] out, int length, int mode) {
		this.run(Cipher.ENCRYPT_MODE, in, out, length, mode);
	}

	public final void decrypt(byte[] in, byte[] out, int length, int mode) {
		this.run(Cipher.DECRYPT_MODE, in, out, length, mode);
	}

	private void run(int opmode, byte[] in, byte[] out, int length, int mode) {
		if (this.key == null) {
			throw new IllegalStateException("key not set");
		}
		int whole = length - length % this.blockSize;
		if (whole <= 0) {
			return;
		}
		try {
			Cipher cipher;
			if (mode == 0) {
				cipher = Cipher.getInstance("AES/ECB/NoPadding");
				cipher.init(opmode, this.key);
			} else {
				cipher = Cipher.getInstance("AES/CBC/NoPadding");
				cipher.init(opmode, this.key, new IvParameterSpec(this.chain));
			}
			cipher.doFinal(in, 0, whole, out, 0);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
}
