/*
 * Builds the label for a new link between two nodes and records a bill management entry on the
 * target table's linked metadata, then removes that entry again on undo. buildLinkText joins the
 * source and target texts with a comma, and asks the user for a different identifier when the
 * target already has that text. onLinkCreated creates a BillMetaBillMgt keyed by a name taken from
 * the edge and adds it to the target's collection. The billMgtKey field carries that key to
 * undoCmd, so undo can only find the entry after onLinkCreated has run.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billmeta.WrapperMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaTable;
import com.vellelia.myerp.common.IMetaResourceResolver;

import java.awt.Frame;

import javax.swing.SwingUtilities;

public final class BillMgtAddCommand extends AbstractLinkCommand {
    private WrapperMetaData wrapperMetaData = null;
    /**
     * Set in onLinkCreated and read by undoCmd; it stays null until a link has been created.
     */
    private String billMgtKey = null;

    public BillMgtAddCommand(WrapperMetaData wmd, GraphScrollPane2 container, String srcKey, String tgtKey) {
        super(container, srcKey, tgtKey);
        this.wrapperMetaData = wmd;
    }

    @Override // unnamed.LinkCommand
    public final String buildLinkText(RoundedBoxNode src, RoundedBoxNode tgt) {
        String text = src.getText() + "," + tgt.getText();
        // When the target already reports this text, the dialog's result replaces the source part,
        // e.g. result "X" with target text "B" gives "X,B".
        boolean consist = tgt.hasInput(text);
        if (consist) {
            Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.context);
            IdentifierDialog dlg = new IdentifierDialog(frame, "迁移标识", null, src, tgt, 2);
            dlg.setVisible(true);
            if (!dlg.confirmed) {
                // A cancelled dialog yields null instead of a label.
                return null;
            }
            text = dlg.result + "," + tgt.getText();
        }
        return text;
    }

    @Override // unnamed.LinkCommand
    public final void onLinkCreated(ConnectorEdge e) {
        IMetaResourceResolver resolver = BillDesignSetting.getResourceResolver();
        WrapperMetaTable wtable = this.wrapperMetaData.getWrapperMetaTable(this.targetKey);
        WrapperMetaLinkedTable table = wtable.getLinkedTableEx(resolver);
        BillMetaBillMgtCollection mgts = table.getMetaBillMgtCollection();
        this.billMgtKey = LoginNames.getLoginName(e);
        BillMetaBillMgt mgt = new BillMetaBillMgt(mgts);
        mgt.Key = this.billMgtKey;
        mgt.SrcBillKey = this.sourceKey;
        BillMetaLinkedTable srcTable = this.wrapperMetaData.getMetaTable(mgt.SrcBillKey).getLinkedTableEx(resolver);
        // With fewer than two property items on the source table, PrimeTableIndex is set to 1;
        // otherwise it keeps the value the constructor gave it.
        if (srcTable.PropItems.Count() < 2) {
            mgt.PrimeTableIndex = 1;
        }
        mgts.Add(mgt);
    }

    @Override // unnamed.LinkCommand
    public final boolean undoCmd() {
        boolean succ = super.undoCmd();
        // Metadata is touched only when the base undo succeeded, so a failed undo leaves the entry
        // in place.
        if (succ) {
            BillMetaLinkedTable table = this.wrapperMetaData.getMetaTable(this.targetKey)
                    .getLinkedTableEx(BillDesignSetting.getResourceResolver());
            // The target table is looked up again, and the entry is removed by the key stored when
            // the link was created.
            table.MetaBillMgts.Remove(this.billMgtKey);
        }
        return succ;
    }
}
