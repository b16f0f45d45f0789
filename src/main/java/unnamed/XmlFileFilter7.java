package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the .xml files of the configuration folder, matching the extension ignoring case.
 */
final class XmlFileFilter7 implements FileFilter {
	XmlFileFilter7(LicenseChecker9 checker) {
	}

	@Override
	public final boolean accept(final File file) {
		return file.getName().toLowerCase().endsWith(".xml");
	}
}
