/*
 * Relation command that, after the base command succeeds, removes from each outgoing link's linked
 * table the bill-management entry named by the link target. Each removed entry is stored in its
 * link item for undo. For detail, sum, balance, virtual-detail and period-sum tables, the root
 * table is also removed from the metadata. undoCmd re-adds both, and it relies on metaTable having
 * been set by a successful doCmd.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billmeta.WrapperMetaLinkedTable;

import java.util.LinkedList;

public final class RemoveBillMetaCommand extends RelationCmd {
   private WrapperMetaData metaData = null;
   private BillMetaTable metaTable = null;

   public RemoveBillMetaCommand(WrapperMetaData metaData, GraphScrollPane2 scrollPane, String key) {
      super(scrollPane, key);
      this.metaData = metaData;
   }

   @Override
   public final boolean doCmd() {
      boolean done;
      if(done = super.doCmd()) {
         for (BillCommandItem item : (LinkedList<BillCommandItem>) this.outgoingLinks) {
            // The bill key is the target node's text as returned by LoginNames.beforeComma.
            String billKey = LoginNames.beforeComma(item.target.getText());
            WrapperMetaLinkedTable linkedTable = this.metaData.getWrapperMetaTable(item.tableKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
            BillMetaBillMgtCollection billMgts = linkedTable.getMetaBillMgtCollection();
            // The entry is fetched before removal so undoCmd can add the same object back.
            BillMetaBillMgt billMgt = billMgts.Item(billKey);
            billMgts.Remove(billKey);
            item.billMgt = billMgt;
         }

         // only detail-like tables are removed together with the relation
         this.metaTable = this.metaData.getMetaTable(this.rootKey);
         EBillTableType tableType;
         if((tableType = this.metaTable.TableType) == EBillTableType.ebttDetail || tableType == EBillTableType.ebttSum || tableType == EBillTableType.ebttBalance || tableType == EBillTableType.ebttDetailVirtual || tableType == EBillTableType.ebttPeriodSum) {
            this.metaData.Remove(this.rootKey);
         }
      }

      return done;
   }

   @Override
   public final boolean undoCmd() {
      boolean undone;
      if(undone = super.undoCmd()) {
         for (BillCommandItem item : (LinkedList<BillCommandItem>) this.outgoingLinks) {
            // Each link item's stored entry is added back to the linked table it came from.
            WrapperMetaLinkedTable linkedTable = this.metaData.getWrapperMetaTable(item.tableKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
            BillMetaBillMgtCollection billMgts = linkedTable.getMetaBillMgtCollection();
            billMgts.Add(item.billMgt);
         }

         EBillTableType tableType;
         // The same five types as in doCmd, so undo re-adds the root table only when doCmd removed
         // it.
         if((tableType = this.metaTable.TableType) == EBillTableType.ebttDetail || tableType == EBillTableType.ebttSum || tableType == EBillTableType.ebttBalance || tableType == EBillTableType.ebttDetailVirtual || tableType == EBillTableType.ebttPeriodSum) {
            this.metaData.Add(this.metaTable, false);
         }
      }

      return undone;
   }
}
