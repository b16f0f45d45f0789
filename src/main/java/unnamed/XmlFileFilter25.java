package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the .xml files of the configuration folder, matching the extension ignoring case.
 */
final class XmlFileFilter25 implements FileFilter {
	XmlFileFilter25(LicenseChecker69 checker) {
	}

	@Override
	public final boolean accept(final File file) {
		return file.getName().toLowerCase().endsWith(".xml");
	}
}
