package unnamed;

import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.trans.base.impl.IMapSourceRowProvider;

import java.sql.SQLException;

/**
 * The row of a BKRowSet that bookmark points at, as a map source row. Conditions are not
 * evaluated (false), as in RowSetMapSourceProvider.
 */
final class RowSetSourceProvider implements IMapSourceRowProvider {
	private BKRowSet rowSet;
	BKBookmark bookmark = null;

	RowSetSourceProvider(BKRowSet rowSet) {
		this.rowSet = rowSet;
	}

	@Override
	public final Object getValue(String key) throws SQLException {
		if (this.bookmark != null) {
			this.rowSet.setBookMark(this.bookmark);
		}
		return this.rowSet.bkGetObject(key);
	}

	@Override
	public final boolean evaluateCondition(String formula) {
		return false;
	}

	/** A bookmark that is not in the row set marks the row invalid. */
	@Override
	public final boolean isRowInvaild() {
		return this.bookmark != null && !this.rowSet.checkBkmk(this.bookmark);
	}
}
