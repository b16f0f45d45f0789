/*
 * Passes grid property edits to the owning CellPropertyPane's callback, and answers the table's
 * lookups for meta fields and the bill key from that same callback.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;

import javax.swing.JTable;

final class GridPropertyListener implements IPropertyTableListener {
	private CellPropertyPane owner = null;

	GridPropertyListener(CellPropertyPane owner) {
		this.owner = owner;
	}

	@Override
	public void cellchanged(JTable sender, String key, Object value) {
		EControlProperty id = EControlProperty.fromName(key);
		// A change is forwarded only while the pane's refreshing flag is true. Otherwise the edit
		// is not passed on.
		if (this.owner.refreshing) {
			this.owner.callBack.GridPropertyChanged(this.owner.grid, id, this.owner.selection, value);
		}

	}

	@Override
	public Object doAction(String key, JTable table, Object value) {
		return null;
	}

	@Override
	public Object getMetaFieldCollection() {
		return this.owner.callBack.getMetaFields();
	}

	@Override
	public String getCurrentBillkey() {
		return this.owner.callBack.getMetaTable().Key;
	}
}
