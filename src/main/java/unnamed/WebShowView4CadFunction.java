package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import net.sf.json.JSONArray;

public final class WebShowView4CadFunction implements IMidFunctionImpl {
   /**
    * The formula argument is not kept.
    */
   private WebShowView4CadFunction(WebFormula formula) {
   }

   /**
    * Expects at least two args, the context ID then the view ID. If no viewer is found, it throws
    * BKError with code 12345 and all three IDs in the message.
    */
   public final Object eval(MBillContext context, String name, Object[] args) {
      String clientID = context.getEnv().getClientID();
      String contextID = VarUtil.toString(args[0]);
      String viewID = VarUtil.toString(args[1]);
      BillViewer viewer = (BillViewer)WebBillViewerContainer.checkoutActiveBillViewer(clientID, contextID, viewID);
      if (viewer == null) {
         throw new BKError(12345, "WebFormula.WebShowView4CAD", "单据不存在,clientID:" + clientID + ",contextID:" + contextID + ",viewID:" + viewID);
      } else {
         Object result = new JSONArray();
         result = UICommand.buildClientJSONInContext(context, null, viewer, false, false, contextID);
         return result;
      }
   }

   public WebShowView4CadFunction(WebFormula formula, byte unused) {
      this(formula);
   }
}
