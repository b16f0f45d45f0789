/*
 * Resolves files for reading by downloading each one whole through FileDownload and wrapping the
 * bytes in an in-memory stream. Map and module paths return null, and delete and write return
 * false.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

final class DownloadFileResolver2 implements IFileResolver {
   @Override
   public final InputStream getInputStream(String path, int type) {
      DebugUtil.debug(">downloadFile:" + path);

      // The type argument is ignored, and any Throwable from the download is passed to
      // BKException.dealEx, whose result is thrown.
      try {
         byte[] data = FileDownload.instance.downloadFile(path);
         ByteArrayInputStream stream = new ByteArrayInputStream(data);
         return stream;
      } catch (Throwable e) {
         throw BKException.dealEx(e);
      }
   }

   @Override
   public final String getMapPath(String path) {
      return null;
   }

   @Override
   public final String getModulePath(String path) {
      return null;
   }

   @Override
   public final boolean delete(String path, int type) {
      return false;
   }

   @Override
   public final boolean write(String path, byte[] data, int type) {
      return false;
   }

   @Override
   public final void setIgnoreException(boolean ignore) {
   }
}
