/*
 * Formula function that moves the caret of a rich text head control, named by the first argument,
 * to the position given by the second, and then returns true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.expression.ExpressionFunction;

import javax.swing.JTextPane;

public final class SetCaretPositionFunction implements IUIFunctionImpl {
   private SetCaretPositionFunction(ExpressionFunction function) {
   }

   @Override
   public final Object eval(BillViewer viewer, String name, Object[] args) {
      String controlKey = VarUtil.toString(args[0]);
      int position = VarUtil.toInt(args[1]);
      // The control's focus component must be a RichTextHostPanel, or the cast throws.
      JTextPane textPane = ((RichTextHostPanel)viewer.getBillForm().getHeadCtrl(controlKey).toFocusComponent()).getTextPane();

      // JTextPane rejects positions outside the document with IllegalArgumentException, which is
      // printed here and not rethrown.
      try {
         textPane.setCaretPosition(position);
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      }

      System.out.println("SetCaretPosition4RichTextImpl:" + position);
      return true;
   }

   // Accessible entry point that delegates to the private constructor.
   public SetCaretPositionFunction(ExpressionFunction function, byte marker) {
      this(function);
   }
}
