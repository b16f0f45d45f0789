/*
 * Runs the dialog's formula filter with the formula search field's current text whenever Enter is
 * pressed; typed and released events are ignored.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener2
  implements KeyListener
{
  private ExpressionAssistDialog dialog;
  
  EnterKeyListener2(ExpressionAssistDialog assistDialog)
  {
    this.dialog = assistDialog;
  }
  
  @Override
  public final void keyTyped(KeyEvent event) {}
  
  @Override
  public final void keyReleased(KeyEvent event) {}
  
  @Override
  public final void keyPressed(KeyEvent event)
  {
    char c;
    // In Swing an Enter press carries a newline as its key char, so this test matches the Enter
    // key.
    if ((c = event.getKeyChar()) == '\n')
    {
      String str = this.dialog.formulaSearchField.getText();
      this.dialog.filterFormulas(str);
    }
  }
}
