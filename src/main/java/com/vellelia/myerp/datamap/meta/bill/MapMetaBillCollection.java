/*
 * Keyed collection of MapMetaBill entries. Its binary form is an int count followed by each bill's
 * binary form, and reading rebuilds each bill with this collection as its parent.
 */
package com.vellelia.myerp.datamap.meta.bill;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MapMetaBillCollection extends GenericKeyCollection<MapMetaBill> implements Externalizable {

	public MapMetaBillCollection() {
		super(MapMetaBill.class, "Bill");
	}

	public MapMetaBillCollection(XMLPropertyBagBaseObject Parent) {
		super(MapMetaBill.class, "Bill");
		this.setParentItem(Parent);
	}

	@Override
	public String getMetaName() {
		return "BillCollection";
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Bills are read and added in stream order, on top of any bills the collection already
		// holds.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			MapMetaBill bill = new MapMetaBill(this);
			bill.readExternal(in);
			this.Add(bill);
		}
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.Count());
		for (MapMetaBill item : this.values()) {
			item.writeExternal(out);
		}
	}
	
	/**
	 * Returns null for a key that is not present instead of calling Item, so callers must check
	 * the result.
	 */
	public MapMetaBill getBill(String billkey) {
		if (this.exists(billkey)) {
			return this.Item(billkey);
		}
		return null;
	}
}
