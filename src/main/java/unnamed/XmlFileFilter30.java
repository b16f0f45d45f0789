/*
 * A FileFilter that accepts any file or directory whose name ends in ".xml", ignoring case. The
 * owner given to the constructor is not kept.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter30 implements FileFilter
{
    XmlFileFilter30(final LicenseChecker44 owner) {
    }
    
    @Override
    public final boolean accept(final File file) {
        final String filename = file.getName().toLowerCase();
        if (filename.endsWith(".xml")) {
            return true;
        }
        return false;
    }
}
