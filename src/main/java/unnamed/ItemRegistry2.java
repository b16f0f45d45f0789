/*
 * Holds CellPosition3 entries keyed by selectedCol. Adding one for a column already present
 * replaces the earlier entry.
 */
package unnamed;

import java.util.HashMap;

public final class ItemRegistry2 {
    public HashMap items = new HashMap();
    public int selectedIndex = -1;

    public final void addItem(CellPosition3 position) {
        this.items.put(position.selectedCol, position);
    }
}
