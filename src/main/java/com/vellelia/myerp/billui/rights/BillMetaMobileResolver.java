/*
 * Builds a lower-cased path under a Mobile folder from a file name and loads it through
 * FileDownload into an in-memory stream, retrying once after an empty result. The other resolver
 * operations do nothing and return null or false.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

class BillMetaMobileResolver implements IFileResolver {

	/**
	 * 获取Mobile路径，静态方法
	 * 
	 * @param strFileName 文件名
	 * @return String 返回Mobile路径
	 */
	public static final String getMobilePath(String strFileName) {
		// Both slash kinds become File.separator, and only the name is lower-cased. For example,
		// with "/" as separator, "Bills\A.xml" gives "/Mobile/bills/a.xml".
		String sPath = File.separator + "Mobile" + File.separator + StringUtil.replaceAll(StringUtil.replaceAll(strFileName, "/", File.separator), "\\", File.separator).toLowerCase();
		return sPath;
	}

	/**
	 * When true, a download that is still empty after the retry is not an error: null bytes yield
	 * a null stream and empty bytes yield an empty stream.
	 */
	private boolean _ignoreException = false;

	public BillMetaMobileResolver() {

	}

	@Override
	public InputStream getInputStream(String strFileName, int type) throws Throwable {
		InputStream inputStream = null;
		try {
			String sPath = getMobilePath(strFileName);
			byte[] bytes = FileDownload.instance.downloadFile(sPath);
			// 下载结果为空时稍候重试一次
			if (bytes == null || bytes.length == 0) {
				Thread.sleep(500);
				bytes = FileDownload.instance.downloadFile(sPath);
			}
			// Checked after the retry, so a BKError is raised only when both attempts return
			// nothing.
			if (bytes == null || bytes.length == 0) {
				if (!this._ignoreException) {
					throw new BKError(12345, null, "缺少配置文件 #" + sPath + "# ");
				}
			}
			if (bytes != null) {
				inputStream = new ByteArrayInputStream(bytes);
			}
			return inputStream;
		} catch (Throwable e) {
			// Every failure, including the BKError above and an interrupted sleep, goes through
			// BKException.dealEx, and its result is thrown.
			throw BKException.dealEx(e);
		}
	}

	@Override
	public String getMapPath(String strFileName) {
		return null;
	}

	@Override
	public String getModulePath(String strFileName) {
		return null;
	}

	@Override
	public boolean write(String strFileName, byte[] data, int type) throws Throwable {
		return false;
	}

	@Override
	public boolean delete(String strFileName, int type) {
		return false;
	}

	@Override
	public void setIgnoreException(boolean ignore) {
	}
}
