/*
 * Adapts a CellPropertyPane2 to IPropertyTableListener2, so a property table can read the current
 * bill key, selected field and field collection from the pane's bill context, and send edited
 * values back to it. Property names from the table are turned into EControlProperty values with
 * fromName, both for lookups and for change notifications. Action requests are passed to the
 * pane's editPropertyValue unchanged.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.prop.IPropertyTableListener2;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.EProperty;

import javax.swing.JTable;

final class PropertyTableListenerAdapter2 implements IPropertyTableListener2 {
    private CellPropertyPane2 owner;

    PropertyTableListenerAdapter2(CellPropertyPane2 owner) {
        this.owner = owner;
    }

    @Override
    public final String getCurrentBillkey() {
        return this.owner.billContext.getMetaTable().Key;
    }

    @Override
    public final KeyPairObject getMetaObject() {
        return this.owner.getSelectedField();
    }

    @Override
    public final Object getMetaFieldCollection() {
        return this.owner.billContext.getMetaFields();
    }

    @Override
    public final void cellchanged(JTable table, String propertyName, Object value) {
        // Edits that arrive before the owner's ready flag is set are dropped, so filling the table
        // does not send change notifications back to the bill context.
        if(this.owner.ready) {
            try {
                IGridEmbeddable embeddable;
                // When no embeddable is selected in the grid, the change goes to the selected
                // span; otherwise it goes to that embeddable.
                if((embeddable = this.owner.controlGrid.getGrid().getSelectedEmbeddable()) == null) {
                    this.owner.billContext.GridPropertyChanged(this.owner.controlGrid, EControlProperty.fromName(propertyName), this.owner.selectedSpan, value);
                } else {
                    this.owner.billContext.EmbeddablePropertyChanged(this.owner.controlGrid, EControlProperty.fromName(propertyName), embeddable, value);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                App.showErrorBox(e);
            }

        }
    }

    @Override
    public final Object doAction(String action, JTable table, Object value) {
        return this.owner.editPropertyValue(action, table, value);
    }

    @Override
    public final EProperty getProperty(String propertyName) {
        return EControlProperty.fromName(propertyName);
    }
}
