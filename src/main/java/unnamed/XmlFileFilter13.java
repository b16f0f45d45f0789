/*
 * File filter that accepts any file whose name ends in ".xml" in any letter case, such as
 * "Map.XML"; the constructor argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter13 implements FileFilter {
    XmlFileFilter13(LicenseChecker71 licenseChecker) {
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".xml")) {
            return true;
        }
        return false;
    }
}
