/*
 * Detects once, at class load, whether the platform compares file names by case, by checking if
 * File("A") equals File("a"). Only on a case-sensitive system is a path passed through FilePath to
 * be matched against the shared root Directory cache; on other systems it is returned unchanged.
 * getURLPath applies the same correction to local paths and adds a "file:" prefix.
 */
package com.vellelia.myerp.common.io;

import com.vellelia.myerp.common.DebugUtil;

import java.io.File;
import java.io.IOException;

public class FilePathIngoreCase {

	private static boolean isCaseSensitive = !new File("A").equals(new File("a"));

	/**
	 * One cache per class loader, shared by all FilePath lookups; it lasts for the life of the
	 * class.
	 */
	static Directory root = new Directory("", File.separator);

	/**
	 * 获取文件的URL路径
	 */
	public static String getURLPath(String filePath) {
		if (FileUtil.isURLPath(filePath)) {
			// "http:" and "rmi:" paths are not corrected; only backslashes are turned into forward
			// slashes.
			return filePath.replaceAll("\\\\", "/");
		}
		// The "file:" prefix is added only after the path has been corrected.
		if (!filePath.startsWith("file:")) {
			return "file:" + getPath(filePath);
		}
		// An existing "file:" prefix is stripped before correction, so it is not looked up as a
		// path segment.
		return "file:" + getPath(filePath.substring("file:".length()));
	}

	/**
	 * 在大小写敏感的文件系统，对于不存在的文件，会尝试将输入文件路径修修正匹配
	 */
	public static String getPath(String filePath) {
		if (isCaseSensitive) {
			return new FilePath(filePath).getRealPath();
		}
		return filePath;
	}

	public static void main(String[] args) {
		System.out.println(getPath("./yigo"));
		System.out.println(getPath("\\Home/\\demo\\"));
		System.out.println(getPath("/Home//demo/"));
		System.out.println(getPath("/Home//demo/hihi/a.jar"));
		System.out.println(getPath("/home/demo/work/config_trunK"));
		System.out.println(getPath("/home/demo/work/config_trUnK"));
		System.out.println(getPath("/home/demo/work/config_trUnK/config/module/scm/bill/BillMeta.xml"));
		String t = "/home/demo/work/config_trunk/a";
		System.out.println(getPath(t));
		File file = new File(t);
		try {
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file.createNewFile();
		} catch (IOException e) {
			DebugUtil.error(e);
		}
		// The new file is found after the reload that getElement performs on a miss.
		System.out.println(getPath(t));
		file.delete();
		// The entry loaded by the previous call stays cached, because a reload happens only on a
		// miss, so the deleted file still resolves.
		System.out.println(getPath(t));
	}

}
