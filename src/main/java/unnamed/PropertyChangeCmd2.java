/*
 * Undoable change of one property on a bill metadata table. The change is applied and reverted
 * through BillTablePropertyAccessor, and the property pane is refreshed each time.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;
import com.vellelia.myerp.uicontroldesign.bill.prop.IPropPane;

public final class PropertyChangeCmd2 implements IBaseCmd {
	private IPropPane propPane = null;
	private BillMetaLinkedTable metaTable = null;
	private EBillProperty property = null;
	private Object newValue = null;
	private Object oldValue = null;

	public PropertyChangeCmd2(IPropPane propPane, BillMetaLinkedTable metaTable,
			EBillProperty property, Object newValue) {
		this.propPane = propPane;
		this.metaTable = metaTable;
		this.property = property;
		this.newValue = newValue;
		// The old value is captured at construction, so the command must be created before the
		// property changes; undo restores this snapshot.
		this.oldValue = BillTablePropertyAccessor.getProperty(this.metaTable,
				this.property);
	}

	@Override
	public final boolean doCmd() {
		BillTablePropertyAccessor.setProperty(this.metaTable, this.property,
				this.newValue);
		this.propPane.refresh();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		// Undo and redo can alternate any number of times, since both values stay fixed.
		BillTablePropertyAccessor.setProperty(this.metaTable, this.property,
				this.oldValue);
		this.propPane.refresh();
		return true;
	}
}
