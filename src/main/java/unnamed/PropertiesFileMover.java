/*
 * Moves designer property files named yigoDesigner_*.properties out of the directory being listed
 * and into the directory above it. The listing itself always comes back empty.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public final class PropertiesFileMover implements FileFilter {
   // moves matching files one directory up; never accepts any file
   @Override
   public final boolean accept(final File file) {
      String name;
      if ((name = file.getName()).startsWith("yigoDesigner_") && name.endsWith(".properties")) {
         try {
            // Passing false means the target directory is not created, so the move fails when that
            // directory is missing; this and any other IOException are ignored.
            FileUtils.moveFileToDirectory(file, file.getParentFile().getParentFile(), false);
         } catch (IOException e) {
         }
      }

      return false;
   }
}
