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
        NewBillFormDialog d = this.dialog;
        boolean enabled = d.typeCombo.getSelectedIndex() == 1 && !d.noSeqCheck.isSelected();
        d.seqSummaryCheck.setEnabled(enabled);
        if (!enabled) {
            d.seqSummaryCheck.setSelected(false);
        }
    }
}
