package unnamed;

import java.util.Comparator;

/**
 * Orders tree nodes by their displayed label.
 */
final class TreeNodeLabelComparator implements Comparator {
	@Override
	public final int compare(Object first, Object second) {
		return String.valueOf(first).compareTo(String.valueOf(second));
	}
}
