/*
 * Keeps a process-wide index from dotted class names to source file records, built from one
 * SourceFileScanner per configuration: the main one (empty name) first, then one for each
 * additional configuration name from SPM. Each scanner's file list is merged into a name map, and
 * a later duplicate is reported and overwrites the earlier entry. Lookups try the map first, then
 * scan the groups for classes named in the line ranges of a same-package file. addClass and
 * removeClass update both the map and the group lists, and resetInstance rebuilds everything by
 * rescanning.
 */
package unnamed;

import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.dev.mid.AbstractCustomContextAction;
import com.vellelia.myerp.dev.mid.ICustomContextAction;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.dev.ui.AbstractCustomViewerAction;
import com.vellelia.myerp.dev.ui.ICustomViewerAction;
import com.vellelia.myerp.mid.Config;
import com.vellelia.myerp.mid.ConfigManager;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.uicontroldesign.debug.pub.ClassLineRange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;

/**
 * Java类索引
 */
public final class ClassIndex {
	/**
	 * 单例模式
	 */
	public static ClassIndex instance = new ClassIndex();

	// ===== 成员变量 =====
	/**
	 * 配置文件组
	 */
	private ArrayList configGroups = new ArrayList();
	/**
	 * 类型字典
	 */
	private HashMap classMap = new HashMap();

	// ===== 构造函数 =====
	/**
	 * 私有构造函数
	 */
	private ClassIndex() {
		// 主配置
		registerGroup(new SourceFileScanner(ConfigManager.getInstance().getConfig("")));

		// 附加配置
		HashMap additionalConfigMap = SPM.getAdditionalConfigMap();
		// Additional configurations are registered after the main one, in the key order of SPM's
		// map, so they win any duplicate name against the main configuration.
		for (Iterator iter = additionalConfigMap.keySet().iterator(); iter.hasNext();) {
			String additionalName = (String) iter.next();
			registerGroup(new SourceFileScanner(ConfigManager.getInstance().getConfig(additionalName)));
		}
	}

	private void registerGroup(SourceFileScanner scanner) {
		this.configGroups.add(scanner);

		for (Iterator iter = scanner.javaFiles.iterator(); iter.hasNext();) {
			SourceFileInfo fileInfo = (SourceFileInfo) iter.next();
			String className = fileInfo.className;
			if (this.classMap.containsKey(className)) {
				// A duplicate name only raises an error box and registration goes on. The later
				// file replaces the earlier one in the map, while both stay in their groups'
				// lists.
				App.showErrorBox(new RuntimeException("\u7c7b" + className + "\u91cd\u590d,"
						+ ((SourceFileInfo) this.classMap.get(className)).filePath + "\u548c"
						+ fileInfo.filePath + "."));
			}
			this.classMap.put(className, fileInfo);
		}
	}

	// ===== 类型访问接口 =====
	/**
	 * 查找类型
	 * 
	 * @param classname 类型名
	 * @return null表示找不到
	 */
	public final SourceFileInfo findClass(String classname) {
		// Accepts slash-separated names such as a/b/C and turns them into a.b.C before the lookup.
		classname = classname.replaceAll("/", "."); // 将分隔符统一用点

		SourceFileInfo returnValue = (SourceFileInfo) this.classMap.get(classname);
		if (returnValue != null) {
			return returnValue;
		}

		// Fallback for names not in the map. A file matches by its own class name, or when it is
		// in the same package and one of its line ranges names the class. Files with no ranges are
		// skipped.
		for (Iterator iterGroup = this.configGroups.iterator(); iterGroup.hasNext();) {
			SourceFileScanner group = (SourceFileScanner) iterGroup.next();
			for (Iterator iterFile = group.javaFiles.iterator(); iterFile.hasNext();) {
				SourceFileInfo fileInfo = (SourceFileInfo) iterFile.next();
				if (fileInfo.className.equals(classname)) {
					return fileInfo;
				} else if (SourceFileInfo.getPackageName(fileInfo.className)
						.equals(SourceFileInfo.getPackageName(classname))) {
					ClassLineRange[] ranges = fileInfo.getLineRanges();
					if (ranges == null) {
						continue;
					}

					for (int i = 0, size = ranges.length; i < size; i++) {
						ClassLineRange range = ranges[i];
						if (range.className.equals(classname)) {
							return fileInfo;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * 是否有给定类型
	 * 
	 * @param classname 类型名
	 * @return true 表示找到
	 */
	public final boolean hasClass(String classname) {
		// Unlike findClass, this consults only the map, so a class reachable only through line
		// ranges reports false.
		classname = classname.replaceAll("/", "."); // 将分隔符统一用点
		SourceFileInfo returnValue = (SourceFileInfo) this.classMap.get(classname);
		if (returnValue != null) {
			return true;
		} else {
			return false;
		}
	}

	// ===== 枚举类型 =====
	/**
	 * 遍历配置分组
	 * 
	 * @return SourceFileScanner
	 */
	public final Iterator groupIterator() {
		return this.configGroups.iterator();
	}

	// ===== 清理功能 =====
	/**
	 * 清空备份目录
	 */
	public final void cleanBackupDirectories() {
		for (Iterator iter = this.configGroups.iterator(); iter.hasNext();) {
			SourceFileScanner group = (SourceFileScanner) iter.next();
			// Each group's backup folder is <config path>/Module/SCM/Java/backup, resolved through
			// FilePathIngoreCase. A missing folder is skipped, and a failed clean is printed and
			// ignored.
			String backupDirPath = FilePathIngoreCase.getPath(group.config.path + File.separator + "Module"
					+ File.separator + "SCM" + File.separator + "Java" + File.separator + "backup");
			File backupDir = new File(backupDirPath);
			if (backupDir.isDirectory()) {
				try {
					FileUtils.cleanDirectory(backupDir);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// ===== 工作函数 =====
	/**
	 * 是否是自定义动作类
	 * 
	 * @param classType 待检查的Class
	 * @return true表示是
	 */
	private static boolean isCustomActionClass(Class classType) {
		// 查找父类
		boolean isMatch = false;
		{
			// Starts from the direct parent, so a class equal to one of the abstract bases does
			// not match itself, while an ancestor at any depth does match.
			Class currentClass = classType.getSuperclass();
			while (currentClass != null) {
				if ((currentClass == AbstractCustomContextAction.class)
						|| (currentClass == AbstractCustomViewerAction.class)) {
					isMatch = true;
					break;
				}
				currentClass = currentClass.getSuperclass();
			}
		}

		if (isMatch) {
			return true;
		}

		// 查找接口
		{
			// Checks only the interfaces this class declares directly, not those of its
			// superclasses or super-interfaces.
			Class[] infList = classType.getInterfaces();
			for (int i = 0, len = infList.length; i < len; i++) {
				if ((infList[i] == ICustomContextAction.class) || (infList[i] == ICustomViewerAction.class)) {
					isMatch = true;
					break;
				}
			}
		}

		return isMatch;
	}

	/**
	 * 查找可执行的自定义动作类
	 * 
	 * @return null表示没有
	 */
	public final String[] findCustomActionClassNames() {
		// 找出主配置的JAR包
		ArrayList jarPathList = null;
		// Only groups whose config name is empty contribute jar paths. The method returns null
		// when none of them has a jar.
		for (Iterator iter = this.configGroups.iterator(); iter.hasNext();) {
			SourceFileScanner group = (SourceFileScanner) iter.next();
			if (group.config.name.equals("")) {
				String jarFilePath = group.config.getJarFilePath();
				if (jarFilePath != null) {
					if (jarPathList == null) {
						jarPathList = new ArrayList();
					}
					jarPathList.add(jarFilePath);
				}
			}
		}
		String[] jarPaths = null;
		if (jarPathList != null) {
			jarPaths = (String[]) jarPathList.toArray(new String[jarPathList.size()]);
		}
		if (jarPaths == null) {
			return null;
		}

		// 扫描JAR包中的类型
		ArrayList classNameList = null;
		for (int pathIndex = 0, pathCount = jarPaths.length; pathIndex < pathCount; pathIndex++) {
			String jarPath = jarPaths[pathIndex];

			JarFile jarFile = null;
			try {
				// A jar that cannot be opened is printed and skipped, and the remaining jars are
				// still scanned.
				jarFile = new JarFile(jarPath);
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}

			try {
			for (Enumeration enumEntry = jarFile.entries(); enumEntry.hasMoreElements();) {
				JarEntry jarEntry = (JarEntry) enumEntry.nextElement();

				// 是否类文件
				String name = jarEntry.getName();
				if (!name.endsWith(".class")) {
					continue;
				}

				// 是否是有效类
				String className = name.substring(0, name.length() - ".class".length()).replace("/", ".");
				// Restricts the results to classes that have an indexed source file, before any
				// class loading is attempted.
				if (!instance.hasClass(className)) {
					continue;
				}

				Class classType = null;
				try {
					classType = MidInvokeDynamicMethod.getClassLoader().loadClass(className);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					continue;
				}
				if (isCustomActionClass(classType)) {
					if (classNameList == null) {
						classNameList = new ArrayList();
					}
					classNameList.add(className);
				}
			}
			} finally {
				// Inside try/finally, so the jar is closed even when loading an entry throws
				// something other than ClassNotFoundException.
				CloseUtil.close(jarFile);
			}
		}

		// Null, not an empty array, when no action class is found.
		String[] classNames = null;
		if (classNameList != null) {
			classNames = (String[]) classNameList.toArray(new String[classNameList.size()]);
		}
		return classNames;
	}

	/**
	 * 添加类型到索引
	 * 
	 * @param fileInfo 源文件信息
	 */
	public final void addClass(SourceFileInfo fileInfo) {
		// Requires a registered group for the file's config; otherwise findConfigGroup returns
		// null and the next line throws.
		SourceFileScanner group = findConfigGroup(fileInfo.config);
		group.javaFiles.add(fileInfo);
		this.classMap.put(fileInfo.className, fileInfo);
	}

	/**
	 * 从索引中删除类型
	 * 
	 * @param fileInfo 源文件信息
	 * @return 是否成功删除了
	 */
	public final boolean removeClass(SourceFileInfo fileInfo) {
		// Removes the map entry by name even if it belongs to another file with the same name. The
		// returned flag reflects only the group list.
		this.classMap.remove(fileInfo.className);
		SourceFileScanner group = findConfigGroup(fileInfo.config);
		return group.javaFiles.remove(fileInfo);
	}

	/**
	 * 取得给定配置的分组
	 * 
	 * @param config 配置
	 * @return SourceFileScanner
	 */
	public final SourceFileScanner findConfigGroup(Config config) {
		for (Iterator iter = this.configGroups.iterator(); iter.hasNext();) {
			SourceFileScanner group = (SourceFileScanner) iter.next();
			// Matches with Config.equals and returns null when no group matches.
			if (group.config.equals(config)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * 重置单态类
	 */
	public static void resetInstance() {
		// Replaces the shared instance with a freshly scanned index. Code still holding the old
		// reference keeps using the old one.
		instance = new ClassIndex();
	}
}
