/*
 * Keeps process-wide caches on top of SharedBundle: a map from design-file keys to a fingerprint
 * of each file, a similar map for mobile files, and named property groups. A fingerprint is the
 * file length and last-modified time joined by "_", or "#" for a path that does not exist. The
 * static initializer fills the main map once by scanning each configured root and the server
 * directory. The seriCacheMap methods serialize the whole map into bytes, ensureFileID adds
 * entries lazily and clearFileID drops one. Access to fileIDs locks on the map itself, while the
 * property-group methods lock on the class.
 */
package com.vellelia.myerp.mid.cache;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaTablePropItemCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.db.DBUtil;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import unnamed.ServerFileCacheFilter;
import unnamed.SysFileKeyFilter;

/**
 * 存储一些特殊的，需要在内存共享的属性
 * 
 */
public class SPM extends SharedBundle implements
		Serializable {
	/* ------------------- 文件ID缓存 ------------------ */
	private static final HashMap fileIDs;

	/**
	 * Read and serialized by seriCacheMobileMap; genMobileFileIDs writes "#" here for files that
	 * do not exist.
	 */
	private static final HashMap mobileFileIDs;

	/* ------------------- 属性组 ------------------ */
	private static final HashMap propertyGroups;

	/**
	 * 初始化fileIDs，为server上所有的设计文件生成“编号/版本号”对应的map
	 */
	static {
		fileIDs = new HashMap();
		// The scan runs before mobileFileIDs and propertyGroups are created, so loadServerFileIDs
		// must not touch those two maps.
		loadServerFileIDs();
		mobileFileIDs = new HashMap();

		propertyGroups = new HashMap();
	}

	/**
	 * Adds or overwrites entries without clearing fileIDs first, so keys of deleted files remain
	 * until cleared. Each config root, including the default root under the empty name, has its
	 * collected files keyed with that config name and path; a 2048-byte file with lastModified
	 * 5000 gets "2048_5000". A root that is not a directory gets "#" under its own key. Files
	 * under the server path are then keyed with an empty config name and path.
	 */
	public static void loadServerFileIDs() {
		synchronized (fileIDs) {
			// Cloning keeps the shared additional config map from gaining the empty-name entry.
			HashMap map = (HashMap) getAdditionalConfigMap().clone();
			map.put("", getConfigPath(""));
			Set<String> keys = map.keySet();
			for (String configName : keys) {
				String configPath = (String) map.get(configName);
				File sysdir = new File(configPath);
				if (sysdir.exists() && sysdir.isDirectory()) {
					ArrayList alist = new ArrayList();
					collectFiles(sysdir, alist,configPath);
					for (File file : (ArrayList<File>) alist) {
						if (file.isFile()) {
							String fileids = file.length() + "_"
									+ file.lastModified();
							try {
								String fileKey = SysFileBank.getFileKey(file,
										configName, configPath);
								if (StringUtil.isBlankOrNull(fileids)) {
									DebugUtil.error("SPM.genFileIDs put key ["
											+ fileKey + "] fileids [" + fileids
											+ "]");
								} else {
									DebugUtil
											.debugLogger("SPM.genFileIDs put key ["
													+ fileKey
													+ "] fileids ["
													+ fileids + "]");
								}
								fileIDs.put(fileKey, fileids);
							} catch (Throwable e) {
								DebugUtil.error(e);
							}
						}
					}
				} else {
					try {
						String fileKey = SysFileBank.getFileKey(sysdir,
								configName, configPath);
						fileIDs.put(fileKey, "#");
					} catch (Throwable e) {
						DebugUtil.error(e);
					}
				}
			}

			// server目录下的文件
			File libdir = new File(getServerPath());
			if (libdir.exists() && libdir.isDirectory()) {
				ArrayList alist = new ArrayList();
				collectFiles(libdir, alist,"");
				for (File file : (ArrayList<File>) alist) {
					if (file.isFile()) {
						String fileids = file.length() + "_"
								+ file.lastModified();
						try {
							String fileKey = SysFileBank.getFileKey(file, "", "");
							if (StringUtil.isBlankOrNull(fileids)) {
								DebugUtil.error("SPM.genFileIDs put key ["
										+ fileKey + "] fileids [" + fileids
										+ "]");
							} else {
								DebugUtil
										.debugLogger("SPM.genFileIDs put key ["
												+ fileKey
												+ "] fileids ["
												+ fileids
												+ "]");
							}
							fileIDs.put(fileKey, fileids);
						} catch (Throwable e) {
							DebugUtil.error(e);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Recursively gathers non-hidden files whose lower-cased path contains the root followed by
	 * module, system or subsystem, or the server path followed by bin or etc. It skips the SCM
	 * bill bak and datasource folders and the SCM java classes and source folders. Directories
	 * must pass the same tests to be descended into. Because paths are lower-cased, case
	 * differences do not matter in matching.
	 */
	private static void collectFiles(File dir, ArrayList alist,String configPath) {
		String configPath1 = configPath.toLowerCase();
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				String name = file.getPath().toLowerCase();
				// 只需要是资源目录下的文件，其他的默认不用比较
				if (!(name.contains(configPath1 + File.separator + "module")
						|| name.contains(configPath1 + File.separator + "system")
						|| name.contains(configPath1 + File.separator + "subsystem")
						|| name.contains(getServerPath().toLowerCase()
								+ File.separator + "bin")
						|| name.contains(getServerPath().toLowerCase()
								+ File.separator + "etc")
						   ) ){
					continue;
				}
				if (name.contains((File.separator + "module" + File.separator)
						+ "scm" + File.separator + "bill" + File.separator
						+ "bak")
						|| name.contains((File.separator + "module" + File.separator)
								+ "scm" + File.separator + "bill"
								+ File.separator + "datasource")
						|| name.contains((File.separator + "module" + File.separator)
								+ "scm" + File.separator + "java"
								+ File.separator + "classes")
						|| name.contains((File.separator + "module" + File.separator)
								+ "scm" + File.separator + "java"
								+ File.separator + "source")
						|| file.isHidden()) {
					continue;
				}
				if (file.isDirectory()) {
					collectFiles(file, alist,configPath1);
				} else if (file.isFile()) {
					alist.add(file);
				}
			}
		}
	}

	/**
	 * Only acts when the key is not cached yet. For an existing file, the file's parent directory
	 * is listed with SysFileKeyFilter and the returned array is not used, so the work happens in
	 * the filter's accept. For a missing file, its key maps to "#".
	 */
	private static final void ensureFileID(String key, File file,
			String configName, String configPath) {
		if (!fileIDs.containsKey(key)) {
			final String fConfigPath = configPath;
			final String fConfigName = configName;
			final File fFile = file;
			synchronized (fileIDs) {
				// 判断当前文件是否存在。fileids不包含key，要么就是bm文件还未生成，或者是文件不存在。
				if (fFile.exists() && fFile.isFile()) {
					// 关于SysFileKeyFilter拦截器，该方法使用jdk自带的过滤器。
					// 传入SysFileKeyFilter对象实例，在法accept方法中需要处理逻辑。
					File parentDir = fFile.getParentFile();
					parentDir.listFiles(new SysFileKeyFilter(fConfigName,
							fConfigPath));
				} else {
					// 文件不存在，直接把fileids设置为"#"
					String fileKey = SysFileBank.getFileKey(fFile,
							fConfigName, fConfigPath);
					fileIDs.put(fileKey, "#");
				}
			}
		}
	}

	public static final void clearFileIDByKey(String key) {
		if (fileIDs.containsKey(key)) {
			synchronized (fileIDs) {
				fileIDs.remove(key);
			}
		}
	}

	/**
	 * 清除当前文件的fileid，网页编辑器修改或删除文件时用
	 * 
	 * @param file
	 */
	public static void clearFileID(File file) {
		// The key comes from the one-argument SysFileBank.getFileKey, not the config-aware form
		// used when scanning.
		String key = SysFileBank.getFileKey(file);
		clearFileIDByKey(key);
	}

	/**
	 * <p>
	 * Description:返回所有fileID的序列化对象
	 * </p>
	 * 
	 * @return byte[]
	 */
	public static final byte[] seriCacheMap(String fileName,
			String configName, String configPath) {
		// Makes sure the requested file has a fingerprint, then returns the whole fileIDs map
		// serialized, not just that entry. When the file is missing but its parent is the config
		// root's Module/SCM/Bill folder, the extension is stripped and name.xml is tried, then
		// name.bm. For example, a missing "SCMBillExp.bm" leads to SCMBillExp.xml. If neither
		// exists, nothing is added.
		try {
			// 相对路径时，比如"SCMBillExp.xml"
			// 本次访问的xml文件
			File file = SysFileBank.getFile(fileName, configPath);
			if (file.exists()) {
				String key = SysFileBank.getFileKey(file, configName,
						configPath);
				ensureFileID(key, file, configName, configPath);
			} else if (file.getParent().equalsIgnoreCase(
					getConfigPath(configName) + File.separator + "Module"
							+ File.separator + "SCM" + File.separator
							+ "Bill")) {
				// 可能是bm文件不存在的情况,bm文件不存在，直接创建不了File对象
				// 这种情况，需要解析xml文件对应的bm文件名进行查找
				if (fileName.lastIndexOf(".") > 0) {
					fileName = fileName.substring(0, fileName
							.lastIndexOf("."));
				}
				File fileXml = SysFileBank
						.getFile(fileName + ".xml", configPath);
				if (!fileXml.exists()) {
					fileXml = SysFileBank.getFile(fileName + ".bm",
							configPath);
				}
				if (fileXml.exists()) {
					String key = SysFileBank.getFileKey(fileXml, configName,
							configPath);
					file = fileXml;
					ensureFileID(key, file, configName, configPath);
				}
			}

			// 只对fileIDs加锁。
			synchronized (fileIDs) {
				// Serializing under the lock stops concurrent writers from changing the map
				// mid-write.
				return SerializeUtil.writeObject(fileIDs);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Serializes fileIDs as it stands, adding nothing.
	 */
	public static final byte[] seriCacheMap() {
		try {
			synchronized (fileIDs) {
				return SerializeUtil.writeObject(fileIDs);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * A blank name means the server's own config path; any other name is looked up in
	 * additionalConfig.
	 */
	public static String getConfigPath(String configName) {
		if (StringUtil.isBlankOrNull(configName)) {
			return getServerConfigPath();
		}
		return additionalConfig.get(configName);
	}

	/*********************************************************************************************/

	/**
	 * 记录手机版的xml文件与fileid
	 */

	public static final byte[] seriCacheMobileMap(String fileName)
			throws IOException {
		// Only an existing file whose key is not yet cached triggers genMobileFileIDs; the full
		// mobile map is serialized either way.
		String key;
		File file;
		// 相对路径时，比如"SCMBillExp.xml"
		if ((file = SysFileBank.getFile(fileName)).exists()) {
			// 本次访问的xml文件
			key = SysFileBank.getFileKey(file);
			if (!mobileFileIDs.containsKey(key)) {
				File finalFile = file;
				genMobileFileIDs(finalFile);

			}
		}

		synchronized (mobileFileIDs) {
			return SerializeUtil.writeObject(mobileFileIDs);
		}
	}

	/**
	 * 清除所有文件ID缓存
	 */
	public static final void clearAllMD5ByKey() {
		// Clears only fileIDs; mobileFileIDs and the property groups are left as they are.
		if (fileIDs != null) {
			synchronized (fileIDs) {
				fileIDs.clear();
			}
		}
	}

	/**
	 * Under the mobileFileIDs lock, a missing file gets "#". Otherwise the directory itself, or a
	 * file's parent directory, is listed with ServerFileCacheFilter and the result is not used.
	 */
	public static void genMobileFileIDs(File file) {
		synchronized (SPM.mobileFileIDs) {
			// 判断当前文件是否存在 有时候 相对路径中的bm文件还没有建立
			if (!file.exists()) {
				String key = SysFileBank.getFileKey(file);
				SPM.mobileFileIDs.put(key, "#");
			} else {
				// 关于ServerFileCacheFilter拦截器，该方法使用jdk自带的过滤器，传入
				// ServerFileCacheFilter对象实例
				File parentDir = file.isFile() ? file.getParentFile(): file;
				parentDir.listFiles(new ServerFileCacheFilter());
			}
		}
	}

	/**
	 * 判定Meta中是否包含指定的表
	 * 
	 * @param name
	 *            Meta表的名称
	 * @return 存在true，否则false
	 */
	public static final boolean hasMetaTable(BillMetaTable meta, String name) {
		// Multi-bill tables whose key starts with "Cond_" in any case count as containing no
		// tables. Otherwise the result is true as soon as a property item's TableName equals name
		// ignoring case; "scm_bill" matches "SCM_Bill".
		BillMetaLinkedTable bmlt = meta.getLinkedTable();
		// 单表关注字段或变量
		if (bmlt.TableType == EBillTableType.ebttMultiBill
				&& StringUtils.startsWithIgnoreCase(bmlt.Key, "Cond_")) {
			return false;
		}
		BillMetaTablePropItemCollection propItems = bmlt.PropItems;
		for (Iterator iter = propItems.values().iterator(); iter.hasNext();) {
			BillMetaTablePropItem item = (BillMetaTablePropItem) iter.next();
			if (name.equalsIgnoreCase(item.TableName)) {
				return true;
			}
		}
		return false;
	}

	/*********************************************************************************************/

	/**
	 * <p>
	 * Description:属性组添加的规则：建议使用本类的 createPropertyGroup
	 * </p>
	 */
	private static final synchronized void ensurePropertyGroup(String propGroup) {
		// Group names are stored upper-cased, so "Price" and "PRICE" share one group; an existing
		// group is kept.
		if (propertyGroups.get(propGroup.toUpperCase()) == null) {
			propertyGroups.put(propGroup.toUpperCase(),
					new SharedPropertyGroup());
		}
	}

	public static final synchronized void putPropertyGroup(String properyGroup,
			SharedPropertyGroup propertySunclass) {
		// Replaces any group already stored under the upper-cased name.
		propertyGroups.put(properyGroup.toUpperCase(), propertySunclass);
	}

	public static final synchronized SharedPropertyGroup createPropertyGroup(
			String propGroup) {
		// Both methods are static synchronized on the same class lock, so concurrent callers
		// asking for a new name receive the same instance.
		ensurePropertyGroup(propGroup);
		return (SharedPropertyGroup) propertyGroups
				.get(propGroup.toUpperCase());
	}

	// 重新加载，新增加需要清理的缓存加到这里
	public static final void reBundle(String bundleName) {
		// Clears the properties cache, switches the bundle name and nulls the server and
		// additional config fields. It then empties the property groups and fileIDs and resets the
		// database caches. fileIDs stays empty until ensureFileID or loadServerFileIDs fills it
		// again, and mobileFileIDs is not touched.
		SPM.clearPropertiesCache();
		DESIGNER_CONFIG_BUNDLE_NAME = bundleName;

		SERVER_CONFIG = null;
		additionalConfig = null;
		additionalConfigName = null;
		additionalConfigPath = null;

		propertyGroups.clear();
		clearAllMD5ByKey();
		DBUtil.resetCache();
		InitDatabase.reInit();
	}

	public static HashMap getFileIDs() {
		// Returns the live map, so callers see later updates.
		return fileIDs;
	}

	public static HashMap getMobileFileIDs() {
		return mobileFileIDs;
	}

	// 不经包装地重新抛出异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
