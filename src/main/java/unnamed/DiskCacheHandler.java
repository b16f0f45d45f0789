/*
 * Stores web-client cache objects as Java-serialized files named by key under one directory, and
 * deletes files older than WebBillViewerProvider.CACHE_OVERTIME. getCacheDir picks that directory
 * on first use, from the cache strategy path or a MAP_Cache temp path, and reuses it. saveObject
 * only logs failures. loadObject throws BKError when the file is missing or unreadable.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IWebClientCacheHandler;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.web.billui.WebBillViewerProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public final class DiskCacheHandler implements IWebClientCacheHandler {
	private static String cacheDir;

	private static String getCacheDir() {
		if (null == cacheDir) {
			String cacheRealTmpPath = SharedBundle.getCacheStrategyPath();
			if (StringUtil.isBlankOrNull(cacheRealTmpPath))
				cacheRealTmpPath = PathUtil.getTmpSPath("MAP_Cache");
			File dir = new File(cacheRealTmpPath);
			if (!dir.exists()) {
				try {
					dir.mkdirs();
				} catch (Exception ex) {
					throw new BKError(12345, null, "服务器无法创建磁盘缓存临时目录 in WebClientDiskCache");
				}
			}
			// The trailing separator lets callers append the key directly, e.g. "/tmp/MAP_Cache"
			// becomes "/tmp/MAP_Cache/" and key "abc" gives "/tmp/MAP_Cache/abc".
			if (!cacheRealTmpPath.endsWith(File.separator))
				cacheRealTmpPath += File.separator;
			cacheDir = cacheRealTmpPath;
		}
		return cacheDir;
	}

	@Override
	public final void saveObject(String key, Object obj) {
		//读取缓存目录，服务器运行过程中不再变化
		String cacheDir = getCacheDir();
		// A key may contain separators, which is why missing parent directories are created below.
		String filePath = cacheDir + key;
		ObjectOutputStream oos = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				file.createNewFile();
			}
			if (file.canWrite()) {
				// FileOutputStream truncates an existing file, so saving under the same key
				// replaces the older object.
				oos = new ObjectOutputStream(new FileOutputStream(file));
				oos.writeObject(obj);
				oos.flush();//缓冲对象保存
				DebugUtil.debug(">>磁盘缓存文件写入完成，文件路径:" + file.getAbsolutePath());
			} else {
				DebugUtil.debug(">>磁盘缓存文件写入失敗（不可写），文件路径:" + file.getAbsolutePath());
			}
		} catch (Throwable e) {
			DebugUtil.debug(e);
		} finally {
			CloseUtil.close(oos);
		}
	}

	@Override
	public final Object loadObject(String key) throws IOException, ClassNotFoundException {
		//读取缓存目录，服务器运行过程中不再变化
		String cacheDir = getCacheDir();

		Object result = null;
		String filePath = cacheDir + key;
		ObjectInputStream ois = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				DebugUtil.error(">>磁盘缓存文件读取失败(不存在),文件路径:" + filePath);
				throw new BKError(12345, "DiskHandler.loadObject", "超时恢复失败(缓存文件已被清除),请刷新界面");
			}
			if (!file.canRead()) {
				DebugUtil.error(">>磁盘缓存文件读取失败(不可读),文件路径" + filePath);
				throw new BKError(12345, "DiskHandler.loadObject", "超时恢复失败(缓存文件不可读),请刷新界面");
			}
			// Deserializes with whatever classes are on the classpath; ClassNotFoundException
			// reaches the caller.
			ois = new ObjectInputStream(new FileInputStream(filePath));
			result = ois.readObject();
			DebugUtil.debug(">>磁盘缓存文件读取完成,文件路径:" + filePath);
		} finally {
			CloseUtil.close(ois);
		}
		return result;
	}

	@Override
	public final void removeOvertimeCaches() {
		//读取缓存目录，服务器运行过程中不再变化
		String cacheDir = getCacheDir();

		File dir = new File(cacheDir);
		if (!dir.isDirectory())
			throw new BKError(12345, null, "磁盘缓存的路径设置不是目录");

		removeOvertimeFiles(dir);
	}

	private static void removeOvertimeFiles(File dir) {
		File[] files = dir.listFiles();
		long now = Calendar.getInstance().getTimeInMillis();
		for (File f : files) {
			try {
				if (f.isDirectory()) {
					removeOvertimeFiles(f);
					// Deleting a directory only succeeds once it is empty, so it disappears after
					// all its files have expired and been removed.
					f.delete();
				}
				// Age is taken from the last-modified time, so a file rewritten by saveObject
				// starts its timeout again.
				if (now - f.lastModified() > WebBillViewerProvider.CACHE_OVERTIME)
					f.delete();

			} catch (Throwable e) {
				DebugUtil.error(e);
			}
		}
	}
}
