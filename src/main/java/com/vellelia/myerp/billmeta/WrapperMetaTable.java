package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.IMetaResourceResolver;

/**
 * A table of the management table designer with the editing copy of its linked table, made on
 * first use.
 */
public class WrapperMetaTable extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private BillMetaTable metaTable;

	private WrapperMetaLinkedTable linkedTable;

	public WrapperMetaTable() {
	}

	public WrapperMetaTable(BillMetaTable metaTable) {
		this.metaTable = metaTable;
		setParentItem(metaTable);
	}

	/**
	 * The editing copy of the linked table, loaded through resolver the first time.
	 */
	public WrapperMetaLinkedTable getLinkedTableEx(IMetaResourceResolver resolver) {
		if (linkedTable == null) {
			linkedTable = new WrapperMetaLinkedTable(metaTable.getLinkedTableEx(resolver));
		}
		return linkedTable;
	}

	/**
	 * The editing copy of the linked table, loaded through the table's own resolver.
	 */
	public WrapperMetaLinkedTable getLinkedTableEx2() {
		if (linkedTable == null) {
			linkedTable = new WrapperMetaLinkedTable(metaTable.getLinkedTable());
		}
		return linkedTable;
	}

	/**
	 * The editing copy if it was made, else null.
	 */
	WrapperMetaLinkedTable getLoadedLinkedTable() {
		return linkedTable;
	}

	public BillMetaTable getMetaTable() {
		return metaTable;
	}

	@Override
	public String getMetaName() {
		return "WrapperMetaTable";
	}
}
