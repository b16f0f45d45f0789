package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

/**
 * 表格数据行：每条明细记录显示为一行
 */
public class BillMetaUIGridDataRow extends BillMetaUIGridRow {

	private static final long serialVersionUID = 1L;

	private static String METANAME = "BillMetaUIGridDataRow";

	public BillMetaUIGridDataRow() {
	}

	public BillMetaUIGridDataRow(XMLPropertyBagBaseObject parent) {
		super(parent);
	}

	@Override
	public String getMetaName() {
		return METANAME;
	}

	@Override
	public int getMetaRowType() {
		return 3;
	}
}
