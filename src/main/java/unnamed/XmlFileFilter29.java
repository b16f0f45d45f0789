/*
 * A file filter that accepts only names ending in .xml in any letter case, so A.XML passes too.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter29 implements FileFilter {
	XmlFileFilter29(LicenseChecker39 licenseChecker39) {
	}

	@Override
	public final boolean accept(final File file) {
		final String s = file.getName().toLowerCase();
		if (s.endsWith(".xml")) {
			return true;
		}
		return false;
	}
}
