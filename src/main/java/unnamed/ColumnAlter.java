package unnamed;

import com.vellelia.myerp.workflow.db.model.Column;
import com.vellelia.myerp.workflow.db.model.DBPatch;

/**
 * One column change recorded by a database patch: the column to alter and its table.
 */
public final class ColumnAlter {
	/** The patch that recorded this change. */
	public DBPatch patch;

	public Column column = null;

	public String tableName = null;

	public ColumnAlter(DBPatch patch) {
		this.patch = patch;
	}
}
