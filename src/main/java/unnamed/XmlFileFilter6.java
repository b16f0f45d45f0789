/*
 * Accepts any file or directory whose name ends in .xml, ignoring case; the owner is not kept.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter6 implements FileFilter {

   XmlFileFilter6(LicenseChecker60 owner) {
   }

   public final boolean accept(File file) {
      String lowerName = file.getName().toLowerCase();
      return lowerName.endsWith(".xml");
   }
}
