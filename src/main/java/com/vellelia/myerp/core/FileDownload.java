/*
 * Fetches files from the server file bank and coordinates callers that ask for the same path. Two
 * static case-insensitive maps, both guarded by the lock on cache, hold finished contents and the
 * thread fetching each path. getFileState classifies a path from these maps. fetchFile then
 * downloads the file itself, waits for the fetching thread and takes its result, or takes an
 * already cached result at once.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.exception.BKException;

public class FileDownload {
	/* 文件下载 */
	public static final FileDownload instance = new FileDownload();
	private static volatile HashMapKeyIgnoreCase cache = new HashMapKeyIgnoreCase();
	private static volatile HashMapKeyIgnoreCase inProgress = new HashMapKeyIgnoreCase();

	/**
	 * 构造器为了保持单例
	 */
	private FileDownload() {
	}

	/**
	 * 文件下载方法(如果文件已存在， 不会覆盖)
	 * 
	 * @param codeBase
	 *            下载文件的代码
	 * @return 返回下载文件的字节数组
	 */

	public byte[] downloadFile(String codeBase) throws Throwable {
		// Uses the empty code space and no forced overwrite.
		return fetchFile("", codeBase, false);
	}

	/**
	 * @param bOW
	 *            是否强制覆盖
	 */
	public byte[] downloadFile(String codeBase, boolean bOW) throws Throwable {
		return fetchFile("", codeBase, bOW);
	}

	// 等待取文件完成
	public final byte[] fetchFile(String sCodeSpace, String path, boolean bOW) {
		try {
			byte[] result = null;
			int fileState = getFileState(path);
			switch (fileState) {
			case 0:
				// 没有去过，自己去取(需要阻塞等待)
				result = BKMSysBase.SysFileBank_FileDownload(sCodeSpace, path,
						App.getLocalGlobalEnv(), bOW);
				break;
			case 1:
				// 别人正在取
				// 等待结束,取结果(需要阻塞等待)
				Thread thread = null;
				// Only the lookup holds the lock; join runs outside it so other callers can still
				// check state while this one waits.
				synchronized (cache) {
					if (this.inProgress.containsKey(path))
						thread = (Thread) this.inProgress.get(path);
				}
				if (thread != null) {
					try {
						thread.join();
					} catch (InterruptedException e) {
						throw BKException.dealEx(e);
					}
				}
				// May be null if another waiting caller already took the content.
				result = takeCachedContent(path);
				break;
			case 2:
				// 别人已经取完了，取结果(不需要阻塞)
				result = takeCachedContent(path);
				DebugUtil.debug(">下载完成" + path);
				break;
			default:
				throw new RuntimeException("下载文件无效:" + path);
			}
			return result;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * 取文件状态，未取到 ，正在取，已取完
	 */
	private static int getFileState(String key) {
		synchronized (cache) {
			if (cache.containsKey(key)) {
				// Checked before inProgress, so a path in both maps reports finished.
				return 2;
			}
			if (inProgress.containsKey(key))
				return 1;
			return 0;
		}
	}

	/**
	 * 取出内容
	 */
	private static byte[] takeCachedContent(String key) {
		synchronized (cache) {
			byte[] result = null;
			if (cache.containsKey(key)) {
				result = (byte[]) cache.get(key);
				// Each cached entry is handed out once; the next request for that path sees state
				// 0 and downloads it itself.
				cache.remove(key);
			}
			DebugUtil.debug(">getFileContent:" + key);
			return result;
		}
	}

	// 不声明受检异常地原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
