package com.vellelia.myerp.common;

import java.io.File;

import com.vellelia.myerp.billmeta.BillMetaAllMenuData;
import com.vellelia.myerp.common.midproxy.Env;

/**
 * Temporary and attachment paths. The temporary root comes from PATHUTIL when it is set and
 * gives a directory, otherwise from java.io.tmpdir. A blank file name stands for the directory
 * itself; directories are created as needed.
 */
public class PathUtil {

	/**
	 * Supplies the temporary root directory.
	 */
	public static interface IPathUtil {
		public String getTmpDir();
	}

	public static IPathUtil PATHUTIL = null;

	public static File getTmpPath() {
		String dir = PATHUTIL == null ? null : PATHUTIL.getTmpDir();
		if (StringUtil.isTrimBlankOrNull(dir))
			dir = System.getProperty("java.io.tmpdir");
		File f = new File(dir);
		f.mkdirs();
		return f;
	}

	/**
	 * The path of a sub-directory of the temporary root, created if missing.
	 */
	public static String getTmpSPath(String postfix) {
		File f = new File(getTmpPath(), postfix);
		f.mkdirs();
		return f.getAbsolutePath();
	}

	private static File createFile(File dir, String name) {
		if (StringUtil.isBlankOrNull(name)) {
			dir.mkdirs();
			return dir;
		}
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		return f;
	}

	/**
	 * name in the sub-directory dir of the temporary root.
	 */
	public static File createTmpFile(Env env, String dir, String name) {
		return createFile(new File(getTmpPath(), dir), name);
	}

	public static String createTmpFilePath(Env env, String dir, String name) {
		return createTmpFile(env, dir, name).getAbsolutePath();
	}

	/**
	 * As createTmpFile, for files the client application keeps between runs.
	 */
	public static File createTmpFileApp(Env env, String dir, String name) {
		return createTmpFile(env, dir, name);
	}

	/**
	 * name in the sub-directory dir of the attachment root baseDir.
	 */
	public static File createAttFile(Env env, String baseDir, String dir, String name) {
		return createFile(new File(baseDir, dir), name);
	}

	public static String createAttFilePath(Env env, String baseDir, String dir, String name) {
		return createAttFile(env, baseDir, dir, name).getAbsolutePath();
	}

	/**
	 * There is no distributed file system here, so the path is returned as it is.
	 */
	public static String toDFSPath(Env env, String path) {
		return path;
	}

	/**
	 * The menu right key of a menu entry, as the rights form keys it (JBillRightModules.getPathStr):
	 * the path, the caption, then the entry's command string ("T|x|p" as "T|p", "T|x" as "T") when
	 * the command has one.
	 */
	public static String getRightPathStr(BillMetaAllMenuData menuData, String path, String caption, String command) {
		String key = path + "," + caption;
		String commandStr = StringUtil.isBlankOrNull(command) ? "" : getCommandStrByCommand(menuData, command);
		if (!StringUtil.isBlankOrNull(commandStr)) {
			String[] parts = commandStr.split("\\|");
			key += "," + (commandStr.indexOf("|") <= 0 ? commandStr : parts.length > 2 ? parts[0] + "|" + parts[2] : parts[0]);
		}
		return key;
	}

	/**
	 * The command string configured for the menu command.
	 */
	public static String getCommandStrByCommand(BillMetaAllMenuData menuData, String command) {
		return menuData.sCommandStr(command);
	}
}
