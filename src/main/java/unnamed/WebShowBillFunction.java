package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebShowBillFunction implements IMidFunctionImpl {


   @Override
   public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
      BillViewer viewer;
      // Without a current view nothing is shown, but true is still returned.
      if((viewer = (BillViewer)context.getAttribute("CURRVIEW")) != null) {
         viewer.showBill(false, false);
         // A truthy optional first argument also calls show after showBill.
         if(args.length > 0 && VarUtil.toBool(args[0])) {
            viewer.show(false, false);
         }
      }

      return Boolean.valueOf(true);
   }

   public WebShowBillFunction(WebFormula formula) {
   }
}
