package com.vellelia.myerp.BI;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Reads and writes the BI report files in the BIReports folder of the server's file bank. The
 * file type argument is not used.
 */
public class BIResourceResolver implements IFileResolver {

	private static final String PATH_POSTFIX = IMetaResourceResolver.SCM_PATH_POSTFIX + "BIReports" + File.separator;

	/**
	 * null when the server has no such file.
	 */
	public InputStream getInputStream(String fileName, int type) throws Throwable {
		try {
			byte[] content = FileDownload.instance.fetchFile("", PATH_POSTFIX + fileName, true);
			if (content == null || content.length == 0) {
				return null;
			}
			return new ByteArrayInputStream(content);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public boolean write(String fileName, byte[] data, int type) throws Throwable {
		String path = PATH_POSTFIX + fileName;
		Env env = App.getLocalGlobalEnv();
		BKMSysBase.SysFileBank_FileUpload("", path, data, env.getServer(), env);
		App.reloadServerFileIDs(path, "");
		return true;
	}

	public boolean delete(String fileName, int type) {
		BKMSysBase.deleteFile("", PATH_POSTFIX + fileName, App.getLocalGlobalEnv());
		return true;
	}

	public void setIgnoreException(boolean ignoreException) {
	}

	public String getMapPath(String fileName) {
		return null;
	}

	public String getModulePath(String fileName) {
		return null;
	}
}
