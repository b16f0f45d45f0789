/*
 * An expression function that opens a modal multi view through ModUIHelper.showModalMulti. It
 * passes the context's environment, evaluator and viewer manager plus all call arguments, and
 * always returns null.
 */
package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.billui.function.ModUIHelper;

final class ShowModalMultiFunction implements IBaseUIFunctionImpl {
   private ShowModalMultiFunction(UIFunctionRegistry2 registry) {
   }

   @Override
   public final Object eval(UIExpContext context, String name, Object[] args) throws Throwable {
      ModUIHelper.showModalMulti(context.getEnv(), context.getExpEvaluate(), null, context.getViewerMgr(), args);
      return null;
   }

   /**
    * The registry and marker byte are ignored, and this package-level constructor only delegates
    * to the private one.
    */
   ShowModalMultiFunction(UIFunctionRegistry2 registry, byte marker) {
      this(registry);
   }
}
