/*
 * Joins the non-blank values in column 1 of the trigger dialog's grid, from row 1 on, with ';'
 * into the dialog's triggerText, then closes the dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 选择的参数确定按钮监听器
 */
final class SelectedValuesConfirmListener implements ActionListener {

    private FieldTriggerDialog owner;

    SelectedValuesConfirmListener(final FieldTriggerDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        final FieldTriggerDialog owner = this.owner;
        String t = "";
        final BillFormTableModel2 model = owner.grid.getModel();
        for (int i = 1, len = owner.grid.getRowCount(); i < len; i++) {
            if (! StringUtil.isBlankOrStrNull(model.getValueAt(i, 1))) {
                t = t + ";" + model.getValueAt(i, 1);
            }
        }
        // Each value was prefixed with ';', so the first character is dropped. Example: a, blank,
        // b gives ";a;b", then "a;b"; no values gives an empty string.
        if (! StringUtil.isBlankOrNull(t)) {
            owner.triggerText = t.substring(1);
        }
        else {
            owner.triggerText = "";
        }
        owner.dispose();
    }
}
