/*
 * Replaces the field, management-field and bill-management collections of a linked table with the
 * items of another linked table, keeping deep copies of the earlier contents so they can be put
 * back. doCmd looks up the wrapper table by this command's name and snapshots its linked table's
 * three collections. It then clears the target's collections in place and refills them from
 * newLinkedTable, reparenting each item as it goes. undoCmd looks up the same name again and
 * installs the snapshots on that table's linked table. doCmd has to run before undoCmd, because
 * the snapshots stay null until then.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaMgtFieldCollection;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billmeta.WrapperMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaTable;

public final class BillMetaSwapCommand2 extends DesignCmdBase {
	/**
	 * Metadata in which the table named by this command is looked up, once in doCmd and again in
	 * undoCmd.
	 */
	private WrapperMetaData sourceMeta = null;
	/**
	 * This and the next two fields hold the deep copies taken by doCmd; undoCmd installs these
	 * exact objects, not copies of them.
	 */
	private BillMetaFieldCollection savedFieldCollection = null;
	private BillMetaMgtFieldCollection savedMgtFieldCollection = null;
	private BillMetaBillMgtCollection savedBillMgtCollection = null;
	/**
	 * Supplies the items that are moved into the target's collections.
	 */
	private BillMetaLinkedTable newLinkedTable = null;
	private WrapperMetaLinkedTable targetLinkedTable = null;

	public BillMetaSwapCommand2(GraphScrollPane2 pane, String name, String caption, String description, WrapperMetaData sourceMeta, BillMetaLinkedTable newLinkedTable, WrapperMetaLinkedTable targetLinkedTable) {
		super(pane, name, caption, description);
		this.sourceMeta = sourceMeta;
		this.newLinkedTable = newLinkedTable;
		this.targetLinkedTable = targetLinkedTable;
	}

	@Override
	public final boolean doCmd() {
		WrapperMetaLinkedTable old = null;
		WrapperMetaTable metaTable;
		if ((metaTable = this.sourceMeta.getWrapperMetaTable(this.name)) != null) {
			// old is assigned only when the lookup by this.name finds a table.
			old = metaTable.getLinkedTableEx2();
		}

		// 保存旧数据
		this.savedBillMgtCollection = (BillMetaBillMgtCollection)old.getMetaBillMgtCollection().deepClone();
		this.savedMgtFieldCollection = (BillMetaMgtFieldCollection)old.getMetaMgtFieldCollection().deepClone();
		this.savedFieldCollection = (BillMetaFieldCollection)old.getMetaFieldCollectioin().deepClone();
		
		// 重建
		BillMetaLinkedTable source = newLinkedTable;
		WrapperMetaLinkedTable target = targetLinkedTable;
		BillMetaFieldCollection fields;
		(fields = target.getMetaFieldCollectioin()).Clear();
		for (BillMetaField field : (Iterable<BillMetaField>) source.MetaFields) {
			// The source's items are added as they are, not copied, so the same objects end up in
			// both the source and the target.
			fields.Add(field);
			// The parent is set to the target's old-field collection, not to the collection the
			// field was just added to.
			field.setParentItem(target.getOldMetaFieldCollection());
		}

		BillMetaMgtFieldCollection mgtFields;
		(mgtFields = target.getMetaMgtFieldCollection()).Clear();
		for (BillMetaMgtField mgtField : (Iterable<BillMetaMgtField>) source.MgtFields) {
			mgtFields.Add(mgtField);
			mgtField.setParentItem(target.getOldMetaMgtFieldCollection());
		}

		BillMetaBillMgtCollection billMgts;
		(billMgts = target.getMetaBillMgtCollection()).Clear();
		for (BillMetaBillMgt billMgt : (Iterable<BillMetaBillMgt>) source.MetaBillMgts) {
			billMgts.Add(billMgt);
			billMgt.setParentItem(target.getOldMetaBillMgtCollection());
		}
		return true;
	}

	@Override
	public final boolean undoCmd() {
		WrapperMetaTable metaTable;
		if ((metaTable = this.sourceMeta.getWrapperMetaTable(this.name)) != null) {
			WrapperMetaLinkedTable linkedTable;
			(linkedTable = metaTable.getLinkedTableEx2()).setMetaBillMgtCollection(this.savedBillMgtCollection);
			linkedTable.setMetaFieldCollectioin(this.savedFieldCollection);
			linkedTable.setMetaMgtFieldCollection(this.savedMgtFieldCollection);
		}
		return true;
	}
}
