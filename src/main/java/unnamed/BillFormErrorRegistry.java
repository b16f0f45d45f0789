/*
 * Keeps error records keyed by string, together with a flat list of every record added. addError
 * wraps the given info in a CellErrorInfo that has no cell position (-1, -1), stores it under the
 * key and appends it to allErrors. getErrorAt reads a separate row, then column, then page nesting
 * held in rowMap.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormErrorInfo;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.util.ArrayList;
import java.util.HashMap;

public final class BillFormErrorRegistry {
	public HashMapKeyIgnoreCase errorsByKey = new HashMapKeyIgnoreCase<>();
	public HashMap rowMap = new HashMap();
	public ArrayList allErrors = new ArrayList();
	public HashMap errorIndex = new HashMap();

	public final void addError(String key, IBillFormErrorInfo info) {
		// Only the first error for a key is kept; a later add with an existing key changes neither
		// the map nor the list.
		boolean exists = this.errorsByKey.containsKey(key);
		if (!exists) {
			CellErrorInfo error = new CellErrorInfo(false, -1, -1, info);
			this.errorsByKey.put(key, error);
			this.registerError(error);
		}

	}

	public final CellErrorInfo getError(String key) {
		return (CellErrorInfo) this.errorsByKey.get(key);
	}

	public final CellErrorInfo getErrorAt(int row, int col, int page) {
		ValueMap rowMap;
		// Each level of the row, column and page lookup is keyed by the boxed int, and a missing
		// level at any point gives null.
		if ((rowMap = (ValueMap) this.rowMap.get(row)) != null) {
			ItemRegistry colErrorsObj;
			if ((colErrorsObj = (ItemRegistry) rowMap.rows.get(col)) != null) {
				return (CellErrorInfo) colErrorsObj.items.get(page);
			}
		}

		return null;
	}

	public void registerError(CellErrorInfo error) {
		this.allErrors.add(error);
	}
}
