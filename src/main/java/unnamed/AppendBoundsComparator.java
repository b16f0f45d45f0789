/*
 * Orders PrintPosition objects ascending by their boxed order value, returning -1, 0 or 1; one
 * shared instance serves every caller because the comparator holds no state.
 */
package unnamed;

import java.util.Comparator;

final class AppendBoundsComparator implements Comparator {

	static AppendBoundsComparator instance = new AppendBoundsComparator();

	private AppendBoundsComparator() {
	}

	@Override
	public final int compare(Object o1, Object o2) {
		PrintPosition first = (PrintPosition) o1;
		PrintPosition second = (PrintPosition) o2;
		if (first.order < second.order.intValue())
			return -1;
		else
			return first.order.intValue() == second.order.intValue() ? 0 : 1;
	}
}
