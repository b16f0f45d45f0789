/*
 * Pairs a label with an expression string for display; label "Total" and expression "a+b" print as
 * "Total | a+b".
 */
package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

public final class ExpressionEntry {
  private String expression;
  public String label;

  public ExpressionEntry(final ExpressionInputDialog expressionInputDialog, final String label, final String s) {
    this.expression = null;
    this.label = null;
    this.expression = s;
    this.label = label;
  }

  @Override
  public final String toString() {
    return this.label + " | " + this.expression;
  }
}
