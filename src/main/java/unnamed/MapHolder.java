/*
 * Holds one public raw HashMap, created with the instance and open to any caller that has it.
 */
package unnamed;

import java.util.HashMap;

public final class MapHolder {
    public HashMap map = new HashMap();

    public MapHolder() {
    }
}
