/*
 * Captures an item's id, keys and the values of chosen bill fields read from row sets, so the
 * snapshot can be serialized and the item fetched again from DictCache later. Equality and hashing
 * use only itemId, so two snapshots of the same item are interchangeable as map keys.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.itemservice.Item;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;

public final class ItemSnapshot implements Serializable {
    int itemId = -1;
    private String dsn;
    private String itemKey;
    private String itemCode;
    /**
     * Maps each field's Key to the value read from its row set; filled only in the constructor.
     */
    private HashMap fieldValues = new HashMap();
    /**
     * Transient, so it is null after deserialization and getItem2 reloads it from the cache using
     * the stored keys and itemId.
     */
    private transient Item item = null;

    ItemSnapshot(Item item, BillMetaField[] fields, BKRowSet[] rowSets) {
        try {
            this.item = item;
            this.itemId = item.itemId;
            this.dsn = item.tableKey;
            this.itemCode = item.dsn;
            if (this.dsn == null) {
                DebugUtil.error("这个地方的dsn不应该为null", new RuntimeException("dsn is null"));
            }

            this.itemKey = item.itemKey;
            // Links the item back to this snapshot before the field values are read.
            item.tree = this;
            if (fields != null) {
                int length = fields.length;

                for(int i = 0; i < length; ++i) {
                    BillMetaField field = fields[i];
                    // getDBLocation is 1-based: a location of 1 reads from rowSets[0], so rowSets
                    // must have an entry for the highest location any field uses.
                    Object value = rowSets[field.getDBLocation() - 1].bkGetObject(field.DBColumnName);
                    this.fieldValues.put(field.Key, value);
                }
            }
        } catch (SQLException e) {
            // A failed column read is only printed; values read before it stay in the map, later
            // fields are absent, and getFieldValue returns null for them.
            e.printStackTrace();
        }

    }

    public final Item getItem2() {
        if (this.item == null) {
            // The cache lookup passes dsn, itemKey, itemCode and itemId, all kept as plain fields
            // so they survive serialization.
            this.item = (Item)DictCache.getCacheManager().getItem(this.dsn, this.itemKey, this.itemCode, this.itemId);
        }

        return this.item;
    }

    final Object getFieldValue(String key) {
        return this.fieldValues.get(key);
    }

    @Override
    public final String toString() {
        return "" + this.itemId;
    }

    @Override
    public final int hashCode() {
        return this.itemId;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ItemSnapshot)) {
            return false;
        }
        if (this.itemId == ((ItemSnapshot)other).itemId) {
            return true;
        } else {
            return false;
        }
    }
}
