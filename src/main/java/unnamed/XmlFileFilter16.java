package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files whose name ends in ".xml" in any letter case; the verifier argument is ignored.
 */
final class XmlFileFilter16 implements FileFilter {
   XmlFileFilter16(LicenseVerifier3 verifier) {
   }

   @Override
   public final boolean accept(File file) {
      String name = file.getName().toLowerCase();
      return name.endsWith(".xml");
   }
}
