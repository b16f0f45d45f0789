package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.WebContext;

public final class ContextSeedFunction implements IMidFunctionImpl {
   private ContextSeedFunction(WebFormula webFormula) {
   }

   @Override
   public final Object eval(MBillContext mbillCtx, String formula, Object[] params) {
      // Returns the seed wrapped as a JSON object string, e.g. {"id":"abc"}. The seed is
      // concatenated as is.
      return "{\"id\":\"" + WebContext.getContextSeed(mbillCtx) + "\"}";
   }

   public ContextSeedFunction(WebFormula webFormula, byte unused) {
      this(webFormula);
   }
}
