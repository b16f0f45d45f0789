/*
 * Keeps an unkeyed list of error nodes, each pairing a check-rule formula with a description, and
 * answers which description belongs to a given rule. Lookup walks the list and matches the formula
 * text ignoring case. Serialization writes a count then each node, and reads them back in the same
 * order with this list as parent.
 */
package com.vellelia.myerp.billmeta;

import java.io.Externalizable;
import java.util.Iterator;

public class BillMetaErrDescription extends
		com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection<BillMetaErrNode> implements
		Externalizable {
	private static String METANAME = "BillMetaErrDescription";

	@Override
	public String getMetaName() {
		return METANAME;
	}

	private static final long serialVersionUID = 1L;

	public BillMetaErrDescription() {
		super(com.vellelia.myerp.billmeta.BillMetaErrNode.class, XML_ELEMENTKEY);
	}

	public BillMetaErrDescription(
			com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject parent) {
		super(com.vellelia.myerp.billmeta.BillMetaErrNode.class, XML_ELEMENTKEY);
		this.setParentItem(parent);
	}

	/**
	 * Returns null both when no node matches and when the matching node holds no description.
	 */
	public String getDescription(String sCheckRule) {
		BillMetaErrNode node = this.Item(sCheckRule);
		return (node == null) ? null : node.Description;
	}

	/**
	 * The first match in list order wins, so of two nodes whose formulas differ only in case, e.g.
	 * "A>0" and "a>0", the later one is never returned.
	 */
	public BillMetaErrNode Item(String exp) {
		Iterator<BillMetaErrNode> it = this.Elements.iterator();
		BillMetaErrNode node;
		while (it.hasNext()) {
			node = it.next();
			if (node.Formula.equalsIgnoreCase(exp)) {
				return node;
			}
		}
		return null;
	}

	private static String XML_ELEMENTKEY = "BillMetaErrNode";

	public void readExternal(java.io.ObjectInput in)
			throws java.io.IOException, ClassNotFoundException {
		BillMetaErrNode o;
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			o = new BillMetaErrNode(this);
			o.readExternal(in);
			this.Add(o);
		}
	}

	public void writeExternal(java.io.ObjectOutput out)
			throws java.io.IOException {
		out.writeInt(this.Count());
		for (BillMetaErrNode o : values()) {
			o.writeExternal(out);
		}
	}

}
