/*
 * Lazily reads and parses one INI file, held in a static IniReader shared by all callers. In
 * web-mid or new-designer mode the file comes from the server config path; otherwise it is
 * downloaded. The content is decoded as GBK. reload only clears the reader, and the next getValue
 * or getLoginUIIni loads it again.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.FileDownload;

import java.io.File;

public class LoginUIIni {

	protected static IniReader loginUI;

	private static final String INI_FILENAME = File.separator + "Module" + File.separator + "SCM" + File.separator + "LogInUI.ini";

	private static void load() {
		try {
			byte[] content;
			if (App.isWebMid() || DataConstant.isNewDesigner) {
				content = FileUtil.readFile(new File(SharedBundle.getServerConfigPath() + File.separator + INI_FILENAME));
			} else {
				content = FileDownload.instance.downloadFile(INI_FILENAME, true);
			}
			// A missing file still produces a reader, built over empty content, so the file is not
			// fetched again until reload.
			if (content == null) {
				DebugUtil.error("文件：" + INI_FILENAME + " 不存在");
				content = new byte[0];
			}
			loginUI = new IniReader(content, "GBK");
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}
	}

	public static String getValue(String section, String name) {
		// The outer check skips locking once the reader is loaded; the inner check stops a second
		// thread that waited on the lock from loading again.
		if (loginUI == null) {
			synchronized (LoginUIIni.class) {
				if (loginUI == null)
					load();
			}
		}
		// A file that could not be read answers no value; the next call reads it again.
		return loginUI == null ? null : loginUI.getValue(section, name);
	}

	public static IniReader getLoginUIIni() {
		if (loginUI == null) {
			synchronized (LoginUIIni.class) {
				if (loginUI == null)
					load();
			}
		}
		return loginUI;
	}

	public static void reload() {
		loginUI = null;
	}

}
