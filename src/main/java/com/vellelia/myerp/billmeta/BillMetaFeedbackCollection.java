package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaFeedbackCollection extends GenericKeyCollection<BillMetaFeedback> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaFeedback";

	public BillMetaFeedbackCollection() {
		super(BillMetaFeedback.class, XML_ELEMENTKEY);
	}

	public BillMetaFeedbackCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaFeedback.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	public Boolean FeedBackDataBase;
	public static final String METANAME = "BillMetaFeedbackCollection";

}
