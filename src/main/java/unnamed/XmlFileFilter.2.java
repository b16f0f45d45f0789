package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter implements FileFilter {
	XmlFileFilter(LicenseChecker43 checker) {
	}

	/**
	 * A case-insensitive suffix match on the name. Directories ending in .xml also pass.
	 */
	public final boolean accept(File file) {
		String fileName = file.getName().toLowerCase();
		return fileName.endsWith(".xml") ? true : false;
	}
}
