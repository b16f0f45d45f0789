/*
 * Records the size and modification time of server configuration files in SPM's mobile file id map
 * while filtering. A plain file is recorded itself; for a directory, each direct child is recorded
 * without going deeper.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.FileFilter;

/**
 * 创建server配置文件的缓存列表.
 * 
 */
public final class ServerFileCacheFilter implements FileFilter {

	/* (non-Javadoc)
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	@Override
	public final boolean accept(File pathName) {
		String serverPath2 = SharedBundle.getServerConfigPath();
		if (pathName.isFile() == true) {
			String size_date = pathName.length() + "_"
					+ pathName.lastModified();
			try {
				String key = pathName.getCanonicalPath();
				// Keys are made relative to the server config path; for example, "/srv/conf/a.xml"
				// under "/srv/conf" becomes "/a.xml", with a value such as "1024_5000".
				if (key.startsWith(serverPath2)) {
					key = key.substring(serverPath2.length());
				}
				SPM.getMobileFileIDs().put(key, size_date);
			} catch (Throwable t) {
				DebugUtil.error(t);
			}
		} else {
			File[] fs = pathName.listFiles();
			for (int i = 0; i < fs.length; i++) {
				String size_date = fs[i].length() + "_" + fs[i].lastModified();
				try {
					String key2 = fs[i].getCanonicalPath();
					if (key2.startsWith(serverPath2)) {
						key2 = key2.substring(serverPath2.length());
					}
					SPM.getMobileFileIDs().put(key2,
							size_date);
				} catch (Throwable t) {
					DebugUtil.error(t);
				}
			}
		}
		// Because every file is rejected, listFiles with this filter returns an empty array.
		return false;
	}
}
