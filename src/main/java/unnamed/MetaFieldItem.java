/*
 * Location node that pairs a bill meta field with a row index, held together in a RowLocation.
 * copy, copyNode and clone each return a new item built on a clone of that location. setMetaField
 * swaps in a new location but keeps the row index.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.exp.dependence.ILocation;

public final class MetaFieldItem extends MetaFieldLocation {
	private RowLocation location;

	public MetaFieldItem(BillMetaField field, int index) {
		this.location = new RowLocation(field, index);
	}

	private MetaFieldItem(RowLocation location) {
		this.location = location.clone();
	}

	private MetaFieldItem copyInstance() {
		return new MetaFieldItem(this.location);
	}

	@Override
	public final String toString() {
		return this.getText();
	}

	@Override
	public final ILocation getLocation() {
		return this.location;
	}

	@Override
	public final BillMetaField getMetaField() {
		return this.location.field;
	}

	@Override
	public final void setMetaField(BillMetaField field) {
		// The location is replaced rather than changed in place, so a RowLocation already handed
		// out by getLocation keeps its old field.
		this.location = new RowLocation(field, this.location.rowIndex);
	}

	@Override
	public final MetaFieldLocation copy() {
		return this.copyInstance();
	}

	@Override
	public final BaseLocationNode copyNode() {
		return this.copyInstance();
	}

	@Override
	public final Object clone() {
		return this.copyInstance();
	}
}
