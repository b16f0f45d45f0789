/*
 * File filter that accepts files whose names end in ".xml", in any letter case.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * XML文件的FileFilter实现
 */
final class XmlFileFilter22 implements FileFilter {
	/**
	 * FileFilter的简单构造
	 */
	XmlFileFilter22(FileLicenseChecker chk){
		return;
	}
	/**
	 * 只接受文件名以.xml结尾（不区分大小写）的文件
	 * 
	 * @param pathname
	 *            文件名字
	 * @return 是否接受该文件
	 */
	@Override
	public final boolean accept(final File pathname) {
		// Lower-casing first lets a name such as "DATA.XML" match.
		final String fileName = pathname.getName().toLowerCase();
		if (fileName.endsWith(".xml")) {
			return true;
		}
		return false;
	}
}
