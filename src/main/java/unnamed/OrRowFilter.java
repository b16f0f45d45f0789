/*
 * Combines two row filters with logical OR, asking right only when left rejects the row.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.IndexFilter;
import com.sun.rowset.internal.BaseRow;

final class OrRowFilter implements RowSetFilter {

	private RowSetFilter left = null;

	private RowSetFilter right = null;

	public final boolean matches(BaseRow baseRow) {
		if(!this.left.matches(baseRow)) {
			if(!this.right.matches(baseRow)) {
				return false;
			}
		}
		return true;
	}

	public final boolean matchesAny(String[] charObjs) {
		return false;
	}

	public final IndexFilter[] getFilters() {
		return null;
	}

	/**
	 * Neither filter may be null; matches dereferences both without checking.
	 */
	OrRowFilter(RowSetFilter filterLeft, RowSetFilter filterRight) {
		this.left = filterLeft;
		this.right = filterRight;
	}
}
