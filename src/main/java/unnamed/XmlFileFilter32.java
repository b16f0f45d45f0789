/*
 * Accepts any file whose name ends in .xml in any letter case, so a directory with such a name
 * passes as well.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 *  XML文件过滤器
 */
final class XmlFileFilter32 implements FileFilter 
{
	XmlFileFilter32(LicenseChecker48 loader)
	{
	}
	
	@Override
	public final boolean accept(File file)
    {
        String s = file.getName().toLowerCase();
        if (s.endsWith(".xml"))
            return true;
        return false;
    }
}
