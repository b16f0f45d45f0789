/*
 * Keeps the clear-peer check box of a JoinConditionDialog in step with the merge-count combo box
 * each time the combo box's selection changes.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ComboItemListener implements ItemListener {
    private JoinConditionDialog owner;

    ComboItemListener(JoinConditionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void itemStateChanged(ItemEvent evt) {
        JoinConditionDialog thisDialog = this.owner;
    	JoinConditionDialog thatDialog = this.owner;
        // Choosing the last entry disables and unticks the check box; any other entry only
        // re-enables it and leaves its ticked state as it was.
        if(thisDialog.mergeCountBox.getSelectedIndex() == thatDialog.mergeCountBox.getItemCount() - 1) {
    		thatDialog.clearPeerCheckBox.setEnabled(false);
    		thatDialog.clearPeerCheckBox.setSelected(false);
    	}else {
    		thatDialog.clearPeerCheckBox.setEnabled(true);
    	}
    }
}
