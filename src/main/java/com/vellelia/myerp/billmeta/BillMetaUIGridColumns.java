package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The columns of a grid in column order; Item(i) is the i-th column.
 */
public class BillMetaUIGridColumns extends GenericNoKeyCollection<BillMetaUIGridColumn> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaUIGridColumn";

	public BillMetaUIGridColumns() {
		super(BillMetaUIGridColumn.class, XML_ELEMENTKEY);
	}

	public BillMetaUIGridColumns(XMLPropertyBagBaseObject parent) {
		super(BillMetaUIGridColumn.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	@Override
	public String getMetaName() {
		return "BillMetaUIGridColumns";
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		Clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			BillMetaUIGridColumn column = new BillMetaUIGridColumn(this);
			column.readExternal(in);
			Add(column);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(Count());
		for (BillMetaUIGridColumn column : values()) {
			column.writeExternal(out);
		}
	}
}
