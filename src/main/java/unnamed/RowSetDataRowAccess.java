/*
 * Exposes one row of a shared BKRowSet through IMapDataRowAccess. Reads and writes by field key
 * move the row set to this row and then restore its earlier status, so other users of the same row
 * set keep their position. Index-based access, row processing and relation keys do nothing or
 * return null, and both evaluate methods only convert the expression text to a boolean.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess;

import java.sql.SQLException;

public final class RowSetDataRowAccess implements IMapDataRowAccess {
	
	private int rowIndex = 0;
	
	private BKRowSet rowSet = null;
	
	public RowSetDataRowAccess(BKRowSet rowSet, int row) {
		this.rowSet = rowSet;
		this.rowIndex = row;
	}
	
	@Override
	public final Object getValueAt(int c, boolean VarCol) {
		return null;
	}
	
	@Override
	public final Object getValueAt(String fieldKey, boolean default1) throws SQLException {
		// The status is saved before bkAbsolute moves the cursor and restored after the read.
		String prev = rowSet.getRowSetStatus();
		rowSet.bkAbsolute(rowIndex);	
		Object result = rowSet.bkGetObject(fieldKey);
		
		rowSet.setRowSetStatus(prev);
		return result;
	}

	@Override
	public final void setValueAt(String fieldKey, Object val) throws SQLException {
		String prev = rowSet.getRowSetStatus();
		rowSet.bkAbsolute(rowIndex);
		// The write goes to the row at rowIndex, whatever row the caller had positioned on.
		rowSet.bkUpdateObject(fieldKey, val);
		rowSet.setRowSetStatus(prev);
	}

	@Override
	public final void processRow() {
	}

	@Override
	public final void setValueAt(int filedC, Object val) {
	}

	@Override
	public final void setValueAt(String fieldKey, Object val, String bc) {
	}

	@Override
	public final boolean evaluateCondition(String expr) {
			return VarUtil.toBoolean(expr);
		}

	@Override
	public final int getRowIndex() {
		return rowIndex;
	}

	@Override
	public final void setRelationKey(String relationKey) {		
	}

	@Override
	public final String getRelationKey() {
		return null;
	}

	@Override
	public final int getPrimaryID() throws SQLException {		
		// A row set without a billdtlid column gives 0 rather than failing on a missing field.
		if (! rowSet.existColumn("billdtlid")) return 0;
		return VarUtil.toInt(this.getValueAt("billdtlid", false));
	}

	@Override
	public final Object evaluate(String expr) {
		// Returns a Boolean, the same conversion that evaluateCondition uses.
		return VarUtil.toBoolean(expr);
	}

}
