/*
 * Framing helpers for the socket clients. write sends one named payload as a marker byte, a block
 * count, a tail length and a UTF name, followed by the raw bytes, and read consumes exactly that
 * layout into an OutputStream. Both split data into BUF_SIZE blocks, so the two sides must use the
 * same BUF_SIZE. main round-trips files through write and read in memory. The deprecated send and
 * receive pairs use older formats: a 4-byte length prefix for Socket and unframed bytes for
 * SocketChannel.
 */
package com.vellelia.myerp.soa;

import com.vellelia.myerp.common.midproxy.BIODataInputStream;
import com.vellelia.myerp.common.midproxy.BIODataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class SocketUtil {
	/**
	 * Writes each source file into one in-memory buffer, then reads the frames back in order and
	 * prints each name; the first frame goes to the first target file, and so on.
	 */
	public static void main(String[] args) throws FileNotFoundException, Throwable {
		File[] sourceFiles = { new File("F:\\=core2usb.rar"), new File("F:\\=TinyCore-current.iso") };
		File[] targetFiles = { new File("F:\\=core2usb_2.rar"), new File("F:\\=TinyCore-current_2.iso") };

		ByteArrayOutputStream bios = null;
		BIODataOutputStream bos = null;
		{
			bios = new ByteArrayOutputStream();
			bos = new BIODataOutputStream(bios);
			for (File f : sourceFiles) {
				SocketUtil.write(new FileInputStream(f), bos, f.getName(), f.length());
			}
		}

		ByteArrayInputStream bis = null;
		BIODataInputStream dis = null;
		{
			bis = new ByteArrayInputStream(bios.toByteArray());
			dis = new BIODataInputStream(bis);
			for (File f : targetFiles) {
				System.out.println(SocketUtil.read(dis, new FileOutputStream(f)));
			}
		}

	}

	final public static Charset charset = Charset.forName("UTF-8");

	final public static int SOTIMEOUT = 15000;// 超时 单位毫秒

	/**
	 * Block size for framing; it is public and mutable, and the reader must use the same value the
	 * writer used.
	 */
	static public int BUF_SIZE = 65536;

	public static String decode(ByteBuffer buffer) {
		CharBuffer charBuffer = charset.decode(buffer);
		return charBuffer.toString();
	}

	public static ByteBuffer encode(String str) {
		return charset.encode(str);
	}

	/**
	 * 每次传输数据前协商，**区块计数数**，**最后一块的长度**
	 * 
	 * @param is
	 * @param os
	 * @param name
	 * @param size
	 * @throws Throwable
	 */
	final public static void write(InputStream is, BIODataOutputStream os, String name, long size) throws Throwable {
		BIODataInputStream dis = new BIODataInputStream(is);
		os.write(1);

		// Example: a size of 150000 gives blockCount 2 (131072 bytes) and remainder 18928. The
		// input must supply at least size bytes, since readFully fails on a short stream.
		int blockCount = (int) (size / BUF_SIZE);
		int remainder = (int) (size % BUF_SIZE);

		os.writeInt(blockCount);
		os.writeInt(remainder);
		os.writeUTF(name);
		os.flush();

		byte[] block = new byte[BUF_SIZE];
		for (int i = 0; i < blockCount; i++) {
			dis.readFully(block);
			os.write(block);
			os.flush();
		}

		// A payload that is empty or an exact multiple of BUF_SIZE sends no tail.
		if (remainder > 0) {
			byte[] tail = new byte[remainder];
			dis.readFully(tail);
			os.write(tail);
			os.flush();
		}

	}

	/**
	 * 每次传输数据前协商，**区块计数数**，**最后一块的长度**
	 * 
	 * @param is
	 * @param os
	 * @return
	 * @throws Throwable
	 */
	final public static String read(BIODataInputStream is, OutputStream os) throws Throwable {

		// A marker other than 1, including -1 at end of stream, ends reading with null, so a
		// caller can loop until null to drain several frames.
		int marker = is.read();
		if (marker != 1) {
			return null;
		}

		int blockCount = is.readInt();
		int remainder = is.readInt();
		// write always produces a remainder below BUF_SIZE, so a larger or negative value means
		// the header is corrupt.
		if (blockCount < 0 || remainder < 0 || remainder >= BUF_SIZE) {
			throw new IOException("Invalid block header: " + blockCount + "/" + remainder);
		}

		String name = is.readUTF();

		// Exactly blockCount*BUF_SIZE+remainder bytes are consumed, and anything after them stays
		// in the stream for the next frame.
		byte[] block = new byte[BUF_SIZE];
		for (int i = 0; i < blockCount; i++) {
			is.readFully(block);
			os.write(block);
			os.flush();
		}

		if (remainder > 0) {
			byte[] tail = new byte[remainder];
			is.readFully(tail);
			os.write(tail);
			os.flush();
		}
		
		return name;
	}

	/**
	 * 包长度标识（4）+数据包
	 * 
	 * @param s
	 * @param send
	 * @throws Throwable
	 */
	@Deprecated
	final public static void send(Socket s, byte[] send) throws Throwable {

		// On a closed or unconnected socket nothing is sent and no error is raised.
		if (s.isConnected() && s.isClosed() == false) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());

			out.writeInt(send.length);
			out.flush();

			out.write(send);
			out.flush();
		} else {
			return;
		}

	}

	/**
	 * @param s
	 * @return
	 * @throws Throwable
	 */
	@Deprecated
	final public static byte[] receive(Socket s) throws Throwable {

		if (s.isConnected() && s.isClosed() == false) {
			DataInputStream in = new DataInputStream(s.getInputStream());

			// The 4-byte length matches the prefix written by send(Socket, byte[]).
			int len = in.readInt();
			if (len < 0) {
				throw new IOException("Invalid packet length: " + len);
			}

			ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(len, BUF_SIZE));
			byte[] buf = new byte[Math.min(len, BUF_SIZE)];
			int remaining = len;
			// Reads at most BUF_SIZE bytes per pass; if the stream ends early, the bytes received
			// so far are returned.
			while (remaining > 0) {
				int n = in.read(buf, 0, Math.min(remaining, buf.length));
				if (n < 0) {
					break;
				}
				data.write(buf, 0, n);
				remaining -= n;
			}

			return data.toByteArray();
		} else {
			return null;
		}
	}

	/**
	 * 发送数据包
	 * 
	 * @param c
	 * @param out
	 * @throws Throwable
	 */
	@Deprecated
	final public static void send(SocketChannel c, byte[] out) throws Throwable {

		if (c.isConnected() && c.isOpen()) {
			ByteBuffer buf = ByteBuffer.wrap(out);
			c.write(buf);
		} else {
			return;
		}
	}

	/**
	 * 接收处理结果的数据包
	 * 
	 * @param c
	 * @return
	 * @throws Throwable
	 */
	@Deprecated
	final public static byte[] receive(SocketChannel c) throws Throwable {

		if (c.isConnected() && c.isOpen()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int len = -1;
			ByteBuffer buf = ByteBuffer.allocate(BUF_SIZE);
			// Reads until read returns 0 or -1, with no length prefix, so the result is whatever
			// had arrived by then.
			while ((len = c.read(buf)) > 0) {
				out.write(buf.array(), 0, len);
				buf.clear();
			}

			return out.toByteArray();
		} else {
			return null;
		}
	}
}
