/*
 * Accepts any file whose name ends in .xml in any letter case, such as Config.XML; directories
 * with such names pass too.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter18 implements FileFilter {
   XmlFileFilter18(ConfigLicenseCheck3 owner) {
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
