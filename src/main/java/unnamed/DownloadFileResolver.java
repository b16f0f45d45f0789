/*
 * Reads a file by passing its name unchanged to FileDownload and wrapping the returned bytes in a
 * stream; the type code is ignored. Every other operation does nothing, or reports false or null.
 */
package unnamed;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * <p>
 * 处理路径文件解析器
 * </p>
 * 
 */
public final class DownloadFileResolver implements IFileResolver {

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
			byte[] dbDataArray = FileDownload.instance.downloadFile(sFilePathName, true);
			// There is no null check here. A null download makes the ByteArrayInputStream
			// constructor throw NullPointerException, which dealEx converts like any other
			// failure.
			InputStream is = new ByteArrayInputStream(dbDataArray);
			return is;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public final boolean write(String sFilePathName, byte[] data, int iType) {
		return false;
	}

	public final void setIgnoreException(boolean bIgnoreException) {

	}

}
