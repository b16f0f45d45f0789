/*
 * Holds the child groups of a FavoriteGroup and serializes them as an int count followed by each
 * group in turn.
 */
package com.vellelia.myerp.Favorite;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FavoriteGroupCollection extends GenericNoKeyCollection<FavoriteGroup> implements Externalizable {

	private static String METANAME = "FavoriteGroupCollection";
	private static String XML_ELEMENTKEY = "FavoriteGroup";

	@Override
	public String getMetaName() {
		return METANAME;
	}

	FavoriteGroupCollection() {
		super(FavoriteGroup.class, XML_ELEMENTKEY);
	}

	FavoriteGroupCollection(XMLPropertyBagObject parent) {
		super(FavoriteGroup.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	private static final long serialVersionUID = 1L;

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int Count = in.readInt();

		for (int i = 0; i < Count; i++) {
			// Each group read is created with this collection as parent and reads its own Key,
			// items and child groups before it is added.
			FavoriteGroup o = new FavoriteGroup(this);
			o.readExternal(in);
			Add(o);
		}

	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The count written here is how many groups readExternal reads back, so it must match the
		// groups written after it.
		out.writeInt(this.Count());

		for (FavoriteGroup o : values()) {
			o.writeExternal(out);
		}

	}

}
