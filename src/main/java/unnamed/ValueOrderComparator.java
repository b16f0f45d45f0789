package unnamed;

import java.util.Comparator;

/**
 * the comparator for ordering value.<br>
 * 比较值大小的规则
 */
final class ValueOrderComparator implements Comparator {

	ValueOrderComparator(TreeLayouter2 sorter) {
	}

	/**
	 * the compare method.<br>
	 * 该方法用于比较节点大小
	 * @param first the first element
	 * @param second the second element
	 * @return an integer value
	 */
	@Override
	public final int compare(Object first, Object second) {
		GridItemList before = ((GridItemList)first);
		GridItemList after = ((GridItemList)second);

		// Lists are ordered ascending by their size field. Anything other than a GridItemList, or
		// a null size, throws.
		return Integer.compare(before.NbCols, after.NbCols) ;
	}
}
