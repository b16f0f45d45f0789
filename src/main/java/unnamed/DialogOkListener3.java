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
        ControlPropertyDialog dialog = this.dialog;
        dialog.confirmed = true;
        // The identifier loses its special characters before it is checked. The name is stored as
        // entered.
        dialog.resultName = PropertyTools.removeSpecialChars(dialog.idField.getText());
        dialog.resultKey = dialog.nameField.getText();
        // A selected type is required; with no selection this throws.
        KeyedValue selected = (KeyedValue)dialog.typeCombo.getSelectedItem();
        dialog.controlType = (EControlType)selected.data;
        // Grid controls skip every check. Otherwise the order is: valid identifier, unique
        // identifier, non-empty name. The first failure shows a message, clears confirmed and
        // keeps the dialog open.
        if (dialog.controlType != EControlType.etGRID) {
            String message;
            if (!StringUtil.isBlankOrNull(message = IdentifierValidator.validateIdentifier(dialog.resultName))) {
                JOptionPane.showMessageDialog(dialog, message, "提示信息", JOptionPane.INFORMATION_MESSAGE);
                dialog.confirmed = false;
                return;
            }

            if (dialog.billForm.isFieldNameExist(dialog.resultName)) {
                JOptionPane.showMessageDialog(dialog, "字段标识不能重复", "提示信息", JOptionPane.INFORMATION_MESSAGE);
                dialog.confirmed = false;
                return;
            }

            if (dialog.resultKey.isEmpty()) {
                JOptionPane.showMessageDialog(dialog, "字段名称不能为空", "提示信息", JOptionPane.INFORMATION_MESSAGE);
                dialog.confirmed = false;
                return;
            }
        }

        dialog.dispose();
    }

    DialogOkListener3(ControlPropertyDialog dialog) {
        this.dialog = dialog;
    }
}
