/*
 * Resolves a file name to an input stream by putting a path postfix, chosen by the type code, in
 * front of it and downloading the bytes through FileDownload. Only reading does anything: delete
 * and write report false, the path lookups return null and setIgnoreException does nothing.
 */
package unnamed;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.web.util.WebContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * <p>
 * 处理路径文件解析器
 * </p>
 * 
 */
public final class BillPathFileResolver implements IFileResolver {

	public final boolean delete(String sFilePathName, int iType) {
		return false;
	}

	public final String getMapPath(String path) {
		return null;
	}

	public final String getModulePath(String path) {
		return null;
	}

	public final InputStream getInputStream(String sFilePathName, int iType) {
		try {
			// Type codes outside 0 to 6 keep this starting value, so they behave like type 0.
			String sRealURL = WebContext.BILL_PATH_POSTFIX;
			switch (iType) {
			case 0:
				sRealURL = WebContext.BILL_PATH_POSTFIX;
				break;
			case 1:
				sRealURL = WebContext.ALLMENU_PATH_POSTFIX;
				break;
			case 2:
				sRealURL = WebContext.SUBSYSTEM_PATH_POSTFIX;
				break;
			case 3:
				sRealURL = WebContext.SCM_PATH_POSTFIX;
				break;
			case 4:
				sRealURL = WebContext.ITEM_PATH_POSTFIX;
				break;
			case 5:
				sRealURL = WebContext.DS_PATH_POSTFIX;
				break;
			case 6:
				sRealURL = WebContext.MAP_PATH_POSTFIX;
				break;
			}
			// The name is appended with no separator added, so type 1 with name X yields
			// ALLMENU_PATH_POSTFIX followed directly by X.
			sRealURL = sRealURL + sFilePathName;
			byte[] dbDataArray = FileDownload.instance.downloadFile(sRealURL, true);
			// A null download means the file is absent. The exception is raised inside the try, so
			// it goes through dealEx like any other failure.
			if (dbDataArray == null)
				throw new BKException("文件不存在:" + sFilePathName);
			InputStream is = new ByteArrayInputStream(dbDataArray);
			return is;
		} catch (Throwable e) {
			// Every failure, checked or not, is converted by dealEx and rethrown, so callers never
			// see a checked exception.
			throw BKException.dealEx(e);
		}
	}

	public final boolean write(String sFilePathName, byte[] data, int iType) {
		return false;
	}

	public final void setIgnoreException(boolean bIgnoreException) {

	}

};
