/*
 * Accepts files whose names end in .xml in any case; the constructor argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter28 implements FileFilter
{
	XmlFileFilter28(LicenseChecker55 licensechecker55)
	{
	}
	public final boolean accept(File file)
	{
		return (file.getName().toLowerCase().endsWith(".xml") ? true : false);
	}
}
