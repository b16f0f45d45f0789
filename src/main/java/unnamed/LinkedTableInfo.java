package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;

/**
 * One report of the report manager list: the linked table's id, key, caption and type. System
 * reports cannot be edited or deleted; a pending report has not been saved yet.
 */
public final class LinkedTableInfo {
	public int id;
	public Integer tableId;
	public String key;
	public String tableKey;
	public String caption;
	public EBillTableType tableType;
	public boolean system;
	public boolean editable;
	public boolean pending = false;

	public LinkedTableInfo(int id, String key, String caption, EBillTableType tableType, boolean system) {
		this.id = id;
		this.tableId = id;
		this.key = key;
		this.tableKey = key;
		this.caption = caption;
		this.tableType = tableType;
		this.system = system;
		this.editable = !system;
	}

	@Override
	public String toString() {
		return this.caption;
	}
}
