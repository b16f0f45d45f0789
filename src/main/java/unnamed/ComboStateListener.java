package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The ledger options apply only to a bill (type index 1). Any other type disables both and clears
 * their ticks so they cannot carry over. For a bill, the summary-row option stays off while the
 * no-ledger option is ticked.
 */
final class ComboStateListener implements ItemListener {
    private NewBillFormDialog dialog = null;

    ComboStateListener(NewBillFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        NewBillFormDialog d = this.dialog;
        if (d.typeCombo.getSelectedIndex() == 1) {
            d.noSeqCheck.setEnabled(true);
            d.seqSummaryCheck.setEnabled(!d.noSeqCheck.isSelected());
        } else {
            d.noSeqCheck.setEnabled(false);
            d.noSeqCheck.setSelected(false);
            d.seqSummaryCheck.setEnabled(false);
            d.seqSummaryCheck.setSelected(false);
        }
    }
}
