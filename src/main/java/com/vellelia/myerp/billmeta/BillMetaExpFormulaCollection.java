package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaExpFormulaCollection extends GenericKeyCollection<BillMetaExpFormula> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaExpFormula";

	public BillMetaExpFormulaCollection() {
		super(BillMetaExpFormula.class, XML_ELEMENTKEY);
	}

	public BillMetaExpFormulaCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaExpFormula.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	public static final String METANAME = "BillMetaExpFormulaCollection";

	public void add(BillMetaExpFormula p0) {
		Elements.put(p0.Key, p0);
	}
}
