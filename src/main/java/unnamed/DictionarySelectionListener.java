/*
 * Whenever an item becomes selected, shows in the dictionary dialog the entry at the list's
 * selected index.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JDictionaryIEDialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class DictionarySelectionListener implements ItemListener {
    private JDictionaryIEDialog dialog;

    public DictionarySelectionListener(final JDictionaryIEDialog owner) {
        this.dialog = owner;
    }

    @Override
    public final void itemStateChanged(final ItemEvent evt) {
        // A change of selection can also deliver a DESELECTED event; ignoring it means each change
        // shows one entry.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            this.dialog.showEntry(this.dialog.list.getSelectedIndex());
        }
    }
}
