/*
 * Scans from the configured source path as soon as it is constructed. It adds a SourceFileInfo to
 * javaFiles for each .java file it is given, and hands directory entries to FileVisitorFilter.
 */
package unnamed;

import com.vellelia.myerp.mid.Config;

import java.io.File;
import java.util.ArrayList;

public final class SourceFileScanner {
   public final Config config;
   public ArrayList javaFiles = new ArrayList();

   public SourceFileScanner(Config config) {
      this.config = config;
      this.scanFiles(new File(config.sourcePath));
   }

   void scanFiles(File path) {
      String str = null;
      if(path.isDirectory()) {
         // the filter scans each entry itself; the returned array is not needed
         path.listFiles(new FileVisitorFilter(this));
      } else if(path.isFile()) {
         str = path.getName();
         // The suffix check is case-sensitive; a path that is neither a file nor a directory adds
         // nothing.
         if(!str.endsWith(".java")) {
            return;
         }

         SourceFileInfo jfi = new SourceFileInfo(this.config, path);
         this.javaFiles.add(jfi);
      }

   }
}
