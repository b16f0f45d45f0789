/*
 * Orders BillMetaField objects by ascending getDBLocation(), with equal locations comparing as 0;
 * any other element type raises ClassCastException. The panel passed to the constructor is not
 * kept.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;

import java.util.Comparator;

final class FieldDbLocationComparator implements Comparator {
	FieldDbLocationComparator(final TransferFieldPanel panel) {
	}

	@Override
	public final int compare(final Object first, final Object second) {
		BillMetaField field1 = (BillMetaField) first;
		BillMetaField field2 = (BillMetaField) second;
		Integer location1 = Integer.valueOf(field1.getDBLocation());
		Integer location2 = Integer.valueOf(field2.getDBLocation());
		return location1.compareTo(location2);
	}
}
