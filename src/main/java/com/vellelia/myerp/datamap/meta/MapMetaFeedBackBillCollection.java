/*
 * Keyed collection of feed-back bills, created with MapMetaFeedBackBill as the item element name.
 * It is externalized as an int count followed by each bill in values() order.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MapMetaFeedBackBillCollection extends
		GenericKeyCollection<MapMetaFeedBackBill> implements Externalizable {

	public MapMetaFeedBackBillCollection(){
		super(MapMetaFeedBackBill.class,MapConstDefine.MapMetaFeedBackBill);
	}
	
	public MapMetaFeedBackBillCollection(XMLPropertyBagBaseObject parent){
		super(MapMetaFeedBackBill.class,MapConstDefine.MapMetaFeedBackBill);
		this.setParentItem(parent);
	}
	
	@Override
	public String getMetaName() {
		return MapConstDefine.MapMetaFeedBackBillCollection;
	}
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			// Each bill is created with this collection as its parent, filled from the stream, and
			// then added.
			MapMetaFeedBackBill metaBackBill = new MapMetaFeedBackBill(this);
			metaBackBill.readExternal(in);
			this.Add(metaBackBill);
		}
	}
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The count goes first so that readExternal knows how many bills follow.
		out.writeInt(this.Count());
		for (MapMetaFeedBackBill relation : this.values()) {
			relation.writeExternal(out);
		}
	}
	
	
	/**
	 * Returns null for an unknown billkey, with the exists check made before Item is called.
	 */
	public MapMetaFeedBackBill getFeedBackBill(String billkey){
		if(this.exists(billkey)){
			return this.Item(billkey);
		}
		return null;
	}

}
