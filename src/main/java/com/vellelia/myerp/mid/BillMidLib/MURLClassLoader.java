/*
 * Serializes objects to and from Base64 text so they can be kept in files or bundled resources.
 * writeObjectToFile runs Java serialization, MIME-encodes the bytes and writes the text through
 * FileUtil. readObjectFromResource reads such text as a resource relative to MidInvokeFunction,
 * decodes it and deserializes one object. The class itself is a URLClassLoader whose constructors
 * only pass a URL list to the superclass.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.io.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;

import java.util.Base64;

public class MURLClassLoader extends URLClassLoader implements Serializable {
	// ******************************************************************************************************************
	public MURLClassLoader() {
		// Starts with an empty URL list, so until URLs are added, classes come only from the
		// parent loader.
		super(new URL[0]);
	}

	public MURLClassLoader(URL[] urls) {
		super(urls);
	}
	// ******************************************************************************************************************

	/**
	 * 加载资源，得到Object
	 * @param resourceName 资源名
	 * @return Object
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object readObjectFromResource(String resourceName) throws IOException, ClassNotFoundException {

		byte[] byts = null;
		// loadResourceBytes returns null on any read or decode failure, and that null is reported
		// here as an IllegalArgumentException rather than an IOException.
		if (((byts = loadResourceBytes(resourceName)) == null)) {
			throw new IllegalArgumentException("The byte[] must not be null");
		}

		final ByteArrayInputStream bais = new ByteArrayInputStream(byts);

		return readObject2(bais);
	}

	/**
	 * 把 serializableObj 对象，序列化，通过 BASE64 Encoder 转换为 文本，写入 objFile 文件
	 * 
	 * @param serializableObj 序列化对象
	 * @param objFile         写入文本的文件对象
	 */
	public static void writeObjectToFile(Object serializableObj, File objFile) {

		// The 1024 bytes are only an initial capacity, and the buffer grows as the serialized
		// object needs.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		ObjectOutputStream oos = null;
		String bytesAsString = null;
		byte[] bytes = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(serializableObj);

			if ((bytes = baos.toByteArray()) != null) {
				// The MIME encoder breaks the text into lines, which the MIME decoder in
				// loadResourceBytes skips when reading it back.
				bytesAsString = Base64.getMimeEncoder().encodeToString(bytes);
			}

			FileUtil.String2File(bytesAsString, objFile);
			// *******************************************************************************************************
			DebugUtil.debug(">objFile=" + objFile.getAbsolutePath());
			// *******************************************************************************************************
		} catch (final Throwable ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	// ******************************************************************************************************************
	/**
	 * 加载资源，得到 字节数组
	 * @param resourceName 资源名
	 * @return 字节数组
	 */
	private static byte[] loadResourceBytes(String resourceName) {
		byte[] bytes = null;
		try {
			final ByteArrayOutputStream bos = FileUtil.getByteOutStream(MidInvokeFunction.class, resourceName);

			// The bytes become text in the platform charset, which is enough because Base64 output
			// is ASCII.
			String str = new String(bos.toByteArray());
			if (str != null) {
				bytes = Base64.getMimeDecoder().decode(str);
			}
		} catch (final Throwable ex) {
			ex.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 流中读取一个对象
	 * @param inputStream
	 * @return Object
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private static Object readObject2(InputStream inputStream) throws IOException, ClassNotFoundException {

		if (inputStream == null) {
			throw new IllegalArgumentException("The InputStream must not be null");
		}

		ObjectInputStream ois = null;
		Object obj = null;
		try {
			ois = new ObjectInputStream(inputStream);
			// Exactly one object is read, and the stream is closed in the finally block whether or
			// not reading succeeds.
			obj = ois.readObject();
		} finally {
			try {
				if (ois != null)
					ois.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return obj;
	}
}
