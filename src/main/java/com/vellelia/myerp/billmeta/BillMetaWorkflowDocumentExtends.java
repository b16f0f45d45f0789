package com.vellelia.myerp.billmeta;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class BillMetaWorkflowDocumentExtends extends GenericNoKeyCollection<BillMetaWorkflowDocumentItem> {

	private static final long serialVersionUID = 1L;

	public BillMetaWorkflowDocumentExtends() {
		super(BillMetaWorkflowDocumentItem.class, "BillMetaWorkflowDocumentItem");
	}

	public BillMetaWorkflowDocumentExtends(XMLPropertyBagBaseObject parent) {
		super(BillMetaWorkflowDocumentItem.class, "BillMetaWorkflowDocumentItem");
		setParentItem(parent);
	}


	public void copyFrom(BillMetaWorkflowDocumentExtends other) {
		this.Elements.clear();
		this.Elements.addAll(other.Elements);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Elements.clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			BillMetaWorkflowDocumentItem item = new BillMetaWorkflowDocumentItem();
			item.setParentItem(this);
			item.readExternal(in);
			this.Elements.add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.Elements.size());
		for (BillMetaWorkflowDocumentItem item : this.Elements) {
			item.writeExternal(out);
		}
	}
}
