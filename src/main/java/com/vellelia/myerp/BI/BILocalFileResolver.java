/*
 * Maps BI report file names to local files under a fixed subfolder of a configured base path, for
 * reading, writing, existence checks and modification times.
 */
package com.vellelia.myerp.BI;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 返回本地文件资源的输入流
 */
public class BILocalFileResolver implements IFileResolver {
	private static final String PATH_POSTFIX = "Module/SCM/BIReports/";
	private String _path = null;
	
	public BILocalFileResolver(String path) {
		// Plain concatenation, so the base path must end with a separator: a base of /erp/ gives
		// /erp/Module/SCM/BIReports/.
		_path = path + PATH_POSTFIX;
	}
	
	public InputStream getInputStream(String strFileName, int type) throws Throwable {
		InputStream in = null;
		try {
			File f = new File(_path + strFileName);
			if(!f.exists()) {
				// A missing file becomes a BKError, which like any failure here passes through
				// BKException.dealEx; the caller owns and closes the returned stream.
				throw new BKError(0x3039, null, "缺少文件 #" + strFileName + "# ");
			}
			in = new FileInputStream(f);
		}
		catch (Throwable e) {
			throw BKException.dealEx(e);
		}
		return in;
	}

	/**
	 * 写文件到指定的目录
	 */
	public boolean write(String strFileName, byte[] data, int type) throws Throwable {
		FileOutputStream fs = null;
		try {
			File f = new File(_path + strFileName);
			File parentFile = f.getParentFile();
			if(!parentFile.exists()) {
				// Creates missing parent folders so names with subpaths can be written.
				parentFile.mkdirs();
			}
			fs = new FileOutputStream(f);
			fs.write(data);
			fs.flush();
		} catch (Throwable e) {
			// Write failures are reported as false rather than thrown, and the stream is still
			// closed in finally.
			return false;
		} finally {
			if(fs != null)
				fs.close();
		}
		return true;
	}
	
	public boolean delete(String strFileName, int type) {
		return false;
	}
	
	public boolean isFileExists(String strFileName) {
		File f = new File(_path + strFileName);
		if(f.exists()) {
			return true;
		}
		return false;
	}
	
	public long getFileModifyDate(String strFileName) {
		File f = new File(_path + strFileName);
		if(f.exists()) {
			return f.lastModified();
		}
		// 0 signals a missing file.
		return 0;
	}
	
	public void setIgnoreException(boolean b) {
		
	}
	
	public String getModulePath(String strFileName) {
		return null;
	}

	public String getMapPath(String strFileName) {
		return null;
	}


}
