/*
 * File filter that accepts only names ending in ".xml", in any letter case. The constructor
 * argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter8 implements FileFilter {
    XmlFileFilter8(final LicenseChecker6 checker) {
    }

    public final boolean accept(final File file) {
        final String name = file.getName();
        // Lowercased first so "Data.XML" also matches.
        final String ll = name.toLowerCase();
        if (ll.endsWith(".xml")) {
            return true;
        }
        return false;
    }

}
