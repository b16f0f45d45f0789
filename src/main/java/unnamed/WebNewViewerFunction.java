package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebNewViewerFunction implements IMidFunctionImpl {
   public WebNewViewerFunction(WebFormula formula) {
   }

   /**
    * Runs the registered "webnewobject" function with the same arguments first. It then stores a
    * new BillViewer for the context's bill document under "CURRVIEW" and always returns true.
    */
   public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
      ((IMidFunctionImpl)WebFormula.getFunctionMap().get("webnewobject")).eval(context, "webnewobject", args);
      BillDocument billDoc = context.getBillDoc();
      context.setAttribute("CURRVIEW", new BillViewer((IBillViewerMgr)null, billDoc));
      return true;
   }
}
