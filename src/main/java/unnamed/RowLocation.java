/*
 * Dependency location for one bill field at one row index, kept in step with row inserts and
 * deletes in that field's grid. intersects decides overlap with other location kinds. equals,
 * getText and clone all use the field and row index pair.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.globalformula.Cell;
import com.vellelia.myerp.billui.globalformula.Range;
import com.vellelia.myerp.exp.dependence.ILocation;

public final class RowLocation extends BillFieldLocation implements ILocation {
	
	public RowLocation(BillMetaField f, int r) {
		super(f);
		this.rowIndex = r;
	}
	
	/**
	 * Only rows after the insertion point move: inserting 2 rows after row 3 turns row 5 into 7,
	 * while row 3 stays.
	 */
	public final void insertRowAfterIndex(int GridIndex, int RowIndex, int CountInserted) {
		if (this.field.GridIndex == GridIndex) {
			if (this.rowIndex > RowIndex) {
				this.rowIndex += CountInserted;
			}
		}
	}
	
	/**
	 * The row at the deleted index keeps its index; only later rows move up by one.
	 */
	public final void deleteRow(int GridIndex, int RowIndex) {
		if (this.field.GridIndex == GridIndex) {
			if (this.rowIndex > RowIndex) {
				this.rowIndex -= 1;
			}
		}
	}
	
	public final boolean intersects(ILocation o) {
		if (o == null) {
			return false;
		}
		// This test must come before the BillFieldLocation test, which a RowLocation also passes
		// and which compares the field alone.
		if (o instanceof RowLocation) {
			RowLocation helper = (RowLocation) o;
			if (helper.field.equals(this.field) &&
					helper.rowIndex == this.rowIndex) {
				return true;
			}
			return false;
		}
		if (o instanceof BillFieldLocation) {
			BillFieldLocation helper = (BillFieldLocation) o;
			return helper.field.equals(this.field);
		}
		if (o instanceof Cell) {
			return false;
		}
		if (o instanceof Range) {
			return ((Range) o).containsField(this.field);
		}
		// Any location kind not handled above is rejected with an exception.
		throw new RuntimeException("不存在的位置信息," + o);
	}
	
	/**
	 * The text form is key@row, for example amount@4.
	 */
	public final String getText() {
		StringBuffer sb = new StringBuffer(this.field.getKey());
		sb.append("@");
		sb.append(this.rowIndex);
		return sb.toString();
	}
	
	public final RowLocation clone() {
		return new RowLocation(this.field, this.rowIndex);
	}

	public final int getRowIndex() {
		return this.rowIndex;
	}
	
	public final boolean equals(Object o) {
		if (o != null && o instanceof RowLocation) {
			RowLocation helper = (RowLocation)o;
			if (helper.field.equals(this.field) && helper.rowIndex == this.rowIndex) {
				return true;
			}
		}
		return false;
	}
	
	public final String toString() {
		return this.getText();
	}
	
	public final ILocation clone2() {
		return clone();
	}
}
