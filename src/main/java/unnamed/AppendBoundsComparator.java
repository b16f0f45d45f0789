package unnamed;

import java.util.Comparator;

final class AppendBoundsComparator implements Comparator {

	static AppendBoundsComparator instance = new AppendBoundsComparator();

	private AppendBoundsComparator() {
	}

	@Override
	public final int compare(Object obj, Object obj2) {
		PrintPosition flex1 = (PrintPosition) obj;
		PrintPosition flex2 = (PrintPosition) obj2;
		if (flex1.order < flex2.order.intValue())
			return -1;
		else
			return flex1.order.intValue() == flex2.order.intValue() ? 0 : 1;
	}
}
