/*
 * Whenever the type combo's selection changes, keeps the dialog's cellType equal to the combo's
 * selected index and refreshes which controls are enabled.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 选择下拉框事件监听器
 */
final class PrintDialogSelectionListener implements ItemListener {
    
    private CellSettingsDialog dialog;

    PrintDialogSelectionListener(CellSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        if (event.getItem() != null) {
            dialog.cellType = dialog.typeCombo.getSelectedIndex();
            this.dialog.updateEnabled();
        }
    }

}
