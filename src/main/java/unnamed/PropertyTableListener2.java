/*
 * Adapts a ControlPropPane to the property grid's listener interface. Every callback reads the
 * host or its design panel at call time, so the listener keeps no state of its own beyond the host
 * reference.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.prop.IPropertyTableListener2;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.EProperty;

import javax.swing.JTable;

/**
 * Passes property-table events from the grid to the host ControlPropPane and its design panel.
 */
final class PropertyTableListener2
implements IPropertyTableListener2 {
    private ControlPropPane host = null;

    PropertyTableListener2(ControlPropPane controlPropertyPanel) {
        this.host = controlPropertyPanel;
    }

    @Override
    public final void cellchanged(JTable table, String key, Object value) {
        // Edits are forwarded only while host.idle is true; an edit reported while it is false is
        // dropped and never reaches the design panel.
        if (this.host.idle) {
            try {
                this.host.designPanel.ControlPropertyChanged(this.host.controls, EControlProperty.fromName(key), value);
            }
            catch (Throwable e) {
                e.printStackTrace();
                App.showErrorBox(e);
            }
        }
    }

    @Override
    public final Object doAction(String key, JTable table, Object value) {
        return this.host.openPropertyEditor(key, table, value);
    }

    @Override
    public final String getCurrentBillkey() {
        return this.host.designPanel.getMetaTable().Key;
    }

    @Override
    public final KeyPairObject getMetaObject() {
        return this.host.getRelationField();
    }

    @Override
    public final EProperty getProperty(String key) {
        // Uses the same name-to-property lookup as cellchanged, so a key resolves the same way in
        // both paths.
        return EControlProperty.fromName(key);
    }

    @Override
    public final Object getMetaFieldCollection() {
        return this.host.designPanel.getMetaFields();
    }
}
