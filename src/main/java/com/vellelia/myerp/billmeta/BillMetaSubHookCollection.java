package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaSubHookCollection extends GenericKeyCollection<BillMetaSubHook> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaSubHook";

	public BillMetaSubHookCollection() {
		super(BillMetaSubHook.class, XML_ELEMENTKEY);
	}
}
