package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The conditions of a data process step, in the order they are tried.
 */
public class BillMetaDataProcessConditions extends GenericNoKeyCollection<BillMetaDataProcessCondition> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaDataProcessCondition";

	public BillMetaDataProcessConditions() {
		super(BillMetaDataProcessCondition.class, XML_ELEMENTKEY);
	}

	public BillMetaDataProcessConditions(XMLPropertyBagBaseObject parent) {
		this();
		setParentItem(parent);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		Clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			BillMetaDataProcessCondition condition = new BillMetaDataProcessCondition();
			condition.setParentItem(this);
			condition.readExternal(in);
			Add(condition);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(Count());
		for (BillMetaDataProcessCondition condition : values()) {
			condition.writeExternal(out);
		}
	}
}
