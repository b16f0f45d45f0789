/*
 * Supplies the temporary directory path from the server.tmpPath entry of the core resource bundle.
 */
package unnamed;

import com.vellelia.myerp.common.PathUtil;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
* 默认的临时文件夹路径获取接口实现
*/
public final class TmpDirPathUtil implements PathUtil.IPathUtil {

	/**
 * 取系统的临时文件夹
 * 
 * @return String 系统临时路径
 */
	@Override
	public final String getTmpDir() {
		String rootPath = null;
		ResourceBundle pb = PropertyResourceBundle.getBundle("core");
		// Returns null when the key is absent; ResourceBundle.getBundle throws
		// MissingResourceException if the bundle itself is not found.
		if (pb.containsKey("server.tmpPath")) {
			rootPath = pb.getString("server.tmpPath");
		}
		return rootPath;
	}
}
