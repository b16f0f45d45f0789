/*
 * Accepts any file or directory whose name ends with .xml in any letter case, since the name is
 * lowercased first.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter17 implements FileFilter {
	XmlFileFilter17(LicenseChecker35 parent) {
	}

	@Override
	public final boolean accept(File f) {
		String fileName = f.getName().toLowerCase();
		if (fileName.endsWith(".xml"))
			return true;
		return false;
	}
}
