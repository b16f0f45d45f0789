/*
 * Accepts files whose name ends in ".xml", ignoring case; the constructor argument is not used.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter21 implements FileFilter {
    XmlFileFilter21(ConfigLicenseCheck loader) {
    }

    public final boolean accept(File p) {
        String lower = p.getName().toLowerCase();
        if (lower.endsWith(".xml")) {
          return true;
        }
        return false;
    }
}
