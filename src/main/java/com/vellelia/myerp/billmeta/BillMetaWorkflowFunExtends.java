package com.vellelia.myerp.billmeta;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class BillMetaWorkflowFunExtends extends GenericNoKeyCollection<BillMetaWorkflowFunExtendItem> {

	private static final long serialVersionUID = 1L;

	public BillMetaWorkflowFunExtends() {
		super(BillMetaWorkflowFunExtendItem.class, "BillMetaWorkflowFunExtendItem");
	}

	public BillMetaWorkflowFunExtends(XMLPropertyBagBaseObject parent) {
		super(BillMetaWorkflowFunExtendItem.class, "BillMetaWorkflowFunExtendItem");
		setParentItem(parent);
	}


	public void copyFrom(BillMetaWorkflowFunExtends other) {
		this.Elements.clear();
		this.Elements.addAll(other.Elements);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Elements.clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			BillMetaWorkflowFunExtendItem item = new BillMetaWorkflowFunExtendItem();
			item.setParentItem(this);
			item.readExternal(in);
			this.Elements.add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.Elements.size());
		for (BillMetaWorkflowFunExtendItem item : this.Elements) {
			item.writeExternal(out);
		}
	}
}
