/*
 * Keeps copies of server configuration files in the local temp directory and downloads a file
 * again only when its server file ID no longer matches the one recorded locally. The static block
 * loads the server's ID map into fileIds. resolveFileId compares it with localFileIds, read from
 * jarfileids.bin, fetching further IDs on demand and recording keys that have none in missingKeys.
 * downloadFile gets the bytes either by reading the file directly or by requesting 64 KiB chunks,
 * and setCacheFile writes the copy and saves the updated local ID map. The server path, config
 * path and extra config paths are requested once and then reused.
 */
package unnamed;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestType;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.start.IStartUIMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ServerFileCache {

	/**
	 * Maps cache key to server file ID. It is filled at class load and by downloadFileIds and
	 * shared by all calls without locking.
	 */
	private static HashMap fileIds = new HashMap();

	private static String serverPath = null;
	private static String binDirName = "bin";

	public static HashMap additionalConfigPaths = null;

	/**
	 * Maps cache key to the file ID of the cached copy. resolveFileId must have loaded it before
	 * setCacheFile writes into it.
	 */
	private static HashMap localFileIds = null;

	/**
	 * Keys the server had no ID for, so resolveFileId does not ask for them again.
	 */
	private static ArrayList missingKeys = new ArrayList();

	static {
		// A failure is only printed; fileIds may then stay empty and IDs are fetched per file
		// later.
		try {
			DebugUtil.debug(">同步服务器loadServerFileIDs.");
			byte[] fileIDs = BKMSysBase.downloadFileIDs(App.getLocalGlobalEnv());
			SerializeUtil.readObjectNotNull(fileIds, fileIDs);
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	private static String configPath = null;

	private static String getServerPath() {
		// A null reply is not cached, so the next call asks the server again.
		if (serverPath != null)
			return serverPath;
		Request req = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetServerPath,
				App.getLocalGlobalEnv());
		req.addReturnString();
		req.request();
		serverPath = (String) req.getReturnValue();
		return serverPath;
	}

	private static HashMap getAdditionalConfigPaths() {
		if (additionalConfigPaths != null)
			return additionalConfigPaths;
		Request req = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.getAdditionalConfigPath,
				App.getLocalGlobalEnv());
		req.addReturnString();
		req.request();
		String keys = ((String[]) req.getReturnValue())[0];
		String paths = ((String[]) req.getReturnValue())[1];
		// Keys and paths are paired by position: "a;b" with "p1;p2" maps a to p1 and b to p2.
		String[] temp = StringUtil.split(keys, ";");
		String[] temPaths = StringUtil.split(paths, ";");
		additionalConfigPaths = new HashMap();
		for (int j = 0; j < temp.length; j++) {
			String key = temp[j];
			String path = temPaths[j];
			additionalConfigPaths.put(key, path);
		}
		return additionalConfigPaths;
	}

	public static HashMap getFileIds() {
		return fileIds;
	}

	public static ArrayList getMissingKeys() {
		return missingKeys;
	}

	private static void downloadFileIds(String fileID, String configKey) throws IOException {
		DebugUtil.debug(">同步服务器loadServerFileIDs.");
		String path = fileID;
		// The fileID assigned to path above is always replaced: a blank configKey selects the main
		// config path, any other key selects that key's extra path.
		if (StringUtil.isBlankOrNull(configKey))
			path = getConfigPath();
		else
			path = (String) getAdditionalConfigPaths().get(configKey);
		Request _request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.DownloadFileIDs,
				App.getLocalGlobalEnv());
		_request.addPara(0, configKey);
		_request.addPara(1, path);
		_request.addPara(2, fileID);
		_request.addReturnArray();
		_request.request();
		Object o = _request.getReturnValue();
		byte[] fileIDs;
		// The reply may arrive as a String or as bytes; either way it is merged into fileIds.
		if(o instanceof String) {
			fileIDs = String.valueOf(o).getBytes();
		}else {
			fileIDs = (byte[]) o;
		}
		SerializeUtil.readObjectNotNull(fileIds, fileIDs);
	}

	/**
	 * Returns the server file ID only when it equals the locally recorded one, meaning the cached
	 * copy is current; otherwise returns "". Doubled backslashes are collapsed first. Local IDs
	 * are loaded once, under a lock with a second null check. The key for "\bin\a.jar" is
	 * "bin_a.jar", and with configKey "Ext" it becomes "ext_bin_a.jar".
	 */
	private static String resolveFileId(String fileID, String configKey) throws IOException {
		fileID = StringUtil.replaceAll(fileID, "\\\\", "\\");
		if (localFileIds == null) {
			synchronized (ServerFileCache.class) {
				if (localFileIds == null) {
					localFileIds = new HashMap();
					File temp = new File(PathUtil.getTmpPath() + File.separator + "jarfileids.bin");
					if (temp.exists()) {
						byte[] bs = FileUtil.readFile(temp);
						SerializeUtil.readObjectNotNull(localFileIds, bs);
					}
				}
			}
		}
		String s = toCacheKey(fileID);
		if (!StringUtil.isBlankOrNull(configKey))
			s = configKey.toLowerCase() + "_" + s;

		String lastfileid = (String) localFileIds.get(s);

		String fileid = (String) fileIds.get(s);
		if (StringUtil.isBlankOrNull(fileid) && !missingKeys.contains(s)) {
			// 内置文件("scm/icon"、"scm/multilanguage"、"scm/bill"、"/bin/resources/images")不向服务端重新获取fileid。
			String _fileID = fileID;
			// Paths under the built-in icon, multilanguage, bill and image folders are never
			// looked up on the server.
			boolean isNeedToDownload = !fileID.toLowerCase()
					.contains(File.separator + "scm" + File.separator + "icon")
					&& !fileID.toLowerCase()
							.contains(File.separator + "scm" + File.separator + "multilanguage")
					&& !fileID.toLowerCase()
							.contains(File.separator + "scm" + File.separator + "bill")
					&& !fileID.toLowerCase()
							.contains(File.separator + "bin" + File.separator + "resources" + File.separator + "images");
			if (isNeedToDownload) {
				downloadFileIds(fileID, configKey);
				fileid = (String) fileIds.get(s);
			}
		}
		// A key with no ID is remembered as missing; an ID that differs from the local one also
		// yields "".
		if (!StringUtil.isBlankOrNull(fileid)) {
			if (fileid.equals(lastfileid))
				return fileid;
		} else {
			missingKeys.add(s);
		}
		return "";
	}

	/**
	 * Strips a leading server path, prefixes the config key as a folder, and places the result
	 * under the temp path, so "<server>\bin\x.jar" maps to "<tmp>\\bin\x.jar".
	 */
	private static File getCacheFile(String configKey, String fileID) {
		String serverpath = getServerPath();
		if (fileID.startsWith(serverpath)) {
			fileID = fileID.substring(serverpath.length());
		}
		if (!StringUtil.isBlankOrNull(configKey))
			fileID = File.separator + configKey + fileID;
		return new File(PathUtil.getTmpPath() + File.separator + fileID);
	}

	/**
	 * Removes leading and trailing backslashes and dots, so "..\a\b\" becomes "a\b". The backward
	 * scan stops before index 0.
	 */
	private static String trimSlashes(String path, boolean startswith) {
		if (StringUtil.isBlankOrNull(path))
			return path;
		int j = path.length();
		char c;
		int i;
		for (i = 0; i < path.length(); i++) {
			c = path.charAt(i);
			if (c != '\\' && c != '.')
				break;
		}
		int end;
		for (end = j - 1; end > 0; end--) {
			c = path.charAt(end);
			if (c != '\\' && c != '.')
				break;
		}
		String _path = path.substring(i, end + 1) + "";
		return _path;
	}

	private static String getConfigPath() {
		if (configPath != null)
			return configPath;
		Request req = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetConfigPath,
				App.getLocalGlobalEnv());
		req.addReturnString();
		req.request();
		configPath = (String) req.getReturnValue();
		return configPath;
	}

	/**
	 * Reads a file straight from disk. Names starting with the server path are used as they are;
	 * other names are joined to the chosen config path. A missing .ico file falls back to the
	 * default bill icon. Returns null when the file is missing or is a directory.
	 */
	private static byte[] readFileBytes(String fileName, boolean arg, String configKey) throws IOException {
		DebugUtil.debug(">mid.downloadFile=" + fileName);
		File localFile = null;
		if (fileName.startsWith(getServerPath())) {
			localFile = new File(FilePathIngoreCase.getPath(fileName));
		} else {
			String configPath = null;
			if (StringUtil.isBlankOrNull(configKey))
				configPath = getConfigPath();
			else
				configPath = (String) getAdditionalConfigPaths().get(configKey);
			String newfilename = trimSlashes(fileName, false);
			String sp = "";
			// A separator is added only when neither the config path ends with one nor the trimmed
			// name starts with one.
			if (!configPath.endsWith("\\") && !configPath.endsWith("/") && newfilename != null
					&& !newfilename.startsWith("\\") && !newfilename.startsWith("/"))
				sp = File.separator;
			String filepath = configPath + sp + newfilename;
			File f = new File(FilePathIngoreCase.getPath(filepath));
			if (!f.exists() && filepath.toLowerCase().endsWith(".ico")) {
				// 如果文件是不存在的，而且又是ico类型图片，这里默认赋值为缺省的ico图片
				String tmp = "MODULE" + File.separator + "SCM" + File.separator + "ICON" + File.separator
						+ "DefaultBill.ico";
				f = new File(FilePathIngoreCase.getPath(configPath + File.separator + tmp));
			}
			localFile = f;
		}
		if (!localFile.exists()) {
			DebugUtil.error(">File:" + fileName + "不存在.");
			return null;
		}
		if (localFile.isDirectory()) {
			return null;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(localFile);
			return readStream(fis);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从服务器下载文件，文件超过一个分块时以多线程下载其余分块，并写入本地缓存。
	 */
	private static byte[] downloadFile(String configKey, String fileName, IStartUIMessage startuiMsg, boolean deceiveCode)
			throws IOException, InterruptedException {

		// The new designer with the default request type reads files from disk instead of using
		// the download service, and caches them only when they are non-empty.
		if (DataConstant.isNewDesigner && Request.TYPE == RequestType.DEFAULT) {
			// 新设计器处理
			byte[] bs = readFileBytes(fileName, false, configKey);
			if (bs != null && bs.length > 0) {
				setCacheFile(fileName, bs, configKey, deceiveCode);
			}

			return bs;
		}
		// download file-content from server
		int offset = 0;
		int length = 0;
		Request req = null;
		String path = null;
		if (StringUtil.isBlankOrNull(configKey))
			path = getConfigPath();
		else {
			path = (String) getAdditionalConfigPaths().get(configKey);
		}
		// Up to five attempts are made, stopping at the first server response. Parameter 4 returns
		// the file's total length.
		for (int curTime = 0; curTime < 5; curTime++) {
			try {
				req = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.FileDownload,
						App.getLocalGlobalEnv());
				req.addPara(0, path);
				req.addPara(1, fileName);
				req.addPara(2, offset);
				req.addPara(3, 65536);
				req.addPara(4, length, (byte) 1);
				req.addReturnArray();
				req.request();
				length = ((Integer) req.getParaValue(4)).intValue();
				if (req.isServerResponse())
					break;
			} catch (Throwable ex) {
				DebugUtil.error(ex);
			}
		}
		byte[] content = (byte[]) req.getReturnValue();
		if (content == null || content.length == 0) {
			return null;
		}

		// The chunk count rounds up: a length of 150000 gives 2 full chunks of 65536 plus a
		// remainder, so 3 chunks.
		int count = length / 65536 + ((length % 65536) > 0 ? 1 : 0);
		if (count > 1) { // 需要多次下载
			// The first chunk is copied into a buffer of the full length, which the worker threads
			// fill in.
			byte[] mergeBuffer = new byte[length];
			System.arraycopy(content, 0, mergeBuffer, 0, content.length);
			content = mergeBuffer;
			// 启动多线程下载
			RefParameter refDownloadedCount = new RefParameter(Integer.valueOf(1));
			if (startuiMsg != null) {
				startuiMsg.downloadFile(fileName, count, 1);
			}
			// The mask marks chunk 0 as done and is shared with the workers along with the
			// counter. There is one worker fewer than the number of chunks, at most 5, so 3 chunks
			// start 2. All workers are joined before the cache is written.
			boolean[] mask = new boolean[count];
			mask[0] = true;
			int threads = Math.min(count - 1, 5);
			FilePartDownloader2[] pool = new FilePartDownloader2[threads];
			for (int threadIndex = 0; threadIndex < threads; threadIndex++) {
				pool[threadIndex] = new FilePartDownloader2(
						// downloader
						mask, count, path, fileName, length,
						// result
						content, startuiMsg, refDownloadedCount);
				pool[threadIndex].start();
			}
			for (int t = 0; t < threads; t++) {
				pool[t].join();
			}
		}

		if (content == null || content.length == 0) {
			return null;
		}
		// 写缓存
		setCacheFile(fileName, content, configKey, deceiveCode);
		return content;
	}

	/**
	 * Writes the bytes to the cache file only when deceiveCode is true. It then records the server
	 * ID as the local ID for the key, merges entries from jarfileids.bin without replacing those
	 * in memory, and saves the map back. To make the key, the config path minus its first four
	 * characters is found in the name case-insensitively, and everything up to its end is removed.
	 */
	private static void setCacheFile(String fileName, byte[] cacheBuffer, String configKey, boolean deceiveCode) {
		if (fileName != null && cacheBuffer != null) {
			File localFile = getCacheFile(configKey, fileName);
			String backslashName = StringUtil.replaceAll(fileName, "/", "\\");
			String _fileName = backslashName;
			String path = getConfigPath().toLowerCase();
			path = path.substring(4);
			int in = _fileName.toLowerCase().indexOf(path);
			if (in >= 0) {
				_fileName = _fileName.substring(in + path.length());
			}
			String newFileName = _fileName;
			String cacheKey = toCacheKey(newFileName);
			if (!StringUtil.isBlankOrNull(configKey))
				cacheKey = configKey.toLowerCase() + "_" + cacheKey;
			try {
				if (deceiveCode) {
					FileUtil.writeFile(cacheBuffer, localFile);
				}
			} catch (Throwable t) {
				// 写缓存文件失败时将其fileid置为无效
				localFileIds.put(cacheKey, "#");
				return;
			}
			String fileid = (String) fileIds.get(cacheKey);
			DebugUtil.debug("App4startui.setCacheFile key[" + cacheKey + "] fileid[" + fileid + "]");
			localFileIds.put(cacheKey, fileid);
			try {
				File temp = new File(PathUtil.getTmpPath() + File.separator + "jarfileids.bin");
				if (temp.exists()) {
					byte[] bs = FileUtil.readFile(temp);
					mergeFileIds(localFileIds, bs);
				}
				byte[] bs = SerializeUtil.writeObject(localFileIds);
				FileUtil.writeFile(bs, temp);
			} catch (Throwable err) {
				DebugUtil.error(err);
			}
		}
	}

	/**
	 * "/Bin/A.jar" becomes "bin_a.jar": lower-cased, leading slashes or backslashes dropped, and
	 * separators turned into underscores.
	 */
	private static String toCacheKey(String s) {
		s = s.toLowerCase();
		while (s.startsWith("/")) {
			s = s.substring(1);
		}
		while (s.startsWith("\\")) {
			s = s.substring(1);
		}
		s = StringUtil.replaceAll(s, "/", "_");
		s = StringUtil.replaceAll(s, "\\", "_");
		return s;
	}

	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			out.close();
		}
	}

	/**
	 * Expects a not-null flag, a count, and then that many key/value pairs. Entries already in the
	 * map win over those from the data.
	 */
	private static void mergeFileIds(HashMap fileIds, byte[] data) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		boolean b = in.readBoolean();
		if (!b) {
			throw new RuntimeException("对象不能为空");
		}
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String key = StringUtil.readUTF(in);
			String value = StringUtil.readUTF(in);
			if (!fileIds.containsKey(key)) {
				fileIds.put(key, value);
			}
		}
		in.close();
	}

	/**
	 * common file cache
	 */
	public static File fetchFile(String fileName, IStartUIMessage startuiMsg) {
		File result = null;

		String serverpath = getServerPath();
		String filepath = serverpath + File.separator + binDirName + File.separator + fileName;
		startuiMsg.downloadFile(fileName);
		try {
			boolean processing = true;
			String key = "";
			boolean isChanged = true;
			String fileid = resolveFileId(filepath, key);
			// indexOf('_') > 0 requires at least one character before the underscore.
			if (!StringUtil.isBlankOrNull(fileid) && fileid.indexOf('_') > 0) {
				long length = VariantConvertor.toLong(fileid.substring(0, fileid.indexOf('_')));
				File localFile = getCacheFile(key, filepath);
				if (localFile != null && localFile.exists() && length == localFile.length()) {
					DebugUtil.debug(">使用本地缓存");
					isChanged = false;
				}
				if (isChanged) {
					downloadFile(key, filepath, startuiMsg, isChanged);
					result = getCacheFile(key, filepath);
				} else {
					result = localFile;
				}
			} else {
				downloadFile(key, filepath, startuiMsg, isChanged);
				result = getCacheFile(key, filepath);
			}
		} catch (Throwable err) {
			throw BKException.dealEx(err);
		}
		return result;
	}

}
