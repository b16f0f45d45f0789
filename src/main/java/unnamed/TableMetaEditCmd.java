/*
 * Undoable command that applies edited table properties to a bill's meta table and its linked
 * table, and relabels the matching graph node. doCmd snapshots the current values into oldTable
 * before writing newTable, and undoCmd writes that snapshot back, so doCmd must run before
 * undoCmd. Both look the table and the node up by tableKey, which neither method changes.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class TableMetaEditCmd implements IBaseCmd {
    private GraphScrollPane2 designPane = null;
    private String tableKey = null;
    private WrapperMetaData wrapperMeta = null;
    private BillTableInfo newTable = null;
    private BillTableInfo oldTable = null;

    public TableMetaEditCmd(WrapperMetaData wrapperMeta, BillTableInfo newTable, GraphScrollPane2 designPane, String tableKey) {
        this.wrapperMeta = wrapperMeta;
        this.newTable = newTable;
        this.designPane = designPane;
        this.tableKey = tableKey;
    }

    @Override
    public final boolean doCmd() {
        // The snapshot draws on both objects: name, caption and type come from the meta table,
        // granularity and MS status from the linked table.
        BillMetaTable metaTable = this.wrapperMeta.getMetaTable(this.tableKey);
        BillMetaLinkedTable linkedTable = metaTable.getLinkedTable();
        this.oldTable = new BillTableInfo();
        this.oldTable.name = metaTable.Key;
        this.oldTable.alias = metaTable.Caption;
        this.oldTable.tableType = metaTable.TableType;
        this.oldTable.description = linkedTable.Granularity;
        this.oldTable.remark = linkedTable.getMsStatus();
        metaTable.Caption = this.newTable.alias;
        metaTable.TableType = this.newTable.tableType;
        // The new name goes only to the linked table's Key; the meta table's Key is not changed.
        linkedTable.Key = this.newTable.name;
        linkedTable.Caption = this.newTable.alias;
        linkedTable.TableType = this.newTable.tableType;
        linkedTable.Granularity = this.newTable.description;
        linkedTable.setMsStatus(this.newTable.remark);
        RoundedBoxNode node = this.designPane.getGraphModel().getNode(this.tableKey);
        node.setLabel(this.newTable.alias);
        this.designPane.repaint();
        // Both methods always report success.
        return true;
    }

    @Override
    public final boolean undoCmd() {
        BillMetaTable metaTable = this.wrapperMeta.getMetaTable(this.tableKey);
        // Undo gets the linked table through reLinkedTableEx with the resolver for tableKey,
        // rather than through getLinkedTable.
        BillMetaLinkedTable linkedTable = metaTable.reLinkedTableEx(BillDesignSetting.getResolverByBillKey(this.tableKey));
        metaTable.Caption = this.oldTable.alias;
        metaTable.TableType = this.oldTable.tableType;
        linkedTable.Key = this.oldTable.name;
        linkedTable.Caption = this.oldTable.alias;
        linkedTable.TableType = this.oldTable.tableType;
        linkedTable.Granularity = this.oldTable.description;
        linkedTable.setMsStatus(this.oldTable.remark);
        RoundedBoxNode node = this.designPane.getGraphModel().getNode(this.tableKey);
        node.setLabel(this.oldTable.alias);
        this.designPane.repaint();
        return true;
    }
}
