package unnamed;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Sort index of a dictionary cache: item snapshots in the order of the dictionary's sort fields.
 * Items can also be removed by their id.
 */
public final class SortedItemSet extends TreeSet {

	public SortedItemSet(Comparator comparator) {
		super(comparator);
	}

	/**
	 * An Integer removes the snapshot of that item id, which the sort order cannot find; any other
	 * object is removed as usual.
	 */
	@Override
	public final boolean remove(Object o) {
		if (o instanceof Integer) {
			int itemId = ((Integer) o).intValue();
			for (Iterator it = iterator(); it.hasNext();) {
				if (((ItemSnapshot) it.next()).itemId == itemId) {
					it.remove();
					return true;
				}
			}
			return false;
		}
		return super.remove(o);
	}
}
