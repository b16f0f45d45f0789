/*
 * Turns the export dialog's mode selection into the includePrinted and includeUnprinted flags,
 * then refreshes the checkable tree from its root and repaints it. Nothing happens while the
 * dialog's initializing flag is set.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JExportModelDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ExportModeListener implements ActionListener {
    private JExportModelDialog dialog = null;

    public ExportModeListener(JExportModelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (!dialog.initializing) {
            // Indices 0, 1 and 2 mean all, unprinted only and printed only; any other index keeps
            // the previous flags but still refreshes.
            if (dialog.modeComboBox.getSelectedIndex() == 0) { // 所有
                dialog.includePrinted = true;
                dialog.includeUnprinted = true;
            } else if (dialog.modeComboBox.getSelectedIndex() == 1) {// 未打印
                dialog.includePrinted = false;
                dialog.includeUnprinted = true;
            } else if (dialog.modeComboBox.getSelectedIndex() == 2) { // 已打印
                dialog.includePrinted = true;
                dialog.includeUnprinted = false;
            }
            // Assumes the tree's root is a CheckableTreeNode.
            dialog.refreshNode((CheckableTreeNode) dialog.tree.getModel()
                .getRoot());
            dialog.tree.updateUI();
        }

    }
}
