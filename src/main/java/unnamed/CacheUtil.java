package unnamed;

import java.io.File;

/**
 * Disk cache housekeeping for grid models that spill rows to a file (DiskRecordCache).
 */
public final class CacheUtil {

	private CacheUtil() {
	}

	/**
	 * Deletes the cache file at path. A null or empty path, or a missing file, is ignored.
	 */
	public static void release(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}
}
