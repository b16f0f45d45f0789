/*
 * Builds entity data tables from a bill's metadata. The bill's linked table supplies table
 * property items, and each chosen item becomes an EntityDataTable with one EntityDataField for
 * every meta field stored at that table's index. buildDataTable picks a single index, while
 * buildDataTables takes every item with a positive index.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.datamap.designer.data.IEntityDataTable;

import java.util.ArrayList;

public final class DataTableBuilder {
    /**
     * Takes the first property item whose table index equals tableIndex, so if several share an
     * index the earlier one wins.
     */
    public static IEntityDataTable buildDataTable(String billKey, int tableIndex) {
        BillMetaTable mt = BillUIHelp.getBillMetaData().MetaTables.Item(billKey);
        BillMetaLinkedTable link = mt.getLinkedTable();
        BillMetaTablePropItem tableProp = null;
        BillMetaTablePropItem[] propItems = link.PropItems.Elements.toArray(new BillMetaTablePropItem[0]);
        int propCount = propItems.length;
        int propIndex = 0;
        while (propIndex < propCount) {
            BillMetaTablePropItem pi = propItems[propIndex];
            if (pi.getTableIndex() == tableIndex) {
                tableProp = pi;
                break;
            }
            ++propIndex;
        }
        IEntityDataTable dataTable = new EntityDataTable(tableProp.getTableName(), "");
        dataTable.setTableIndex(tableProp.getTableIndex());
        dataTable.setBillKey(billKey);
        dataTable.setTableNameAlias(tableProp.getAlias());
        dataTable.setDataSource(tableProp.getTableName());
        BillMetaFieldCollection mcfs = link.MetaFields;
        int i = 0;
        while (i < mcfs.Count()) {
            BillMetaField mf = mcfs.Item(i);
            // A field belongs to this table when its DB location equals the table index. With
            // index 2, every meta field whose DBLocation is 2 is added in collection order, built
            // from its Key and Caption.
            if (mf.getDBLocation() == dataTable.getTableIndex()) {
                EntityDataField ef = new EntityDataField(mf.Key, mf.Caption);
                dataTable.addField(ef);
            }
            ++i;
        }
        return dataTable;
    }

    /**
     * Returns one table per qualifying property item, in property-item order, or an empty list
     * when none qualify.
     */
    public static ArrayList buildDataTables(String billKey) {
        ArrayList<IEntityDataTable> tables = new ArrayList<IEntityDataTable>();
        BillMetaTable mt = BillUIHelp.getBillMetaData().MetaTables.Item(billKey);
        BillMetaLinkedTable link = mt.getLinkedTable();
        BillMetaTablePropItem[] propItems = link.PropItems.Elements.toArray(new BillMetaTablePropItem[0]);
        int propCount = propItems.length;
        int propIndex = 0;
        while (propIndex < propCount) {
            BillMetaTablePropItem pi = propItems[propIndex];
            // Items with index 0 or below get no table, so for indices 0, 1 and 2 only tables 1
            // and 2 are built.
            if (pi.getTableIndex() > 0) {
                EntityDataTable dataTable = new EntityDataTable(pi.getTableName(), "");
                dataTable.setTableIndex(pi.getTableIndex());
                dataTable.setBillKey(billKey);
                dataTable.setTableNameAlias(pi.getAlias());
                dataTable.setDataSource(pi.getTableName());
                BillMetaFieldCollection mcfs = link.MetaFields;
                int i = 0;
                while (i < mcfs.Count()) {
                    BillMetaField mf = mcfs.Item(i);
                    if (mf.getDBLocation() == dataTable.getTableIndex()) {
                        EntityDataField ef = new EntityDataField(mf.Key, mf.Caption);
                        dataTable.addField(ef);
                    }
                    ++i;
                }
                tables.add(dataTable);
            }
            ++propIndex;
        }
        return tables;
    }
}
