/*
 * Creates a bill table definition in the wrapped metadata as an undoable command. createRecord
 * builds a BillMetaTable with a paired BillMetaLinkedTable, copies the page info from tableDef
 * into both through wrapperTableDef, registers the table with metaData and returns a
 * ReportTableItem for its table type. undoCmd removes that table by key, but only after the
 * superclass undo succeeds, and it relies on createRecord having set table first.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.WrapperMetaData;

public final class CreateTableCommand extends AbstractBillCmd {
	// 元数据对象
	private WrapperMetaData metaData = null;

	private TableMetaInfo tableDef = null;

	/**
	 * Set by createRecord; undoCmd reads its Key to remove it from metaData.
	 */
	private BillMetaTable table = null;

	/**
	 * 构造函数
	 */
	public CreateTableCommand(final WrapperMetaData metaData, final TableMetaInfo tableDef, final GraphScrollPane2 pane, final String label, final String gridName,
			int x, final int y, final int nextCode) {
		super(pane, label, gridName, x, y, nextCode);
		this.metaData = metaData;
		this.tableDef = tableDef;
	}

	@Override
	public final boolean doCmd() {
		return super.doCmd();
	}

	@Override
	public final boolean undoCmd() {
		boolean undoCmd = super.undoCmd();
		if (undoCmd) {
			metaData.Remove(table.Key);
		}
		return undoCmd;
	}

	@Override
	public final RoundedBoxNode createRecord() {
		
		table = new BillMetaTable();
		BillMetaLinkedTable linked = new BillMetaLinkedTable();
		// The link is two-way: the table holds the linked table, and the linked table's parent is
		// the table.
		table.setLinkedTable(linked);
		linked.setParentItem(table);

		table.setParentItem(metaData.getMetaData());

		// Construct Sub Table
		wrapperTableDef(table, tableDef);
		
		// Added only after wrapperTableDef has run, so the table already carries its key when it
		// is registered.
		metaData.Add(table, true);

		return new ReportTableItem(tableDef.tableType);
	}
	
	/**
     * 将UI操作信息，记录到MetaData的各个变量内
     * @param table 目标Table
     * @param info  页面信息
     */
    private void wrapperTableDef(final BillMetaTable table, final TableMetaInfo info) {
    	BillMetaLinkedTable linked = table.getLinkedTable();
    	
        table.Key = info.tableKey;
        table.Caption = info.tableCaption;
        table.TableType = info.tableType;
        
        linked.Key = info.tableKey;
        linked.Caption = info.tableCaption;
        linked.TableType = info.tableType;
        linked.Granularity = info.tableSource;
        linked.MetaFields = new BillMetaFieldCollection(linked);
        linked.MgtFields = new BillMetaMgtFieldCollection(linked);
        
        // Two property items are made and read at indexes 1 and 2. Only the second is written to
        // the database, under a name formed by prefixing the key, so a tableKey of ORDER gives
        // SCM_ORDER.
        linked.SetTableCount(2);
        BillMetaTablePropItem tableItem = linked.PropItems.Item(1);
        tableItem.ForUpdateDB = false;
        tableItem.TableName = "";
        tableItem.TableNameAlias = null;
        
        tableItem = linked.PropItems.Item(2);
        tableItem.ForUpdateDB = true;
        tableItem.TableName = "SCM_" + info.tableKey;
        tableItem.TableNameAlias = null;
        linked.MetaBillMgts = new BillMetaBillMgtCollection(linked);
    }
}
