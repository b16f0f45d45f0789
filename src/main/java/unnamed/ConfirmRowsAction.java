/*
 * Rebuilds the dialog's item pair from the grid when the user confirms. Each non-blank key in
 * column 0 and its display text in column 1 are joined with ";" into values and displays, while
 * itemMap records the keys already seen. A repeated key shows a message and returns without
 * disposing, so the dialog stays open.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ConfirmRowsAction implements ActionListener {
    private DropDownItemDialog2 dialog = null;

    ConfirmRowsAction(DropDownItemDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (dialog.items == null) {
            dialog.items = new DropValuePair("");
        }
        dialog.itemMap.clear();
        dialog.items.values = "";
        dialog.items.displays = "";
        BillFormTableModel2 model = dialog.grid.getModel();
        int count = dialog.grid.getRowCount();
        // Scanning starts at row 1, so row 0 is never read as an item.
        for (int i = 1; i < count; i++) {
            Object keyObj = model.getValueAt(i, 0);
            String key = keyObj == null ? "" : keyObj.toString();
            Object valObj = model.getValueAt(i, 1);
            String val = valObj == null ? "" : valObj.toString();
            if (!StringUtil.isBlankOrNull(key)) {
                if (dialog.itemMap.containsKey(key)) {
                    JOptionPane.showMessageDialog(dialog, "\u9879\u76ee\u503c\u4e0d\u80fd\u91cd\u590d");
                    return;
                }
                // Each entry is prefixed with ";": keys a and b give ";a;b", and the leading
                // separator is stripped after the loop to leave "a;b".
                dialog.items.values = dialog.items.values + ";" + key;
                dialog.items.displays = dialog.items.displays + ";" + val;
                dialog.itemMap.put(key,null);
            }
        }
        // The strip only runs when something was added; with no keys, both strings stay "".
        if (!dialog.items.values.isEmpty()) {
            dialog.items.values = dialog.items.values.substring(1);
        }

        if (!dialog.items.displays.isEmpty()) {
            dialog.items.displays = dialog.items.displays.substring(1);
        }

        dialog.dispose();
    }
}
