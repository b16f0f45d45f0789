package unnamed;

import java.util.Comparator;

final class AppendBoundsComparator implements Comparator {

	static AppendBoundsComparator instance = new AppendBoundsComparator();

	private AppendBoundsComparator() {
	}

	@Override
	public final int compare(Object obj, Object obj2) {
		AppendBounds flex1 = (AppendBounds) obj;
		AppendBounds flex2 = (AppendBounds) obj2;
		if (flex1.value < flex2.value.intValue())
			return -1;
		else
			return flex1.value.intValue() == flex2.value.intValue() ? 0 : 1;
	}
}
