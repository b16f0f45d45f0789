package unnamed;

import com.vellelia.myerp.common.intf.IDicField;

import java.util.Comparator;

/**
 * Orders dictionary fields by their column index in the cached item rows. Null entries sort last.
 */
final class FieldComparator implements Comparator {

	@Override
	public final int compare(Object first, Object second) {
		IDicField field1 = (IDicField) first;
		IDicField field2 = (IDicField) second;
		if (field1 == null || field2 == null) {
			return field1 == field2 ? 0 : (field1 == null ? 1 : -1);
		}
		return Integer.compare(field1.getIndex(), field2.getIndex());
	}
}
