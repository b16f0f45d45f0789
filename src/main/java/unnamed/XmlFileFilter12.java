/*
 * Accepts files whose names end in .xml in any letter case; the owner argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter12 implements FileFilter {
   XmlFileFilter12(LicenseChecker3 owner) {
      super();
   }

   public final boolean accept(File file) {
      String name = file.getName().toLowerCase();
      return name.endsWith(".xml");
   }
}
