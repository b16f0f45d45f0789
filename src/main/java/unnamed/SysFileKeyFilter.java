package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.FileFilter;

/**
 * 创建系统文件的缓存列表.
 * 
 */
public final class SysFileKeyFilter implements FileFilter {
	
	/** The file path. */
	private String keyPart1;
	
	/** The filename. */
	private String keyPart2;

	/**
	 * Instantiates a new sys file key filter.
	 *
	 * @param filePath the file path
	 * @param filename the filename
	 */
	public SysFileKeyFilter(String filePath, String filename) {
		this.keyPart1 = filePath;
		this.keyPart2 = filename;
	}

	/* (non-Javadoc)
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	@Override
	public final boolean accept(File file) {
		// Directories are skipped.
		if (file.isFile() == true) {
			// For example, a 1024-byte file gives "1024_" followed by its modification time in
			// milliseconds.
			String size_date = file.length() + "_" + file.lastModified();
			try {
				String key = SysFileBank.getFileKey(file, this.keyPart1,
						this.keyPart2);
				// 文件大小_修改时间
				if (StringUtil.isBlankOrNull(size_date)) { // 空串时特别报错
					DebugUtil.error("SPM.genFileIDs put key [" + key
							+ "] fileids [" + size_date + "]");
				} else {
					DebugUtil.debugLogger("SPM.genFileIDs put key [" + key
							+ "] fileids [" + size_date + "]");
				}
				// Failures for one file are logged and do not stop the listing.
				SPM.getFileIDs().put(key, size_date);
			} catch (Throwable exp) {
				DebugUtil.error(exp);
			}
		}
		// Always rejects, since the filter is run only for its side effect of filling the cache.
		return false;
	}
}
