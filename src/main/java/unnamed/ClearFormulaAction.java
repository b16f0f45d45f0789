/*
 * Clears a color cell editor's value by removing the button color and emptying its text, then
 * hides the color menu and ends editing with that empty value.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearFormulaAction
  implements ActionListener
{
  ClearFormulaAction(ColorCellEditor editor)
  {
    this.editor = editor;
  }

  private ColorCellEditor editor = null;

  public final void actionPerformed(ActionEvent e)
  {
    this.editor.setButtonColor(null);
    this.editor.colorText = "";
    this.editor.colorMenu.setVisible(false);
    this.editor.stopEditing();
  }
}
