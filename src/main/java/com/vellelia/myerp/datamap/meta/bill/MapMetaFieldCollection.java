/*
 * Keyed collection of MapMetaField entries whose binary form is an int count followed by each
 * field's key and formula flag. Reading creates each field with this collection as parent and adds
 * it in stream order.
 */
package com.vellelia.myerp.datamap.meta.bill;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MapMetaFieldCollection extends GenericKeyCollection<MapMetaField> implements Externalizable {

	public MapMetaFieldCollection() {
		super(MapMetaField.class, "Field");
	}

	public MapMetaFieldCollection(XMLPropertyBagBaseObject Parent) {
		super(MapMetaField.class, "Field");
		this.setParentItem(Parent);
	}
	
	@Override
	public String getMetaName() {
		return "FieldCollection";
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int count = in.readInt();
		MapMetaField field = null;
		// A count of 0, or a negative count, skips the loop and adds nothing.
		for (int i = 0; i < count; i++) {
			field = new MapMetaField(this);
			field.readExternal(in);
			this.Add(field);
		}
		
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.Count());
		for (MapMetaField field : this.values()) {
			field.writeExternal(out);
		}
	}
	
}
