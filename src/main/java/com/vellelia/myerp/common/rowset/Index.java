package com.vellelia.myerp.common.rowset;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.index.IColumnData;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import unnamed.ColumnDataSet;
import unnamed.ComparableColumnData;
import unnamed.DecimalColumnData;
import unnamed.IndexRowEntry;
import unnamed.IntegerColumnData;
import unnamed.StringColumnData;

/**
 * Sorted index of all rows of a row set on a list of key fields (lower case, comma separated). The
 * values are read once by prepare and kept until Indexes.clear drops them.
 */
public class Index {

	private BKRowSet rowSet;
	String[] fieldArray;
	/** Values of the key fields, by row number. */
	ColumnDataSet columnData;
	/** One entry per row, sorted on the key fields in their order. */
	List entries;

	public Index(BKRowSet rowSet, String fields) {
		this.rowSet = rowSet;
		this.fieldArray = StringUtil.split(fields, ",");
	}

	private IColumnData createColumnData(String field) throws Throwable {
		switch (rowSet.getColumnType(rowSet.findColumn(field))) {
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return new IntegerColumnData();
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			return new StringColumnData();
		case Types.DECIMAL:
		case Types.NUMERIC:
			return new DecimalColumnData();
		default:
			return new ComparableColumnData();
		}
	}

	/** Reads the key values of all rows and sorts the entries, unless done already. */
	public void prepare() throws Throwable {
		if (entries != null) {
			return;
		}
		Vector<BKBookmark> bookmarks = rowSet.getAllBookmark();
		int rows = bookmarks.size();
		IColumnData[] columns = new IColumnData[fieldArray.length];
		for (int i = 0; i < fieldArray.length; i++) {
			columns[i] = createColumnData(fieldArray[i]);
			columns[i].setRowCount(rows);
		}
		ColumnDataSet cds = new ColumnDataSet(columns);
		List list = new ArrayList(rows);
		for (int row = 0; row < rows; row++) {
			BKBookmark bkmk = bookmarks.get(row);
			for (int i = 0; i < fieldArray.length; i++) {
				columns[i].setData(row, rowSet.bkGetObject(bkmk, fieldArray[i]));
			}
			list.add(new IndexRowEntry(cds, row, bkmk));
		}
		Collections.sort(list);
		this.columnData = cds;
		this.entries = list;
	}

	private int fieldIndex(String columnName) {
		for (int i = 0; i < fieldArray.length; i++) {
			if (fieldArray[i].equalsIgnoreCase(columnName)) {
				return i;
			}
		}
		throw new RuntimeException("索引中没有字段:" + columnName);
	}

	private boolean matches(IndexFilter filter, IColumnData col, int row) {
		if (filter.indexes != null) {
			return Arrays.binarySearch(filter.indexes, VarUtil.toInt(col.getData(row))) >= 0;
		}
		return col.compare(row, filter.equalValue) == 0;
	}

	/**
	 * The entries of list (sorted as entries) that pass every filter; null when none does. Equal
	 * value filters on the leading key fields are answered by binary search, the others row by row.
	 */
	List filterEntries(List list, IndexFilter[] filters) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		int from = 0;
		int to = list.size();
		boolean[] done = new boolean[filters.length];
		for (int f = 0; f < fieldArray.length; f++) {
			int k = -1;
			for (int i = 0; i < filters.length; i++) {
				if (!done[i] && filters[i].indexes == null && fieldArray[f].equals(filters[i].columnName)) {
					k = i;
					break;
				}
			}
			if (k < 0) {
				break;
			}
			IColumnData col = columnData.columns[f];
			Object value = filters[k].equalValue;
			int lo = from, hi = to;
			while (lo < hi) {
				int mid = (lo + hi) >>> 1;
				if (col.compare(((IndexRowEntry) list.get(mid)).row, value) < 0) {
					lo = mid + 1;
				} else {
					hi = mid;
				}
			}
			int start = lo;
			hi = to;
			while (lo < hi) {
				int mid = (lo + hi) >>> 1;
				if (col.compare(((IndexRowEntry) list.get(mid)).row, value) <= 0) {
					lo = mid + 1;
				} else {
					hi = mid;
				}
			}
			from = start;
			to = lo;
			done[k] = true;
		}
		List ret = new ArrayList();
		for (int r = from; r < to; r++) {
			IndexRowEntry entry = (IndexRowEntry) list.get(r);
			boolean ok = true;
			for (int i = 0; i < filters.length && ok; i++) {
				if (!done[i]) {
					ok = matches(filters[i], columnData.columns[fieldIndex(filters[i].columnName)], entry.row);
				}
			}
			if (ok) {
				ret.add(entry);
			}
		}
		return ret.isEmpty() ? null : ret;
	}

	/** Bookmarks of the rows that pass every filter, in index order. */
	public BKBookmark[] getBookmarks(IndexFilter[] filters) throws Throwable {
		prepare();
		List l = filterEntries(entries, filters);
		if (l == null) {
			return new BKBookmark[0];
		}
		BKBookmark[] ret = new BKBookmark[l.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = ((IndexRowEntry) l.get(i)).bookmark;
		}
		return ret;
	}
}
