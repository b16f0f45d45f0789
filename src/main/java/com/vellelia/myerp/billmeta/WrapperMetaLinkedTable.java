package com.vellelia.myerp.billmeta;

/**
 * The editing copy of a linked table in the management table designer. The fields, management
 * fields and bill links are edited on copies; the old collections are those of the linked table
 * itself, which flush brings up to date.
 */
public class WrapperMetaLinkedTable extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private BillMetaLinkedTable linkedTable;

	private BillMetaFieldCollection metaFields;

	private BillMetaMgtFieldCollection mgtFields;

	private BillMetaBillMgtCollection billMgts;

	private boolean changed = false;

	public WrapperMetaLinkedTable() {
	}

	public WrapperMetaLinkedTable(BillMetaLinkedTable linkedTable) {
		this.linkedTable = linkedTable;
		setParentItem(linkedTable);
		this.metaFields = linkedTable.MetaFields == null ? new BillMetaFieldCollection(linkedTable)
				: (BillMetaFieldCollection) linkedTable.MetaFields.deepClone();
		this.mgtFields = linkedTable.MgtFields == null ? new BillMetaMgtFieldCollection(linkedTable)
				: (BillMetaMgtFieldCollection) linkedTable.MgtFields.deepClone();
		this.billMgts = linkedTable.MetaBillMgts == null ? new BillMetaBillMgtCollection(linkedTable)
				: (BillMetaBillMgtCollection) linkedTable.MetaBillMgts.deepClone();
	}

	public BillMetaLinkedTable getLinkedTable() {
		return linkedTable;
	}

	public BillMetaBillMgtCollection getMetaBillMgtCollection() {
		changed = true;
		return billMgts;
	}

	public BillMetaFieldCollection getMetaFieldCollectioin() {
		changed = true;
		return metaFields;
	}

	public BillMetaMgtFieldCollection getMetaMgtFieldCollection() {
		changed = true;
		return mgtFields;
	}

	/**
	 * A copy of the linked table carrying copies of the edited collections.
	 */
	public BillMetaLinkedTable getNewMetaLinkedTable() {
		BillMetaLinkedTable table = (BillMetaLinkedTable) linkedTable.deepClone();
		table.MetaFields = (BillMetaFieldCollection) metaFields.deepClone();
		table.MetaFields.setParentItem(table);
		table.MgtFields = (BillMetaMgtFieldCollection) mgtFields.deepClone();
		table.MgtFields.setParentItem(table);
		table.MetaBillMgts = (BillMetaBillMgtCollection) billMgts.deepClone();
		table.MetaBillMgts.setParentItem(table);
		return table;
	}

	public BillMetaBillMgtCollection getOldMetaBillMgtCollection() {
		return linkedTable.MetaBillMgts;
	}

	public BillMetaFieldCollection getOldMetaFieldCollection() {
		return linkedTable.MetaFields;
	}

	public BillMetaMgtFieldCollection getOldMetaMgtFieldCollection() {
		return linkedTable.MgtFields;
	}

	public void setMetaBillMgtCollection(BillMetaBillMgtCollection billMgts) {
		this.billMgts = billMgts;
		changed = true;
	}

	public void setMetaFieldCollectioin(BillMetaFieldCollection metaFields) {
		this.metaFields = metaFields;
		changed = true;
	}

	public void setMetaMgtFieldCollection(BillMetaMgtFieldCollection mgtFields) {
		this.mgtFields = mgtFields;
		changed = true;
	}

	/**
	 * Puts the edited collections into the linked table; true when they may have changed.
	 */
	public boolean flush() {
		if (!changed) {
			return false;
		}
		metaFields.setParentItem(linkedTable);
		mgtFields.setParentItem(linkedTable);
		billMgts.setParentItem(linkedTable);
		linkedTable.MetaFields = metaFields;
		linkedTable.MgtFields = mgtFields;
		linkedTable.MetaBillMgts = billMgts;
		this.metaFields = (BillMetaFieldCollection) metaFields.deepClone();
		this.mgtFields = (BillMetaMgtFieldCollection) mgtFields.deepClone();
		this.billMgts = (BillMetaBillMgtCollection) billMgts.deepClone();
		changed = false;
		return true;
	}

	@Override
	public String getMetaName() {
		return "WrapperMetaLinkedTable";
	}
}
