/*
 * Formula function that takes its first argument as a bill key, starts a search of the designer
 * menu for it, and returns true; the formula passed to the constructor is not kept.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

public final class DesignerFormulaFunction2 implements IUIFunctionImpl {
   private DesignerFormulaFunction2(DesignerFormula formula) {
   }

   @Override
   public final Object eval(BillViewer viewer, String name, Object[] args) {
      // args must hold at least one element, which is converted to a string before the search.
      String target = VariantConvertor.toString(args[0]);
      DesignerUtil.searchDesignMenuItemByBillKey(target);
      return true;
   }

   // Accessible entry point that delegates to the private constructor.
   public DesignerFormulaFunction2(DesignerFormula formula, byte marker) {
      this(formula);
   }
}
