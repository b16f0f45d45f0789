/*
 * Holds the items of a FavoriteGroup and serializes them as an int count followed by each item's
 * Key and Value.
 */
package com.vellelia.myerp.Favorite;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FavoriteItemCollection extends GenericNoKeyCollection<FavoriteItem> implements Externalizable {
	private static String METANAME = "FavoriteItemCollection";
	private static String XML_ELEMENTKEY = "FavoriteItem";

	@Override
	public String getMetaName() {
		return METANAME;
	}

	FavoriteItemCollection() {
		super(FavoriteItem.class, XML_ELEMENTKEY);
	}

	FavoriteItemCollection(XMLPropertyBagObject parent) {
		super(FavoriteItem.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	private static final long serialVersionUID = 1L;

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int Count = in.readInt();

		for (int i = 0; i < Count; i++) {
			// Reads as many items as writeExternal counted, and each is created with this
			// collection as parent before it reads its own fields.
			FavoriteItem o = new FavoriteItem(this);
			o.readExternal(in);
			Add(o);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The count written here is how many items readExternal reads back.
		out.writeInt(this.Count());

		for (FavoriteItem o : values()) {
			o.writeExternal(out);
		}
	}
}
