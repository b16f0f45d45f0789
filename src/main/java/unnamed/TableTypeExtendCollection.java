/*
 * Keyed collection of KeyPairItem entries under the meta name TableTypeExtend, built with the item
 * name "Item". Its externalization methods read and write nothing, so entries do not pass through
 * that path.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class TableTypeExtendCollection extends GenericKeyCollection<KeyPairItem> {
    @Override
    public final void readExternal(ObjectInput input) {
    }

    @Override
    public final void writeExternal(ObjectOutput output) {
    }

    @Override
    public final String getMetaName() {
        return "TableTypeExtend";
    }

    public TableTypeExtendCollection() {
        super(KeyPairItem.class, "Item");
    }
}
