/*
 * Holds CellErrorInfo entries in a map. Both methods walk every value: one clears their errors and
 * empties the map, the other overwrites each entry's column.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;

public final class ItemRegistry {
	public HashMap items = new HashMap();

	public final void clearEntries(BillFormErrorRegistry errorDialog) {
		Iterator iterator = this.items.values().iterator();
		while (iterator.hasNext()) {
			CellErrorInfo item = (CellErrorInfo) iterator.next();
			item.errorInfo.removeError();
			// A null registry skips the removal step. An entry missing from allErrors only prints
			// a message, and clearing continues.
			if (errorDialog != null && !errorDialog.allErrors.remove(item)) {
				System.out.println("error");
			}
		}
		this.items.clear();
	}

	public final void setAllState(int state) {
		Iterator iterator = this.items.values().iterator();
		while (iterator.hasNext()) {
			CellErrorInfo item = (CellErrorInfo) iterator.next();
			item.column = state;
		}
	}
}
