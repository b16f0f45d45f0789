/*
 * Holder pairing a name with a list of items that starts empty.
 */
package unnamed;

import java.util.ArrayList;

final class NamedList {
    public String name;
    public ArrayList items;

    public NamedList(String name) {
        this.name = name;
        this.items = new ArrayList();
    }
}
