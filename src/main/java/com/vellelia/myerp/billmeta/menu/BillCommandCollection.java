package com.vellelia.myerp.billmeta.menu;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillCommandCollection extends GenericKeyCollection<BillCommand> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillCommand";

	public BillCommandCollection() {
		super(BillCommand.class, XML_ELEMENTKEY);
	}
}
