/*
 * Closes the cell settings dialog when its cancel button fires, without applying any of the edits
 * made in it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 取消按钮事件监听器
 */
final class PrintDialogCancelListener implements ActionListener {

    private CellSettingsDialog dialog;

    PrintDialogCancelListener(CellSettingsDialog e) {
        this.dialog = e;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.dispose();
    }

}
