/*
 * Tracks where a bill field sits as the field plus a row index, where -1 marks a header field. Row
 * insertions and deletions in the field's grid shift the stored index so it keeps pointing at the
 * same row. Matching against other locations, through intersects and equals, compares only the
 * field and ignores the row.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.globalformula.Cell;
import com.vellelia.myerp.billui.globalformula.Range;
import com.vellelia.myerp.exp.dependence.ILocation;

/**
 * 单据控件位置
 */
public class BillFieldLocation implements ILocation {
	
	public final BillMetaField field;
	
	// 如果是head 的话，就是-1
	public int rowIndex = -1;

	public BillFieldLocation(BillMetaField f) {
		this.field = f;
	}
	
	public BillFieldLocation(BillMetaField f, int rowIndex) {
		this.field = f;
		this.rowIndex = rowIndex;
	}

	@Override
	public void insertRowAfterIndex(int GridIndex, int rowIndex, int rowCount) {
		if (this.field.GridIndex == GridIndex) {
			// Only rows strictly below rowIndex move. A field at row 5 with 2 rows inserted after
			// row 3 ends at row 7, a field at row 3 stays put, and header fields at -1 never
			// shift.
			if (this.rowIndex > rowIndex && this.rowIndex != -1) {
				this.rowIndex += rowCount; 
			}
		}
	}

	@Override
	public void deleteRow(int tableIndex, int selectedRow) {
		if (this.field.GridIndex == tableIndex) {
			// A deletion above this row pulls it up by one, so row 5 becomes 4 after row 3 is
			// deleted. Deleting this row itself leaves the index unchanged.
			if (this.rowIndex > selectedRow && this.rowIndex != -1) {
				this.rowIndex -= 1; 
			}
		}
	}
 
	@Override
	public boolean intersects(ILocation location) {
		if (location == null) return false;
		if (location instanceof BillFieldLocation) {
			BillFieldLocation other = (BillFieldLocation) location;
			return other.field.equals(this.field);
		} else if (location instanceof Cell) {
			return false;
		} else if (location instanceof Range) {
			Range r = (Range) location;
			return r.containsField(field);
		}
		// Any location type other than the three handled above throws a RuntimeException rather
		// than counting as non-intersecting.
		throw new RuntimeException("不存在的位置信息," + location);
	}

	@Override
	public String getText() {
		return field.getKey();
	}

	@Override
	public BillFieldLocation clone() {
		return new BillFieldLocation(this.field);
	}

	 @Override
	 public boolean equals(Object o) {
		 if (o == null) return false;
		 // RowLocation instances never compare equal here, even for the same field, and rowIndex
		 // takes no part in the comparison.
		 if (o instanceof BillFieldLocation && !(o instanceof RowLocation)) {
			BillFieldLocation other = (BillFieldLocation) o;
			return other.field.equals(field);
		 }
		 return false;
	 }
	 
	 @Override
	 public String toString() {
	     StringBuffer buf = new StringBuffer(field.getKey());
	     return buf.toString();
	 }

	@Override
	public int getRowIndex() {
		return this.rowIndex;
	}

	@Override
	public int getGridIndex() {
		return field.GridIndex;
	}

	@Override
	public ILocation clone2() {
		return this.clone();
	}

}
