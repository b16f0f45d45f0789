/*
 * Wraps a RandomAccessFile that is opened and positioned at a start offset by the constructor;
 * read and write then work from the current file pointer and advance it. The read and write
 * methods are synchronized on the instance. close releases the file and may be used with
 * try/finally or CloseUtil.
 */
package com.vellelia.myerp.common.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccess implements Serializable,Closeable {
	private static final long serialVersionUID = 1L;

	RandomAccessFile oFile;

	public static void main(String[] arg) throws IOException {
		String name="E:\\test.txt";
		File file = new File(name);
		if (!file.exists()) {
			file.createNewFile();
			OutputStream os = new FileOutputStream(file);
			byte buffer[]=new byte[10];
			os.write(buffer);
			os.close();
		}		
		FileAccess f = null;
		try {		
			// random()*100%10 lies in [0,10), so rounding gives 0 to 10; for 10, only the first
			// character "1" is written, at offset 10.
			String digit=""+Math.round(Math.random()*100%10);
			System.out.println(digit);
			f = new FileAccess(name,Integer.valueOf(digit));
			f.write(digit.getBytes(), 0,1);
		} finally {
			f.close();
		}
	}

	public FileAccess() throws IOException {
		this("", 0);
	}

	public FileAccess(String sName, long nPos) throws IOException {
		this(sName, nPos, "rw");
	}

	public FileAccess(String sName, long nPos, String o) throws IOException {
		this.oFile = new RandomAccessFile(sName, o);
		// Seeking past the end is allowed, and a later write then extends the file to that offset.
		this.oFile.seek(nPos);
	}

	public void seek(int i) throws IOException {
		this.oFile.seek(i);
	}

	public synchronized byte[] read(int off, int len) throws IOException {
		// The returned array holds off+len bytes, and the file data is placed starting at index
		// off; e.g. read(2, 3) returns 5 bytes with the file data at indices 2 to 4 and zeros
		// before them. readFully throws EOFException if fewer than len bytes remain.
		byte b[] = new byte[off + len];
		this.oFile.readFully(b, off, len);
		return b;
	}

	public synchronized int write(byte b[], int off, int len)
			throws IOException {
		int num = -1;
		this.oFile.write(b, off, len);
		// RandomAccessFile.write either writes all len bytes or throws, so a normal return always
		// reports len.
		num = len;
		return num;
	}

	@Override
	public void close() throws IOException {
		if (oFile != null)
			oFile.close();
	}
}
