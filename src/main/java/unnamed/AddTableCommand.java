/*
 * Adds a bill table shape to a design graph as an undoable command. createShape builds a new
 * BillMetaTable with a linked table, fills both from a BillTableInfo, registers the table in the
 * wrapped metadata and returns the node to draw. undoCmd removes the registered table again by its
 * key. The table is kept in a field between these calls, so undo relies on createShape having run
 * and having built a table.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaTablePropItemCollection;
import com.vellelia.myerp.billmeta.WrapperMetaData;

import javax.swing.JOptionPane;

public final class AddTableCommand extends ShapeCommand {
   private WrapperMetaData wrapperMeta = null;
   private BillTableInfo tableInfo = null;
   /**
    * Set by createShape and read by undoCmd, so undo removes exactly the key that was added.
    */
   private BillMetaTable table = null;

   public AddTableCommand(WrapperMetaData wrapperMeta, BillTableInfo tableInfo, GraphScrollPane2 pane, String name, String caption, int x, int y, int type) {
      super(pane, name, caption, x, y, type);
      this.wrapperMeta = wrapperMeta;
      this.tableInfo = tableInfo;
   }

   public final boolean doCmd() {
      return super.doCmd();
   }

   public final boolean undoCmd() {
      boolean undone = false;
      // The metadata entry is removed only when the base undo reports success, and that same
      // result is returned.
      if ((undone = super.undoCmd())) {
         this.wrapperMeta.Remove(this.table.Key);
      }

      return undone;
   }

   public final RoundedBoxNode createShape() {
      // The table and its linked table point at each other, and the table is parented to the
      // wrapped metadata before any field is filled.
      this.table = new BillMetaTable();
      BillMetaLinkedTable linkedTable = new BillMetaLinkedTable();
      this.table.setLinkedTable(linkedTable);
      linkedTable.setParentItem(this.table);
      this.table.setParentItem(this.wrapperMeta.getMetaData());
      // When the bill key cannot be resolved, nothing is registered and null is returned in place
      // of a node.
      if (initTableMeta(this.table, this.tableInfo)) {
         this.wrapperMeta.Add(this.table, true);
         return new MigrationTableNode(this.tableInfo.tableType);
      } else {
         return null;
      }
   }

   /**
    * Fills the table and its linked table from the info and sets up two property items. It returns
    * false only when the key-to-ID lookup throws, after showing that exception's message in a
    * dialog.
    */
   private static boolean initTableMeta(BillMetaTable table, BillTableInfo info) {
      BillMetaLinkedTable linkedTable = table.getLinkedTable();

      int billId;
      try {
         billId = BillKey2ID.getBillIDByKey(info.name);
      } catch (Throwable ex) {
         JOptionPane.showMessageDialog(null, ex.getMessage(), "提示信息", JOptionPane.INFORMATION_MESSAGE);
         return false;
      }

      // The table and its linked table get the same key, ID, caption and type; only the linked
      // table gets granularity, status and the field collections.
      table.Key = info.name;
      table.Key2ID = billId;
      table.Caption = info.alias;
      table.TableType = info.tableType;
      linkedTable.Key = info.name;
      linkedTable.Key2ID = billId;
      linkedTable.Caption = info.alias;
      linkedTable.TableType = info.tableType;
      linkedTable.Granularity = info.description;
      linkedTable.setMsStatus(info.remark);
      linkedTable.MetaFields = new BillMetaFieldCollection(linkedTable);
      linkedTable.MgtFields = new BillMetaMgtFieldCollection(linkedTable);
      // Two property items are created and addressed from 1. The first is not used for database
      // update and has an empty name. The second is, with its name built as SCM_ plus the key, so
      // key ORDER gives SCM_ORDER.
      linkedTable.SetTableCount(2);
      BillMetaTablePropItemCollection propItems = linkedTable.PropItems;
      BillMetaTablePropItem firstItem = propItems.Item(1);
      firstItem.ForUpdateDB = false;
      firstItem.TableName = "";
      firstItem.TableNameAlias = null;
      BillMetaTablePropItem secondItem = propItems.Item(2);
      secondItem.ForUpdateDB = true;
      secondItem.TableName = "SCM_" + info.name;
      secondItem.TableNameAlias = null;
      linkedTable.MetaBillMgts = new BillMetaBillMgtCollection(linkedTable);
      return true;
   }
}
