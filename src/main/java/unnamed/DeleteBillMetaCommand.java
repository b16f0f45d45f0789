/*
 * A link command that runs the base link command, then removes one bill management entry from the
 * meta table's linked table, and on undo adds that same entry back. The entry's key comes from
 * relationType through LoginNames.beforeComma. doCmd must succeed before undoCmd, because undo
 * re-adds the object held in billMgt, which stays null until then.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.WrapperMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaTable;

public final class DeleteBillMetaCommand extends LinkCmd {
    private WrapperMetaTable metaTable = null;
    private BillMetaBillMgt billMgt = null;

    public DeleteBillMetaCommand(GraphScrollPane2 pane, WrapperMetaTable metaTable, String linkName, String sourceName, String targetName) {
        super(pane, linkName, sourceName, targetName);
        this.metaTable = metaTable;
    }

    public final boolean doCmd() {
        boolean done;
        if(done = super.doCmd()) {
            // The collection is looked up by this key, but undo adds the saved object back rather
            // than the key.
            String key = LoginNames.beforeComma(this.relationType);
            WrapperMetaLinkedTable linkedTable;
            BillMetaBillMgtCollection billMgtCollection;
            billMgtCollection = (linkedTable = this.metaTable.getLinkedTableEx(BillDesignSetting.getResourceResolver())).getMetaBillMgtCollection();
            // keep the removed entry so undo can restore it
            this.billMgt = billMgtCollection.Item(key);
            billMgtCollection.Remove(key);
        }

        return done;
    }

    public final boolean undoCmd() {
        boolean undone;
        // The saved entry is restored only when the base undo succeeds. The linked table is
        // fetched again from the meta table here rather than kept from doCmd.
        if(undone = super.undoCmd()) {
            WrapperMetaLinkedTable linkedTable = this.metaTable.getLinkedTableEx(BillDesignSetting.getResourceResolver());
            BillMetaBillMgtCollection billMgtCollection = linkedTable.getMetaBillMgtCollection();
            billMgtCollection.Add(this.billMgt);
        }

        return undone;
    }
}
