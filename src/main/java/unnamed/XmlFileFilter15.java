/*
 * File filter that accepts names ending in ".xml" in any case; the checker argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter15 implements FileFilter {
   XmlFileFilter15(LicenseChecker2 checker) {
   }

   @Override
   public final boolean accept(File file) {
      String name;
      // Only the name is tested, so a directory named like "a.xml" is accepted too.
      if ((name = file.getName().toLowerCase()).endsWith(".xml")) {
         return true;
      } else {
         return false;
      }
   }
}
