/*
 * Read-only file resolver used by MidTranslate. It opens files from the server's
 * Module/SCM/MultiLanguage folder, while write and delete return false and the path methods return
 * null.
 */
package com.vellelia.myerp.mid.dispatch;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * MidTranslate使用
 * 
 */
class LangXMLMidResolver implements IFileResolver {
	/**
	 * 获取多语言目录下文件的输入流
	 * 
	 * @param strFilename
	 * @param lngFormat
	 */
	@Override
	public InputStream getInputStream(String strFilename, int lngFormat) {
		try {
			// The file name is lowercased before opening, and a missing file is rethrown through
			// BKException.dealEx.
			return new FileInputStream(new File(SPM.getServerConfigPath()
					+ File.separator + "Module" + File.separator + "SCM" + File.separator
					+ "MultiLanguage" + File.separator + strFilename.toLowerCase()));
		} catch (FileNotFoundException e) {
			throw BKException.dealEx(e);
		}

	}

	/**
	 * 不支持写文件, 始终返回false
	 */
	@Override
	public boolean write(String file, byte[] txt, int format) throws Throwable {
		return false;
	}

	/**
	 * 不支持删除, 始终返回false
	 */
	@Override
	public boolean delete(String file, int format) {
		return false;
	}

	/**
	 * No-op, because this resolver keeps no exception-handling flag.
	 */
	@Override
	public void setIgnoreException(boolean ignore) {

	}

	@Override
	public String getMapPath(String acfName) {
		return null;
	}

	@Override
	public String getModulePath(String acfName) {
		return null;
	}
}
