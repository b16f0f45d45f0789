/*
 * Compresses and decompresses byte ranges in the zlib format with java.util.zip Deflater and
 * Inflater, copying the output through a 1024-byte buffer into a ByteArrayOutputStream. Each call
 * creates and ends its own Deflater or Inflater, so calls share no state beyond the buffer-size
 * constant. unzip throws DataFormatException when inflation did not reach the end of the stream,
 * for example on truncated data. The one-argument overloads cover the whole array.
 */
package com.vellelia.myerp.common;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZipUtil {
	private static int MAX_BUF_SIZE = 1024;

	public byte[] zip(byte[] data, int off, int len) throws Throwable {
		byte[] buf = new byte[MAX_BUF_SIZE];
		Deflater compresser = new Deflater();
		// 只设置一次输入,空数据时needsInput()始终为true
		if (compresser.needsInput())
			compresser.setInput(data, off, len);
		// finish is called before the loop, so deflate flushes all the output and finished
		// eventually turns true.
		compresser.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int count = 0;
		int size = 0;
		while (!compresser.finished()) {
			try {
				count = compresser.deflate(buf);
				// A zero count ends the loop so it cannot spin forever. In unzip this happens on
				// truncated input, which is then rejected with an exception.
				if (count != 0)
					bos.write(buf, size, count);
				else
					break;
			} catch (Throwable e) {
				throw e;
			}
		}
		byte[] t = bos.toByteArray();
		compresser.end();
		bos.close();
		return t;
	}

	public byte[] zip(byte[] data) throws Throwable {
		return zip(data, 0, data.length);
	}

	public byte[] unzip(byte[] data, int off, int len) throws Throwable {
		byte[] buf = new byte[MAX_BUF_SIZE];
		Inflater decompressor = new Inflater();
		// 只设置一次输入,空数据时needsInput()始终为true
		if (decompressor.needsInput())
			decompressor.setInput(data, off, len);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int count = 0;
		int size = 0;
		while (!decompressor.finished()) {
			try {
				count = decompressor.inflate(buf);
				if (count != 0)
					bos.write(buf, size, count);
				else
					break;
			} catch (Throwable e) {
				throw e;
			}
		}
		// The finished state is read before end() releases the inflater, because it decides
		// whether the result is returned or rejected.
		boolean complete = decompressor.finished();
		byte[] t = bos.toByteArray();
		decompressor.end();
		bos.close();
		if (!complete)
			throw new DataFormatException("incomplete zlib data");
		return t;
	}

	public byte[] unzip(byte[] data) throws Throwable {
		return unzip(data, 0, data.length);
	}

}
