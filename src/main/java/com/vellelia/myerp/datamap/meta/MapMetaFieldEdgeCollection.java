/*
 * Keyed collection of field edges, created with FieldEdge as the item element name and returning
 * FieldEdgeCollection as its meta name. It is externalized as an int count followed by each edge
 * in values() order.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MapMetaFieldEdgeCollection extends
		GenericKeyCollection<MapMetaFieldEdge> implements Externalizable {
	
	public MapMetaFieldEdgeCollection(){
		super(MapMetaFieldEdge.class,MapConstDefine.MapMetaFieldEdge);
	}
	
	public MapMetaFieldEdgeCollection(XMLPropertyBagBaseObject parent) {
		super(MapMetaFieldEdge.class, MapConstDefine.MapMetaFieldEdge);
		this.setParentItem(parent);
	}

	public String getMetaName() {
		return MapConstDefine.MapMetaFieldEdgeCollection;
	}
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int count = in.readInt();
		MapMetaFieldEdge relation = null;
		for (int i = 0; i < count; i++) {
			// A new edge is created on each pass with this collection as its parent, so every
			// added entry is a distinct object even though the variable is reused.
			relation = new MapMetaFieldEdge(this);
			relation.readExternal(in);
			this.Add(relation);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The count and the loop both come from this collection, so readExternal reads exactly as
		// many edges as are written here.
		out.writeInt(this.Count());
		for (MapMetaFieldEdge relation : this.values()) {
			relation.writeExternal(out);
		}
	}
}
