package unnamed;

import java.io.File;
import java.io.FileFilter;

final class FileScanFilter implements FileFilter {
   private EntityGenerator visitor;

   FileScanFilter(EntityGenerator visitor) {
      this.visitor = visitor;
   }

   // Used only to visit each file; nothing is ever accepted.
   public final boolean accept(File file) {
      this.visitor.deleteGenerated(file);
      return false;
   }
}
