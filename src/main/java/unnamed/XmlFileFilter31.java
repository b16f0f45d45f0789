/*
 * File filter accepting any path whose name ends in ".xml" in any letter case, e.g. "A.XML",
 * directories included.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter31 implements FileFilter {
	XmlFileFilter31(LicenseChecker15 parent) { } 

	@Override
	public boolean accept(File pathname) {
		String fileName = pathname.getName();
	    fileName = fileName.toLowerCase();
	    return fileName.endsWith(".xml") ? true : false;
	}
}
