/*
 * Accepts files whose names end with .xml in any letter case; the constructor argument is not
 * kept.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter4 implements FileFilter {
    XmlFileFilter4(FileLicenseChecker filter) {
    }

    @Override // java.io.FileFilter
    public final boolean accept(File pathname) {
        return pathname.getName().toLowerCase().endsWith(".xml");
    }
}
