/*
 * Keyed collection of source tables with a binary form: an int count followed by each table's
 * externalized fields, including its nested target tables. Tables read back are created with this
 * collection as their parent and are added in stream order.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MapMetaSourceTableCollection extends GenericKeyCollection<MapMetaSourceTable> implements Externalizable
{
	public MapMetaSourceTableCollection()
	{
		super(MapMetaSourceTable.class, "MapMetaSourceTable");
	}
	
	public MapMetaSourceTableCollection(XMLPropertyBagBaseObject _parent)
	{
		super(MapMetaSourceTable.class, "MapMetaSourceTable");
		this.setParentItem(_parent);
	}

	@Override
	public String getMetaName() {
		return "MapMetaSourceTableCollection";
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int count = in.readInt();
		MapMetaSourceTable item = null;
		for(int i=0;i<count;i++){
			item = new MapMetaSourceTable(this);
			item.readExternal(in);
			this.Add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The count is written ahead of the tables, because readExternal reads exactly that many
		// tables back.
		out.writeInt(this.Count());
		for(MapMetaSourceTable item : values()){
			item.writeExternal(out);
		}
	}
}
