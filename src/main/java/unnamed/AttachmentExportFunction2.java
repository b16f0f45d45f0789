/*
 * Formula function that copies a stored attachment into a file: eval reads the attachment key and
 * the target path from its first two arguments, runs a parameterized query for column fujianliu of
 * SCM_fujianHead, writes the stream to the path and returns true.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

import java.io.File;
import java.io.InputStream;

public final class AttachmentExportFunction2 implements IMidFunctionImpl {
   private AttachmentExportFunction2(EMailFormula formula) {
   }

   public final Object eval(MBillContext context, String name, Object[] values) throws Throwable {
      String fujianID = VarUtil.toString(values[0]);
      String filePath = VarUtil.toString(values[1]);
      InputStream is = null;
      BKRowSet rs = context.getDBM().getPrepareResultSet("select fujianliu from SCM_fujianHead where fujianID=?", new Object[]{fujianID});

      // If several rows match, only the last row's stream is written; if none match, is stays null
      // when passed to writeFile.
      while(rs.bkNext()) {
         is = rs.bkGetBinaryStream(1);
      }

      FileUtil.writeFile(is, new File(filePath));
      return true;
   }

   public AttachmentExportFunction2(EMailFormula formula, byte b) {
      this(formula);
   }
}
