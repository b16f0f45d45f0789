/*
 * Reads and writes bill print templates kept in the server file bank under the relative folder
 * Module/SCM/print, with one resolver per sub-directory. getInstance caches resolvers in a static
 * map keyed by subDir, so an equal subDir string always yields the same object. getInputStream
 * clears the stored MD5 metadata for the path, then fetches it through FileDownload with overwrite
 * on. write uploads bytes and then reloads the server file IDs, and the other template operations
 * pass the local global environment to BKMSysBase.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class BillPrintModelRemoteResolver implements IFileResolver {
	private String subDir = "";

	private BillPrintModelRemoteResolver(String subDir) {
		this.subDir = subDir;
	}

	/**
	 * @return 客户端本地打印模板目录
	 */
	private String getLocalPrintDir() {
		// With subDir "A" and "/" as separator the result is the config path +
		// "/A/Module/SCM/print/"; a blank or null subDir drops that segment.
		String subDirPreffix = StringUtil.isBlankOrNull(this.subDir) ? ""
				: (this.subDir + File.separator);
		return App.getLocalConfigPath() + File.separator + subDirPreffix
				+ "Module" + File.separator + "SCM" + File.separator + "print"
				+ File.separator;
	}

	/**
	 * @return 打印模板相对目录
	 */
	private static String getPrintRelativeDir() {
		return File.separator + "Module" + File.separator + "SCM"
				+ File.separator + "print" + File.separator;
	}

	@Override
	public InputStream getInputStream(String rPath, int codeBase) {
		// rPath is appended as given, whereas write and getRealPrintRemotePath lowercase the name
		// first.
		String sPath = getPrintRelativeDir() + rPath;
		byte[] mXml = null;
		try {

			App.clearMetaMD5(sPath, App.getLocalGlobalEnv(), this.subDir);
			mXml = FileDownload.instance.fetchFile(this.subDir, sPath, true);
			if (mXml == null) {
				return null;
			}

		} catch (Throwable ex) {
			// Any failure while clearing or fetching is rethrown through BKException.dealEx, while
			// a null fetch result simply returns null.
			throw BKException.dealEx(ex);
		}

		try {
			return new ByteArrayInputStream(mXml);
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}
		return null;
	}

	@Override
	public boolean write(String key, byte[] mXML, int codeBase) {
		try {
			// Keys are lowercased, so "Order.xml" and "order.xml" go to the same server file.
			String rPath = getPrintRelativeDir() + key.toLowerCase();
			BKMSysBase.SysFileBank_FileUpload(rPath, mXML, App.getServer(),
					App.getLocalGlobalEnv());
			App.reloadServerFileIDs(rPath, "");
			// Any upload or reload failure is swallowed and reported only as false.
			return true;
		} catch (Throwable ex) {
		}
		return false;
	}

	@Override
	public boolean delete(String key, int codeBase) {
		// Always reports false without touching the server; deletePrintTemplate is the method that
		// calls the server-side delete.
		return false;
	}

	@Override
	public String getMapPath(String filePath) {
		return null;
	}

	@Override
	public String getModulePath(String key) {
		return null;
	}

	@Override
	public void setIgnoreException(boolean i) {
	}

	/**
	 * 按子目录缓存的实例
	 */
	private static HashMap instances = null;

	/**
	 * A subDir not yet seen gets a new resolver, and later calls with an equal string return that
	 * same instance.
	 */
	public static BillPrintModelRemoteResolver getInstance(String subDir)
	{
		if (instances == null)
			instances = new HashMap();
		if (!instances.containsKey(subDir)) {
			instances.put(subDir, new BillPrintModelRemoteResolver(subDir));
		}

		return (BillPrintModelRemoteResolver) instances.get(subDir);
	}

	public void renamePrintTemplate(String oldFileName, String newFileName,
			String parentPath) {
		BKMSysBase.renamePrintTemplate(oldFileName, newFileName, parentPath,
				App.getLocalGlobalEnv());
	}

	public String getPrintModelLocalPath(String docode) {
		String ph = this.getLocalPrintDir();
		File d = new File(ph);
		// The folder is created on demand so callers can write to the returned path at once.
		if (!d.exists()) {
			d.mkdirs();
		}

		return ph + docode;
	}

	public void deletePrintTemplate(String name, String dir) {
		BKMSysBase
				.deletePrintTemplate(name, dir, App.getLocalGlobalEnv());
	}

	public boolean isExistPrintTemplate(String localPath) {
		return BKMSysBase.isExistAbsFile(localPath, App.getLocalGlobalEnv());
	}

	public void downloadPrintTemplate(String localPath, String pureName) {
		String remotePath = getRealPrintRemotePath(pureName);
		
		try {
			// Download errors are logged and not rethrown.
			BKMSysBase.SysFileBank_FileDownload(localPath, remotePath,
					App.getLocalGlobalEnv(), true);
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}
	
	/**
	 * @return 服务器上的打印模板路径
	 */
	private String getRealPrintRemotePath(String pureName) {
		return getPrintRelativeDir() + pureName.toLowerCase();
	}
}
