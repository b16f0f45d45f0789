/*
 * Keyed collection of MapMetaTable entries stored in binary as an int count followed by each
 * table's externalized data. Reading rebuilds each table with this collection as parent and adds
 * it in the order read.
 */
package com.vellelia.myerp.datamap.meta.bill;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MapMetaTableCollection extends GenericKeyCollection<MapMetaTable> implements Externalizable {

	public MapMetaTableCollection() {
		super(MapMetaTable.class, "Table");
	}

	public MapMetaTableCollection(XMLPropertyBagBaseObject Parent) {
		super(MapMetaTable.class, "Table");
		this.setParentItem(Parent);
	}

	@Override
	public String getMetaName() {
		return "TableCollection";
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int count = in.readInt();
		MapMetaTable table = null;
		for (int i = 0; i < count; i++) {
			table = new MapMetaTable(this);
			table.readExternal(in);
			this.Add(table);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The count goes first because readExternal reads it first to know how many tables follow.
		out.writeInt(this.Count());
		for (MapMetaTable item : this.values()) {
			item.writeExternal(out);
		}
	}
	
}
