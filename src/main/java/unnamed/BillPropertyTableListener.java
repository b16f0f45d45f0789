/*
 * Adapts property-table callbacks to a BillPropertyPane. Cell edits go to the pane's owner as
 * typed bill properties. The current bill key, linked table and field collection are read from
 * that owner's meta table, and property names resolve through EBillProperty.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.IPropertyTableListener2;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;

import javax.swing.JTable;

final class BillPropertyTableListener implements IPropertyTableListener2 {

	private BillPropertyPane owner;

	BillPropertyTableListener(BillPropertyPane owner) {
		this.owner = owner;
	}

	@Override
	final public void cellchanged(JTable table, String property,
			Object newValue) {

		if (this.owner.refreshing) {

			// A failure in the owner's change handler is printed and shown in an error box instead
			// of propagating back into the table.
			try {

				this.owner.owner.BillPropertyChanged(this.owner,
						this.owner.metaTable,
						EBillProperty.getByName(property), newValue);

			} catch (Throwable ex) {
				ex.printStackTrace();
				App.showErrorBox(ex);
			}
		}

	}

	@Override
	final public Object doAction(String property, JTable table, Object oldValue) {
		// Delegates to BillPropertyPane's static editor and passes this listener's pane as the
		// context.
		return BillPropertyPane.editPropertyValue(this.owner, property, table, oldValue);
	}

	@Override
	final public String getCurrentBillkey() {

		return this.owner.owner.getMetaTable().Key;
	}

	@Override
	final public KeyPairObject getMetaObject() {

		return this.owner.owner.getMetaTable().getLinkedTable();
	}

	@Override
	final public EProperty getProperty(String key) {

		return EBillProperty.getByName(key);

	}

	@Override
	final public Object getMetaFieldCollection() {

		return this.owner.owner.getMetaFields();
	}
}
