/*
 * Collection of ParameterItem entries, reported under the meta name ParameterCollection with items
 * named Parameter, that can be externalized. Writing stores the count and then each item in
 * iteration order; reading expects the same layout.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

public final class ParameterCollection2 extends GenericNoKeyCollection implements
		Externalizable 
{ 

    private static String collectionName = "ParameterCollection";

    private static String itemName = "Parameter";

    public final String getMetaName() {
        return collectionName;
    }

    ParameterCollection2() {
        super(ParameterItem.class, itemName);
    }

    /**
     * Each item is created with this collection as its owner before its fields are read; items are
     * appended after any already present.
     */
    public final void readExternal(ObjectInput in) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            ParameterItem item = new ParameterItem(this);
            item.readExternal(in);
            this.Add(item);
        }
    }

    public final void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(Count());
        for (Iterator iterator = values().iterator(); iterator.hasNext();) {
            ParameterItem item = (ParameterItem) iterator.next();
            item.writeExternal(out);
        }
    }

    /**
     * False on an empty collection; otherwise the answer is the last item's isTypeOne, so with 3
     * items it checks Item(2).
     */
    public final boolean isLastValid() {

        if (Count() > 0) {
            ParameterItem item = (ParameterItem) Item(Count() - 1);
            return item.isTypeOne();
        } else {
            return false;
        }
    }

}
