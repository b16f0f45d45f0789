/*
 * Adapts a GridPropertyPane2 to the property-table callback interface. The bill key and field
 * collection come from the pane's listener metadata. Cell edits are turned into an
 * EControlProperty by name and passed to fireChanged, and action requests are delegated to
 * GridPropertyPane2.editPropertyValue with this pane.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.core.App;

import javax.swing.JTable;

final class BillTableListener implements IPropertyTableListener {
    private GridPropertyPane2 billForm;

    BillTableListener(GridPropertyPane2 pane) {
        this.billForm = pane;
    }

    @Override
    public final String getCurrentBillkey() {
        return this.billForm.listener.getMetaTable().Key;
    }

    @Override
    public final Object getMetaFieldCollection() {
        return this.billForm.listener.getMetaFields();
    }

    @Override
    public final void cellchanged(JTable table, String componentFlag, Object newValue) {
        try {
            this.billForm.fireChanged(EControlProperty.fromName(componentFlag), newValue);
        }
        catch (Throwable e) {
            // A failure while applying the change is printed and shown in an error box instead of
            // being thrown back to the table.
            e.printStackTrace();
            App.showErrorBox(e);
        }
    }

    @Override
    public final Object doAction(String componentFlag, JTable table, Object value) {
        return GridPropertyPane2.editPropertyValue(this.billForm, componentFlag, table, value);
    }
}
