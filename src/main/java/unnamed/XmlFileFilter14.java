/*
 * A file filter that accepts names ending in ".xml" in any letter case; its constructor ignores
 * its argument.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter14 implements FileFilter
{
	@Override
	public final boolean accept(File file)
	{
		String name;
		if ((name = file.getName().toLowerCase()).endsWith(".xml"))
		{
			return true;
		}
		return false;
	}
	
	XmlFileFilter14(LicenseChecker17 owner)
	{
	}
}
