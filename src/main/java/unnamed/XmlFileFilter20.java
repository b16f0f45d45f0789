/*
 * Accepts files whose names end in .xml in any letter case, such as DATA.XML.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

public final class XmlFileFilter20 implements FileFilter {

	@Override
	public final boolean accept(File f) {
		String name = f.getName().toLowerCase();
		if (name.endsWith(".xml")) {
			return true;
		}
		return false;
	}
}
