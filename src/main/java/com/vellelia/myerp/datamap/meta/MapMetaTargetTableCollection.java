/*
 * Keyed collection of MapMetaTargetTable items with binary externalization added. The stream is an
 * int count followed by each table's own externalized form, in the order values() yields them.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MapMetaTargetTableCollection extends GenericKeyCollection<MapMetaTargetTable> implements Externalizable {

	public MapMetaTargetTableCollection() {
		super(MapMetaTargetTable.class, "MapMetaTargetTable");
	}

	public MapMetaTargetTableCollection(XMLPropertyBagBaseObject Parent) {
		super(MapMetaTargetTable.class, "MapMetaTargetTable");
		this.setParentItem(Parent);
	}

	@Override
	public String getMetaName() {
		return "MapMetaTargetTableCollection";
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int count = in.readInt();
		MapMetaTargetTable table = null;
		// Each table is created with this collection as parent, filled from the stream, then
		// added. readExternal adds to any tables already held.
		for (int i = 0; i < count; i++) {
			table = new MapMetaTargetTable(this);
			table.readExternal(in);
			this.Add(table);
		}
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.Count());
		for (MapMetaTargetTable item : this.values()) {
			item.writeExternal(out);
		}
	}
	
}
