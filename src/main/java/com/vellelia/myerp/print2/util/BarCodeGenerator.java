/*
 * Renders a string as a Code 39 barcode and returns it as PNG bytes. The text is first encoded to
 * UTF-8 and decoded back, then passed to a Code39Writer whose bit matrix is streamed into an
 * in-memory PNG. Caught coding, writer and I/O exceptions are printed to standard output rather
 * than rethrown.
 */
package com.vellelia.myerp.print2.util;

import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;

import unnamed.BarcodeFormat;
import unnamed.Writer;
import unnamed.BitMatrix;
import unnamed.MatrixToImageWriter;
import unnamed.Code39Writer;

public class BarCodeGenerator {

	/**
	 * iWidth and iHeight go to the writer unchanged as the requested barcode size. The result
	 * stays null when writing the PNG throws an IOException before the bytes are taken.
	 */
	public byte[] encode(String content, int iWidth, int iHeight) {
		String newcontent = "";
		Charset cs = Charset.forName("UTF-8");
		CharsetEncoder enc = cs.newEncoder();
		ByteBuffer bb = null;
		byte[] arrRes = null;

		try {
			// A freshly created encoder reports malformed input, so an unpaired surrogate raises
			// CharacterCodingException instead of being replaced.
			bb = enc.encode(CharBuffer.wrap(content));
			// 只取编码后的有效字节，backing array 末尾可能有未使用的空间
			arrRes = Arrays.copyOf(bb.array(), bb.limit());
		}
		catch (CharacterCodingException x) {
			System.out.println(x.getMessage());
		}

		try {
			// Decoding the valid bytes of well-formed input gives back the same text, so
			// newcontent then equals content.
			newcontent = new String(arrRes, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		}

		BitMatrix bitMatrix = null;
		Writer writer = new Code39Writer();
		try {
			// The last argument is null, so no encode hints are passed to the writer.
			bitMatrix = writer.encode(newcontent, BarcodeFormat.CODE_39, iWidth, iHeight, null);
		}
		catch (WriterException e) {
			System.out.println(e.getMessage());
		}

		byte[] dstBytes = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {
			MatrixToImageWriter.writeToStream(bitMatrix, "PNG", outputStream);
			outputStream.flush();
			dstBytes = outputStream.toByteArray();
			outputStream.close();
		}
		catch (IOException e) {
			System.out.println(e.getMessage());
		}

		return dstBytes;
	}

}
