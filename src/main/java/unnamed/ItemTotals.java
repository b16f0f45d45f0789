/*
 * Collects name-weight pairs and adds each added item's weight to the running total; extra is not
 * changed here.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemTotals {
    public ArrayList items = new ArrayList();
    public float total = 0.0F;
    public float extra = 0.0F;

    public final void addItem(NameWeightPair item) {
        items.add(item);
        total += item.weight;
    }
}
