/*
 * Finds a named file under WEB-INF in the server path and returns its canonical path. It tries the
 * lib folder first, then the classes folder. If neither holds the file, it throws a BKError built
 * by createError. The file is read through FileUtil before the path is returned. The key and flag
 * arguments are not used.
 */
package unnamed;

import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.IOException;

public final class LibraryPathResolver {
   static {
      Boolean.valueOf(false);
      Boolean.valueOf(false);
   }

   // Looks the file up in WEB-INF/lib first, then in WEB-INF/classes
   public static String resolveLibraryPath(String fileName, String key, boolean flag) throws IOException {
      String libPath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + fileName;
      File file;
      if(!(file = new File(libPath)).exists()) {
         String classesPath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + fileName;
         if(!(file = new File(classesPath)).exists()) {
            throw createError(BigIntCodec.decodeString("991912991496289252625716209495854"));
         }
      }

      FileUtil.readFile(file);
      return file.getCanonicalPath();
   }

   public static BKError createError(String message) {
      BKError error;
      (error = new BKError(message)).setStackTrace(new StackTraceElement[0]);
      return error;
   }
}
