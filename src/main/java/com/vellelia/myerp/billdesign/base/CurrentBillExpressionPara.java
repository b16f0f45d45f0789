/*
 * Gives an expression input the context of the bill being designed: the bill key and field
 * collection passed at construction, the metadata's table collection, and the fields of other
 * tables. The resource resolver also serves as the file resolver. All state is fixed in the
 * constructor, so a null metaData makes both table methods throw.
 */
package com.vellelia.myerp.billdesign.base;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.IExpressionParameter;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.IMetaResourceResolver;

public class CurrentBillExpressionPara implements IExpressionParameter {
	private BillMetaData metaData = null;

	private BillMetaFieldCollection currentFieldCollection = null;

	private IMetaResourceResolver resourceResolver = null;

	private String currentBillKey = "";

	public CurrentBillExpressionPara(BillMetaData metaData, String billKey, BillMetaFieldCollection fieldCollection,
			IMetaResourceResolver resolver) {
		this.metaData = metaData;
		this.currentFieldCollection = fieldCollection;
		this.resourceResolver = resolver;
		this.currentBillKey = billKey;
	}

	@Override
	public BillMetaFieldCollection getBillFieldCollection(String tableKey) {
		BillMetaFieldCollection collection = null;
		BillMetaTable table;
		// Returns null when the metadata has no table under tableKey. Otherwise it resolves the
		// table's linked table through the resource resolver and returns that linked table's
		// fields.
		if ((table = this.metaData.MetaTables.Item(tableKey)) != null) {
			BillMetaLinkedTable linkedTable = table.getLinkedTableEx(this.resourceResolver);
			collection = linkedTable.MetaFields;
		}

		return collection;
	}

	@Override
	public BillMetaFieldCollection getCurrentBillFieldCollection() {
		return this.currentFieldCollection;
	}

	@Override
	public String getCurrentBillKey() {
		return this.currentBillKey;
	}

	@Override
	public String getExpFormulaContent(String key) {
		String content = "";
		return "";
	}

	@Override
	public IFileResolver getFileResolver() {
		// The same resolver object is handed out as the file resolver, so expression code reads
		// files through the resolver that resolves linked tables.
		return this.resourceResolver;
	}

	@Override
	public BillMetaTableCollection getTableCollection() {
		return this.metaData.MetaTables;
	}
}
