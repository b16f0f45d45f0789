/*
 * A temporary bill meta table of the "other" type, linked to a mid table with the same name. Its
 * add methods put field definitions on that linked table.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.db.MidTable;

public final class TempBillMetaTable extends BillMetaTable {
	
	public TempBillMetaTable() {
		super();
	}
	
	/**
	 * The table and its linked mid table are both given the "other" type, and the table name is
	 * also used as the key.
	 */
	public TempBillMetaTable(IFileResolver xmlFileResolver, String tableName) {
		super();
		this.resolver = xmlFileResolver;
		this.Key = tableName;
		this.TableType = EBillTableType.ebttOther;
		
		this.setLinkedTable(new MidTable(tableName));
		this.getLinkedTable().TableType = EBillTableType.ebttOther;
	}
	
	/**
	 * Adds a BillMetaFieldDef with only a name.
	 */
	public final void addTextField(String fieldName) {
		this.getLinkedTable().MetaFields.Add(new BillMetaFieldDef(fieldName));
	}
	
	public final void addLinkedField(String fieldName) {
		// Adds a TimeStampField, not a BillMetaFieldDef.
		this.getLinkedTable().MetaFields.Add(new TimeStampField(fieldName));
	}
	
	/**
	 * Adds a BillMetaFieldDef that is given the length len.
	 */
	public final void addSizedField(String fieldName, int len) {
		this.getLinkedTable().MetaFields.Add(new BillMetaFieldDef(fieldName, len));
	}
}
