/*
 * Reloads the expression dialog's wage items each time a wage type is chosen in its combo box.
 */
package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.WageExpressionInputDialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class WageTypeItemListener implements ItemListener {
    private WageExpressionInputDialog dialog = null;

    public WageTypeItemListener(WageExpressionInputDialog parent) {
        this.dialog = parent;
    }

    public final void itemStateChanged(ItemEvent event) {
        // Only SELECTED is handled, because a combo change also fires DESELECTED for the old item.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            // The selected entry must be a ComboItem whose value is an Integer id.
            Integer id = (Integer)((ComboItem)WageExpressionInputDialog.getWageTypeCombo(this.dialog).getSelectedItem()).value;
            WageExpressionInputDialog.reloadWageItems(this.dialog, id);
        }
    }
}
