/*
 * A mutable holder for one row set reference, exposed as a public field.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;

public final class RowSetHolder {
	public BKRowSet rowSet = null;
	public RowSetHolder(BKRowSet pRowSet) {
		rowSet = pRowSet;
	}
}
