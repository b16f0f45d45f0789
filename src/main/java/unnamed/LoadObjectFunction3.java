/*
 * A UI formula function that runs the mid-tier "LoadObject" sub-operation on the parent bill's
 * document, using the viewer's environment, when the viewer has a parent. It returns true whether
 * or not a parent exists, and errors from the call propagate.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.ui.web.WebFormula;

public final class LoadObjectFunction3 implements IUIFunctionImpl
{
   public LoadObjectFunction3(WebFormula web)
   {
   }

   @Override
   public final Object eval(BillViewer cxt, String caller, Object[] curBillConsignVy) throws Throwable
   {
      if (cxt.getBillParent() != null)
      {
         BillDocument billDoc = cxt.getBillParent().getBillDoc();
         BillMidLib.MBillContext_MidSubOperation(billDoc, "LoadObject", App.getEnv(cxt));
      }

      return true;
   }
}
