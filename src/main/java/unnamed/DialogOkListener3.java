/*
 * OK button handler for the control property dialog. It copies the identifier (with special
 * characters removed), the name and the control type into the dialog's result fields. For non-grid
 * types it then validates them, and it disposes the dialog only when every check passes.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class DialogOkListener3 implements ActionListener {
    private ControlPropertyDialog dialog;

    @Override
    public final void actionPerformed(ActionEvent event) {
        // confirmed is set first and reset to false on each failed check, so a dialog left open
        // never reports acceptance.
        this.dialog.confirmed = true;
        this.dialog.resultName = PropertyTools.removeSpecialChars(this.dialog.idField.getText());
        this.dialog.resultKey = this.dialog.nameField.getText();
        KeyedValue selected = (KeyedValue)this.dialog.typeCombo.getSelectedItem();
        this.dialog.controlType = (EControlType)selected.data;
        // Grid controls skip all three checks: identifier syntax, uniqueness on the bill form, and
        // a non-empty name.
        if (this.dialog.controlType != EControlType.etGRID) {
            String message;
            if (!StringUtil.isBlankOrNull(message = IdentifierValidator.validateIdentifier(this.dialog.resultName))) {
                JOptionPane.showMessageDialog(this.dialog, message, "提示信息", JOptionPane.INFORMATION_MESSAGE);
                this.dialog.confirmed = false;
                return;
            }

            if (this.dialog.billForm.isFieldNameExist(this.dialog.resultName)) {
                JOptionPane.showMessageDialog(this.dialog, "字段标识不能重复", "提示信息", JOptionPane.INFORMATION_MESSAGE);
                this.dialog.confirmed = false;
                return;
            }

            if (this.dialog.resultKey.isEmpty()) {
                JOptionPane.showMessageDialog(this.dialog, "字段名称不能为空", "提示信息", JOptionPane.INFORMATION_MESSAGE);
                this.dialog.confirmed = false;
                return;
            }
        }

        this.dialog.dispose();
    }

    DialogOkListener3(ControlPropertyDialog dialog) {
        this.dialog = dialog;
    }
}
