package com.vellelia.myerp.mid.BillMidLib;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Rijndael block cipher with 16-byte blocks (AES) over the JDK's implementation, in the call form
 * of the CPU id exchange: makeKey first, then encrypt or decrypt whole blocks.
 */
final class MBillOperation$CRijndael {
	public static final int ECB = 0;
	public static final int CBC = 1;

	/** The all-zero chain block used when no chain is given. */
	public static final byte[] defaultChain = new byte[32];

	private SecretKeySpec key = null;
	private byte[] chain = null;

	public MBillOperation$CRijndael() {
	}

	/**
	 * Uses the first keylength bytes of key (16, 24 or 32) and the first blockSize bytes of chain
	 * as the CBC start block. Only 16-byte blocks are supported.
	 */
	public void makeKey(byte[] key, byte[] chain, int keylength, int blockSize) {
		if (keylength != 16 && keylength != 24 && keylength != 32) {
			throw new IllegalArgumentException("Incorrect key length");
		}
		if (blockSize != 16) {
			throw new IllegalArgumentException("Incorrect block length");
		}
		this.key = new SecretKeySpec(Arrays.copyOf(key, keylength), "AES");
		this.chain = Arrays.copyOf(chain, blockSize);
	}

	/**
	 * Encrypts n bytes of in (a multiple of 16) into result.
	 */
	public void encrypt(byte[] in, byte[] result, int n, int iMode) throws Exception {
		run(Cipher.ENCRYPT_MODE, in, result, n, iMode);
	}

	public void decrypt(byte[] in, byte[] result, int n, int iMode) throws Exception {
		run(Cipher.DECRYPT_MODE, in, result, n, iMode);
	}

	private void run(int opmode, byte[] in, byte[] result, int n, int iMode) throws Exception {
		if (this.key == null) {
			throw new IllegalStateException("Key not set");
		}
		if (n == 0 || n % 16 != 0) {
			throw new IllegalArgumentException("Data not multiple of Block Size");
		}
		Cipher cipher;
		if (iMode == ECB) {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(opmode, this.key);
		} else if (iMode == CBC) {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(opmode, this.key, new IvParameterSpec(this.chain));
		} else {
			throw new IllegalArgumentException("Unsupported mode " + iMode);
		}
		cipher.doFinal(in, 0, n, result, 0);
	}
}
