/*
 * Keyed collection of relation fields with a binary form: an int count followed by each field's
 * three strings. Items read back get this collection as their parent and are added in the order
 * they appear in the stream.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MapMetaRelationFieldCollection extends GenericKeyCollection<MapMetaRelationField> implements Externalizable
{
	public MapMetaRelationFieldCollection() {
		super(MapMetaRelationField.class, "RelationField");
	}
	
	public MapMetaRelationFieldCollection(XMLPropertyBagBaseObject _parent) {
		super(MapMetaRelationField.class, "RelationField");
		this.setParentItem(_parent);
	}

	@Override
	public String getMetaName() {
		return "RelationFieldCollection";
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int count = in.readInt();
		MapMetaRelationField item = null;
		for(int i=0;i<count;i++){
			item = new MapMetaRelationField(this);
			item.readExternal(in);
			this.Add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The count is written before the items, because readExternal reads exactly that many
		// fields afterwards.
		out.writeInt(this.Count());
		for(MapMetaRelationField item : values()){
			item.writeExternal(out);
		}
	}
}
