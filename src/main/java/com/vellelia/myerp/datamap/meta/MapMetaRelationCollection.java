/*
 * Keyed collection of mapping relations with a binary form: an int count followed by each
 * relation's own externalized fields. Relations read back are created with this collection as
 * their parent and are added in stream order.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MapMetaRelationCollection extends GenericKeyCollection<MapMetaRelation> implements Externalizable
{
	public MapMetaRelationCollection()
	{
		super(MapMetaRelation.class, "MapMetaRelation");
	}
	
	public MapMetaRelationCollection(XMLPropertyBagBaseObject _parent)
	{
		super(MapMetaRelation.class, "MapMetaRelation");
		this.setParentItem(_parent);
	}

	@Override
	public String getMetaName() {
		return "MapMetaRelationCollection";
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int count = in.readInt();
		MapMetaRelation item = null;
		for(int i=0;i<count;i++){
			item = new MapMetaRelation(this);
			item.readExternal(in);
			this.Add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The count must come first, because readExternal relies on it to know how many relations
		// follow.
		out.writeInt(this.Count());
		for(MapMetaRelation item : values()){
			item.writeExternal(out);
		}
	}
}
