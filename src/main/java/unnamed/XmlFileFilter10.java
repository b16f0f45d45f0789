/*
 * File filter that accepts any file or directory whose name ends in ".xml" in any case, such as
 * "Data.XML".
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter10 implements FileFilter {
    XmlFileFilter10(LicenseChecker52 owner) {
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(".xml");
    }
}
