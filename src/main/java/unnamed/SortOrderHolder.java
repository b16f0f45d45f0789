/*
 * Holds a mutable list of items; the printer given to the constructor is not kept.
 */
package unnamed;

import java.util.ArrayList;

final class SortOrderHolder {
	public ArrayList items = new ArrayList();

	SortOrderHolder(AbstractReportPrinter printer) {

	}
}
