/*
 * Opens a formula editor for one property-table cell and, when the user confirms, writes the
 * chosen formula back into the owner's combo editor.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

final class FormulaEditAction implements ActionListener {
  private String cellKey;

  private String formulaName;

  private PropListCellEditor2 owner;

  FormulaEditAction(PropListCellEditor2 owner, String cellKey, String formulaName) {
    this.owner = owner;
    this.cellKey = cellKey;
    this.formulaName = formulaName;
  }

  public final void actionPerformed(ActionEvent event) {
    IFormulaEdit formulaEdit = null;
    // Seeds the dialog with whatever text is currently in the cell's combo editor.
    String text = this.owner.editor.editor.getEditor().getItem().toString();
    try {
      formulaEdit = CommonImplements.getFormulaEdit();
      // When the registered editor is an IFormulaEdit2, the formula name and cell key come from
      // the property table. Otherwise the names passed to the constructor are used as given.
      if ((formulaEdit instanceof IFormulaEdit2)) {
        IFormulaEdit2 formulaEdit2 = CommonImplements.getFormulaEdit2();
        formulaEdit2.show(CommonImplements.getBillForm(this.owner.propertyTable), CommonImplements.getCurrentObject(this.owner.propertyTable), CommonImplements.getFormulaName(this.owner.propertyTable), CommonImplements.getCellKey(this.owner.propertyTable, this.cellKey), CommonImplements.getFormulaContext(this.owner.propertyTable), text);
      } else {
        IFormulaEdit formulaEditor = CommonImplements.getFormulaEditor();
        formulaEditor.show(CommonImplements.getBillForm(this.owner.propertyTable), CommonImplements.getCurrentObject(this.owner.propertyTable), this.formulaName, this.cellKey, CommonImplements.getFormulaContext(this.owner.propertyTable), text);
      }
      // Both branches read the confirmation and the result from getFormulaEditor(). A cancelled
      // dialog leaves the editor text unchanged.
      if (CommonImplements.getFormulaEditor().isAffirm()) {
        String value = CommonImplements.getFormulaEditor().getFormula();
        this.owner.editor.editor.getEditor().setItem(value);
      }
    } catch (IOException e) {
      // An IOException from the helpers is printed and swallowed, so the cell keeps its old text.
      e.printStackTrace();
    }
  }
}
