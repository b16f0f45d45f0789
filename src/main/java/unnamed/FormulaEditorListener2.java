/*
 * Opens the shared formula dialog, seeded with the editor's current combo text. When the user
 * confirms, the returned formula is written into the value field.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

final class FormulaEditorListener2 implements ActionListener {
   private PropertyCellEditor3 owner;

   FormulaEditorListener2(PropertyCellEditor3 owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      String currentFormula = this.owner.editor.valueField.comboUi.getText();

      try {
         // The form, the formula owner and the field all come from the owner's table through
         // CommonImplements. The two null arguments are passed as they are.
         CommonImplements.getFormulaDialog().show(CommonImplements.getBillForm(this.owner.table), CommonImplements.getFormulaOwner(this.owner.table), null, null, CommonImplements.getFormulaField(this.owner.table), currentFormula);
         // Only a confirmed dialog changes the field, and both the search text and the selected
         // value are set to the new formula. An IOException is printed and otherwise ignored,
         // leaving the field unchanged.
         if (CommonImplements.getFormulaDialog().isAffirm()) {
            String formula = CommonImplements.getFormulaDialog().getFormula();
            this.owner.editor.valueField.setSearchText(formula);
            this.owner.editor.valueField.setSelectedValue(formula);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}
