/*
 * Accepts any file or directory whose name ends in .xml in any letter case: DATA.XML passes,
 * data.xml.bak does not.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter implements FileFilter {
   XmlFileFilter(Object owner) {
   }

   XmlFileFilter(LicenseChecker43 checker) {
   }

   XmlFileFilter(LicenseChecker45 checker) {
   }

   @Override
   public final boolean accept(File file) {
      String name = file.getName().toLowerCase();
      return name.endsWith(".xml");
   }
}
