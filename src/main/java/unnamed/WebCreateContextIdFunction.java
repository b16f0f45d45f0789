package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.WebContext;

public final class WebCreateContextIdFunction implements IMidFunctionImpl {
   private WebCreateContextIdFunction(WebFormula webFormula) {
   }

   @Override
   public final Object eval(MBillContext mbillCtx, String formula, Object[] params) {
      // Returns the seed wrapped as a JSON object string, e.g. {"id":"abc"}. The seed is
      // concatenated as is.
      return "{\"id\":\"" + WebContext.getContextSeed(mbillCtx) + "\"}";
   }

   public WebCreateContextIdFunction(WebFormula webFormula, byte unused) {
      this(webFormula);
   }
}
