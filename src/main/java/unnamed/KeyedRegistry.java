/*
 * Keeps ItemRegistry2 items in a public map keyed by their selectedIndex; putting an item with an
 * index already present replaces the earlier one.
 */
package unnamed;

import java.util.HashMap;

public final class KeyedRegistry {
    public HashMap items = new HashMap();

    public final void putItem(ItemRegistry2 item) {
        this.items.put(item.selectedIndex, item);
    }

    public final ItemRegistry2 getItem(int id) {
        return (ItemRegistry2)this.items.get(id);
    }
}
