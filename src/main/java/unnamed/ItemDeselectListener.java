/*
 * Item listener that calls dialog.enableStatus(false) on every item state change, whether the item
 * was selected or deselected.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ItemDeselectListener implements ItemListener {
    private FilterDialog2 dialog;
	ItemDeselectListener(FilterDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        dialog.enableStatus(false);
    }
}
