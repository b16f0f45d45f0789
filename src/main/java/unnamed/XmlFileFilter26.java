/*
 * Accepts files whose name ends in .xml in any letter case, such as A.XML. The owner argument is
 * not kept.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter26 implements FileFilter {
   XmlFileFilter26(LicenseChecker58 owner) {
   }

   public final boolean accept(File file) {
      String name = file.getName();
      name = name.toLowerCase();
      return name.endsWith(".xml");
   }
}
