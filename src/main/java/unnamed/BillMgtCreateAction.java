/*
 * Design command that links two bill nodes in a management designer and records the link as a
 * bill-management entry on the target bill's metadata. resolveLabel runs first: it asks for a
 * transfer condition in a dialog and keeps the condition's caption in statuses. configureLink then
 * builds the entry from that caption, the edge's first field and the source key. It keeps that key
 * in newKey so undoCmd can remove the same entry.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billmeta.WrapperMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaTable;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.awt.Frame;

import javax.swing.SwingUtilities;

final public class BillMgtCreateAction extends BaseDesignCmd {
	private WrapperMetaData metaData = null;
	private String statuses = "";
	private String newKey = null;

	public BillMgtCreateAction(WrapperMetaData metaData, GraphScrollPane2 designer, String sourceKey, String targetKey) {
		super(designer, sourceKey, targetKey, "##MgtDesignMainPane##");
		this.metaData = metaData;
	}

	@Override
	public String resolveLabel(RoundedBoxNode source, RoundedBoxNode target) {
		// True when the target already has an input keyed "sourceText,targetText"; the dialog
		// receives this flag.
		boolean connected = target.hasInput((source.getText() + "," + target.getText()));

		Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.designer);
		TransferConditionDialog dialog = new TransferConditionDialog(owner, this.metaData, "迁移标识", null, source, target, connected);
		dialog.setVisible(true);
		// Cancel yields null and leaves statuses unchanged.
		if (!(dialog.confirmed))
			return null;

		StringBuilder result = new StringBuilder();
		// E.g. condition key K and target text T give the label "K,T".
		result.append(dialog.conditionKey).append(",").append(target.getText());
		this.statuses = dialog.conditionCaption;
		return result.toString();
	}

	@Override
	public void configureLink(ConnectorEdge edge, int labelCount) {
		String billKey = this.targetKey;
		BillDesignSetting.getResolverByBillKey(billKey);
		WrapperMetaTable mt = this.metaData.getWrapperMetaTable(billKey);

		WrapperMetaLinkedTable lt = mt.getLinkedTableEx2();
		BillMetaBillMgtCollection bmbs = lt.getMetaBillMgtCollection();
		this.newKey = FirstFieldUtil.firstFieldOf(edge);

		BillMetaBillMgt bmb = new BillMetaBillMgt(bmbs);
		bmb.Key = this.newKey;
		bmb.SrcBillKey = this.sourceKey;

		BillMetaLinkedTable slt = this.metaData.getMetaTable(bmb.SrcBillKey).getLinkedTableEx(BillDesignSetting.getResolverByBillKey(bmb.SrcBillKey));
		// Sources whose linked table has fewer than two property items get PrimeTableIndex 1.
		if (slt.PropItems.Count() < 2)
			bmb.PrimeTableIndex = 1;

		bmb.Statuses = this.statuses;
		bmbs.Add(bmb);
	}

	@Override
	public boolean undoCmd() {
		boolean success = super.undoCmd();
		if (success) {
			BillMetaLinkedTable lt = this.metaData.getMetaTable(this.targetKey).getLinkedTableEx(BillDesignSetting.getResolverByBillKey(this.targetKey));
			// Runs only after the base undo succeeds, and removes by the key that configureLink
			// stored.
			lt.MetaBillMgts.Remove(this.newKey);
		}
		return success;
	}
}
