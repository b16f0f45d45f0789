/*
 * A UI formula function that ignores its key and arguments, calls setRst(1, null) on the viewer's
 * bill document and returns true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class ResetRstFunction implements IUIFunctionImpl {
   private ResetRstFunction(DesignerFormula outer) {
   }

   // Accessible entry point that delegates to the private constructor.
   public ResetRstFunction(DesignerFormula formula, byte marker) {
      this(formula);
   }

   @Override
   public final Object eval(BillViewer viewer, String key, Object[] args) {
      viewer.getBillDoc().setRst(1, null);
      return true;
   }
}
