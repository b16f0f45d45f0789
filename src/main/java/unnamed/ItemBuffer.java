/*
 * Holds an untyped mutable list; the constructor argument is not stored.
 */
package unnamed;

import java.util.ArrayList;

final class ItemBuffer {
	public ArrayList items = new ArrayList();

	public ItemBuffer(BillFormMetaSync metadata) {
	}
}
