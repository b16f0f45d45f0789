/*
 * Pairs a fixed property map with a mutable item list and a lookup map; toString prints the
 * properties and the items separated by two tabs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MapEntryHolder {
    List items = new ArrayList();
    final Map properties;
    Map lookup = new HashMap();

    MapEntryHolder(Map properties) {
        this.properties = properties;
    }

    @Override
    public final String toString() {
        return this.properties + "\t\t" + this.items;
    }
}
