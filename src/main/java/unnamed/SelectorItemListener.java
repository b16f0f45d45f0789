/*
 * When a check box item changes, toggles its bit in the owning dialog's mask and repeats the
 * search so the result list follows the selection.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SelectorItemListener implements ItemListener {
    private FindNodeDialog owner;

    SelectorItemListener(FindNodeDialog owner) {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent event) {
        FindNodeDialog.toggleMaskBit(this.owner, (CheckBoxItem) event.getSource());
        this.owner.search();
    }
}
