/*
 * Keeps a bill's edges in a keyed collection and finds one by its Key2ID. For Java externalization
 * it writes a count followed by each edge's own data, and reads edges back with this collection as
 * their parent.
 */
package com.vellelia.myerp.billmeta;

import java.io.Externalizable;
import java.util.Iterator;

public class BillMetaEdgeCollection extends com.vellelia.myerp.billmeta.dom.GenericKeyCollection<com.vellelia.myerp.billmeta.BillMetaEdge> implements Externalizable {

	private static String METANAME="BillMetaEdgeCollection";	
	
	@Override
	public String getMetaName() {
		return METANAME;
	}
	
	private static final long serialVersionUID = 1L;
	
	public BillMetaEdgeCollection(){
		super(com.vellelia.myerp.billmeta.BillMetaEdge.class, XML_ELEMENTKEY);
	}
	
	public BillMetaEdgeCollection(com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject parent){
		super(com.vellelia.myerp.billmeta.BillMetaEdge.class, XML_ELEMENTKEY);
		this.setParentItem(parent);
	}
	
	/**
	 * Linear scan over the stored edges that returns the first one whose Key2ID is == to ID, or
	 * null when none is.
	 */
	public BillMetaEdge getItemByID(Integer ID){
		Iterator<BillMetaEdge> it = Elements.values().iterator();
		BillMetaEdge obj;
		while(it.hasNext()){
			obj = it.next();
			if(obj.Key2ID == ID){
				return obj;
			}	
		}
		return null;
	}
	
	private static String XML_ELEMENTKEY = "BillMetaEdge";
	
	/**
	 * Expects exactly the layout writeExternal produces: an int count, then that many edge
	 * records. Each edge is created with this collection as parent before it reads its own fields,
	 * then added.
	 */
	public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException  {
		com.vellelia.myerp.billmeta.BillMetaEdge o;
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			o = new com.vellelia.myerp.billmeta.BillMetaEdge(this);
			o.readExternal(in);
			this.Add(o);
		}
	}

	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
		out.writeInt(this.Count());
		for (com.vellelia.myerp.billmeta.BillMetaEdge o : values()) {
			o.writeExternal(out);
		}
	}
	
}
