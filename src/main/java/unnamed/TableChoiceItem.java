/*
 * A choice entry for a meta table that displays as Caption(Key), or as its plain label when no
 * table is set.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;

public final class TableChoiceItem {
	private String label = null;

	public BillMetaTable table = null;

	public TableChoiceItem(final String label, final BillMetaTable table) {
		this.label = label;
		this.table = table;
	}

	@Override
	public final String toString() {
		// When a table is set, the label is never shown.
		if (this.table == null) {
			return this.label;
		}
		return this.table.Caption + "(" + this.table.Key + ")";
	}
}
