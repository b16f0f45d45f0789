/*
 * Deletes a file, or a directory together with everything below it, depth first.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;

public final class FileUtil2 {
   /**
    * Recurses into each subdirectory before deleting the directory itself, which must be empty for
    * File.delete to succeed. Individual delete results are ignored, so the method returns true
    * even when something was left behind.
    */
   public static boolean deleteRecursively(String path) {
      try {
         if (false) {
            throw (FileNotFoundException) null;
         }
         File file;
         if (!(file = new File(path)).isDirectory()) {
            file.delete();
         } else if (file.isDirectory()) {
            String[] names = file.list();

            for(int i = 0; i < names.length; ++i) {
               String childPath;
               File child;
               // Child paths are built from the given path string plus the platform separator, so
               // relative paths stay relative.
               if (!(child = new File(childPath = (new StringBuilder(path)).append(File.separator).append(names[i]).toString())).isDirectory()) {
                  child.delete();
               } else if (child.isDirectory()) {
                  deleteRecursively(childPath);
               }
            }

            file.delete();
         }
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      }

      return true;
   }
}
