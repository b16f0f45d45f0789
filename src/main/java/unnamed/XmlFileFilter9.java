/*
 * Accepts any file or directory whose name ends in .xml in any letter case, such as DATA.XML.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter9 implements FileFilter {

	XmlFileFilter9(LicenseCheckerAlt scanner) {
	}

	public final boolean accept(File file) {
		String name = file.getName().toLowerCase();
		if(name.endsWith(".xml")) return true;
		else return false;
	}

}
