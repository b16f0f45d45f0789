/*
 * Orders IndexRowEntry objects by passing their rows to the column data's compare; entries from
 * different data sets throw a RuntimeException instead of being ordered.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.Index;
import com.vellelia.myerp.common.rowset.index.IColumnData;

import java.util.Comparator;

public final class IndexRowComparator implements Comparator {
	private IColumnData columnData;

	public IndexRowComparator(Index index, IColumnData cd) {
		this.columnData = cd;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		IndexRowEntry e1 = (IndexRowEntry) o1;
		IndexRowEntry e2 = (IndexRowEntry) o2;
		if (e1.dataSet != e2.dataSet) {
			throw new RuntimeException("两个不同对象的行进行比较,代码错误.");
		}
		return this.columnData.compare(e1.row, e2.row);
	}
}
