package unnamed;

import java.util.Comparator;

public final class DbNameComparator implements Comparator {
	
	@Override
	public final int compare(Object o1, Object o2) {
		CellInfo cell1 = (CellInfo)o1;
		CellInfo cell2 = (CellInfo)o2;
		// Cells are ordered by row whatever their column.
		return ((cell1.row)).compareTo(cell2.row);
  }
}
