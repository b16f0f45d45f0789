/*
 * File filter accepting any file or directory whose name ends in ".xml" in any letter case, such
 * as "Data.XML".
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter2 implements FileFilter {

   XmlFileFilter2(ConfigLicenseCheck4 owner) {
   }

   @Override
   public final boolean accept(File file) {
      String name;
      if((name = file.getName().toLowerCase()).endsWith(".xml")) {
         return true;
      }

      return false;
   }
}
