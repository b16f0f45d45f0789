package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

public final class WebContextCloseFunction implements IMidFunctionImpl {
   private WebContextCloseFunction(WebFormula formula) {
   }

   @Override
   public final Object eval(MBillContext context, String name, Object[] args) {
      Env env = context.getEnv();
      String clientID = env.getClientID();
      // args[0] and args[1] are both required. The context id is set for this call only and is
      // cleared in finally, even on error.
      String contextID = VarUtil.toString(args[0]);
      env.setContextID(contextID);
      String closeContextID = VarUtil.toString(args[1]);

      try {
         // The close is skipped only when the caller's context id is blank.
         if (!StringUtil.isBlankOrNull(contextID)) {
            WebBillViewerContainer.closeContext(clientID, closeContextID);
         }

         return true;
      } catch (Throwable e) {
         // Errors are returned as a formula error result instead of propagating.
         return WebFormula.getErrorResult(e, context, clientID, contextID, closeContextID, false);
      } finally {
         env.clearContextID();
      }
   }

   /**
    * The byte parameter only selects this public constructor. The formula argument is not kept.
    */
   public WebContextCloseFunction(WebFormula formula, byte dummy) {
      this(formula);
   }
}
