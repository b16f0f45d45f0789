/*
 * Accepts files whose name ends in .xml in any letter case; the LicenseChecker56 given to the
 * constructor is not kept.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter27 implements FileFilter {
	XmlFileFilter27(LicenseChecker56 checker) {
	}

	@Override
	public final boolean accept(File file) {
		String fileName = file.getName().toLowerCase();
		if (fileName.endsWith(".xml"))
			return true;
		else
			return false;
	}
}
