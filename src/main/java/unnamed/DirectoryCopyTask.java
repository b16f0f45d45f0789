package unnamed;

import com.vellelia.myerp.common.io.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * copydirectory(src, dest), run on its own thread: copies the source directory tree into the
 * destination, creating folders as needed and overwriting files of the same name. A missing
 * source copies nothing; a file that fails to copy is skipped.
 */
final class DirectoryCopyTask implements Runnable {
   private String srcPath;
   private String destPath;

   DirectoryCopyTask(ThreadStartMidFunction function, String srcPath, String destPath) {
      this.srcPath = srcPath;
      this.destPath = destPath;
   }

   @Override
   public final void run() {
      copy(new File(this.srcPath), new File(this.destPath));
   }

   private static void copy(File src, File dest) {
      if (src.isDirectory()) {
         dest.mkdirs();
         File[] children = src.listFiles();
         if (children == null) {
            return;
         }
         for (int i = 0; i < children.length; i++) {
            copy(children[i], new File(dest, children[i].getName()));
         }
      } else if (src.isFile()) {
         try {
            FileUtil.CopyFile(src, dest);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }
}
