/*
 * Keeps the dialog's break point check box in step with the edited expression, ticking it when
 * BreakPoints reports a break point for the new text.
 */
package unnamed;

import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.uicontroldesign.expressioninput.ExpressionChangeListener;

final class BreakPointExpressionListener
  implements ExpressionChangeListener
{
  private ExpressionAssistDialog dialog;
  
  BreakPointExpressionListener(ExpressionAssistDialog assistDialog)
  {
    this.dialog = assistDialog;
  }
  
  @Override
  public final void expressionChanged(String expression)
  {
    // autoSearch is lowered only while the box is set and ends as true afterwards, even if it was
    // false before.
    this.dialog.autoSearch = false;
    this.dialog.getBreakPointCheckBox().setSelected(BreakPoints.getInstance().hasBreakPoint(expression));
    this.dialog.autoSearch = true;
  }
}
