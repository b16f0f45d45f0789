/*
 * Formula function that starts a dictionary import through WebDicIEDialog.doImport for the viewer.
 * It converts its three arguments to string, string and boolean, and always returns true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.WebDicIEDialog;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.ui.web.WebFormula;

public final class DicImportFunction implements IUIFunctionImpl {
   public DicImportFunction(WebFormula formula) {
   }

   @Override
   public final Object eval(BillViewer viewer, String name, Object[] args) {
      WebDicIEDialog.doImport(viewer, VarUtil.toString(args[0]), VarUtil.toString(args[1]), Boolean.valueOf(VarUtil.toBoolean(args[2])));
      return Boolean.valueOf(true);
   }
}
