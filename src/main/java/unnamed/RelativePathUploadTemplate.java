/*
 * Upload template whose relative path is the string form of the first argument, so at least one
 * non-null argument is needed, and whose upload directory comes back null; the owner passed in is
 * not kept.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.FileUploadTemplate;

final class RelativePathUploadTemplate extends FileUploadTemplate {
   RelativePathUploadTemplate(EMailUploadFunction owner) {
   }

   @Override
   protected final String getRelativePath(Object... args) {
      return args[0].toString();
   }

   @Override
   protected final String getUploadDir(MBillContext context) {
      return null;
   }
}
