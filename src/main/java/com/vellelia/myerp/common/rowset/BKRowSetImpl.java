/*
 * Adds a bookmark layer on top of a cached row set: each row gets a BKBookmark number mapped to a
 * RowProperty that records its 1-based physical position and its valid, insert, modify and delete
 * flags. A separate vector holds the bookmarks that pass the current filter and show-deleted
 * setting, in map order or in the order bkSort produced, and the bk* cursor methods walk that
 * vector while setBookMark moves the physical cursor to the row's stored position with absolute.
 * The bk* update methods write through the inherited update calls and then run pUpdate_Afterdo,
 * which marks the row modified, re-tests it against the filter predicate, marks the sort stale and
 * clears the indexes. Batch accept and cancel rebuild the bookmark map, and writeExternal and
 * readExternal carry rows, flags, bookmark numbers, filter and cursor in one fixed binary order.
 * populate or readExternal has to run before the bk* cursor methods, because they fill the map and
 * the visible vector.
 */
package com.vellelia.myerp.common.rowset;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.ClobUtil;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IBKRowSetImpl;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.sun.rowset.internal.BaseRow;
import com.sun.rowset.internal.InsertRow;
import com.sun.rowset.internal.Row;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

/**
 * Two cursors live side by side: the logical one, curBookMarkKey with curBookMarkIndex over the
 * visible vector, and the inherited cursorPos over physical rows. Methods that read the current
 * row depend on setBookMark or absolute having moved cursorPos to the row's stored position.
 */
public class BKRowSetImpl extends BKFilterRowSet implements IBKRowSetImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * Row set handed in by the constructor or setWrapper; Indexes are built from it, toString
	 * converts it to XML, and both clone methods pass it to the new instance.
	 */
	private BKRowSet wrapper;

	/**
	 * High-water mark of bookmark numbers. The one-argument addBookMarkIndex increments it before
	 * minting, so a fresh set numbers its rows 1, 2, 3; the two-argument form raises it to any
	 * larger explicit number, and bkUpdateBatch resets it to the largest surviving number.
	 */
	private Integer allbookMarkIndex; // 所有的bookmark索引

	/**
	 * Holds every row known to the set, filtered-out and deleted ones included, until an accept
	 * removes them. As a LinkedHashMap it iterates in insertion order, which is the unsorted
	 * visible order built by getValidBookmark and the row order written by writeExternal.
	 */
	private LinkedHashMap<BKBookmark, RowProperty> allBookMarkMap; // Key:Bookmark ,Value:RowProperty

	/**
	 * It is null for a while inside bkCancelBatch, which clears it so addBookMarkIndex does not
	 * append while bookmarks are re-created; getBookmarkVector and several batch methods rebuild
	 * it from getValidBookmark when they find it null.
	 */
	private Vector<BKBookmark> bookMarkKeyVector; // 有效的行，经过过滤之后的行；

	/**
	 * Bookmark of the logical current row, or null when the cursor is before the first or after
	 * the last visible row.
	 */
	private BKBookmark curBookMarkKey;

	/**
	 * Zero-based index into bookMarkKeyVector: -1 means before first, the vector size means after
	 * last, and -9 marks a current row that exists but is not in the vector, such as a new row
	 * that fails the filter; pCheckCurRowIsValid accepts -9 and bkIsBeforeFirst does not treat it
	 * as before first.
	 */
	private int curBookMarkIndex = -1;

	/**
	 * Sort text last applied, such as "NAME desc,ID"; pDealFilter and bkUpdateBatch re-apply it
	 * after the visible set changes, and pUpdate_Afterdo compares updated column names against it.
	 */
	private String sSort;

	/**
	 * Copy of the inherited show-deleted flag; bkSetShowDeleted changes both together, while the
	 * deprecated setShowDeleted changes only the inherited one.
	 */
	private boolean bShowDelete = false;

	/**
	 * Cache of column names joined as "A;B;C;", filled by getAllColumnName and extended by
	 * addRowSetColumn; an empty value means it has not been built yet.
	 */
	private String allColumnName = "";

	/**
	 * Set after inserts, filter changes and updates to a sorted column; while it is false, bkSort
	 * with the same sort text returns at once.
	 */
	private boolean bNeedSort = true;

	/**
	 * Per-column default text keyed by 1-based column index, read by getDefaultValue and carried
	 * through writeExternal and readExternal.
	 */
	private HashMap<Integer, String> defaultValues = new HashMap<Integer, String>();

	/**
	 * Starts with an empty map, an empty visible vector and a zero counter, so addBookMarkIndex
	 * can run before any filter or sort is set.
	 */
	public BKRowSetImpl(BKRowSet wrapper) throws SQLException {
		this.wrapper = wrapper;
		this.allBookMarkMap = new LinkedHashMap<BKBookmark, RowProperty>();
		this.bookMarkKeyVector = new Vector<BKBookmark>();
		this.allbookMarkIndex = 0;

		// Reads the inherited flag so bShowDelete starts equal to it.
		this.bShowDelete = getShowDeleted();
	}

	@Override
	public void setWrapper(BKRowSet w) {
		this.wrapper = w;
	}

	/**
	 * Reports the inherited 1-based physical position, not the logical index; with 3 rows,
	 * cursorPos 4 (after last) or 0 (before first) both give 0.
	 */
	@Override
	public int getRow() {
		// Check if the cursor is on a valid row.
		if ((numRows > 0) && (cursorPos > 0) && (cursorPos < (numRows + 1))) {
			return cursorPos;
		} else {
			return 0;
		}
	}

	/**
	 * Clears the inserted mark on both the physical Row and the RowProperty, because rowInserted
	 * reads the former while getRowSetFlag and isAddnew read the latter; readExternal calls it for
	 * rows that were not new, since insertRow marks every rebuilt row as inserted.
	 */
	@Override
	public void clearRowInsertFlag() {
		Row row = (Row) this.getCurrentRow();
		row.clearInserted();
		this.allBookMarkMap.get(this.curBookMarkKey).setInsert(false);
	}

	@Override
	public void clearRowDeleteFlag() {
		Row row = (Row) this.getCurrentRow();
		row.clearDeleted();
		this.allBookMarkMap.get(this.curBookMarkKey).setDeleted(false);
	}

	/**
	 * Checks the flags in the order delete, insert, update, so a row that was inserted and then
	 * deleted reports "delete"; an empty string comes back when the row has no flag or the current
	 * bookmark has no entry, a null bookmark included.
	 */
	@Override
	public String getRowSetFlag() {
		RowProperty rowPro = this.allBookMarkMap.get(this.curBookMarkKey);
		String sFlag = "";
		if (rowPro != null) {
			if (rowPro.isDeleted) {
				sFlag = "delete";
			} else if (rowPro.isInsert) {
				sFlag = "insert";
			} else if (rowPro.isModified) {
				sFlag = "update";
			}
		}
		return sFlag;
	}

	/**
	 * Matches the three names ignoring case and ignores any other text; a null argument throws
	 * NullPointerException from equalsIgnoreCase.
	 */
	@Override
	public void setRowSetFlag(String sFlag) {
		if (sFlag.equalsIgnoreCase("delete")) {
			this.setRowDeleteFlag();
		} else if (sFlag.equalsIgnoreCase("insert")) {
			this.setRowInsertFlag();
		} else if (sFlag.equalsIgnoreCase("update")) {
			this.setRowUpdateFlag();
		}
	}

	/**
	 * Marks the current row as inserted on both the Row and its RowProperty; the current bookmark
	 * must have an entry in the map, or the last step throws NullPointerException.
	 */
	@Override
	public void setRowInsertFlag() {
		Row row = (Row) this.getCurrentRow();
		row.setInserted();
		DebugUtil.asert(this.allBookMarkMap == null || allBookMarkMap.get(this.curBookMarkKey) == null);
		this.allBookMarkMap.get(this.curBookMarkKey).setInsert(true);

	}

	/**
	 * Sets the delete mark on both sides but, unlike bkDeleteRow, neither removes the bookmark
	 * from the visible vector nor deletes through the inherited row set.
	 */
	protected void setRowDeleteFlag() {
		Row row = (Row) this.getCurrentRow();
		row.setDeleted();
		this.allBookMarkMap.get(this.curBookMarkKey).setDeleted(true);
	}

	/**
	 * Sets the update mark on the physical Row and the modified flag on the RowProperty without
	 * touching any column value.
	 */
	protected void setRowUpdateFlag() {
		Row row = (Row) this.getCurrentRow();
		row.setUpdated();
		this.allBookMarkMap.get(this.curBookMarkKey).setModified(true);
	}

	/**
	 * Does nothing when the value is unchanged. Otherwise it sets both flags and runs pDealFilter,
	 * which re-tests every row, rebuilds the visible vector, re-sorts and moves the cursor to the
	 * first visible row.
	 */
	@Override
	public void bkSetShowDeleted(boolean value) throws SQLException {
		if (this.bShowDelete != value) {
			this.setShowDeleted(value);
			this.bShowDelete = value;
			this.pDealFilter(this.filter);
		}

	}

	@Override
	public boolean bkGetShowDeleted() {
		return this.bShowDelete;
	}

	/**
	 * Validation errors are printed and turned into a null return instead of an exception; null
	 * also comes back whenever no row is current.
	 */
	@Override
	public BKBookmark getBookMark() {
		try {
			this.pCheckCurRowIsValid();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		return this.curBookMarkKey;
	}

	/**
	 * Returns quietly when there is no current bookmark or it has no entry; throws for a row whose
	 * RowProperty reports isInsertDelete; throws when the index is outside 0 to size-1 and is not
	 * the -9 sentinel; and throws for a deleted row unless deleted rows are shown or the filter is
	 * AdFilterPendingRecords. With 3 visible rows, index 3 throws.
	 */
	private void pCheckCurRowIsValid() throws SQLException {
		if (this.curBookMarkKey == null) {
			return;
		}
		RowProperty rowProperty = this.allBookMarkMap.get(this.curBookMarkKey);
		if (rowProperty == null) {
			return;
		}
		if (rowProperty.isInsertDelete()) {
			throw new SQLException("新增删除行 错误");
		}
		// The -9 sentinel passes here because -9 is below any vector size, so a current row
		// outside the visible list can still be read.
		if((this.curBookMarkIndex >= 0||this.curBookMarkIndex==-9 )
				&& this.curBookMarkIndex < this.bookMarkKeyVector.size()) {
			if (rowProperty.isDelete() && !this.bShowDelete
					&& !"AdFilterPendingRecords".equalsIgnoreCase(this.filter)) {
				throw new SQLException("pCheckCurRowIsValid error");
			}
		}
		else {
			throw new SQLException("curBookMarkKey is error" + this.curBookMarkKey);
		}
	}

	/**
	 * Returns the filter text, or an empty string when none has been set.
	 */
	@Override
	public String getStrFilter() {
		return getstrFilter();
	}

	@Override
	@Deprecated
	public String getstrFilter() {
		return this.filter == null ? "" : this.filter;
	}

	/**
	 * Null, empty and the text "null" all become "0", which means no predicate. A filter equal to
	 * the current one, ignoring case, only rebuilds a missing vector and moves to the first
	 * visible row, without re-testing rows. AdFilterPendingRecords also uses no predicate, and
	 * calcRowIsValid then keeps the changed rows. Any other text is parsed by createPredicate, and
	 * pDealFilter applies it to every row.
	 */
	@Override
	public void setFilter(String _filter) throws SQLException {
		if (_filter == null || _filter.length() == 0 || _filter.equalsIgnoreCase("null")) {
			_filter = "0";
		}
		if (_filter.equalsIgnoreCase(this.filter)) {
			if (this.bookMarkKeyVector == null) {
				this.bookMarkKeyVector = this.getValidBookmark();
			}
			this.calBKMarkKeyVec();
			return;
		}
		this.filter = _filter;
		if (_filter.equals("0") || _filter.equalsIgnoreCase("AdFilterPendingRecords")) {
			this.predicate = null;
		} else {
			this.predicate = this.createPredicate(_filter);
		}
		this.pDealFilter(_filter);
	}

	/**
	 * Zero-length array passed to toArray so the result has the element type BKBookmark.
	 */
	private static final BKBookmark[] tmp = new BKBookmark[0];

	/**
	 * Returns the bookmarks that match _filter without changing this set's filter, predicate,
	 * visible vector or logical cursor. With index fields given and a predicate that canFastFilter
	 * on that index, the answer comes from the Indexes; otherwise every row in map order, hidden
	 * ones included, is tested with calcRowIsValid, whose AdFilterPendingRecords branch reads the
	 * set's own filter field rather than _filter.
	 */
	@Override
	public BKBookmark[] setFilter(String _filter, String indexFields) throws Throwable {
		if (_filter == null || _filter.length() == 0 || _filter.equalsIgnoreCase("null")) {
			_filter = "0";
		}
		BKPredicate predicate;
		if (_filter.equals("0") || _filter.equalsIgnoreCase("AdFilterPendingRecords")) {
			predicate = null;
		} else {
			predicate = this.createPredicate(_filter);
		}
		// Indexes are created here only when index fields are given; later row changes clear them
		// rather than drop the object.
		if (this.indexes == null && indexFields != null && indexFields.length() > 0) {
			this.indexes = new Indexes(this.wrapper);
		}

		// The fast path needs all three: a predicate, index field text, and a predicate that can
		// be answered from that index's fields.
		if (predicate != null && indexFields != null && indexFields.length() > 0
				&& predicate.canFastFilter(indexes.getIndex(indexFields).fieldArray)) {
			IndexFilter[] filters = predicate.convertFilters();
			return this.fastFilter(filters, indexFields);
		}

		// Testing a row with a predicate moves the physical cursor to that row, so after this loop
		// cursorPos sits on the last row tested while curBookMarkKey is unchanged.
		ArrayList<BKBookmark> result = new ArrayList<>();
		Iterator<BKBookmark> it = this.allBookMarkMap.keySet().iterator();
		while (it.hasNext()) {
			BKBookmark bkmk = it.next();

			if (this.calcRowIsValid(bkmk, predicate)) {
				result.add(bkmk);
			}
		}
		return result.toArray(tmp);
	}

	/**
	 * Puts the logical cursor on the first visible row and moves the physical cursor there. With
	 * no visible row it leaves index 0 and a null key, which bkIsAfterLast and bkIsBeforeFirst
	 * both report as true because the vector is empty.
	 */
	private void calBKMarkKeyVec() {
		if (this.bookMarkKeyVector.size() > 0) {
			this.setBookMark(this.bookMarkKeyVector.get(0), 0);
		} else {
			this.curBookMarkIndex = 0;
			this.curBookMarkKey = null;
		}
	}

	/**
	 * Order matters: every row's valid flag is set first, then the visible vector is rebuilt from
	 * those flags in map order, then the stored sort is re-applied with bNeedSort forced true so
	 * bkSort does not skip it, and only then does the cursor move to the first row. The argument
	 * itself is not read; calcRowIsValid uses the predicate and filter fields.
	 */
	private void pDealFilter(String filter) throws SQLException {
		Iterator<BKBookmark> it = this.allBookMarkMap.keySet().iterator();
		BKBookmark bkmk = null;
		while (it.hasNext()) {
			bkmk = it.next();
			this.markRowIsValid(bkmk);
		}
		this.bookMarkKeyVector = this.getValidBookmark();
		if (!this.isNullSort(this.sSort)) {
			this.bNeedSort = true;
			this.bkSort(this.sSort);
		}

		this.calBKMarkKeyVec();
	}

	/**
	 * Stores the outcome of calcRowIsValid in the row's RowProperty; the bookmark must already be
	 * in the map.
	 */
	private void markRowIsValid(BKBookmark bkmk) throws SQLException {
		RowProperty rowProperty = this.allBookMarkMap.get(bkmk);
		boolean bValid = this.calcRowIsValid(bkmk, this.predicate);
		rowProperty.setValid(bValid);
	}

	/**
	 * Decides visibility for one row. A row whose RowProperty reports isInsertDelete is never
	 * valid. Without a predicate, AdFilterPendingRecords keeps rows whose isChanged holds, and
	 * otherwise rows are kept unless deleted, deleted ones too when show-deleted is on. With a
	 * predicate, deleted rows are dropped while show-deleted is off and the rest are tested on
	 * their stored values. So a deleted row with show-deleted off is hidden under a null or a real
	 * predicate, while under AdFilterPendingRecords only isChanged decides.
	 */
	private boolean calcRowIsValid(BKBookmark bkmk, BKPredicate predicate) throws SQLException {
		RowProperty rowProperty = this.allBookMarkMap.get(bkmk);
		/**
		 * 新增后又删除的行始终无效
		 */
		if (rowProperty.isInsertDelete()) {
			return false;
		}

		// Reads the inherited flag, which bkSetShowDeleted keeps equal to bShowDelete.
		boolean isShowDeleted = this.getShowDeleted();

		boolean isDeleted = rowProperty.isDelete();

		if (predicate == null) {
			if (this.filter != null && this.filter.equalsIgnoreCase("AdFilterPendingRecords")) {
				return rowProperty.isChanged();
			}

			return !isDeleted || isShowDeleted;
		}
		if (!isShowDeleted && isDeleted) {
			return false;
		}

		// absolute here only sets cursorPos, so getCurrentRow returns the row at this stored
		// position for the predicate to test.
		this.absolute(rowProperty.getPos());
		return predicate.evaluate(this.getCurrentRow());

	}

	/**
	 * Treats null, empty and the text "null" alike as no sort.
	 */
	private boolean isNullSort(String sort) {
		return sort == null || sort.length() == 0 || sort.equalsIgnoreCase("null");
	}

	/**
	 * Finds the index with indexOf; a bookmark that is valid but absent from the vector gets index
	 * -1, which bkIsBeforeFirst then reports as before first.
	 */
	@Override
	public void setBookMark(BKBookmark bookMarkKey) {
		this.setBookMark(bookMarkKey, this.bookMarkKeyVector.indexOf(bookMarkKey));
	}

	private void setBookMark(BKBookmark bookMarkKey, int bookmarkIndex) {
		this.setBookMark(bookMarkKey, bookmarkIndex, false);
	}

	/**
	 * Rejects bookmarks with no entry or with the valid flag off: with ingoreError the call
	 * returns and the cursor stays where it was, otherwise a RuntimeException is thrown. On
	 * success it sets the logical key and index, then moves the physical cursor to the stored
	 * position; any failure there is rethrown through BKException.dealEx.
	 */
	private void setBookMark(BKBookmark bookMarkKey, int bookmarkIndex, boolean ingoreError) {

		RowProperty rowProperty = this.allBookMarkMap.get(bookMarkKey);
		boolean invalid = rowProperty == null || !rowProperty.isValid();
		if (invalid) {
			if (ingoreError) {
				return;
			}
			throw new RuntimeException("不存在的BOOKMARK:" + bookMarkKey);
		}

		this.curBookMarkKey = bookMarkKey;

		this.curBookMarkIndex = bookmarkIndex;
		try {
			int pos = rowProperty.getPos();
			this.absolute(pos);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}
 
	/**
	 * Builds a fresh vector in map order from rows whose valid flag is on. A deleted row is kept
	 * only when show-deleted is on or the filter is AdFilterPendingRecords, and the indexes are
	 * cleared on every rebuild.
	 */
	private Vector<BKBookmark> getValidBookmark() throws SQLException {
		Vector<BKBookmark> result = new Vector<>();
		Iterator<Map.Entry<BKBookmark, RowProperty>> it = this.allBookMarkMap.entrySet().iterator();

		Map.Entry<BKBookmark, RowProperty> entry = null;
		while (it.hasNext()) {
			entry = it.next();
			BKBookmark bkmk = entry.getKey();
			RowProperty rowProperty = entry.getValue();
			if (rowProperty.isValid()) {
				if (rowProperty.isDelete() && !this.bShowDelete) {
					if (this.filter != null && this.filter.equalsIgnoreCase("AdFilterPendingRecords")) {
						result.add(bkmk);
					}
				} else {
					result.add(bkmk);
				}
			}
		}
		if (this.indexes != null) {
			this.indexes.clear();
		}
		return result;
	}

	/**
	 * Returns the field itself, so changes the caller makes to it change what the bk* cursor
	 * methods walk.
	 */
	@Override
	public Vector<BKBookmark> getAllBookmark() {
		return this.bookMarkKeyVector;
	}

	/**
	 * Scans every row, hidden ones included, and returns those whose RowProperty reports isDelete,
	 * in map order.
	 */
	@Override
	public List<BKBookmark> getBookmarksDeleteDB() {
		List<BKBookmark> result = new ArrayList<>();
		Iterator<Map.Entry<BKBookmark, RowProperty>> it = this.allBookMarkMap.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<BKBookmark, RowProperty> entry = it.next();
			if (entry.getValue().isDelete()) {
				result.add(entry.getKey());
			}
		}
		return result;
	}

	/**
	 * Scans every row regardless of filter and returns those whose RowProperty reports
	 * isUpdateDeleteDB, in map order.
	 */
	@Override
	public List<BKBookmark> getBookmarksUpdateAndDeleteDB() {
		List<BKBookmark> result = new ArrayList<>();

		Iterator<Map.Entry<BKBookmark, RowProperty>> it = this.allBookMarkMap.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<BKBookmark, RowProperty> entry = it.next();
			RowProperty rowProperty = entry.getValue();
			if (rowProperty.isUpdateDeleteDB()) {
				result.add(entry.getKey());
			}
		}

		return result;
	}

	/**
	 * Stops at the first row whose isChanged holds; rows hidden by the filter count too.
	 */
	@Override
	public boolean hasChangedRow() {
		Iterator<Map.Entry<BKBookmark, RowProperty>> it = this.allBookMarkMap.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<BKBookmark, RowProperty> entry = it.next();
			RowProperty rowProperty = entry.getValue();
			if (rowProperty.isChanged()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares against column names only, ignoring case, whereas
	 * getColumIndexByColumnNameWithNoCheck also checks labels; null or a metadata failure gives
	 * false.
	 */
	@Override
	public boolean existColumn(String columnName) {
		if (columnName == null)
			return false;
		try {
			ResultSetMetaData md = this.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				if (columnName.equalsIgnoreCase(md.getColumnName(i)))
					return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds from the metadata on first use and then serves the cache. Columns ID and NAME give
	 * ";ID;NAME", then ";ID;NAME;", and substring(1) stores "ID;NAME;". With no columns it returns
	 * null and leaves the cache empty, so the next call builds again.
	 */
	@Override
	public String getAllColumnName() {
		if (!StringUtil.isBlankOrNull(this.allColumnName)) {
			return allColumnName;
		}
		StringBuffer sRet = new StringBuffer("");
		try {
			ResultSetMetaData md = this.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				sRet.append(";" + md.getColumnName(i));
			}
			if (sRet.length() <= 0) {
				return null;
			} else {
				sRet.append(";");
				this.allColumnName = sRet.substring(1);
				return this.allColumnName;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Calls getAllColumnName only to fill the cache; text already in the cache is kept, and
	 * addRowSetColumn extends allColumnName itself before calling here.
	 */
	@Override
	public void setMetaData(ResultSetMetaData md) throws SQLException {
		super.setMetaData((RowSetMetaData) md);
		this.getAllColumnName();
	}

	/**
	 * Metadata errors are printed and give null instead of an exception.
	 */
	@Override
	public String getColumnName(int columnIndex) {
		try {
			ResultSetMetaData md = this.getMetaData();
			return md.getColumnName(columnIndex);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Metadata errors are printed and give -1 instead of an exception.
	 */
	@Override
	public int getColumnType(int columnIndex) {
		try {
			ResultSetMetaData md = this.getMetaData();
			return md.getColumnType(columnIndex);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Reverts the physical row's current values to its originals and clears only the modified
	 * flag; the insert and delete flags stay.
	 */
	@Override
	public void moveCurrentToOrig() {
		Row currentRow = (Row) this.getCurrentRow();
		currentRow.moveCurrentToOrig();
		RowProperty rowProperty = this.allBookMarkMap.get(this.curBookMarkKey);
		rowProperty.setModified(false);
	}

	/**
	 * Adds an empty row and returns its new bookmark, which becomes current. Steps: move the
	 * physical cursor to the last row, enter the insert row and give it starting values, insert
	 * it, return to the saved position, step with next, and bookmark the position getRow then
	 * reports. After populate has numbered 5 rows 1 to 5, the new bookmark is 6. The sort is
	 * marked stale and the indexes are cleared.
	 */
	@Override
	public BKBookmark bkInsertRow() throws SQLException {
		// On an empty set the cursor is left where it is, since there is no last row to move to.
		if (this.size() > 0) {
			this.last();
		}
		
		this.moveToInsertRow();
		this.pSetColummInitValue();

		insertRow();
		this.moveToCurrentRow();
		this.next();
		BKBookmark bookmark = this.addBookMarkIndex(this.getRow());
		this.bNeedSort = true;
		if (this.indexes != null) {
			this.indexes.clear();
		}
		return bookmark;
	}

	/**
	 * Gives every column of the insert row a starting value through updateObject, with branches by
	 * nullability and column type; any failure is printed and the remaining columns are skipped.
	 */
	private void pSetColummInitValue() {
		try {
			RowSetMetaData md = (RowSetMetaData) this.getMetaData();
			int lColumnCount = md.getColumnCount();
			for (int i = 1; i <= lColumnCount; i++) {
				if (md.isNullable(i) == ResultSetMetaData.columnNullable) {
					// 如果允许为空，就给初始值为null
					this.updateObject(i, null);
				} else {
					if (md.getColumnType(i) == Types.VARCHAR || md.getColumnType(i) == Types.CHAR) {
						this.updateObject(i, null);
					} else if (md.getColumnType(i) == Types.INTEGER || md.getColumnType(i) == Types.DECIMAL) {
						this.updateObject(i, null);
					} else if (md.getColumnType(i) == Types.DATE) {
						this.updateObject(i, ("null"));
					} else if (md.getColumnType(i) == Types.TIMESTAMP) {
						this.updateObject(i, ("null"));
					} else {
						this.updateObject(i, null);
					}
				}

			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mints the next number: with allbookMarkIndex at 7 the new bookmark is 8.
	 */
	@Override
	public BKBookmark addBookMarkIndex(int row) throws SQLException {
		this.allbookMarkIndex += 1;
		return this.addBookMarkIndex(this.allbookMarkIndex, row);
	}

	/**
	 * Registers a bookmark for a physical position. A negative number throws; a larger number
	 * raises the high-water mark, and put replaces any entry that already has this number. The row
	 * is then tested against the filter: if valid and the vector exists, it is appended at the
	 * end, not at a sorted place, and becomes current; otherwise it becomes current with the -9
	 * sentinel. Last, the insert flag is copied from rowInserted, which reads the physical current
	 * row, so the cursor must already be on that row.
	 */
	@Override
	public BKBookmark addBookMarkIndex(int bookmarkIndex, int row) throws SQLException {
		if (bookmarkIndex < 0) {
			throw new RuntimeException("无效的 bookmarkIndex:" + bookmarkIndex);
		}
		if (this.allbookMarkIndex < bookmarkIndex) {
			this.allbookMarkIndex = bookmarkIndex;
		}
		BKBookmark bkmk = BKBookmark.valueOf(bookmarkIndex);

		RowProperty rowProperty = new RowProperty(row);
		this.allBookMarkMap.put(bkmk, rowProperty);

		this.markRowIsValid(bkmk);
		if (this.isValidBookmark(bkmk) && this.bookMarkKeyVector != null) {
			this.bookMarkKeyVector.add(bkmk);
			this.curBookMarkKey = bkmk;
			this.curBookMarkIndex = this.bookMarkKeyVector.size() - 1;
		} else {
			this.curBookMarkKey = bkmk;
			this.curBookMarkIndex = -9;
		}

		if (this.rowInserted()) {
			rowProperty.setInsert(true);
		}

		return bkmk;
	}

	/**
	 * Marks the current row deleted, removes it from the visible vector when it was valid or now
	 * reports isInsertDelete, then deletes through the inherited row set. The index drops by one
	 * so bkNext lands on the row that slid into the freed slot: in [a,b,c,d] at index 2, deleting
	 * c leaves [a,b,d] at index 1, and bkNext moves to d.
	 */
	@Override
	public void bkDeleteRow() throws SQLException {
		RowProperty rowProperty = this.allBookMarkMap.get(this.curBookMarkKey);
		rowProperty.setDeleted(true);

		if (rowProperty.isValid() || rowProperty.isInsertDelete()) {
			this.bookMarkKeyVector.remove(this.curBookMarkKey);
		}
		this.deleteRow();

		this.curBookMarkIndex--;

		if (this.indexes != null) {
			this.indexes.clear();
		}
	}

	/**
	 * Accepts the physical current row's changes through setOriginalRow but leaves the RowProperty
	 * flags as they are; bkUpdateRow does both.
	 */
	@Override
	public void bkSetRowOrginal() throws SQLException {
		this.setOriginalRow();
	}

	/**
	 * Discards all pending changes and re-creates bookmarks 1 to n in physical order, so numbers
	 * handed out before may now point at other rows. The vector is nulled first so
	 * addBookMarkIndex only records rows; the saved filter is then re-applied through setFilter,
	 * which rebuilds the vector. The stored sort is not re-applied here. The old cursor is
	 * restored if its bookmark is still visible.
	 */
	@Override
	public void bkCancelBatch() throws SQLException {
		BKBookmark oldCurBookMark = this.curBookMarkKey;
		Integer oldCurBookMarkIndex = this.curBookMarkIndex;

		this.restoreOriginal();
		this.allBookMarkMap = new LinkedHashMap<BKBookmark, RowProperty>();
		this.bookMarkKeyVector = null;
		this.allbookMarkIndex = 0;
		this.beforeFirst();
		while (this.next()) {
			this.addBookMarkIndex(this.getRow());
		}
		// The valid flags come from the per-row test in addBookMarkIndex: setFilter with the
		// unchanged filter text skips re-testing and only rebuilds the missing vector.
		if (this.filter != null) {
			this.setFilter(this.filter);
		}
		if (this.bookMarkKeyVector == null) {
			this.bookMarkKeyVector = this.getValidBookmark();
		}
		if (this.bookMarkKeyVector.contains(oldCurBookMark)) {
			this.setBookMark(oldCurBookMark);
		} else {
			// 由于过滤和修改的原因，当前行如果不在有效行集合中，我们让它始终指向最后一次取单据时记录的位置。
			this.curBookMarkKey = oldCurBookMark;
			this.curBookMarkIndex = oldCurBookMarkIndex;
		}

	}

	/**
	 * Accepts all pending changes, then drops map entries for deleted rows and gives the k-th
	 * surviving entry position k with fresh RowProperty flags, keeping each bookmark number. This
	 * relies on map order matching physical row order once setOriginal has removed the deleted
	 * rows. The filter and sort are re-applied and the counter is set to the largest surviving
	 * number: with survivors 1, 3 and 8, the next new row gets 9.
	 */
	@Override
	public void bkUpdateBatch() throws SQLException {
		BKBookmark oldCurBookMark = this.curBookMarkKey;
		Integer oldCurBookMarkIndex = this.curBookMarkIndex;

		this.setOriginal();

		BKBookmark bkmk = null;
		Iterator< BKBookmark> it = this.allBookMarkMap.keySet().iterator();
		while (it.hasNext()) {
			bkmk = it.next();
			RowProperty rowProperty = this.allBookMarkMap.get(bkmk);
			// The iterator's remove lets the map shrink during the walk without a
			// ConcurrentModificationException.
			if (rowProperty.isDelete() || rowProperty.isInsertDelete()) {
				it.remove();
			}
		}
		Iterator< BKBookmark> keySet = this.allBookMarkMap.keySet().iterator();
		int maxBookmarkIndex = 0;
		int lIndex = 0;
		while (keySet.hasNext()) {
			lIndex++;
			 BKBookmark tmp = keySet.next();
			maxBookmarkIndex = Math.max(maxBookmarkIndex, tmp.getI());
			// put on an existing key replaces the value without changing the key's place in
			// insertion order, so the walk can renumber in place.
			this.allBookMarkMap.put(tmp, new RowProperty(lIndex));
		}

		if (this.filter != null) {
			this.setFilter(this.filter);
		}
		if (sSort != null && sSort.length() > 0) {
			this.bkSort(this.sSort);
		}
		if (this.bookMarkKeyVector == null) {
			this.bookMarkKeyVector = this.getValidBookmark();
		}
		// If the old bookmark is no longer visible, the raw key and index are kept and the
		// physical cursor is not moved.
		if (this.isValidBookmark(oldCurBookMark)) {
			this.setBookMark(oldCurBookMark);
		} else {
			this.curBookMarkKey = oldCurBookMark;
			this.curBookMarkIndex = oldCurBookMarkIndex;
		}

		this.allbookMarkIndex = maxBookmarkIndex;
	}

	/**
	 * Accepts the current row's changes. For a deleted row, or one reporting isInsertDelete, the
	 * bookmark is removed from the map and the visible vector; otherwise its insert and modified
	 * flags are cleared. The bookmark is read before setOriginalRow runs.
	 */
	@Override
	public void bkUpdateRow() throws SQLException {
		BKBookmark curBkmk = curBookMarkKey;

		this.setOriginalRow();
		RowProperty rowProperty = this.allBookMarkMap.get(curBkmk);

		if (rowProperty.isDelete() || rowProperty.isInsertDelete()) {
			this.allBookMarkMap.remove(curBkmk);
			if (this.bookMarkKeyVector == null) {
				this.bookMarkKeyVector = this.getValidBookmark();
			}
			if (this.bookMarkKeyVector.contains(curBkmk)) {
				this.bookMarkKeyVector.remove(curBkmk);
			}
		} else {
			rowProperty.setInsert(false);
			rowProperty.setModified(false);
		}
	}

	/**
	 * Unknown bookmarks count as not valid.
	 */
	private boolean isValidBookmark(BKBookmark bkmk) {

		RowProperty rowProperty = this.allBookMarkMap.get(bkmk);
		return rowProperty == null ? false : rowProperty.isValid();
	}

	/**
	 * Runs the bookkeeping for the current row, then restores the cursor: a row still visible goes
	 * through setBookMark with its old index, while a row that left the filter keeps its raw key
	 * and index, because setBookMark would throw for it, and only the physical cursor is moved
	 * back to its position.
	 */
	private void pUpdate_Afterdo(String sColumn, Integer columnIndex, Object value) throws SQLException {
		BKBookmark oldBookMark = this.curBookMarkKey;
		Integer oldBookMarkIndex = this.curBookMarkIndex;
		this.pUpdate_Afterdo(this.curBookMarkKey, sColumn, columnIndex, value);
		if (this.isValidBookmark(oldBookMark)) {
			this.setBookMark(oldBookMark, oldBookMarkIndex);
		} else {
			this.curBookMarkKey = oldBookMark;
			this.curBookMarkIndex = oldBookMarkIndex;
			this.absolute(this.allBookMarkMap.get(this.curBookMarkKey).getPos());
		}
	}

	/**
	 * Bookkeeping after a value change on any row. The row is marked modified and, when a
	 * predicate is set, re-tested on its stored values: a row that now matches is appended to the
	 * end of the visible vector, and one that no longer matches is removed. A sort whose text
	 * contains the column name as a substring is marked stale, so changing NAME also stales a sort
	 * on CORPNAME. Rows not inserted get the update mark and a change notice; inserted rows get
	 * the value written as their initial column value. The indexes are cleared.
	 */
	private void pUpdate_Afterdo(BKBookmark bookmark, String sColumn, Integer columnIndex, Object value)
			throws SQLException {
		this.allBookMarkMap.get(bookmark).setModified(true);
		if (predicate != null) {
			if (!this.isValidBookmark(bookmark)) {
				if (this.predicate.evaluate(this.getBaseRow(bookmark))) {
					this.bookMarkKeyVector.add(bookmark);
					this.allBookMarkMap.get(bookmark).setValid(true);
				}
			} else {
				if (!this.predicate.evaluate(this.getBaseRow(bookmark))) {
					this.bookMarkKeyVector.remove(bookmark);
					this.allBookMarkMap.get(bookmark).setValid(false);
				}
			}
		}

		if (this.sSort != null && this.sSort.length() > 0 && sSort.indexOf(sColumn) >= 0) {
			this.bNeedSort = true;
		}
		Row row = (Row) this.getBaseRow(bookmark);

		if (!row.getInserted()) {
			row.setUpdated();
			this.notifyRowChanged();
		} else if (row.getInserted()) {
			row.initColumnObject(columnIndex, value);
		}
		if (this.indexes != null) {
			this.indexes.clear();
		}

	}

	/**
	 * Loads the rows, then walks every physical row once and gives it the next bookmark number,
	 * testing it against the current filter. The cursor is reset to before first, the visible
	 * vector is rebuilt from the valid flags, bShowDelete is synced with the inherited flag, and
	 * the cursor is reset again. Any failure is rethrown through BKException.dealEx.
	 */
	@Override
	public void populate(ResultSet data) {
		try {
			super.populate(data);
			// Rewinds so the overridden next starts at physical row 1.
			super.beforeFirst();
			while (this.next()) {
				this.addBookMarkIndex(this.getRow());
			}
			this.bkBeforeFirst();
			this.bookMarkKeyVector = this.getValidBookmark();
			this.bShowDelete = this.getShowDeleted();
			this.bkBeforeFirst();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Changes only the inherited flag; bShowDelete and the visible vector stay as they were, which
	 * bkSetShowDeleted takes care of.
	 */
	@Override
	@Deprecated
	public void setShowDeleted(boolean value) throws SQLException {
		super.setShowDeleted(value);
	}

	@Override
	@Deprecated
	public boolean getShowDeleted() throws SQLException {
		return super.getShowDeleted();
	}

	/**
	 * Deprecated update wrappers like this one only turn checked exceptions into the unchecked
	 * result of BKException.dealEx; they skip the bookmark bookkeeping, which the matching bk*
	 * methods add.
	 */
	@Override
	@Deprecated
	public void updateAsciiStream(int columnIndex, InputStream x, int length) {
		try {
			super.updateAsciiStream(columnIndex, x, length);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public void updateAsciiStream(String columnName, InputStream x, int length) {
		try {
			super.updateAsciiStream(columnName, x, length);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateBigDecimal(int columnIndex, BigDecimal x) {
		try {
			super.updateBigDecimal(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateBigDecimal(String columnName, BigDecimal x) {
		try {
			super.updateBigDecimal(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateBinaryStream(int columnIndex, InputStream x, int length) {
		try {
			super.updateBinaryStream(columnIndex, x, length);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateBinaryStream(String columnName, InputStream x, int length) {
		try {
			super.updateBinaryStream(columnName, x, length);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateBoolean(int columnIndex, boolean x) {
		try {
			super.updateBoolean(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateBoolean(String columnName, boolean x) {
		try {
			super.updateBoolean(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateByte(int columnIndex, byte x) {
		try {
			super.updateByte(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateByte(String columnName, byte x) {
		try {
			super.updateByte(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateBytes(int columnIndex, byte[] x) {
		try {
			super.updateBytes(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateBytes(String columnName, byte[] x) {
		try {
			super.updateBytes(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateCharacterStream(int columnIndex, Reader x, int length) {
		try {
			super.updateCharacterStream(columnIndex, x, length);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateCharacterStream(String columnName, Reader reader, int length) {
		try {
			super.updateCharacterStream(columnName, reader, length);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateDate(int columnIndex, Date x) {
		try {
			super.updateDate(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateDate(String columnName, Date x) {
		try {
			super.updateDate(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateDouble(int columnIndex, double x) {
		try {
			super.updateDouble(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateDouble(String columnName, double x) {
		try {
			super.updateDouble(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateFloat(int columnIndex, float x) {
		try {
			super.updateFloat(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateFloat(String columnName, float x) {
		try {
			super.updateFloat(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateInt(int columnIndex, int x) {
		try {
			super.updateInt(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateInt(String columnName, int x) {
		try {
			super.updateInt(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateLong(int columnIndex, long x) {
		try {
			super.updateLong(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateLong(String columnName, long x) {
		try {
			super.updateLong(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateObject(int columnIndex, Object x, int scale) {
		try {
			super.updateObject(columnIndex, x, scale);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateObject(int columnIndex, Object x) {
		try {
			super.updateObject(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateObject(String columnName, Object x, int scale) {
		try {
			super.updateObject(columnName, x, scale);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateObject(String columnName, Object x) {
		try {
			super.updateObject(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateShort(int columnIndex, short x) {
		try {
			super.updateShort(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateShort(String columnName, short x) {
		try {
			super.updateShort(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateString(int columnIndex, String x) {
		try {
			super.updateString(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateString(String columnName, String x) {
		try {
			super.updateString(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateTime(int columnIndex, Time x) {
		try {
			super.updateTime(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateTime(String columnName, Time x) {
		try {
			super.updateTime(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateTimestamp(int columnIndex, Timestamp x) {
		try {
			super.updateTimestamp(columnIndex, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public void updateTimestamp(String columnName, Timestamp x) {
		try {
			super.updateTimestamp(columnName, x);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	// bk_update...

	public void bkUpdateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {

		// The stream is read here, and its bytes are passed to updateAsciiStream and to the
		// bookkeeping. The loop ends only once exactly length bytes are collected, and the bytes
		// are decoded with the platform default charset.
		byte buf[] = new byte[length];
		try {
			int charsRead = 0;
			do {
				charsRead += x.read(buf, charsRead, length - charsRead);
			} while (charsRead != length);
		} catch (IOException ex) {
			throw new SQLException("read failed for aciiStream");
		}
		this.updateAsciiStream(columnIndex, new ByteArrayInputStream(buf), length);
		String str = new String(buf);
		// The decoded text, not the byte array, is what pUpdate_Afterdo records, and an inserted
		// row receives it as the column's initial value.
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, str);
	}

	/**
	 * Same as the index overload, except that it writes through super.updateAsciiStream and
	 * resolves the index with findColumn for the bookkeeping.
	 */
	public void bkUpdateAsciiStream(String columnName, InputStream x, int length) throws SQLException {

		byte buf[] = new byte[length];
		try {
			int charsRead = 0;
			do {
				charsRead += x.read(buf, charsRead, length - charsRead);
			} while (charsRead != length);
		} catch (IOException ex) {
			throw new SQLException("read failed for aciiStream");
		}
		super.updateAsciiStream(columnName, new ByteArrayInputStream(buf), length);
		String str = new String(buf);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), str);
	}

	/**
	 * Each bk update follows this pattern: write through the wrapper, then run pUpdate_Afterdo
	 * with the column name, which the sort check needs, and the index, which an inserted row
	 * needs.
	 */
	@Override
	public void bkUpdateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		this.updateBigDecimal(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	@Override
	public void bkUpdateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		this.updateBigDecimal(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	/**
	 * The byte buffer itself goes to the bookkeeping, so for an inserted row the same array
	 * becomes the initial column value.
	 */
	public void bkUpdateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {

		byte buf[] = new byte[length];
		try {
			int bytesRead = 0;
			do {
				bytesRead += x.read(buf, bytesRead, length - bytesRead);
			} while (bytesRead != length);
		} catch (IOException ex) {
			throw new SQLException("read failed for binaryStream");
		}
		super.updateBinaryStream(columnIndex, new ByteArrayInputStream(buf), length);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, buf);
	}

	public void bkUpdateBinaryStream(String columnName, InputStream x, int length) throws SQLException {

		byte buf[] = new byte[length];
		try {
			int bytesRead = 0;
			do {
				bytesRead += x.read(buf, bytesRead, length - bytesRead);
			} while (bytesRead != length);
		} catch (IOException ex) {
			throw new SQLException("read failed for binaryStream");
		}
		super.updateBinaryStream(columnName, new ByteArrayInputStream(buf), length);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), buf);
	}

	@Override
	public void bkUpdateBoolean(int columnIndex, boolean x) throws SQLException {
		this.updateBoolean(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	@Override
	public void bkUpdateBoolean(String columnName, boolean x) throws SQLException {
		this.updateBoolean(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	public void bkUpdateByte(int columnIndex, byte x) throws SQLException {
		this.updateByte(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	public void bkUpdateByte(String columnName, byte x) throws SQLException {
		this.updateByte(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	@Override
	public void bkUpdateBytes(int columnIndex, byte[] x) throws SQLException {
		this.updateBytes(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	@Override
	public void bkUpdateBytes(String columnName, byte[] x) throws SQLException {
		this.updateBytes(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	public void bkUpdateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		this.updateCharacterStream(columnIndex, x, length);

		char buf[] = new char[length];
		try {
			int charsRead = 0;
			do {
				charsRead += x.read(buf, charsRead, length - charsRead);
			} while (charsRead != length);
		} catch (IOException ex) {
			throw new SQLException("read failed for binaryStream");
		}
		String str = String.valueOf(buf);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, buf);
	}

	public void bkUpdateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
		this.updateCharacterStream(columnName, reader, length);

		char buf[] = new char[length];
		try {
			int charsRead = 0;
			do {
				charsRead += reader.read(buf, charsRead, length - charsRead);
			} while (charsRead != length);
		} catch (IOException ex) {
			throw new SQLException("read failed for binaryStream");
		}
		String str = String.valueOf(buf);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), buf);
	}

	@Override
	public void bkUpdateDate(int columnIndex, Date x) throws SQLException {
		this.updateDate(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	@Override
	public void bkUpdateDate(String columnName, Date x) throws SQLException {
		this.updateDate(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	@Override
	public void bkUpdateDouble(int columnIndex, double x) throws SQLException {
		this.updateDouble(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	@Override
	public void bkUpdateDouble(String columnName, double x) throws SQLException {
		this.updateDouble(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	/**
	 * Rounds x to the column's metadata scale before storing: the value is formatted with the
	 * pattern from BillHelper.getScaleFormat and parsed back. Locale.ROOT symbols keep the decimal
	 * separator a period so Double.valueOf can read the text, and DecimalFormat rounds half-even
	 * by default.
	 */
	public void bkUpdateDoubleScale(int columnIndex, double x) throws SQLException {
		int lDeScale = this.getMetaData().getScale(columnIndex);
		String sFormat = BillHelper.getScaleFormat(lDeScale);
		x = Double.valueOf(new DecimalFormat(sFormat, DecimalFormatSymbols.getInstance(Locale.ROOT)).format(x));
		this.updateDouble(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	/**
	 * Same rounding as the index overload, with the scale looked up through findColumn.
	 */
	public void bkUpdateDoubleScale(String columnName, double x) throws SQLException {
		int lDeScale = this.getMetaData().getScale(this.findColumn(columnName));
		String sFormat = BillHelper.getScaleFormat(lDeScale);
		x = Double.valueOf(new DecimalFormat(sFormat, DecimalFormatSymbols.getInstance(Locale.ROOT)).format(x));
		this.updateDouble(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	@Override
	public void bkUpdateFloat(int columnIndex, float x) throws SQLException {
		this.updateFloat(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	@Override
	public void bkUpdateFloat(String columnName, float x) throws SQLException {
		this.updateFloat(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	@Override
	public void bkUpdateInt(int columnIndex, int x) throws SQLException {
		this.updateInt(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	@Override
	public void bkUpdateInt(String columnName, int x) throws SQLException {
		this.updateInt(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	@Override
	public void bkUpdateLong(int columnIndex, long x) throws SQLException {
		this.updateLong(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	@Override
	public void bkUpdateLong(String columnName, long x) throws SQLException {
		this.updateLong(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	/**
	 * For DECIMAL and NUMERIC columns the value passed to the bookkeeping is rounded half-up to
	 * scale, so 2.345 at scale 2 becomes 2.35; x must then be a BigDecimal or the cast throws
	 * ClassCastException. The stored value comes from updateObject with the unrounded x.
	 */
	@Override
	public void bkUpdateObject(int columnIndex, Object x, int scale) throws SQLException {
		this.updateObject(columnIndex, x, scale);
		int type = this.getMetaData().getColumnType(columnIndex);
		if (type == Types.DECIMAL || type == Types.NUMERIC) {
			x = ((java.math.BigDecimal) x).setScale(scale, RoundingMode.HALF_UP);
		}
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	/**
	 * Same as the index overload, resolving the index with findColumn first.
	 */
	@Override
	public void bkUpdateObject(String columnName, Object x, int scale) throws SQLException {
		this.updateObject(columnName, x, scale);
		int columnIndex = this.findColumn(columnName);
		int type = this.getMetaData().getColumnType(columnIndex);
		if (type == Types.DECIMAL || type == Types.NUMERIC) {
			x = ((java.math.BigDecimal) x).setScale(scale, RoundingMode.HALF_UP);
		}
		this.pUpdate_Afterdo(columnName, columnIndex, x);
	}

	/**
	 * 更新任意bookmark对应的row.
	 * 
	 * @param bkmk
	 * @param columnIndex
	 * @param x
	 */
	@Override
	public void bkUpdateObject(BKBookmark bkmk, int columnIndex, Object x) throws SQLException {
		// Writes straight into the stored row of any bookmark through setColumnObject, without
		// moving either cursor or going through the insert or update path, then runs the
		// bookkeeping for that bookmark.
		BaseRow row = this.getBaseRow(bkmk);
		row.setColumnObject(columnIndex, x);
		this.pUpdate_Afterdo(bkmk, this.getColumnName(columnIndex), columnIndex, x);

	}

	@Override
	public void bkUpdateObject(BKBookmark bkmk, String columnName, Object x) throws SQLException {
		// findColumn resolves the name before the direct write.
		BaseRow row = this.getBaseRow(bkmk);
		int columnIndex = this.findColumn(columnName);
		row.setColumnObject(columnIndex, x);
		this.pUpdate_Afterdo(bkmk, columnName, columnIndex, x);
	}

	/**
	 * Returns null when the logical cursor is before first or after last, or when that check
	 * fails.
	 */
	private BaseRow getBaseRowByCurBookmark() {
		try {
			if(this.bkIsAfterLast()||this.bkIsBeforeFirst()){
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return this.getBaseRow(this.getBookMark());
	}

	/**
	 * Stored positions are 1-based and rvh is 0-based, so position 1 reads rvh.get(0); an unknown
	 * bookmark throws NullPointerException.
	 */
	private BaseRow getBaseRow(BKBookmark bkmk) {
		return this.rvh.get(this.allBookMarkMap.get(bkmk).getPos() - 1);
	}

	@Override
	public void bkUpdateObject(String columnName, Object x) throws SQLException {
		this.updateObject(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	@Override
	public void bkUpdateShort(int columnIndex, short x) throws SQLException {
		this.updateShort(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	@Override
	public void bkUpdateShort(String columnName, short x) throws SQLException {
		this.updateShort(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	@Override
	public void bkUpdateString(int columnIndex, String x) throws SQLException {
		this.updateString(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	@Override
	public void bkUpdateString(String columnName, String x) throws SQLException {
		this.updateString(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	public void bkUpdateTime(int columnIndex, java.sql.Time x) throws SQLException {
		this.updateTime(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	public void bkUpdateTime(String columnName, java.sql.Time x) throws SQLException {
		this.updateTime(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	@Override
	public void bkUpdateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		this.updateTimestamp(columnIndex, x);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, x);
	}

	@Override
	public void bkUpdateTimestamp(String columnName, Timestamp x) throws SQLException {
		this.updateTimestamp(columnName, x);
		this.pUpdate_Afterdo(columnName, this.findColumn(columnName), x);
	}

	@Override
	public void bkUpdateObject(int columnIndex, Object value) throws SQLException {
		this.updateObject(columnIndex, value);
		this.pUpdate_Afterdo(this.getColumnName(columnIndex), columnIndex, value);
	}

	/**
	 * Throws BKError for an unknown column; the message includes the select SQL when one is set,
	 * otherwise the cached column list.
	 */
	@Override
	public int getColumIndexByColumnName(String columnName) {
		int result = this.getColumIndexByColumnNameWithNoCheck(columnName);
		if (result == -1) {
			throw new BKError(
					"数据集中未找到指定列:[" + columnName + "]," + (this.selectSQL == null || this.selectSQL.length() == 0
							? "所有列为" + this.getAllColumnName() : "查询SQL为" + this.selectSQL) + ".");
		} else {
			return result;
		}
	}

	/**
	 * The first pass matches metadata names and the second pass labels, both ignoring case; the
	 * first hit wins, and -1 means no match or a metadata failure.
	 */
	@Override
	public int getColumIndexByColumnNameWithNoCheck(String columnName) {
		try {
			ResultSetMetaData meta = this.getMetaData();
			Integer columnCount = meta.getColumnCount();
			for (int l = 1; l <= columnCount; l++) {
				if (meta.getColumnName(l).equalsIgnoreCase(columnName)) {
					return l;
				}
			}
			// A column named by an alias ("c.NAME as CORPNAME"): the driver gives the alias as its label.
			for (int l = 1; l <= columnCount; l++) {
				if (columnName.equalsIgnoreCase(meta.getColumnLabel(l))) {
					return l;
				}
			}
			return -1;
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * A checked SQLException from the two-argument form is rethrown through BKException.dealEx.
	 */
	@Override
	public void bkSort(String sortStr) {
		try {
			bkSort(sortStr, null);
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * A blank sort clears a stored sort and restores map order; an unchanged sort is skipped while
	 * bNeedSort is false; with one visible row or none the text is only stored. Otherwise each
	 * comma part is split on a space: "NAME desc,ID" sorts NAME descending, then ID ascending,
	 * since any second word other than Asc means descending. Parts naming unknown columns are
	 * dropped. Visible rows are read with their sort values, sorted by BKRowSetComparator, the
	 * vector is rebuilt in that order and the cursor goes to the first row.
	 */
	@Override
	public void bkSort(String sortStr, IBKRowSetSortComparator sortComparator) throws SQLException {
		if (this.isNullSort(sortStr)) {
			if (this.sSort == null || this.sSort.length() == 0) {
				return;
			}
			this.sSort = sortStr;
			this.bookMarkKeyVector = this.getValidBookmark();
			return;
		}
		if (!this.bNeedSort && String.valueOf(this.sSort).equalsIgnoreCase(sortStr)) {
			return;
		}
		if (this.bkSize() <= 1) {
			this.sSort = sortStr;
			return;
		}

		String[] sort = sortStr.split(",");
		ArrayList<Boolean> sortDir = new ArrayList<Boolean>();
		ArrayList<Integer> sortFldIndex = new ArrayList<Integer>();
		try {
			this.getMetaData();
			for (int i = 0; i < sort.length; i++) {
				String[] temp = sort[i].split(" ");

				if (this.getColumIndexByColumnNameWithNoCheck(temp[0]) != -1) {
					if (temp.length == 1) {
						sortDir.add(true);
						sortFldIndex.add(this.getColumIndexByColumnName(temp[0]));

					} else {
						sortDir.add(temp[1].equalsIgnoreCase("Asc"));
						sortFldIndex.add(this.getColumIndexByColumnName(temp[0]));
					}
				}
			}

			// Collects one list per visible row, with the bookmark first and then the sort values
			// in field order; the comparator and pDealSort_bookMarkMap read that layout.
			ArrayList data = pGetArrayDataByRst(this, sortFldIndex);
			Collections.sort(data, new BKRowSetComparator(sortFldIndex, sortDir, sortComparator));
			this.pDealSort_bookMarkMap(data);
			this.sSort = sortStr;
			if (this.bookMarkKeyVector.size() > 0) {
				this.setBookMark(this.bookMarkKeyVector.get(0), 0);
			} else {
				this.setBookMark(BKBookmark.NOTEXIST_BOOKMARK);
			}

		} catch (SQLException e) {
			// Errors are printed, and bNeedSort is still cleared below.
			e.printStackTrace();
		}
		this.bNeedSort = false;
	}

	/**
	 * Rebuilds the visible vector from element 0 of each sorted row list, the entity holding the
	 * bookmark.
	 */
	private void pDealSort_bookMarkMap(ArrayList data) {
		this.bookMarkKeyVector = new Vector<BKBookmark>();
		for (int i = 0; i < data.size(); i++) {
			LinkedList row = (LinkedList) data.get(i);
			BKRowSetEntity e = (BKRowSetEntity) row.get(0);
			 BKBookmark key = (BKBookmark) e.getCurValue();
			this.bookMarkKeyVector.add(key);
		}
	}


	/**
	 * Walks the visible rows with bkFirst and bkNext, so hidden rows are not sorted, and leaves
	 * the logical cursor after the last row. Each entity is named after the lower-cased column
	 * name. Errors are printed and the rows collected so far are returned.
	 */
	private ArrayList pGetArrayDataByRst(BKRowSetImpl rst, ArrayList<Integer> sortFldIndex) throws SQLException {
		if (rst == null) {
			return null;
		}
		ArrayList data = new ArrayList();
		try {
			ResultSetMetaData meta = rst.getMetaData();
			rst.bkFirst();
			while (!rst.bkIsAfterLast()) {
				LinkedList row = new LinkedList();
				row.addLast(new BKRowSetEntity("rowIndex", rst.getBookMark()));
				for (int i = 0; i < sortFldIndex.size(); i++) {
					Object obj = rst.bkGetObject(sortFldIndex.get(i));
					BKRowSetEntity e = new BKRowSetEntity(
							meta.getColumnName(sortFldIndex.get(i)).toLowerCase(),
							obj);
					row.addLast(e);
				}
				data.add(row);
				rst.bkNext();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Counts visible rows, not physical ones; size gives the physical count.
	 */
	@Override
	public int bkSize() throws SQLException {

		return this.getBookmarkVector().size();
	}

	/**
	 * Builds the vector once if missing, with a second null check under the lock on this so two
	 * threads do not both build it; other methods read the field without this lock.
	 */
	private Vector<BKBookmark> getBookmarkVector() throws SQLException {

		if (this.bookMarkKeyVector == null) {
			synchronized (this) {
				if (this.bookMarkKeyVector == null) {
					this.bookMarkKeyVector = this.getValidBookmark();
				}
			}
		}
		return this.bookMarkKeyVector;
	}

	/**
	 * Moves from index -1 through size-1; any other index, after last or the -9 sentinel, clears
	 * the key and returns false without changing the index. From the last row the index goes to
	 * size and the key to null: with 3 rows, index 2 becomes 3 and false is returned.
	 */
	@Override
	public boolean bkNext() throws SQLException {
		if (!(this.curBookMarkIndex >= -1 && this.curBookMarkIndex < this.bookMarkKeyVector.size())) {
			this.curBookMarkKey = null;
			return false;
		}
		Boolean ret;
		if (this.curBookMarkIndex < this.bookMarkKeyVector.size() - 1) {
			this.curBookMarkIndex = this.curBookMarkIndex + 1;
			ret = true;
		} else {
			this.curBookMarkIndex = this.curBookMarkIndex + 1;
			ret = false;
		}
		if (ret) {
			this.setBookMark(this.bookMarkKeyVector.get(this.curBookMarkIndex), this.curBookMarkIndex);
		} else {
			this.curBookMarkKey = null;
		}
		return ret;

	}

	/**
	 * Accepts indexes 0 through size, so before first or the -9 sentinel throws. From index 0 it
	 * goes to -1 and returns false without clearing the key; from size, after last, it lands on
	 * the last row.
	 */
	@Override
	public boolean bkPrevious() throws SQLException {
		if (!(this.curBookMarkIndex >= 0 && this.curBookMarkIndex <= this.bookMarkKeyVector.size())) {
			throw new SQLException("Invalid Cursor position");
		}
		Boolean ret;
		if (this.curBookMarkIndex > 0) {
			this.curBookMarkIndex = this.curBookMarkIndex - 1;
			ret = true;
		} else {
			this.curBookMarkIndex = this.curBookMarkIndex - 1;
			ret = false;
		}
		if (ret) {
			this.setBookMark(this.bookMarkKeyVector.get(this.curBookMarkIndex), this.curBookMarkIndex);
		}
		return ret;

	}

	@Override
	public boolean bkIsFirst() throws SQLException {

		return this.curBookMarkIndex == 0;
	}

	@Override
	public boolean bkIsLast() throws SQLException {

		return this.curBookMarkIndex == this.bookMarkKeyVector.size() - 1;
	}

	/**
	 * Builds a missing vector before checking size, whereas bkLast reads the field directly.
	 */
	@Override
	public boolean bkFirst() throws SQLException {

		if (this.getBookmarkVector().size() > 0) {
			this.setBookMark(this.bookMarkKeyVector.firstElement(), 0);
			return true;
		}
		return false;
	}

	/**
	 * setBookMark with only the key finds the index through indexOf.
	 */
	@Override
	public boolean bkLast() throws SQLException {

		if (this.bookMarkKeyVector.size() > 0) {
			this.setBookMark(this.bookMarkKeyVector.lastElement());
			return true;
		}
		return false;
	}

	/**
	 * True for an empty vector, an index at or past the end, or a null key; since bkBeforeFirst
	 * also nulls the key, a set rewound to before first reports after last as well.
	 */
	@Override
	public boolean bkIsAfterLast() throws SQLException {
		if (this.bookMarkKeyVector.size() == 0
				|| (this.bookMarkKeyVector.size() > 0 && this.curBookMarkIndex >= this.bookMarkKeyVector.size())
				|| this.curBookMarkKey == null) {
			return true;
		}
		return false;
	}

	/**
	 * True for an empty vector or for a negative index other than the -9 sentinel.
	 */
	@Override
	public boolean bkIsBeforeFirst() throws SQLException {
		if (this.bookMarkKeyVector.size() == 0
				|| (this.bookMarkKeyVector.size() > 0 && this.curBookMarkIndex < 0&&this.curBookMarkIndex!=-9)) {
			return true;
		}
		return false;
	}

	/**
	 * Only the logical cursor moves; cursorPos keeps its last position.
	 */
	@Override
	public void bkAfterLast() throws SQLException {

		this.curBookMarkIndex = this.bookMarkKeyVector.size();
		this.curBookMarkKey = null;
	}

	/**
	 * Also rewinds the physical cursor, unlike bkAfterLast.
	 */
	@Override
	public void bkBeforeFirst() throws SQLException {

		this.curBookMarkIndex = -1;
		this.curBookMarkKey = null;
		super.beforeFirst();
	}

	/**
	 * Column indexes are 1-based and may not exceed the metadata column count.
	 */
	private void checkIndex(int idx) throws SQLException {
		if ((idx < 1) || (idx > this.getMetaData().getColumnCount())) {
			throw new SQLException("Invalid column index");
		}
	}

	/**
	 * Checks the physical cursor through the inherited position tests, not the logical one.
	 */
	private void checkCursor() throws SQLException {
		if (this.isAfterLast() || this.isBeforeFirst()) {
			throw new SQLException("Invalid cursor position");
		}
	}

	/**
	 * Set only by getString(int) in this class; wasNull reports it.
	 */
	boolean lastValueNull = false;

	private void setLastValueNull(boolean value) {
		this.lastValueNull = value;
	}

	/**
	 * Starts from the first visible row: bkFirst sets index 0, so the default start of index plus
	 * one is 1 and the search includes that row.
	 */
	@Override
	public void bkFind(String criteria) throws SQLException {

		this.bkFirst();
		this.bkFind(criteria, null, null, null);
	}

	/**
	 * Defaults: no skip, forward, and a start one past the current index in 1-based terms. Forward
	 * from beyond the end ends after last; backward from 0 or less ends before first; backward
	 * beyond the end is clamped to the last row. The cursor goes to the start row, steps skipRows
	 * times, then steps until the criteria predicate matches or it runs off either end. The filter
	 * predicate is swapped out only for the search, and the visible set does not change.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void bkFind(String criteria, Integer skipRows, Integer searchDirection, Integer start) throws SQLException {

		if (skipRows == null) {
			skipRows = 0;
		}
		if (searchDirection == null) {
			searchDirection = 1;
		}
		if (start == null) {
			start = this.curBookMarkIndex + 1;
		}
		if (searchDirection == 1 && start > this.bookMarkKeyVector.size()) {
			this.curBookMarkKey = null;
			this.curBookMarkIndex = this.bookMarkKeyVector.size();
			return;
		}
		if (searchDirection == -1 && start <= 0) {
			this.curBookMarkKey = null;
			this.curBookMarkIndex = -1;
			return;
		}
		if (searchDirection == -1 && start > this.bookMarkKeyVector.size()) {
			start = this.bookMarkKeyVector.size();
		}
		// A start below 1 returns without moving: after bkBeforeFirst the index is -1, so the
		// default start is 0.
		if (start < 1) {
			return;
		}
		 BKBookmark bookMark = this.bookMarkKeyVector.get(start - 1);
		this.setBookMark(bookMark);
		Integer count = 0;

		while (count < skipRows) {
			if (searchDirection == 1) {
				bkNext();
			} else {
				bkPrevious();
			}
			count++;
		}

		// After the search the previous predicate is rebuilt from its filter text; "0", or no
		// previous predicate, leaves none.
		BKPredicate oldFilter = null;
		if (predicate != null) {
			oldFilter = this.predicate;
		}
		this.predicate = this.createPredicate(criteria);

		// evaluate reads the physical row, which setBookMark inside bkNext and bkPrevious moves
		// along with the logical cursor.
		while (!this.bkIsBeforeFirst() && !this.bkIsAfterLast() && !this.predicate.evaluate(getCurrentRow())) {
			if (searchDirection == 1) {
				bkNext();
			} else {
				bkPrevious();
			}
		}

		if (oldFilter != null) {
			if (oldFilter.getFilter().equals("0")) {
				this.predicate = null;
			} else {
				this.predicate = this.createPredicate(oldFilter.getFilter());
			}
		} else {
			this.predicate = null;
		}
	}

	/**
	 * Joins six fields with DataConstant.STR_SEPARATOR: filter, show-deleted, sort, before-first,
	 * after-last and bookmark. A null filter or sort becomes the text "null" through string
	 * concatenation, and NOTEXIST_BOOKMARK is written when no row is current. setRowSetStatus
	 * reads the same order.
	 */
	@Override
	public String getRowSetStatus() {
		String filter = this.filter;
		boolean showDeleted = this.bkGetShowDeleted();
		String sort = this.sSort;
		boolean bBOF = true;
		boolean bEOF = true;
		try {
			// Both start as true, so a failing check reports the cursor as off the rows.
			bBOF = this.bkIsBeforeFirst();
			bEOF = this.bkIsAfterLast();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		BKBookmark bookmark = BKBookmark.NOTEXIST_BOOKMARK;
		if (!bBOF && !bEOF) {
			bookmark = this.getBookMark();
		}
		return filter + DataConstant.STR_SEPARATOR + showDeleted + DataConstant.STR_SEPARATOR + sort
				+ DataConstant.STR_SEPARATOR + bBOF + DataConstant.STR_SEPARATOR + bEOF + DataConstant.STR_SEPARATOR
				+ bookmark;
	}

	/**
	 * Restores in this order: the filter, which moves to the first visible row; bkFirst;
	 * show-deleted; the sort; then the cursor, before first if the fourth field is true, else
	 * after last if the fifth is, else the saved bookmark, which is ignored when not visible. A
	 * filter or sort saved as "null" is treated as none by setFilter and bkSort.
	 */
	@Override
	public void setRowSetStatus(String status) throws SQLException {
		String[] astr = StringUtil.splitHasNVL(status, DataConstant.STR_SEPARATOR);
		this.setFilter(astr[0]);
		this.bkFirst();
		this.bkSetShowDeleted(VariantConvertor.toBoolean(astr[1]));
		this.bkSort(astr[2]);
		if (Boolean.parseBoolean(astr[3])) {
			try {
				this.bkBeforeFirst();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else if (Boolean.parseBoolean(astr[4])) {
			try {
				this.bkAfterLast();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			if (!"null".equalsIgnoreCase(astr[5])) {
				 BKBookmark bookMarkKey = BKBookmark.parseBookmark(astr[5]);
				this.setBookMark(bookMarkKey, this.bookMarkKeyVector.indexOf(bookMarkKey), true);
			}
		}
	}

	@Override
	public boolean wasNull() {
		return this.lastValueNull;
	}

	/**
	 * Reads the current value straight from the physical Row and returns its toString; a null
	 * value returns null and sets the flag wasNull reports. Any failure, a bad index or cursor
	 * included, is rethrown through BKException.dealEx.
	 */
	@Override
	@Deprecated
	public String getString(int columnIndex) {
		try {
			this.checkIndex(columnIndex);
			this.checkCursor();
			this.setLastValueNull(false);
			Row row = (Row) this.getCurrentRow();
			Object value = row.getColumnObject(columnIndex);
			if (value == null) {
				this.setLastValueNull(true);
				return null;
			}

			return value.toString();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Only the physical cursor moves; the logical cursor keeps its key and index.
	 */
	@Override
	@Deprecated
	public void afterLast() {
		try {
			super.afterLast();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Only the physical cursor moves; bkBeforeFirst also resets the logical cursor.
	 */
	@Override
	@Deprecated
	public void beforeFirst() {
		try {
			super.beforeFirst();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public boolean first() {
		try {
			return super.first();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public boolean isAfterLast() {
		try {
			return super.isAfterLast();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public boolean isBeforeFirst() {
		try {
			return super.isBeforeFirst();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public boolean isFirst() {
		try {
			return super.isFirst();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Computed from the inherited fields; an empty set is never on its last row.
	 */
	@Override
	@Deprecated
	public boolean isLast() {
		return numRows != 0 && cursorPos == numRows;
	}

	/**
	 * Sets cursorPos to the row count directly and returns false on an empty set.
	 */
	@Override
	@Deprecated
	public boolean last() {
		if (numRows == 0) {
			return false;
		} else {
			cursorPos = numRows;
			return true;
		}
	}

	/**
	 * Only counts cursorPos up to numRows: with 3 rows it returns true three times and then false,
	 * leaving cursorPos at 3 rather than after last. populate, bkCancelBatch, bkInsertRow and
	 * readExternal step with it.
	 */
	@Override
	@Deprecated
	public boolean next() {
		try {
			if (this.cursorPos >= numRows) {
				return false;
			} else {
				cursorPos++;
				return true;
			}

		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public boolean previous() {
		try {
			return super.previous();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Physical count from the inherited implementation, not the visible count bkSize gives.
	 */
	@Override
	@Deprecated
	public int size() {
		try {
			return super.size();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Deletes through the inherited row set only; bkDeleteRow also updates the bookmark flags and
	 * the visible vector.
	 */
	@Override
	@Deprecated
	public void deleteRow() {
		try {
			super.deleteRow();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Array getArray(int columnIndex) {
		try {
			return super.getArray(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Array getArray(String colName) {
		try {
			return super.getArray(colName);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public InputStream getAsciiStream(int columnIndex) {
		try {
			return super.getAsciiStream(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public InputStream getAsciiStream(String columnName) {
		try {
			return super.getAsciiStream(columnName);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) {
		try {
			return super.getBigDecimal(columnIndex, scale);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex) {
		try {
			return super.getBigDecimal(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String columnName, int scale) {
		try {
			return super.getBigDecimal(columnName, scale);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Named getters like this one resolve the name with getColumIndexByColumnName, so labels also
	 * match and an unknown name throws BKError, and then call the inherited index form.
	 */
	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getBigDecimal(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public InputStream getBinaryStream(int columnIndex) {
		try {
			return super.getBinaryStream(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public InputStream getBinaryStream(String columnName) {
		try {
			return super.getBinaryStream(columnName);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Blob getBlob(int columnIndex) {
		try {
			return super.getBlob(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Blob getBlob(String colName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(colName);

			return super.getBlob(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public boolean getBoolean(int columnIndex) {
		try {
			return super.getBoolean(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public boolean getBoolean(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getBoolean(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public byte getByte(int columnIndex) {
		try {
			return super.getByte(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public byte getByte(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getByte(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public byte[] getBytes(int columnIndex) {
		try {
			return super.getBytes(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public byte[] getBytes(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getBytes(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Reader getCharacterStream(int columnIndex) {
		try {
			return super.getCharacterStream(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Reader getCharacterStream(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getCharacterStream(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Clob getClob(int columnIndex) {
		try {
			return super.getClob(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Clob getClob(String colName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(colName);

			return super.getClob(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Date getDate(int columnIndex, Calendar cal) {
		try {
			return super.getDate(columnIndex, cal);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Date getDate(int columnIndex) {
		try {
			return super.getDate(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Date getDate(String columnName, Calendar cal) {
		try {
			return super.getDate(columnName, cal);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Date getDate(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getDate(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public double getDouble(int columnIndex) {
		try {
			return super.getDouble(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public double getDouble(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getDouble(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public float getFloat(int columnIndex) {
		try {
			return super.getFloat(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public float getFloat(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getFloat(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public int getInt(int columnIndex) {
		try {
			return super.getInt(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public int getInt(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getInt(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public long getLong(int columnIndex) {
		try {
			return super.getLong(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public long getLong(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getLong(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public Object getObject(int columnIndex, Map sqlTypeNames) {
		try {
			return super.getObject(columnIndex, sqlTypeNames);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	@Deprecated
	public Object getObject(String columnName, Map sqlTypeNames) {
		try {
			return super.getObject(columnName, sqlTypeNames);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public Object getObject(int columnIndex) {
		try {
			return super.getObject(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public Object getObject(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getObject(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public short getShort(int columnIndex) {
		try {
			return super.getShort(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public short getShort(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getShort(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	/**
	 * Resolves the name, then calls the inherited getString(int) rather than the override in this
	 * class.
	 */
	@Override
	@Deprecated
	public String getString(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getString(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public Time getTime(int columnIndex, Calendar cal) {
		try {
			return super.getTime(columnIndex, cal);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public Time getTime(int columnIndex) {
		try {
			return super.getTime(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public Time getTime(String columnName, Calendar cal) {
		try {
			return super.getTime(columnName, cal);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public Time getTime(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getTime(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public Timestamp getTimestamp(int columnIndex, Calendar cal) {
		try {
			return super.getTimestamp(columnIndex, cal);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public Timestamp getTimestamp(int columnIndex) {
		try {
			return super.getTimestamp(columnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public Timestamp getTimestamp(String columnName, Calendar cal) {
		try {
			return super.getTimestamp(columnName, cal);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	@Override
	@Deprecated
	public Timestamp getTimestamp(String columnName) {
		try {
			int nColumnIndex = this.getColumIndexByColumnName(columnName);

			return super.getTimestamp(nColumnIndex);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	/**
	 * Only stores the position and always returns true, with no range check; setBookMark,
	 * calcRowIsValid and writeExternal use it to point the inherited getters at a stored position.
	 */
	@Override
	@Deprecated
	public boolean absolute(int rows) {
		this.cursorPos = rows;
		return true;
	}

	// bk_get...

	@Override
	public Array bkGetArray(int columnIndex) throws SQLException {
		// Each bk getter first runs pCheckCurRowIsValid, so reading a row that reports
		// isInsertDelete, a hidden deleted row or an off-list index throws SQLException before the
		// value is read.
		this.pCheckCurRowIsValid();
		return this.getArray(columnIndex);
	}

	@Override
	public Array bkGetArray(String colName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getArray(colName);
	}

	@Override
	public InputStream bkGetAsciiStream(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getAsciiStream(columnIndex);
	}

	@Override
	public InputStream bkGetAsciiStream(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getAsciiStream(columnName);
	}

	@Override
	public java.math.BigDecimal bkGetBigDecimal(int columnIndex, int scale) throws SQLException {
		this.pCheckCurRowIsValid();
		// Goes to the inherited getter directly, skipping the wrapper's exception conversion.
		return super.getBigDecimal(columnIndex, scale);
	}

	@Override
	public java.math.BigDecimal bkGetBigDecimal(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getBigDecimal(columnIndex);
	}

	@Override
	public java.math.BigDecimal bkGetBigDecimal(String columnName, int scale) throws SQLException {
		this.pCheckCurRowIsValid();
		return super.getBigDecimal(columnName, scale);
	}

	@Override
	public java.math.BigDecimal bkGetBigDecimal(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return super.getBigDecimal(columnName);
	}

	@Override
	public InputStream bkGetBinaryStream(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getBinaryStream(columnIndex);
	}

	@Override
	public InputStream bkGetBinaryStream(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getBinaryStream(columnName);
	}

	@Override
	public Blob bkGetBlob(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getBlob(columnIndex);
	}

	@Override
	public Blob bkGetBlob(String colName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getBlob(colName);
	}

	@Override
	public boolean bkGetBoolean(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getBoolean(columnIndex);
	}

	@Override
	public boolean bkGetBoolean(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getBoolean(columnName);
	}

	@Override
	public byte bkGetByte(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getByte(columnIndex);
	}

	@Override
	public byte bkGetByte(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getByte(columnName);
	}

	@Override
	public byte[] bkGetBytes(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getBytes(columnIndex);
	}

	@Override
	public byte[] bkGetBytes(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getBytes(columnName);
	}

	@Override
	public Reader bkGetCharacterStream(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return super.getCharacterStream(columnIndex);
	}

	@Override
	public Reader bkGetCharacterStream(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getCharacterStream(columnName);
	}

	@Override
	public Clob bkGetClob(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getClob(columnIndex);
	}

	@Override
	public Clob bkGetClob(String colName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getClob(colName);
	}

	@Override
	public Date bkGetDate(int columnIndex, Calendar cal) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getDate(columnIndex, cal);
	}

	@Override
	public Date bkGetDate(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getDate(columnIndex);
	}

	@Override
	public Date bkGetDate(String columnName, Calendar cal) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getDate(columnName, cal);
	}

	@Override
	public Date bkGetDate(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getDate(columnName);
	}

	@Override
	public double bkGetDouble(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getDouble(columnIndex);
	}

	@Override
	public double bkGetDouble(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getDouble(columnName);
	}

	@Override
	public float bkGetFloat(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return super.getFloat(columnIndex);
	}

	@Override
	public float bkGetFloat(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getFloat(columnName);
	}

	@Override
	public int bkGetInt(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getInt(columnIndex);
	}

	@Override
	public int bkGetInt(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getInt(columnName);
	}

	/**
	 * INTEGER columns hold the bookmark number and are turned into a BKBookmark with valueOf;
	 * other columns must hold a BKBookmark object.
	 */
	@Override
	public BKBookmark bkGetBookmark(int columnIndex) throws SQLException {
		int columnType = this.getMetaData().getColumnType(columnIndex);
		if (columnType == Types.INTEGER) {
			return BKBookmark.valueOf(this.bkGetInt(columnIndex));
		}
		return (BKBookmark) this.bkGetObject(columnIndex);
	}

	@Override
	public BKBookmark bkGetBookmark(String columnName) throws SQLException {
		return this.bkGetBookmark(this.getColumIndexByColumnName(columnName));
	}

	/**
	 * Mirrors bkGetBookmark: INTEGER columns get the number from getI, others the object, both
	 * through the bk update path.
	 */
	@Override
	public void bkUpdateBookmark(int columnIndex, BKBookmark x) throws SQLException {
		int columnType = this.getMetaData().getColumnType(columnIndex);
		if (columnType == Types.INTEGER) {
			this.bkUpdateInt(columnIndex, x.getI());
		} else {
			this.bkUpdateObject(columnIndex, x);
		}
	}

	@Override
	public void bkUpdateBookmark(String columnName, BKBookmark x) throws SQLException {
		this.bkUpdateBookmark(this.getColumIndexByColumnName(columnName), x);
	}

	public int[] bkGetKeyColumns() throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getKeyColumns();
	}

	@Override
	public long bkGetLong(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getLong(columnIndex);
	}

	@Override
	public long bkGetLong(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getLong(columnName);
	}

	public Object bkGetObject(int columnIndex, Map<String, Class<?>> sqlTypeNames) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getObject(columnIndex, sqlTypeNames);
	}

	@Override
	public Object bkGetObject(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getObject(columnIndex);
	}

	public Object bkGetObject(String columnName, Map<String, Class<?>> sqlTypeNames) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getObject(columnName, sqlTypeNames);
	}

	/**
	 * isOriginal picks bkGetOriginalValue, which throws for an inserted row.
	 */
	@Override
	public Object bkGetObject(int columnIndex, boolean isOriginal) throws SQLException {
		if (isOriginal) {
			return this.bkGetOriginalValue(columnIndex);
		}
		return this.bkGetObject(columnIndex);
	}

	@Override
	public Object bkGetObject(String columnName, boolean isOriginal) throws SQLException {
		if (isOriginal) {
			return this.bkGetOriginalValue(columnName);
		}
		return this.bkGetObject(columnName);
	}

	/**
	 * The original value must be a Number; a null original throws NullPointerException.
	 */
	@Override
	public double bkGetDouble(int columnIndex, boolean isOriginal) throws SQLException {
		if (isOriginal) {
			return ((Number) this.bkGetOriginalValue(columnIndex)).doubleValue();
		}
		return this.bkGetDouble(columnIndex);
	}

	@Override
	public double bkGetDouble(String columnName, boolean isOriginal) throws SQLException {
		if (isOriginal) {
			return ((Number) this.bkGetOriginalValue(columnName)).doubleValue();
		}
		return this.bkGetDouble(columnName);
	}

	@Override
	public Object bkGetObject(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getObject(columnName);
	}

	/**
	 * 从任意bk的row中获取指定列的值
	 * 
	 * @param bkmk
	 * @param columnName
	 */
	@Override
	public Object bkGetObject(BKBookmark bkmk, String columnName) throws SQLException {

		// Reads the stored row by position without moving either cursor and without
		// pCheckCurRowIsValid, so rows hidden by the filter can be read; an unknown bookmark
		// throws NullPointerException.
		BaseRow row = this.rvh.get(this.allBookMarkMap.get(bkmk).getPos() - 1);
		int nColumnIndex = this.getColumIndexByColumnName(columnName);
		return row.getColumnObject(nColumnIndex);
	}

	/**
	 * 从任意bk的row中获取指定列的值
	 * 
	 * @param bkmk
	 * @param columnIndex
	 */
	@Override
	public Object bkGetObject(BKBookmark bkmk, int columnIndex) throws SQLException {

		// Same direct read as the name overload, taking the column index as given.
		BaseRow row = this.rvh.get(this.allBookMarkMap.get(bkmk).getPos() - 1);

		return row.getColumnObject(columnIndex);
	}

	@Override
	public short bkGetShort(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getShort(columnIndex);
	}

	@Override
	public short bkGetShort(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getShort(columnName);
	}

	@Override
	public String bkGetString(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getString(columnName);
	}

	@Override
	public String bkGetString(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getString(columnIndex);
	}

	public java.sql.Time bkGetTime(int columnIndex, Calendar cal) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getTime(columnIndex, cal);
	}

	@Override
	public java.sql.Time bkGetTime(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getTime(columnIndex);
	}

	public java.sql.Time bkGetTime(String columnName, Calendar cal) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getTime(columnName, cal);
	}

	@Override
	public java.sql.Time bkGetTime(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getTime(columnName);
	}

	public java.sql.Timestamp bkGetTimestamp(int columnIndex, Calendar cal) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getTimestamp(columnIndex, cal);
	}

	@Override
	public java.sql.Timestamp bkGetTimestamp(int columnIndex) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getTimestamp(columnIndex);
	}

	@Override
	public java.sql.Timestamp bkGetTimestamp(String columnName) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getTimestamp(columnName);
	}

	public java.sql.Timestamp bkGetTimestamp(String columnName, Calendar cal) throws SQLException {
		this.pCheckCurRowIsValid();
		return this.getTimestamp(columnName, cal);
	}

	/**
	 * Chooses by the physical row's state: an inserted row gives null, a deleted or unchanged row
	 * gives its current value, and an updated row gives the value from getOriginalRow.
	 */
	@Override
	public Object bkGetOriginalValue(String columnName) throws SQLException {
		if (this.curBookMarkKey == null) {
			throw new SQLException("curBookMarkKey is null");
		}
		Object value;
		if (this.rowInserted()) {
			value = null;
		} else if (this.rowDeleted()) {
			value = this.getObject(columnName);
		} else if (this.rowUpdated()) {
			// getOriginalRow yields a separate result set for this row, so it is moved onto its
			// first row before reading.
			ResultSet orgRs = this.getOriginalRow();
			orgRs.absolute(1);
			value = orgRs.getObject(columnName);
		} else {
			value = this.getObject(columnName);
		}
		return value;
	}

	/**
	 * Same choice as the name overload, except that an inserted row throws a RuntimeException here
	 * instead of giving null.
	 */
	@Override
	public Object bkGetOriginalValue(int columnIndex) throws SQLException {
		if (this.curBookMarkKey == null) {
			throw new SQLException("curBookMarkKey is null");
		}
		Object value;
		if (this.rowInserted()) {
			throw new RuntimeException("新增行没有原值!");
		} else if (this.rowDeleted()) {
			value = this.getObject(columnIndex);
		} else if (this.rowUpdated()) {
			ResultSet orgRs = this.getOriginalRow();
			orgRs.absolute(1);
			value = orgRs.getObject(columnIndex);
		} else {
			value = this.getObject(columnIndex);
		}
		return value;
	}

	/**
	 * 获取指定的bookmark中指定的列原值
	 * 
	 * @param bkmk
	 * @param columnName
	 */
	@Override
	public Object bkGetOriginalObject(BKBookmark bkmk, String columnName) {
		int nColumnIndex = this.getColumIndexByColumnName(columnName);

		return bkGetOriginalObject(bkmk, nColumnIndex);
	}

	/**
	 * 获取指定的bookmark中指定的列原值
	 * 
	 * @param bkmk
	 * @param columnIndex
	 */
	@Override
	public Object bkGetOriginalObject(BKBookmark bkmk, int columnIndex) {
		// Reads the original value array of any bookmark's stored row, which is 0-based, so column
		// 1 is element 0; an inserted row throws, and the cursor is not moved.
		RowProperty rowProperty = this.allBookMarkMap.get(bkmk);

		if (rowProperty.isInsert) {
			throw new RuntimeException("新增行没有原值!");
		}

		BaseRow row = this.rvh.get(rowProperty.getPos() - 1);
		return row.getOrigRow()[columnIndex - 1];

	}

	/**
	 * The int and double original getters follow bkGetOriginalValue(int): inserted rows throw,
	 * deleted and unchanged rows give the current value, and updated rows read the original row.
	 */
	@Override
	public int bkGetOriginalInt(String columnName) throws SQLException {
		if (this.curBookMarkKey == null) {
			throw new SQLException("curBookMarkKey is null");
		}
		int value;
		if (this.rowInserted()) {
			throw new RuntimeException("新增行没有原值!");
		} else if (this.rowDeleted()) {
			value = this.getInt(columnName);
		} else if (this.rowUpdated()) {
			ResultSet orgRs = this.getOriginalRow();
			orgRs.absolute(1);
			value = orgRs.getInt(columnName);
		} else {
			value = this.getInt(columnName);
		}
		return value;
	}

	@Override
	public int bkGetOriginalInt(int columnIndex) throws SQLException {
		if (this.curBookMarkKey == null) {
			throw new SQLException("curBookMarkKey is null");
		}
		int value;
		if (this.rowInserted()) {
			throw new RuntimeException("新增行没有原值!");
		} else if (this.rowDeleted()) {
			value = this.getInt(columnIndex);
		} else if (this.rowUpdated()) {
			ResultSet orgRs = this.getOriginalRow();
			orgRs.absolute(1);
			value = orgRs.getInt(columnIndex);
		} else {
			value = this.getInt(columnIndex);
		}
		return value;
	}

	@Override
	public double bkGetOriginalDouble(String columnName) throws SQLException {
		if (this.curBookMarkKey == null) {
			throw new SQLException("curBookMarkKey is null");
		}
		double value;
		if (this.rowInserted()) {
			throw new RuntimeException("新增行没有原值!");
		} else if (this.rowDeleted()) {
			value = this.getDouble(columnName);
		} else if (this.rowUpdated()) {
			ResultSet orgRs = this.getOriginalRow();
			orgRs.absolute(1);
			value = orgRs.getDouble(columnName);
		} else {
			value = this.getDouble(columnName);
		}
		return value;
	}

	@Override
	public double bkGetOriginalDouble(int columnIndex) throws SQLException {
		if (this.curBookMarkKey == null) {
			throw new SQLException("curBookMarkKey is null");
		}
		double value;
		if (this.rowInserted()) {
			throw new RuntimeException("新增行没有原值!");
		} else if (this.rowDeleted()) {
			value = this.getDouble(columnIndex);
		} else if (this.rowUpdated()) {
			ResultSet orgRs = this.getOriginalRow();
			orgRs.absolute(1);
			value = orgRs.getDouble(columnIndex);
		} else {
			value = this.getDouble(columnIndex);
		}
		return value;
	}

	/**
	 * 从1计起
	 */
	@Override
	public boolean bkAbsolute(int rows) throws SQLException {
		// rows 1 reaches vector index 0 and rows equal to the visible count reaches the last row;
		// anything else throws instead of returning false.
		if (rows - 1 >= 0 && (rows - 1) < this.bookMarkKeyVector.size()) {
			this.setBookMark(this.bookMarkKeyVector.get(rows - 1), rows - 1);
			return true;
		}
		throw new SQLException("out of basicBookMarkKeyVector's size");
	}

	@Override
	public String bkGetSort() {
		return getSort();
	}

	@Override
	@Deprecated
	public String getSort() {
		return this.sSort;
	}

	/**
	 * The metadata must be a RowSetMetaDataImpl, or the cast throws.
	 */
	@Override
	public int getColumnCount() throws SQLException {
		RowSetMetaDataImpl rmd = (RowSetMetaDataImpl) this.getMetaData();
		return rmd.getColumnCount();
	}

	@Override
	public Object[][] getRows(Integer rows, BKBookmark start, String field) throws SQLException {
		String[] fieldsList = new String[1];
		fieldsList[0] = field;
		return getRows(rows, start, fieldsList);
	}

	/**
	 * Returns values column-major, as ret[field][row]. A null or adBookmarkCurrent start means the
	 * current row; adBookmarkFirst and adBookmarkLast move there first. A null field list means
	 * all columns. The row count runs from start to the last visible row inclusive and is capped
	 * by rows unless rows is -1: start at index 2 and last at index 6 give 5, and rows 3 gives 3.
	 * The cursor ends after the last row read.
	 */
	@Override
	public Object[][] getRows(Integer rows, BKBookmark start, String[] fieldsList) throws SQLException {
		if (rows == null) {
			rows = -1;
		}
		if (start == null) {
			start = this.getBookMark();
		} else if (start == BKBookmark.adBookmarkCurrent) {
			start = this.getBookMark();
		} else if (start == BKBookmark.adBookmarkFirst) {
			this.bkFirst();
			start = this.getBookMark();
		} else if (start == BKBookmark.adBookmarkLast) {
			this.bkLast();
			start = this.getBookMark();
		}
		if (fieldsList == null) {
			RowSetMetaDataImpl rmd = (RowSetMetaDataImpl) this.getMetaData();
			fieldsList = new String[rmd.getColumnCount()];
			for (Integer l = 1; l <= rmd.getColumnCount(); l++) {
				fieldsList[l - 1] = rmd.getColumnName(l);
			}
		}
		// bkLast is called only to learn the last bookmark; the cursor is moved back to start
		// below.
		this.bkLast();
		BKBookmark lLastBookMark = this.getBookMark();
		Vector<BKBookmark> bkmks = this.getBookmarkVector();
		int rowCount = bkmks.indexOf(lLastBookMark) - bkmks.indexOf(start) + 1;
		rowCount = rows == -1 ? rowCount : rowCount <= rows ? rowCount : rows;
		Object[][] ret = new Object[fieldsList.length][rowCount];
		int lCount = 0;
		this.setBookMark(start);
		while (!this.bkIsAfterLast() && lCount < rowCount) {
			Integer lFldIndex = 0;
			while (lFldIndex < fieldsList.length) {
				ret[lFldIndex][lCount] = this.bkGetObject(fieldsList[lFldIndex]);
				lFldIndex++;
			}
			lCount++;
			this.bkNext();
		}
		return ret;
	}

	/**
	 * Public form of the valid test: unknown or filtered-out bookmarks give false.
	 */
	@Override
	public boolean checkBkmk(BKBookmark bkmk) {
		RowProperty rowProperty = this.allBookMarkMap.get(bkmk);
		if (rowProperty == null || !rowProperty.isValid()) {
			return false;
		}
		return true;

	}

	/**
	 * Wraps the single column in an array for the batch form.
	 */
	@Override
	public void addRowSetColumn(BKRowSetColumnProp columnProp) throws Throwable {
		this.addRowSetColumn(new BKRowSetColumnProp[] { columnProp });
	}

	

	/**
	 * Builds new metadata holding each old column's name, type, type name, display size,
	 * precision, scale and nullability, followed by the new columns with name, type, type name and
	 * nullability. Only names for which findColumn returns -1 are added. The insert row is
	 * replaced with one of the new width.
	 */
	@Override
	public void addRowSetColumn(BKRowSetColumnProp[] columnProps) throws Throwable {
		
		RowSetMetaDataImpl rmdNew = new RowSetMetaDataImpl();
		RowSetMetaDataImpl rmdOld = (RowSetMetaDataImpl) this.getMetaData();
		if (rmdOld == null) {
			rmdOld = new RowSetMetaDataImpl();
		}
		ArrayList<BKRowSetColumnProp> finalList = new ArrayList<BKRowSetColumnProp>();
		int nColumnIndex = 0;
		for (int i = 0; i < columnProps.length; i++) {
			nColumnIndex = this.findColumn(columnProps[i].name);
			if (nColumnIndex == -1) {
				finalList.add(columnProps[i]);
				// Extends the name cache to match, so "ID;NAME;" becomes "ID;NAME;MEMO;".
				this.allColumnName += columnProps[i].name + ";";
			}
		}
		int rmdOldCount = rmdOld.getColumnCount();
		int lCount = rmdOldCount + finalList.size();
		rmdNew.setColumnCount(lCount);
		for (int i = 1; i <= rmdOldCount; i++) {
			rmdNew.setColumnName(i, rmdOld.getColumnName(i));
			rmdNew.setColumnType(i, rmdOld.getColumnType(i));
			rmdNew.setColumnTypeName(i, BKRowSetUtil.GetsqlTypeName(rmdOld.getColumnType(i)));
			rmdNew.setColumnDisplaySize(i, rmdOld.getColumnDisplaySize(i));
			rmdNew.setPrecision(i, rmdOld.getPrecision(i));
			rmdNew.setScale(i, rmdOld.getScale(i));
			rmdNew.setNullable(i, rmdOld.isNullable(i));
		}
		for (int i = 1; i <= finalList.size(); i++) {
			BKRowSetColumnProp colProp = finalList.get(i - 1);
			rmdNew.setColumnName(rmdOldCount + i, colProp.name);
			rmdNew.setColumnType(rmdOldCount + i, colProp.type);
			rmdNew.setColumnTypeName(rmdOldCount + i, BKRowSetUtil.GetsqlTypeName(colProp.type));
			rmdNew.setNullable(rmdOldCount + i, colProp.columnNull);
		}
		this.setMetaData(rmdNew);
		this.insertRow = new InsertRow(lCount);
		
	}

	/**
	 * Reads the insert flag of the current bookmark's RowProperty.
	 */
	@Override
	public boolean isAddnew() {
		return this.isAddnew(this.getBookMark());
	}

	@Override
	public boolean isAddnew(BKBookmark bkmk) {
		RowProperty rowProperty = this.allBookMarkMap.get(bkmk);
		return rowProperty.isInsert();
	}

	@Override
	public boolean isDelete(BKBookmark bookmark) {
		RowProperty rowProperty = this.allBookMarkMap.get(bookmark);
		return rowProperty.isDelete();
	}

	@Override
	public boolean isDelete() {
		RowProperty rowProperty = this.allBookMarkMap.get(this.getBookMark());
		return rowProperty.isDelete();
	}

	/**
	 * A modified row counts only when it is neither inserted nor deleted.
	 */
	@Override
	public boolean isUpdated(BKBookmark bookmark) {
		RowProperty rowProperty = this.allBookMarkMap.get(bookmark);
		return rowProperty.isModified && !rowProperty.isInsert && !rowProperty.isDeleted;
	}

	/**
	 * 实现一个深拷贝
	 * 
	 * @throws SQLException
	 */
	@Override
	public BKRowSetImpl deepClone() throws SQLException {
		// Saves the status, clears the filter and rewinds, copies this set through populate into a
		// new instance with the same wrapper, then restores filter, show-deleted, sort and cursor
		// from the saved status.
		String rstStatus = this.getRowSetStatus();
		this.setFilter(null);
		this.bkBeforeFirst();
		BKRowSetImpl result = new BKRowSetImpl(this.wrapper);
		result.populate(this);
		this.setRowSetStatus(rstStatus);
		return result;
	}

	@Override
	public BKRowSetImpl bkClone() throws SQLException {
		return this.Clone();
	}

	/**
	 * Copies by writing this set to bytes with SerializeUtil and reading them into a new instance
	 * that shares the wrapper.
	 */
	public BKRowSetImpl Clone() throws SQLException {
		byte[] bs = SerializeUtil.writeObjectNotNull(this);
		BKRowSetImpl retVal = new BKRowSetImpl(this.wrapper);
		SerializeUtil.readObjectNotNull(retVal, bs);
		return retVal;
	}

	/**
	 * One converter is shared by all instances.
	 */
	private static final RowSet2XML XMLUTIL = new RowSet2XML();

	/**
	 * Captures the status first and re-applies it afterwards, so the cursor, filter and sort are
	 * back in place after the conversion. From the XML text it drops everything through the first
	 * '>' plus one line separator, then adds a newline after every '>'.
	 */
	@Override
	public String toString() {

		try {
			String rowSataus = this.getRowSetStatus();
			String ret = XMLUTIL.convertBKRowSetData2String(this.wrapper);
			ret = ret.substring(ret.indexOf(">") + 1 + System.getProperty("line.separator").length());
			ret = ret.replaceAll(">", ">\n");
			this.setRowSetStatus(rowSataus);
			return ret;
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}

	}

	/**
	 * Carried through writeExternal and readExternal with the other settings.
	 */
	private boolean needDealWebSerailize = false; // 默认关闭

	/**
	 * Created lazily by the two-argument setFilter, fastFilter and getGroupValueInIndex, and
	 * cleared when rows or the visible set change.
	 */
	private Indexes indexes;

	/**
	 * Used in the unknown-column message and carried through serialization.
	 */
	private String selectSQL;

	@Override
	public void setNeedDealWebSerailize(boolean b) {
		this.needDealWebSerailize = b;
	}

	@Override
	public boolean isNeedDealWebSerailize() {
		return this.needDealWebSerailize;
	}

	/**
	 * Reads the layout writeExternal produces, field by field and in the same order. First comes
	 * the column count and, per column, name, type, nullability, then display size for character
	 * types or precision and scale for numeric types. Then the row count and, per row, the insert,
	 * modify and delete flags, the bookmark number and, except for rows both inserted and deleted,
	 * the values. Last come show-deleted, filter, select SQL, defaults, the web flag and the
	 * cursor state.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int colCount = in.readInt();
		RowSetMetaData md = new RowSetMetaDataImpl();
		try {
			md.setColumnCount(colCount);
			int[] colTypes = new int[colCount + 1];
			for (int i = 1; i <= colCount; i++) {
				String colName = StringUtil.readUTF(in);
				md.setColumnName(i, colName);
				int colType = in.readInt();
				colTypes[i] = colType;
				md.setColumnType(i, colType);
				md.setColumnTypeName(i, BKRowSetUtil.GetsqlTypeName(colType));
				md.setNullable(i, in.readInt());
				// Types outside both groups carry no extra metadata.
				switch (colType) {
				case Types.VARCHAR:
				case Types.CHAR:
				case Types.NVARCHAR:
				case Types.LONGVARCHAR:
					md.setColumnDisplaySize(i, in.readInt());
					break;
				case Types.DECIMAL:
				case Types.NUMERIC:
				case Types.REAL:
				case Types.DOUBLE:
				case Types.FLOAT:
					md.setPrecision(i, in.readInt());
					md.setScale(i, in.readInt());
				}
			}
			this.setMetaData(md);
			int rowCount = in.readInt();
			for (int i = 0; i < rowCount; i++) {
				boolean isInsert = in.readBoolean();
				boolean isModify = in.readBoolean();
				boolean isDelete = in.readBoolean();
				int oldBookmarkIndex = in.readInt();
				// Such rows carry only flags and a number, so the loop moves on without reading
				// values and the row is not rebuilt.
				if (isInsert && isDelete) {// 新增后又删除的行没有写出数据
					continue;
				}
				// Each row is appended the same way as in bkInsertRow and keeps its old bookmark
				// number through the two-argument addBookMarkIndex, so bookmarks held before
				// writing still match.
				this.moveToInsertRow();
				for (int j = 1; j <= colCount; j++) {
					this.readExternalField(in, j, colTypes[j]);
				}
				this.insertRow();
				this.moveToCurrentRow();
				this.next();
				BKBookmark bkmk = this.addBookMarkIndex(oldBookmarkIndex, this.getRow());
				// insertRow marks each rebuilt row as inserted, so the mark is removed for rows
				// that were not new.
				if (!isInsert) {
					this.clearRowInsertFlag();
				}
				if (isDelete) {
					this.bkDeleteRow();
				}
				// A modified row was written with its original values first and its current values
				// second, so the first set read became the stored row and the second set is
				// applied on top with updateRow.
				if (isModify) {
					for (int j = 1; j <= colCount; j++) {
						this.readExternalField(in, j, colTypes[j]);
					}
					this.allBookMarkMap.get(bkmk).setModified(true);
					this.updateRow();
				}
			}
			// setFilter here moves the cursor to the first visible row before the saved cursor
			// state is read.
			this.setShowDeleted(in.readBoolean());
			this.setFilter(StringUtil.readUTF(in));
			this.setSelectSQL(StringUtil.readUTF(in));
			this.defaultValues=SerializeUtil.readObjectHashMapIntString(in);
			this.needDealWebSerailize = in.readBoolean();
			boolean isBeforeFirst = in.readBoolean();
			boolean isAfterLast = in.readBoolean();
			int curBookmarkIndex = in.readInt();
			// Before first and after last both end on the first visible row; otherwise the saved
			// bookmark is restored when still visible and ignored when not.
			if (isBeforeFirst) {
				this.bkFirst();
			} else if (isAfterLast) {
				this.bkFirst();
			} else if (curBookmarkIndex != BKBookmark.NOTEXIST_BOOKMARK.getI()) {
				BKBookmark bkmk = BKBookmark.valueOf(curBookmarkIndex);
				this.setBookMark(bkmk, this.bookMarkKeyVector.indexOf(bkmk), true);
			}
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Reads one value in the form writeExternalField wrote it for the same type. DATE and
	 * TIMESTAMP values that StringUtil treats as blank or "null" become null; CLOB text is turned
	 * into a Clob, and a failure there is logged and the column left as it was. Any other type
	 * throws, naming the column when metadata is available.
	 */
	private void readExternalField(ObjectInput in, int columnIndex, int colType) throws IOException {
		switch (colType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
			this.updateString(columnIndex, StringUtil.readUTF(in));
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.FLOAT:
			this.updateBigDecimal(columnIndex, SerializeUtil.readBigDecimal(in));
			break;
		case Types.INTEGER:
		case Types.SMALLINT:
			this.updateInt(columnIndex, in.readInt());
			break;
		case Types.BIGINT:
			this.updateLong(columnIndex, in.readLong());
			break;
		case Types.DATE:
			Object o = SerializeUtil.readTimstamp(in);
			if (StringUtil.isBlankOrStrNull(o)) {
				o = null;
			}
			this.updateObject(columnIndex, o);
			break;
		case Types.TIMESTAMP:
			o = SerializeUtil.readTimstamp(in);
			if (StringUtil.isBlankOrStrNull(o)) {
				o = null;
			}
			this.updateObject(columnIndex, o);
			break;
		case Types.CLOB:
			try {
				this.updateObject(columnIndex, ClobUtil.string2Clob(StringUtil.readUTF(in)));
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
			break;
		default:
			try {
				throw new RuntimeException("列名[" + this.getMetaData().getColumnName(columnIndex) + "]"+"对应的数据类型:"+BKRowSetUtil.getTypesName(colType)+",不支持。");
			} catch (SQLException e) {
				throw new RuntimeException("不支持的数据库字段类型:"+BKRowSetUtil.getTypesName(colType));
			}
		}
	}
	/**
	 * Writes one value from the given result set in the form readExternalField expects: character
	 * types as UTF text, decimal and floating types as BigDecimal objects, INTEGER and SMALLINT as
	 * int, BIGINT as long, DATE and TIMESTAMP as objects, CLOB as text. A CLOB that fails to
	 * convert is written as an empty string.
	 */
	private void writeExternalField(ObjectOutput out, ResultSet rs, int columnIndex, int colType) throws IOException,
			SQLException {
		switch (colType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
			StringUtil.writeUTF(out, rs.getString(columnIndex));
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.FLOAT:
			SerializeUtil.writeObject(out, rs.getBigDecimal(columnIndex));
			break;
		case Types.INTEGER:
		case Types.SMALLINT:
			out.writeInt(rs.getInt(columnIndex));
			break;
		case Types.BIGINT:
			out.writeLong(rs.getLong(columnIndex));
			break;
		case Types.DATE:
			SerializeUtil.writeObject(out, rs.getDate(columnIndex));
			break;
		case Types.TIMESTAMP:
			SerializeUtil.writeObject(out, rs.getTimestamp(columnIndex));
			break;
		case Types.CLOB:
			Object data = rs.getObject(columnIndex);
			String s = "";
			try {
				if (data instanceof String) {
					s = (String) data;
				} else {
					s = ClobUtil.clob2String((java.sql.Clob) data);
				}
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
			StringUtil.writeUTF(out, s);
			break;
		default:
			try {
				throw new RuntimeException("列名[" + this.getMetaData().getColumnName(columnIndex)
						+ "]对应的数据类型:" + BKRowSetUtil.getTypesName(colType)
						+ ",不支持。");
			} catch (SQLException e) {
				throw new RuntimeException("不支持的数据库字段类型:"
						+ BKRowSetUtil.getTypesName(colType));
			}
		}
	}
	/**
	 * Records whether the cursor is before first or after last and the current bookmark number,
	 * then turns show-deleted on and clears the filter while writing, restoring both afterwards.
	 * Each column's label is written in place of its name when present. Rows follow map order;
	 * every row writes its flags and bookmark number, and all but those both inserted and deleted
	 * also write values. The settings and cursor state follow, and the cursor is restored the way
	 * readExternal restores it.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			boolean isBeforeFirst = this.bkIsBeforeFirst();
			boolean isAfterLast = this.bkIsAfterLast();
			int curBookmarkIndex = BKBookmark.NOTEXIST_BOOKMARK.getI();
			if (!isBeforeFirst && !isAfterLast) {
				BKBookmark curBkmk = this.getBookMark();
				if (curBkmk != null) {
					curBookmarkIndex = curBkmk.getI();
				}
			}
			boolean showDelete = this.getShowDeleted();
			this.setShowDeleted(true);
			String filter = this.getstrFilter();
			this.setFilter(null);
			RowSetMetaData md = (RowSetMetaDataImpl) this.getMetaData();
			int colCount = md.getColumnCount();
			out.writeInt(colCount);
			int[] colTypes = new int[colCount + 1];
			for (int i = 1; i <= colCount; i++) {
				// A column named by an alias goes by its label (MariaDB gives the column's own name).
				String label = md.getColumnLabel(i);
				StringUtil.writeUTF(out, label == null || label.length() == 0 ? md.getColumnName(i) : label);
				int colType = md.getColumnType(i);
				colTypes[i] = colType;
				out.writeInt(colType);
				out.writeInt(md.isNullable(i));
				switch (colType) {
				case Types.VARCHAR:
				case Types.CHAR:
				case Types.NVARCHAR:
				case Types.LONGVARCHAR:
					out.writeInt(md.getColumnDisplaySize(i));
					break;
				case Types.DECIMAL:
				case Types.NUMERIC:
				case Types.REAL:
				case Types.DOUBLE:
				case Types.FLOAT:
					out.writeInt(md.getPrecision(i));
					out.writeInt(md.getScale(i));
				default:
					break;
				}
			}
			// The physical row count must equal the number of map entries walked below, since
			// readExternal reads exactly this many row records.
			int rowCount = this.size();
			out.writeInt(rowCount);
			int row = 0;
			for (Map.Entry<BKBookmark, RowProperty> entry : this.allBookMarkMap.entrySet()) {
				row = entry.getValue().getPos();
				// absolute points the inherited flag and value getters at the entry's stored row.
				this.absolute(row);
				boolean isInsert = this.rowInserted();
				out.writeBoolean(isInsert);
				boolean isModify = this.rowUpdated();
				out.writeBoolean(isModify);
				boolean isDelete = this.rowDeleted();
				out.writeBoolean(isDelete);
				out.writeInt(entry.getKey().getI());
				
				if (isInsert && isDelete) {// 新增后又删除的行不写出数据
					continue;
				}
				ResultSet orgRS;
				// A modified row writes its original values from getOriginalRow before the current
				// ones; readExternal relies on that order.
				if (isModify) {
					orgRS = this.getOriginalRow();
					orgRS.absolute(1);
					for (int j = 1; j <= colCount; j++) {
						writeExternalField(out, orgRS, j, colTypes[j]);
					}
				}
				
				//更新后数据
				for (int j = 1; j <= colCount; j++) {
					writeExternalField(out, this, j, colTypes[j]);
				}
			}
			// Restores the flags before writing them, so the stream holds the caller's settings
			// rather than the temporary ones.
			this.setShowDeleted(showDelete);
			this.setFilter(filter);
			out.writeBoolean(showDelete);
			StringUtil.writeUTF(out, filter);
			StringUtil.writeUTF(out, this.selectSQL);
			SerializeUtil.writeObjectHashMapIntString(out, this.defaultValues);
			out.writeBoolean(this.needDealWebSerailize);
			out.writeBoolean(isBeforeFirst);
			out.writeBoolean(isAfterLast);
			out.writeInt(curBookmarkIndex);
			// Same restore as at the end of readExternal, so after writing, before first and after
			// last both land on the first visible row.
			if (isBeforeFirst) {
				this.bkFirst();
			} else if (isAfterLast) {
				this.bkFirst();
			} else if (curBookmarkIndex != BKBookmark.NOTEXIST_BOOKMARK.getI()) {
				BKBookmark bkmk = BKBookmark.valueOf(curBookmarkIndex);
				this.setBookMark(bkmk, this.bookMarkKeyVector.indexOf(bkmk), true);
			}
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Prints the Types class and touches no row set state.
	 */
	public static void main(String[] args) {
		System.out.print(Types.class);
		int i=0;
	}

	@Override
	public boolean bkColumnUpdated(int idx) throws Throwable {
		return this.BKColumnUpdated(idx);
	}

	/**
	 * A column counts as changed only when the inherited update mark is set and the current value
	 * differs from the original by CommonUtils.compare, so a value changed from 5 to 6 and back to
	 * 5 reports false. For an inserted row bkGetOriginalValue(int) throws.
	 */
	public boolean BKColumnUpdated(int idx) throws Throwable {
		if (super.columnUpdated(idx)) {
			return 0 != CommonUtils.compare(this.bkGetObject(idx), this.bkGetOriginalValue(idx));
		}
		return false;
	}

	@Override
	public boolean bkColumnUpdated(String columnName) throws Throwable {
		return this.BKColumnUpdated(columnName);
	}

	/**
	 * Same test by name; for an inserted row the original is null here rather than an exception.
	 */
	public boolean BKColumnUpdated(String columnName) throws Throwable {
		if (super.columnUpdated(columnName)) {
			return 0 != CommonUtils.compare(this.bkGetObject(columnName), this.bkGetOriginalValue(columnName));
		}
		return false;
	}

	/**
	 * Answers the filters from the Indexes built on the wrapper, creating them on first use.
	 */
	@Override
	public BKBookmark[] fastFilter(IndexFilter[] filters, String indexFields) throws Throwable {
		if (this.indexes == null) {
			this.indexes = new Indexes(this.wrapper);
		}

		return this.indexes.getFilterBookmark(filters, indexFields);
	}

	/**
	 * Asks the Indexes, created on first use, for the values of columnName among rows matching the
	 * filters.
	 */
	@Override
	public List<Object> getGroupValueInIndex(IndexFilter[] filters, String columnName, String indexFields) throws Throwable {
		if (this.indexes == null) {
			this.indexes = new Indexes(this.wrapper);
		}

		return this.indexes.getGroupValue(filters, columnName, indexFields);
	}

	@Override
	public String getSelectSQL() {
		return this.selectSQL;
	}

	@Override
	public void setSelectSQL(String selectSQL) {
		this.selectSQL = selectSQL;
	}
	// 是否设置了列的默认值
	@Override
	public boolean hasDefaultValues(){
		return defaultValues.size()>0;
	}
	// 设置列的默认值
	@Override
	public void setDefaultValue(int nCol, String defaultValue) {
		// A later call for the same column replaces the earlier text.
		defaultValues.put(nCol, defaultValue);

	}
	// 取字段的默认值，如果有，取设置的，如无，取自动计算的空值
	@Override
	public Object getDefaultValue(int nCol) {
		// A set default is returned as its text; otherwise getNvlValue supplies a typed empty
		// value. A metadata failure while reading the scale is printed and scale 0 is used.
		int nType = this.getColumnType(nCol);
		int nScale = 0;
		try {
			nScale = this.getMetaData().getScale(nCol);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Object value = null;
		if (defaultValues.containsKey(nCol)) {
			value = defaultValues.get(nCol);
		} else {
			value = getNvlValue(nScale, nType);
		}
		return value;
	}
	//取数据类型空值
	private Object getNvlValue(int scale, int columnType) {
		// Returns an empty string for character types and for types not listed, zero for decimal,
		// floating and INTEGER types, and the current date or time from DateUtil for date and time
		// types, so DATE, TIME and TIMESTAMP defaults change with each call.
		switch (columnType) {
		//字符串类型
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NVARCHAR:
			return "";
		//小数类型	
		case Types.DECIMAL:
			return BigDecimal.ZERO;
		case Types.NUMERIC:
		case Types.FLOAT:
		case Types.DOUBLE:
			return BigDecimal.ZERO;
		case Types.INTEGER:
			return 0;
		//日期类型	
		case Types.DATE:		
			return DateUtil.getCurrDate();
		case Types.TIME:			
			return DateUtil.getCurrTime();
		case Types.TIMESTAMP:			
			return DateUtil.getCurrTime();	
		default:
			return "";
		}	
	}
}
