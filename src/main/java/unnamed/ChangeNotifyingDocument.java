/*
 * Styled text document that re-runs expression highlighting after every edit. Each of remove,
 * replace and insertString first lets DefaultStyledDocument apply the change, then calls
 * ExpressionHighlightFunction.scheduleHighlight with the owner, bill UI, text pane and style
 * captured at construction, so all three edit paths end in the same refresh.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIExp;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

final class ChangeNotifyingDocument extends DefaultStyledDocument
{
  private BillUIExp billUI;
  private JTextPane textPane;
  private Style style;
  private ExpressionHighlightFunction owner;

  ChangeNotifyingDocument(ExpressionHighlightFunction expressionHighlightFunction, StyleContext styleContext, BillUIExp billUI, JTextPane textPane, Style style)
  {
    super(styleContext);
    this.owner = expressionHighlightFunction;

    this.billUI = billUI;
    this.textPane = textPane;
    this.style = style;
  }

  @Override
  public final void remove(int offs, int len) throws BadLocationException {
    super.remove(offs, len);

    // The call comes after the super call, so the highlighter sees the text as already changed; if
    // super throws BadLocationException, no highlight is scheduled for that edit.
    ExpressionHighlightFunction.scheduleHighlight(this.owner, this.billUI, this.textPane, this.style);
  }

  @Override
  public final void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
    super.replace(offset, length, text, attrs);

    ExpressionHighlightFunction.scheduleHighlight(this.owner, this.billUI, this.textPane, this.style);
  }

  @Override
  public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    super.insertString(offs, str, a);
    ExpressionHighlightFunction.scheduleHighlight(this.owner, this.billUI, this.textPane, this.style);
  }
}
