package unnamed;

import java.util.Comparator;

public final class DbNameComparator implements Comparator {
	
	@Override
	public final int compare(Object o1, Object o2) {
		CellInfo cell1 = (CellInfo)o1;
		CellInfo cell2 = (CellInfo)o2;
		// Cells in different columns are ordered by row. Cells in the same column are also
		// ordered by row.
		if (!((cell1.column)).equals(cell2.column)) {
			return ((cell1.row)).compareTo(cell2.row);
		} else {
			return ((cell1.row)).compareTo(cell2.row);
		}
  }
}
