/*
 * Hides the color menu and lets the user pick a color in a JColorChooser, then stores the pick as
 * the editor's color text and button color.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillNormal;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

final class PickColorAction
  implements ActionListener
{
  PickColorAction(ColorCellEditor editor)
  {
    this.editor = editor;
  }

  private ColorCellEditor editor = null;

  public final void actionPerformed(ActionEvent event) {
    this.editor.colorMenu.setVisible(false);

    Color color = null;
    // The chooser starts from the current text's color only when BillNormal treats that text as a
    // formula; otherwise it gets null as its initial color.
    if (BillNormal.IsFormula(this.editor.colorText)) {
      color = PropertyTools.stringToColor(this.editor.colorText);
    }
    color = JColorChooser.showDialog(null, "选择颜色", color);
    // Cancelling returns null, which leaves the text unchanged and editing open.
    if (color != null) {
      this.editor.colorText = PropertyTools.colorToString(color);
      this.editor.setButtonColor(color);
      this.editor.stopEditing();
    }
  }
}
