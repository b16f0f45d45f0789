package com.vellelia.myerp.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.vellelia.myerp.exception.BKException;

/**
 * Byte helpers: Java serialization, stream reading and MD5 hex digests.
 */
public class ByteUtil {

	public static byte[] toBytes(Object o) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(o);
			out.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Reads an object written by toBytes; null bytes give null.
	 */
	public static Object toObject(byte[] bytes) {
		if (bytes == null)
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Everything left in the stream. The stream is not closed.
	 */
	public static byte[] getBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * One block of a stream of length bytes: size bytes from offset begin, fewer at the end.
	 */
	public static byte[] getBytes(InputStream in, int begin, int size, int length) throws IOException {
		int count = Math.max(0, Math.min(size, length - begin));
		long skipped = 0;
		while (skipped < begin) {
			long n = in.skip(begin - skipped);
			if (n <= 0)
				break;
			skipped += n;
		}
		byte[] data = new byte[count];
		int read = 0;
		while (read < count) {
			int n = in.read(data, read, count - read);
			if (n < 0)
				break;
			read += n;
		}
		if (read < count) {
			byte[] part = new byte[read];
			System.arraycopy(data, 0, part, 0, read);
			return part;
		}
		return data;
	}

	/**
	 * MD5 digest of the bytes as 32 lower-case hex digits.
	 */
	public static String security2HexString(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * MD5 digest of the UTF-8 bytes of the text.
	 */
	public static String security2HexString(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return security2HexString(s.getBytes("UTF-8"));
	}

	/**
	 * MD5 digest of the UTF-8 bytes of the text, in upper-case hex when upperCase is set.
	 */
	public static String security2HexString(String s, boolean upperCase)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String hex = security2HexString(s);
		return upperCase ? hex.toUpperCase() : hex;
	}

	/**
	 * A path or name turned into a cache key: lower case, every character other than a letter,
	 * digit, '_' or '-' replaced by '_', and leading '_' removed. "/update/A.xml" gives
	 * "update_a_xml".
	 */
	public static String toSafeKey(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		String t = s.toLowerCase();
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' ? c : '_');
		}
		int start = 0;
		while (start < sb.length() && sb.charAt(start) == '_')
			start++;
		return sb.substring(start);
	}
}
