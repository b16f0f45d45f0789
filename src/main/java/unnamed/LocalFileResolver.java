/*
 * Reads files from the local disk below a root path given at construction. The joined path is
 * mapped case-insensitively through FilePathIngoreCase, and the bytes are returned as a stream.
 * Deleting and writing report false, and the path lookups return null.
 */
package unnamed;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * <p>
 * 本地文件解析器
 * </p>
 * 
 */
public final class LocalFileResolver implements IFileResolver {
	private String rootPath;

	public LocalFileResolver(String rootPath) {
		this.rootPath = rootPath;
	}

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
			// Forward slashes become backslashes, and the name is appended to rootPath with no
			// separator added. For example, root C:\app\ and name /a/b.xml first give
			// C:\app\\a\b.xml.
			sFilePathName = this.rootPath + sFilePathName.replaceAll("/", "\\\\");
			// This replaceAll collapses each doubled backslash into one, so the example becomes
			// C:\app\a\b.xml before the case-insensitive lookup.
			File file = new File(FilePathIngoreCase.getPath(sFilePathName.replaceAll("\\\\\\\\", "\\\\")));
			byte[] dbDataArray = FileUtil.readFile(file);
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
