/*
 * File filter that accepts names ending in ".xml", ignoring case. Directories get no special
 * treatment, and the owner argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter23 implements FileFilter {
   XmlFileFilter23(FileLicenseCheck owner) {
   }

   @Override
   public final boolean accept(File file) {
      String name = file.getName().toLowerCase();
      return name.endsWith(".xml");
   }
}
