/*
 * Static helpers for copying, reading and writing local files, reading "http:" or "rmi:" URLs and
 * class-path resources, re-serializing XML streams, deleting directory trees, and classifying
 * names by suffix. Write helpers create missing parent directories before opening the output, and
 * most of them close their streams in finally through CloseUtil. Binary reads and writes at file
 * offsets go through FileAccess. readFile(String) chooses between the URL and local-file readers
 * based on the path prefix.
 */
package com.vellelia.myerp.common.io;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 文件读取写入工具类， 可以读取本地文件、URL文件和 java包中的文件。
 */
public class FileUtil {
	/**
	 * CopyFile
	 */
	public static boolean CopyFile(String srcPath, String destPath)
			throws IOException {
		// A null or empty path returns false before the file system is touched; the equals("") and
		// length()==0 tests check the same condition.
		if (srcPath == null || srcPath.equals("") || srcPath.length() == 0)
			return false;
		if (destPath == null || destPath.equals("") || destPath.length() == 0)
			return false;
		File srcFile = new File(srcPath);
		File nestFile = new File(destPath);
		return FileUtil.CopyFile(srcFile, nestFile);
	}

	/**
	 * CopyFile
	 */
	public static boolean CopyFile(File srcFile, File destFile)
			throws IOException {
		if (srcFile == null || srcFile.exists() == false)
			return false;
		if (destFile == null)
			return false;
		// A missing destination is created together with its parent directories before any
		// copying, so it exists even if the copy fails later.
		if (destFile.exists() == false) {
			File dir = destFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			destFile.createNewFile();
		}
		FileInputStream fin = null;
		FileOutputStream fout = null;
		try {
			// An unreadable source throws BKError rather than returning false; by then the empty
			// destination file may already exist.
			if (srcFile.canRead() == false) {
				throw new BKError(12345, "CopyFile", "文件读取失败:" + srcFile);
			}
			fin = new FileInputStream(srcFile);
			fout = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024 * 16];
			int n = 0;
			// Copies in 16 KB chunks until read returns -1. The output is not opened in append
			// mode, so an existing destination is overwritten.
			while ((-1) != (n = fin.read(buffer))) {
				fout.write(buffer, 0, n);
			}
			fout.flush();
			DebugUtil.debugLogger("......CopyFile:"
					+ srcFile.getCanonicalPath() + " to "
					+ destFile.getCanonicalPath());
			return true;
		} finally {
			CloseUtil.close(fin);
			CloseUtil.close(fout);
		}
	}

	/**
	 * 读取文件内容返回字符串
	 */
	public static String File2String(File srcFile, String encoding)
			throws IOException {
		String content = null;
		byte[] bytes = null;
		FileInputStream fin = null;
		// A null, missing or unreadable file gives null instead of an exception.
		if (srcFile == null || srcFile.exists() == false) {
			return content;
		}
		try {
			bytes = new byte[(int) srcFile.length()];
			if (srcFile.canRead() == false) {
				return content;
			}
			fin = new FileInputStream(srcFile);
			fin.read(bytes);
			// A null encoding decodes with the platform default charset.
			if (encoding == null) {
				content = new String(bytes);
			} else {
				content = new String(bytes, encoding);
			}
		} finally {
			CloseUtil.close(fin);
		}

		return content;
	}

	/**
	 * 读取文件内容返回字符串
	 */
	public static String File2String(String srcPath, String encoding)
			throws IOException {
		String content = null;
		byte[] bytes = null;
		FileInputStream fin = null;
		File srcFile = null;
		try {
			srcFile = new File(srcPath);
			// Unlike the File overload, a missing path throws BKException, while an unreadable
			// file still returns null.
			if (srcFile.exists() == false) {
				throw new BKException("file not exists:" + srcPath);
			}
			bytes = new byte[(int) srcFile.length()];
			if (srcFile.canRead() == false) {
				return content;
			}
			fin = new FileInputStream(srcFile);
			fin.read(bytes);
			if (encoding != null) {
				content = new String(bytes, encoding);
			} else {
				content = new String(bytes);
			}
		} finally {
			CloseUtil.close(fin);
		}
		return content;
	}

	/**
	 * 字符串内容写入文件
	 */
	public static File String2File(String str, String filePath, String charset)
			throws IOException {
		// Delegates with bAppend false, so an existing file is truncated and replaced.
		if (filePath == null || filePath.equals("") || filePath.length() == 0) {
			return null;
		}
		File destFile = new File(filePath);
		return String2File(str, destFile, charset, false);
	}

	/**
	 * 字符串内容写入文件
	 */
	public static File String2File(String str, String filePath, String charset,
			boolean bAppend) throws IOException {
		if (filePath == null || filePath.equals("") || filePath.length() == 0)
			return null;
		File destFile = new File(filePath);
		return String2File(str, destFile, charset, bAppend);
	}

	public static File String2File(String str, File destFile, String charset,
			boolean bAppend) throws IOException {
		byte[] bytes = null;
		if (destFile == null)
			return null;
		OutputStream out = null;
		try {
			// Parent directories are created only when the target is missing; the FileOutputStream
			// then creates the file itself.
			if (destFile.exists() == false) {
				File parentFile = destFile.getParentFile();
				if (parentFile != null && !parentFile.exists()) {
					parentFile.mkdirs();
				}
			}
			out = new FileOutputStream(destFile, bAppend);
			// A null charset encodes with the platform default.
			if (charset != null)
				bytes = str.getBytes(charset);
			else
				bytes = str.getBytes();
			out.write(bytes);
			out.flush();
		} finally {
			CloseUtil.close(out);
		}
		return destFile;
	}

	/**
	 * 字符串内容写入文件
	 * 
	 */
	public static File String2File(String str, File destFile, String charset)
			throws IOException {
		return String2File(str, destFile, charset, false);
	}

	public static void writeFile(byte[] bytes, File destFile) throws IOException {
		if (destFile == null)
			return;
		OutputStream out = null;
		try {
			if (destFile.exists() == false) {
				File parentFile = destFile.getParentFile();
				if (parentFile != null && !parentFile.exists()) {
					parentFile.mkdirs();
				}
				destFile.createNewFile();
			}
			// A file that exists but is not writable is skipped silently, with no exception.
			if (!destFile.canWrite())
				return;
			out = new FileOutputStream(destFile);
			out.write(bytes);
			out.flush();
		} finally {
			CloseUtil.close(out);
		}
	}

	/**
	 * InputStream写文件
	 * 
	 * @param is
	 *            InputStream
	 * @param destFile
	 *            File
	 */
	public static void writeFile(InputStream is, File destFile)
			throws IOException {
		if (destFile == null)
			return;
		OutputStream os = null;
		// The whole input is held in memory and written only once the stream is exhausted. The
		// input stream is left open for the caller.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		int cha = -1;
		try {
			if (destFile.exists() == false) {
				File parentFile = destFile.getParentFile();
				if (parentFile != null && !parentFile.exists()) {
					parentFile.mkdirs();
				}
				destFile.createNewFile();
			}
			if (!destFile.canWrite())
				return;
			os = new FileOutputStream(destFile);
			while ((cha = is.read(bytes)) != -1) {
				baos.write(bytes, 0, cha);
			}
			baos.writeTo(os);
		} finally {
			CloseUtil.close(baos);
			CloseUtil.close(os);
		}
	}

	/**
	 * Only the case-sensitive prefixes "http:" and "rmi:" count as URLs; "file:" paths are treated
	 * as local.
	 */
	public static boolean isURLPath(String fileName) {
		return fileName != null
				&& (fileName.startsWith("http:") || fileName.startsWith("rmi:"));
	}

	/**
	 * 获取本地文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static File getFile(String fileName) {
		// URL paths give null, because a File cannot represent them.
		if (isURLPath(fileName)) {
			return null;
		}
		return new File(fileName);
	}

	/**
	 * 从http协议或本地读取文件
	 * 
	 * @param fileName
	 *            http协议或本地文件路径
	 * @return 文件内容
	 * @throws IOException
	 */
	public static byte[] readFile(String fileName) throws IOException {
		if (isURLPath(fileName)) {
			// Backslashes are normalized before the URL is built; local paths are read as given,
			// without case correction.
			fileName = FilePathIngoreCase.getURLPath(fileName);
			URL url = new URL(fileName);
			return readFile(url);
		} else {
			return readFile(new File(fileName));
		}
	}

	/**
	 * 从URL读取文件内容
	 * 
	 * @param url
	 *            文件的URL
	 * @throws IOException
	 */
	public static byte[] readFile(URL url) throws IOException {
		InputStream is = null;
		try {
			is = url.openStream();
			// A null stream from openStream gives an empty array rather than an error.
			if (is == null)
				return new byte[0];
			return ByteUtil.getBytes(is);
		} finally {
			CloseUtil.close(is);
		}
	}

	/**
	 * 读取本地文件
	 */
	public static byte[] readFile(File file) throws IOException {
		// A missing or unreadable file gives an empty array, so callers cannot tell it apart from
		// an empty file.
		if (file.exists() == false) {
			return new byte[0];
		}
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		int cha = -1;
		try {
			if (file.canRead() == false) {
				return new byte[0];
			}
			is = new FileInputStream(file);
			while ((cha = is.read(bytes)) != -1) {
				baos.write(bytes, 0, cha);
			}
			return baos.toByteArray();
		} finally {
			CloseUtil.close(baos);
			CloseUtil.close(is);
		}
	}

	/**
	 * 读取jar包中文件
	 * 
	 * @param resource
	 *            String 资源名
	 * @param pack
	 *            包资源路径）
	 * @return InputStream
	 * @throws IOException
	 */
	public static InputStream getResource(String resource, Package pack)
			throws IOException {
		return FileUtil.getInput(resource, pack);
	}

	/**
	 * 读取jar包中文件
	 * 
	 * @param resource
	 *            String 资源名
	 * @param pack
	 *            包资源路径）
	 * @return InputStream
	 * @throws IOException
	 */
	public static InputStream getInput(String resource, Package pack)
			throws IOException {
		// Dots in the package name become slashes. Package com.vellelia.myerp with "a.xml" gives
		// "com/vellelia/myerp/a.xml", loaded through FileUtil's class loader. Returns null when
		// the resource is absent.
		String path = pack.getName().replace('.', '/') + '/' + resource;
		FileUtil t = new FileUtil();
		InputStream in = t.getClass().getClassLoader().getResourceAsStream(path);
		return in;
	}

	/**
	 * 读取jar包中文件
	 * 
	 * @param clz
	 *            用于加载资源的类
	 * @param resource
	 *            String 资源名
	 * @return ByteArrayOutputStream
	 * @throws IOException
	 */
	public static ByteArrayOutputStream getByteOutStream(Class<?> clz,
			String resource) throws IOException {
		// Class.getResourceAsStream resolves a name without a leading slash relative to clz's
		// package. The whole resource is copied into the returned buffer in 8 KB blocks.
		InputStream in = clz.getResourceAsStream(resource);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int BUFFER_SIZE = 8192;
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
			baos.write(buffer, 0, bytesRead);
		}
		return baos;
	}

	/**
	 * 读取jar包中文件
	 * 
	 * @param resource
	 *            String 资源名
	 * @param pack
	 *            包资源路径）
	 * @return ByteArrayOutputStream
	 * @throws IOException
	 */
	public static ByteArrayOutputStream getByteOutStream(
			String resource, Package pack) throws IOException {
		// Builds the resource path the same way getInput does, then copies the whole resource into
		// memory.
		String path = pack.getName().replace('.', '/') + '/' + resource;
		FileUtil t = new FileUtil();
		InputStream in = t.getClass().getClassLoader().getResourceAsStream(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int BUFFER_SIZE = 8192;
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
			baos.write(buffer, 0, bytesRead);
		}
		return baos;
	}

	/**
	 * 根据文件名获得文件的后缀名
	 * 
	 * @param fileName
	 *            String 文件名
	 * @return String 文件名后缀
	 */
	public static String getFileType(String fileName) {
		// The result includes the dot, so "a.tar.gz" gives ".gz". A name without a dot gives "".
		int index = fileName.lastIndexOf(".");
		if (index < 0) {
			return "";
		}
		return fileName.substring(index, fileName.length());
	}

	/**
	 * 写二进制文件
	 */
	public static void writeFile(String tmpFileName, int filePos, byte[] byt,
			int bytePos, int byteLen) throws IOException {
		FileAccess fileAccess = null;
		try {
			// FileAccess opens in "rw" mode, which creates a missing file. Bytes are written at
			// filePos, and the file is not truncated, so data outside the written range is kept.
			fileAccess = new FileAccess(tmpFileName, filePos);
			fileAccess.write(byt, bytePos, byteLen);
		} finally {
			CloseUtil.close(fileAccess);
		}
	}

	/**
	 * 写二进制文件
	 */
	public static void writeAccessFile(byte[] bytes, File destFile)
			throws IOException {
		if (destFile == null)
			return;
		// Writes from offset 0 without truncating, so a longer existing file keeps its tail; e.g.
		// 3 bytes written onto a 10-byte file leave it at 10 bytes.
		writeFile(destFile.getAbsolutePath(), 0, bytes, 0, bytes.length);
	}

	/**
	 * 读二进制文件
	 */
	public static byte[] readFile(String tmpFileName, long filePos,
			int bytePos, int byteLen) throws IOException {
		FileAccess fileAccess = null;
		try {
			// Mode "r" throws FileNotFoundException for a missing file. The result has
			// bytePos+byteLen bytes, with the data starting at index bytePos.
			fileAccess = new FileAccess(tmpFileName, filePos, "r");
			return fileAccess.read(bytePos, byteLen);
		} finally {
			CloseUtil.close(fileAccess);
		}
	}

	/**
	 * 读二进制文件
	 */
	public static byte[] readAccessFile(File file) throws IOException {
		FileAccess fileAccess = null;
		try {
			fileAccess = new FileAccess(file.getAbsolutePath(), 0, "r");
			// The length is cast to int, and readFully throws EOFException if the file shrinks
			// before it is read.
			return fileAccess.read(0, (int) file.length());
		} finally {
			CloseUtil.close(fileAccess);
		}
	}

	/**
	 * 字符串内容写入文件
	 */
	public static File String2File(String str, File file) throws IOException {
		return String2File(str, file, null);
	}

	/**
	 * 字符串内容写入文件
	 */
	public static File String2File(String str, String fileName)
			throws IOException {
		return String2File(str, fileName, null);
	}

	/**
	 * 判断一个路径是否以路径分隔符结尾（即目录路径）
	 */
	public static boolean isPath(String fileName) {
		// Checks both slash characters as well as File.separator, so "a/" and "a\" count as
		// directory paths on any platform.
		return fileName.endsWith(File.separator) || fileName.endsWith("\\")
				|| fileName.endsWith("/");
	}

	/*
	 * 将InputStream中的XML写入File
	 * 
	 * @param in
	 * 
	 * @param Filepath(写入文件的路径)
	 */

	public static void writeInputStreamToFile(InputStream in, String Filepath)
			throws IOException {
		// Parses the stream into a DOM and writes it back out with a default Transformer, so the
		// output is the re-serialized document, not the original bytes.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document doc;
		try {
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			doc = null;
		} catch (ParserConfigurationException e) {
			throw BKException.dealEx(e);
		}
		try {
			// Parse errors are logged and then, like other failures, wrapped by BKException.dealEx. The
			// input stream is always closed here.
			doc = builder.parse(in);
		} catch (SAXException e) {
			DebugUtil.error(e);
			throw BKException.dealEx(e);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			CloseUtil.close(in);
		}
		Transformer trans = null;
		try {
			// A Transformer created without a stylesheet copies the DOM source to the output
			// unchanged.
			trans = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			throw BKException.dealEx(e);
		} catch (TransformerFactoryConfigurationError e) {
			throw BKException.dealEx(e);
		}
		// The target and its parent directories are created if missing; an existing file's content
		// is replaced.
		File f = new File(Filepath);
		if (!f.exists()) {
			File dir = f.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			f.createNewFile();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(f);
			trans.transform(new DOMSource(doc), new StreamResult(out)); // 将文档写入文件
		} catch (FileNotFoundException e) {
			throw BKException.dealEx(e);
		} catch (TransformerException e) {
			throw BKException.dealEx(e);
		} finally {
			CloseUtil.close(out);
		}

	}

	/**
	 * 删除文件和文件夹
	 * 
	 * @param fd
	 */
	public static void deleteFile(File fd) {
		// Subdirectories are emptied by recursion before their own delete call, and entries that
		// are not writable are skipped. For a plain file listFiles gives null, so only fd itself
		// is deleted.
		File[] fs = fd.listFiles();
		if (fs != null)
			for (File f : fs) {
				if (f.isDirectory())
					deleteFile(f);
				if (f.canWrite())
					f.delete();
			}
		if (fd.canWrite())
			fd.delete();
	}

	/**
	 * 检验该路径是否能写
	 */
	public static boolean canWrite(String fd) {
		boolean ret = false;
		File file = new File(fd);
		// A missing path is created as directories, even one that looks like a file name such as
		// "a.txt"; the result is whether mkdirs succeeded.
		if (!file.exists()) {
			ret = file.mkdirs();
		} else {
			ret = file.canWrite();
		}
		return ret;
	}

	public static String getPostFix(String fileName) {
		int index = fileName.lastIndexOf(".");
		// Requiring index > 0 means a name that starts with its only dot, such as ".svn", gives
		// null. The suffix excludes the dot, so "a.b." gives "".
		if (index > 0) {
			return fileName.substring(index + 1);
		}
		return null;
	}

	/***
	 * 
	 * 根据后缀判断文件是否为图像文件
	 * 
	 */
	public static boolean isImageFile(String absFileName) {
		if (StringUtil.isEmpty(absFileName)) {
			return false;
		}
		String postFix = getPostFix(absFileName);
		if (postFix == null) {
			return false;
		}
		String fix = (postFix.toLowerCase());
		// Checks membership by substring search; e.g. "x.JPG" gives "jpg", and ".jpg" is found at
		// index 4.
		return ".png.jpg.jpeg.bmp.gif.ico".indexOf("." + fix) >= 0;
	}

	static public void main(String[] args) {
		// Expected output in order: null, "", null, null, "b", "", "c".
		System.out.println(getPostFix("."));
		System.out.println(getPostFix(".."));
		System.out.println(getPostFix(".svn"));
		System.out.println(getPostFix(".cvs"));
		System.out.println(getPostFix("a.b"));
		System.out.println(getPostFix("a.b."));
		System.out.println(getPostFix("a.b.c"));
	}
}
