/*
 * Holds one public raw HashMap that callers read and fill directly.
 */
package unnamed;

import java.util.HashMap;

public final class MapHolder2 {

	public HashMap map = new HashMap();

	public MapHolder2() {

	}
}
