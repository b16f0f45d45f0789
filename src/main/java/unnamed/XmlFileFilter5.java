/*
 * File filter that accepts any file or directory whose name ends in .xml, in any letter case.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter5 implements FileFilter {
	XmlFileFilter5(LicenseChecker20 checker) {
	}

	public final boolean accept(File file) {
      String name = file.getName().toLowerCase();
      return name.endsWith(".xml");
	}
}
