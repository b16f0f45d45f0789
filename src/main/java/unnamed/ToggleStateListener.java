package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A bill without a ledger has no ledger summary row: ticking the no-ledger option disables and
 * clears the summary-row option, and unticking it enables that option again for a bill.
 */
final class ToggleStateListener implements ChangeListener {
    private NewBillFormDialog dialog = null;

    ToggleStateListener(NewBillFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        boolean enabled = this.dialog.typeCombo.getSelectedIndex() == 1 && !this.dialog.noSeqCheck.isSelected();
        this.dialog.seqSummaryCheck.setEnabled(enabled);
        if (!enabled) {
            this.dialog.seqSummaryCheck.setSelected(false);
        }
    }
}
