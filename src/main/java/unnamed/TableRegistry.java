/*
 * Keeps keyed two-dimensional tables and looks up a string by an integer key pair across all of
 * them; it also holds a separate row list.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class TableRegistry {
	HashMap tables = new HashMap();
	public LinkedList rows = new LinkedList();

	public final void addRow(Object[] row) {
		rows.add(row);
	}

	/**
	 * Indexes follow the HashMap's iteration order, not insertion order; an index out of range
	 * gives an empty string.
	 */
	public final String getKeyAt(int i) {
		Object[] key = tables.keySet().toArray();
		if (i < 0 || i >= key.length) {
			return "";
		}

		return key[i].toString();
	}

	public final void putTable(String tableKey, Object[][] table) {
		if (table == null) {
			return;
		}

		tables.put(tableKey, table);
	}

	/**
	 * Each row needs at least three columns. Columns 0 and 1 are converted to ints and compared,
	 * column 2 of the first match is returned as text, and no match gives an empty string.
	 */
	public final String findValue(int firstKey, int secondKey) {
		Iterator i = tables.values().iterator();
		while (i.hasNext()) {
			Object[][] table = (Object[][]) i.next();
			for (int k = 0; k < table.length; k++) {
				int ii = VariantConvertor.toInt(table[k][0]);
				int jj = VariantConvertor.toInt(table[k][1]);
				if (ii == firstKey && jj == secondKey) {
					String result = table[k][2].toString();
					return result;
				}
			}
		}

		return "";
	}
}
