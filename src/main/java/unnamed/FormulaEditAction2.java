/*
 * Opens the editor's formula dialog and, when the user confirms, stores the returned formula as
 * the cell's text and ends editing; nothing happens when the editor has no formula editor.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.SwingUtilities;

final class FormulaEditAction2
  implements ActionListener
{
  FormulaEditAction2(ColorCellEditor colorCellEditor)
  {
    this.editor = colorCellEditor;
  }

  private ColorCellEditor editor = null;

  public final void actionPerformed(ActionEvent actionEvent)
  {
    try
    {
      if (this.editor.formulaEditor != null) {
        // The nearest Frame ancestor owns the dialog, and it is null when the editor sits in no
        // Frame.
        Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this.editor);
        this.editor.formulaEditor.show(frame, this.editor.text, null, null, this.editor.value, this.editor.formulaButton.getText());
        if (this.editor.formulaEditor.isAffirm()) {
          String str = this.editor.formulaEditor.getFormula();
          // Non-blank text that BillNormal does not treat as a formula gets a leading "=", so
          // "A+B" becomes "=A+B"; blank text is stored unchanged.
          if ((!StringUtil.isBlankOrNull(str)) && (!BillNormal.IsFormula(str))) {
            str = "=" + str;
          }
          this.editor.formulaButton.setText(str);
          // This drops any color shown on the button, since the cell now holds a formula.
          this.editor.formulaButton.setBackground(null);
          this.editor.colorText = str;
          this.editor.stopEditing();
        }
      }
    }
    catch (IOException e) {
      App.showErrorBox(e);
    }
  }
}
