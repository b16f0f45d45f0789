/*
 * Accepts any file whose name ends in ".xml", ignoring case; the owner argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter19 implements FileFilter {
	XmlFileFilter19(LicenseChecker83 owner) {
	}

	@Override
	public final boolean accept(File file) {
		String name = file.getName();
		name = name.toLowerCase();
		if (name.endsWith(".xml")) {
			return true;
		} else {
			return false;
		}
	}
}
