/*
 * A UI formula function that converts its first argument to a string and returns it after
 * DesignerUtil.stripViewSuffix. The formula given to either constructor is not kept.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

public final class DesignerStringFunction implements IUIFunctionImpl
{
   private DesignerStringFunction(DesignerFormula formula)
   {
   }

   @Override
   public final Object eval(BillViewer cxt, String caller, Object[] curBillConsignVy)
   {
      // Only element 0 is read, so an empty argument array throws ArrayIndexOutOfBoundsException.
      String s = VariantConvertor.toString(curBillConsignVy[0]);
      return DesignerUtil.stripViewSuffix(s);
   }

   public DesignerStringFunction(DesignerFormula formula, byte b)
   {
      this(formula);
   }
}
