package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

/**
 * The dictionaries of the workflow settings, by key.
 */
public class BillMetaWorkflowDicCollection extends GenericKeyCollection<BillMetaWorkflowDicItem> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaWorkflowDicItem";

	public BillMetaWorkflowDicCollection() {
		super(BillMetaWorkflowDicItem.class, XML_ELEMENTKEY);
	}

	public BillMetaWorkflowDicCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaWorkflowDicItem.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	/**
	 * Takes the items of other in place of its own; the items themselves are shared.
	 */
	public void copyFrom(BillMetaWorkflowDicCollection other) {
		Clear();
		for (BillMetaWorkflowDicItem item : other.values()) {
			Add(item);
		}
	}
}
