package com.vellelia.myerp.common.rowset;

import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.intf.IBKRowSetImpl;
import com.vellelia.myerp.exception.BKException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * The row set callers hold. Every operation is passed to an IBKRowSetImpl (a BKRowSet2Impl for
 * a new row set), which keeps this object as its wrapper so that indexes and XML output see the
 * same row set the caller does. Serialized through writeExternal and readExternal of the
 * implementation.
 */
public class BKRowSet implements Externalizable, Cloneable, AutoCloseable {

	private static final long serialVersionUID = 1L;

	private IBKRowSetImpl impl;

	public BKRowSet() {
		try {
			this.impl = new BKRowSet2Impl(this);
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}
	}

	private BKRowSet(IBKRowSetImpl impl) {
		this.impl = impl;
		impl.setWrapper(this);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		this.impl.writeExternal(out);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.impl.readExternal(in);
	}

	/**
	 * A copy of the rows with their change flags, made through the serialized form.
	 */
	@Override
	public Object clone() {
		try {
			return this.bkClone();
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public String toString() {
		return this.impl.toString();
	}

	/**
	 * Bookmarks of the rows that were read from the database and have since been updated or
	 * deleted.
	 */
	public List<BKBookmark> getBookmarksUpdateOrDeleteDB() {
		return this.impl.getBookmarksUpdateAndDeleteDB();
	}

	public void populate(ResultSet resultSet) throws SQLException {
		this.impl.populate(resultSet);
	}

	public void setMetaData(ResultSetMetaData resultSetMetadata) throws SQLException {
		this.impl.setMetaData(resultSetMetadata);
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return this.impl.getMetaData();
	}

	public void addRowSetColumn(BKRowSetColumnProp columnProp) throws Throwable {
		this.impl.addRowSetColumn(columnProp);
	}

	public void addRowSetColumn(BKRowSetColumnProp[] columnProps) throws Throwable {
		this.impl.addRowSetColumn(columnProps);
	}

	public void setBookMark(BKBookmark bookmark) {
		this.impl.setBookMark(bookmark);
	}

	public BKBookmark addBookMarkIndex(int bookMarkIndex) throws SQLException {
		return this.impl.addBookMarkIndex(bookMarkIndex);
	}

	public BKBookmark addBookMarkIndex(int sliceIndex,int row) throws SQLException {
		return this.impl.addBookMarkIndex(sliceIndex, row);
	}

	public BKBookmark getBookMark() {
		return this.impl.getBookMark();
	}

	public void bkUpdateBookmark(int columnIndex, BKBookmark x) throws SQLException {
		this.impl.bkUpdateBookmark(columnIndex, x);
	}

	public void bkUpdateBookmark(String columnName, BKBookmark x) throws SQLException {
		this.impl.bkUpdateBookmark(columnName, x);
	}

	public BKBookmark bkGetBookmark(int csIndex) throws SQLException {
		return this.impl.bkGetBookmark(csIndex);
	}

	public BKBookmark bkGetBookmark(String columnName) throws SQLException {
		return this.impl.bkGetBookmark(columnName);
	}

	public Vector<BKBookmark> getAllBookmark() throws SQLException {
		return this.impl.getAllBookmark();
	}

	public List<BKBookmark> getBookmarksDeleteDB() {
		return this.impl.getBookmarksDeleteDB();
	}

	public List<BKBookmark> getBookmarksUpdateAndDeleteDB() {
		return this.impl.getBookmarksUpdateAndDeleteDB();
	}

	public boolean hasChangedRow() {
		return this.impl.hasChangedRow();
	}

	public boolean checkBkmk(BKBookmark index) {
		return this.impl.checkBkmk(index);
	}

	public int getColumnType(int column) throws SQLException {
		return this.impl.getColumnType(column);
	}

	public String getAllColumnName() {
		return this.impl.getAllColumnName();
	}

	public int getColumnCount() throws SQLException {
		return this.impl.getColumnCount();
	}

	public boolean existColumn(String columnName) throws SQLException {
		return this.impl.existColumn(columnName);
	}

	public int findColumn(String columnName) throws SQLException {
		return this.impl.findColumn(columnName);
	}

	public String getColumnName(int sliceIndex) throws SQLException {
		return this.impl.getColumnName(sliceIndex);
	}

	public int getColumIndexByColumnName(String colomnName) {
		return this.impl.getColumIndexByColumnName(colomnName);
	}

	public int getColumIndexByColumnNameWithNoCheck(String columnName) {
		return this.impl.getColumIndexByColumnNameWithNoCheck(columnName);
	}

	public List<Object> getGroupValueInIndex(IndexFilter[] fArray, String expression, String sort) throws Throwable {
		return this.impl.getGroupValueInIndex(fArray, expression, sort);
	}

	public boolean columnUpdated(String columnName) throws SQLException {
		return this.impl.columnUpdated(columnName);
	}

	public boolean columnUpdated(int columnIndex) throws SQLException {
		return this.impl.columnUpdated(columnIndex);
	}

	public boolean bkColumnUpdated(String expression) throws Throwable {
		return this.impl.bkColumnUpdated(expression);
	}

	public boolean bkColumnUpdated(int sliceIndex) throws Throwable {
		return this.impl.bkColumnUpdated(sliceIndex);
	}

	public void setRowSetFlag(String flag) throws SQLException {
		this.impl.setRowSetFlag(flag);
	}

	public String getRowSetFlag() throws SQLException {
		return this.impl.getRowSetFlag();
	}

	public void setRowInsertFlag() {
		this.impl.setRowInsertFlag();
	}

	@Deprecated
	public boolean getShowDeleted() throws SQLException {
		return this.impl.getShowDeleted();
	}

	public boolean bkGetShowDeleted() throws SQLException {
		return this.impl.bkGetShowDeleted();
	}

	public boolean rowUpdated() throws SQLException {
		return this.impl.rowUpdated();
	}

	public boolean rowInserted() throws SQLException {
		return this.impl.rowInserted();
	}

	public boolean rowDeleted() throws SQLException {
		return this.impl.rowDeleted();
	}

	public boolean isAddnew() throws SQLException {
		return this.impl.isAddnew();
	}

	public boolean isAddnew(BKBookmark bkbk) throws SQLException {
		return this.impl.isAddnew(bkbk);
	}

	public boolean isDelete() throws SQLException {
		return this.impl.isDelete();
	}

	public boolean isDelete(BKBookmark bkbk) throws SQLException {
		return this.impl.isDelete(bkbk);
	}

	public boolean isUpdated(BKBookmark bkbk) throws SQLException {
		return this.impl.isUpdated(bkbk);
	}

	public void setReadOnly(boolean readOnly) {
		this.impl.setReadOnly(readOnly);
	}

	public boolean isReadOnly() {
		return this.impl.isReadOnly();
	}

	public void clearRowInsertFlag() throws SQLException {
		this.impl.clearRowInsertFlag();
	}

	public void clearRowDeleteFlag() throws SQLException {
		this.impl.clearRowDeleteFlag();
	}

	public void insertRow() throws SQLException {
		this.impl.insertRow();
	}

	public void moveToInsertRow() throws SQLException {
		this.impl.moveToInsertRow();
	}

	public void moveToCurrentRow() throws SQLException {
		this.impl.moveToCurrentRow();
	}

	public void moveCurrentToOrig() throws SQLException {
		this.impl.moveCurrentToOrig();
	}

	public BKBookmark[] fastFilter(IndexFilter[] indexFilters, String primaryColumn) throws Throwable {
		return this.impl.fastFilter(indexFilters, primaryColumn);
	}

	public void setFilter(String filter) throws SQLException {
		this.impl.setFilter(filter);
	}

	public BKBookmark[] setFilter(String filter, String obtainOIDsjsonObjColumnName) throws Throwable {
		return this.impl.setFilter(filter, obtainOIDsjsonObjColumnName);
	}

	public void setRowSetStatus(String newStatus) throws SQLException {
		this.impl.setRowSetStatus(newStatus);
	}

	public String getRowSetStatus() {
		return this.impl.getRowSetStatus();
	}

	public boolean hasDefaultValues() {
		return this.impl.hasDefaultValues();
	}

	public void setDefaultValue(int column, String defValue) {
		this.impl.setDefaultValue(column, defValue);
	}

	public Object getDefaultValue(int column) {
		return this.impl.getDefaultValue(column);
	}

	public int getRow() throws SQLException {
		return this.impl.getRow();
	}

	@Deprecated
	public Object[][] getRows(Integer rows, BKBookmark start, String[] fieldsList) throws SQLException {
		return this.impl.getRows(rows, start, fieldsList);
	}

	@Deprecated
	public Object[][] getRows(Integer rows, BKBookmark start, String oids) throws SQLException {
		return this.impl.getRows(rows, start, oids);
	}

	public String getStrFilter() {
		return this.impl.getStrFilter();
	}

	@Deprecated
	public String getstrFilter() {
		return this.impl.getstrFilter();
	}

	public void setSelectSQL(String sql) {
		this.impl.setSelectSQL(sql);
	}

	public String getSelectSQL() {
		return this.impl.getSelectSQL();
	}

	public ResultSet getOriginal() throws SQLException {
		return this.impl.getOriginal();
	}

	public ResultSet getOriginalRow() throws SQLException {
		return this.impl.getOriginalRow();
	}

	public BKRowSet bkClone() throws SQLException {
		return new BKRowSet(this.impl.bkClone());
	}

	public BKRowSet deepClone() throws SQLException {
		return new BKRowSet(this.impl.deepClone());
	}

	public void close() throws SQLException {
		this.impl.close();
	}

	public void bkCancelBatch() throws SQLException {
		this.impl.bkCancelBatch();
	}

	public void bkUpdateBatch() throws SQLException {
		this.impl.bkUpdateBatch();
	}

	public void bkUpdateRow() throws SQLException {
		this.impl.bkUpdateRow();
	}

	public BKBookmark bkInsertRow() throws SQLException {
		return this.impl.bkInsertRow();
	}

	public void bkDeleteRow() throws SQLException {
		this.impl.bkDeleteRow();
	}

	@Deprecated
	public int size() throws SQLException {
		return this.impl.size();
	}

	public int bkSize() throws SQLException {
		return this.impl.bkSize();
	}

	public boolean bkIsLast() throws SQLException {
		return this.impl.bkIsLast();
	}

	public boolean bkLast() throws SQLException {
		return this.impl.bkLast();
	}

	public boolean bkFirst() throws SQLException {
		return this.impl.bkFirst();
	}

	public boolean bkNext() throws SQLException {
		return this.impl.bkNext();
	}

	public boolean bkPrevious() throws SQLException {
		return this.impl.bkPrevious();
	}

	public void bkFind(String condition) throws SQLException {
		this.impl.bkFind(condition);
	}

	public void bkFind(String conditions, Integer maxMatches, Integer options, Integer index) throws SQLException {
		this.impl.bkFind(conditions, maxMatches, options, index);
	}

	public void bkSort(String sort) {
		this.impl.bkSort(sort);
	}

	public void bkSort(String sort, IBKRowSetSortComparator sortCompator) throws SQLException {
		this.impl.bkSort(sort, sortCompator);
	}

	public String bkGetSort() {
		return this.impl.bkGetSort();
	}

	@Deprecated
	public String getSort() {
		return this.impl.getSort();
	}

	@Deprecated
	public boolean next() throws SQLException {
		return this.impl.next();
	}

	public void bkBeforeFirst() throws SQLException {
		this.impl.bkBeforeFirst();
	}

	public void bkAfterLast() throws SQLException {
		this.impl.bkAfterLast();
	}

	public boolean bkIsFirst() throws SQLException {
		return this.impl.bkIsFirst();
	}

	public boolean bkIsBeforeFirst() throws SQLException {
		return this.impl.bkIsBeforeFirst();
	}

	public boolean bkIsAfterLast() throws SQLException {
		return this.impl.bkIsAfterLast();
	}

	public boolean bkAbsolute(int row) throws SQLException {
		return this.impl.bkAbsolute(row);
	}

	@Deprecated
	public boolean absolute(int row) throws SQLException {
		return this.impl.absolute(row);
	}

	public void bkSetShowDeleted(boolean value) throws SQLException {
		this.impl.bkSetShowDeleted(value);
	}

	public void bkSetRowOrginal() throws SQLException {
		this.impl.bkSetRowOrginal();
	}

	public Object bkGetOriginalValue(String columnName) throws SQLException {
		return this.impl.bkGetOriginalValue(columnName);
	}

	public Object bkGetOriginalValue(int columnIndex) throws SQLException {
		return this.impl.bkGetOriginalValue(columnIndex);
	}

	public Object bkGetOriginalObject(BKBookmark bkbk, String columnName) {
		return this.impl.bkGetOriginalObject(bkbk, columnName);
	}

	public Object bkGetOriginalObject(BKBookmark bkbk, int columnIndex) {
		return this.impl.bkGetOriginalObject(bkbk, columnIndex);
	}

	public int bkGetOriginalInt(String columnName) throws SQLException {
		return this.impl.bkGetOriginalInt(columnName);
	}

	public int bkGetOriginalInt(int columnIndex) throws SQLException {
		return this.impl.bkGetOriginalInt(columnIndex);
	}

	public double bkGetOriginalDouble(String columnName) throws SQLException {
		return this.impl.bkGetOriginalDouble(columnName);
	}

	public double bkGetOriginalDouble(int columnIndex) throws SQLException {
		return this.impl.bkGetOriginalDouble(columnIndex);
	}

	public void bkUpdateObject(int columnIndex, Object x, int csType) throws SQLException {
		this.impl.bkUpdateObject(columnIndex, x, csType);
	}

	public void bkUpdateObject(String columnIndex, Object x, int csType) throws SQLException {
		this.impl.bkUpdateObject(columnIndex, x, csType);
	}

	public void bkUpdateObject(BKBookmark bkbk, int columnIndex, Object x) throws SQLException {
		this.impl.bkUpdateObject(bkbk, columnIndex, x);
	}

	public void bkUpdateObject(BKBookmark bkbk, String columnName, Object x) throws SQLException {
		this.impl.bkUpdateObject(bkbk, columnName, x);
	}

	public void bkUpdateObject(String columnName, Object x) throws SQLException {
		this.impl.bkUpdateObject(columnName, x);
	}

	public void bkUpdateObject(int columnIndex, Object x) throws SQLException {
		this.impl.bkUpdateObject(columnIndex, x);
	}

	@Deprecated
	public void updateObject(int columnIndex, Object x) throws SQLException {
		this.impl.updateObject(columnIndex, x);
	}

	@Deprecated
	public Object getObject(String columnName) throws SQLException {
		return this.impl.getObject(columnName);
	}

	@Deprecated
	public Object getObject(int columnIndex) throws SQLException {
		return this.impl.getObject(columnIndex);
	}

	public Object bkGetObject(String columnName) throws SQLException {
		return this.impl.bkGetObject(columnName);
	}

	public Object bkGetObject(int columnIndex) throws SQLException {
		return this.impl.bkGetObject(columnIndex);
	}

	public Object bkGetObject(String columnName, boolean tag) throws SQLException {
		return this.impl.bkGetObject(columnName, tag);
	}

	public Object bkGetObject(int columnIndex, boolean tag) throws SQLException {
		return this.impl.bkGetObject(columnIndex, tag);
	}

	public Object bkGetObject(BKBookmark ind, String columnName) throws SQLException {
		return this.impl.bkGetObject(ind, columnName);
	}

	public Object bkGetObject(BKBookmark ind, int columnIndex) throws SQLException {
		return this.impl.bkGetObject(ind, columnIndex);
	}

	public void bkUpdateString(String columnName, String x) throws SQLException {
		this.impl.bkUpdateString(columnName, x);
	}

	public void bkUpdateString(int columnIndex, String x) throws SQLException {
		this.impl.bkUpdateString(columnIndex, x);
	}

	public String bkGetString(String columnName) throws SQLException {
		return this.impl.bkGetString(columnName);
	}

	public String bkGetString(int columnIndex) throws SQLException {
		return this.impl.bkGetString(columnIndex);
	}

	public void bkUpdateShort(String columnName, short x) throws SQLException {
		this.impl.bkUpdateShort(columnName, x);
	}

	public void bkUpdateShort(int columnIndex, short x) throws SQLException {
		this.impl.bkUpdateShort(columnIndex, x);
	}

	public short bkGetShort(String columnName) throws SQLException {
		return this.impl.bkGetShort(columnName);
	}

	public short bkGetShort(int columnIndex) throws SQLException {
		return this.impl.bkGetShort(columnIndex);
	}

	public void bkUpdateInt(String columnName, int x) throws SQLException {
		this.impl.bkUpdateInt(columnName, x);
	}

	public void bkUpdateInt(int columnIndex, int x) throws SQLException {
		this.impl.bkUpdateInt(columnIndex, x);
	}

	public int bkGetInt(String columnName) throws SQLException {
		return this.impl.bkGetInt(columnName);
	}

	public int bkGetInt(int columnIndex) throws SQLException {
		return this.impl.bkGetInt(columnIndex);
	}

	public void bkUpdateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		this.impl.bkUpdateBigDecimal(columnName, x);
	}

	public void bkUpdateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		this.impl.bkUpdateBigDecimal(columnIndex, x);
	}

	public BigDecimal bkGetBigDecimal(String columnName) throws SQLException {
		return this.impl.bkGetBigDecimal(columnName);
	}

	public BigDecimal bkGetBigDecimal(int columnIndex) throws SQLException {
		return this.impl.bkGetBigDecimal(columnIndex);
	}

	public BigDecimal bkGetBigDecimal(String columnName, int scale) throws SQLException {
		return this.impl.bkGetBigDecimal(columnName, scale);
	}

	public BigDecimal bkGetBigDecimal(int columnIndex, int scale) throws SQLException {
		return this.impl.bkGetBigDecimal(columnIndex, scale);
	}

	public void bkUpdateTimestamp(String columnName, Timestamp x) throws SQLException {
		this.impl.bkUpdateTimestamp(columnName, x);
	}

	public void bkUpdateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		this.impl.bkUpdateTimestamp(columnIndex, x);
	}

	public Timestamp bkGetTimestamp(String columnName) throws SQLException {
		return this.impl.bkGetTimestamp(columnName);
	}

	public Timestamp bkGetTimestamp(int columnIndex) throws SQLException {
		return this.impl.bkGetTimestamp(columnIndex);
	}

	public void bkUpdateDate(String columnName, Date x) throws SQLException {
		this.impl.bkUpdateDate(columnName, x);
	}

	public void bkUpdateDate(int columnIndex, Date x) throws SQLException {
		this.impl.bkUpdateDate(columnIndex, x);
	}

	public Date bkGetDate(String columnName) throws SQLException {
		return this.impl.bkGetDate(columnName);
	}

	public Date bkGetDate(int columnIndex) throws SQLException {
		return this.impl.bkGetDate(columnIndex);
	}

	public Date bkGetDate(int columnIndex, Calendar cal) throws SQLException {
		return this.impl.bkGetDate(columnIndex, cal);
	}

	public Date bkGetDate(String columnName, Calendar cal) throws SQLException {
		return this.impl.bkGetDate(columnName, cal);
	}

	public Time bkGetTime(String columnName) throws SQLException {
		return this.impl.bkGetTime(columnName);
	}

	public Time bkGetTime(int columnIndex) throws SQLException {
		return this.impl.bkGetTime(columnIndex);
	}

	public void bkUpdateFloat(String columnName, float x) throws SQLException {
		this.impl.bkUpdateFloat(columnName, x);
	}

	public void bkUpdateFloat(int columnIndex, float x) throws SQLException {
		this.impl.bkUpdateFloat(columnIndex, x);
	}

	public float bkGetFloat(String columnName) throws SQLException {
		return this.impl.bkGetFloat(columnName);
	}

	public float bkGetFloat(int columnIndex) throws SQLException {
		return this.impl.bkGetFloat(columnIndex);
	}

	public void bkUpdateLong(String columnName, long x) throws SQLException {
		this.impl.bkUpdateLong(columnName, x);
	}

	public void bkUpdateLong(int columnIndex, long x) throws SQLException {
		this.impl.bkUpdateLong(columnIndex, x);
	}

	public long bkGetLong(String columnName) throws SQLException {
		return this.impl.bkGetLong(columnName);
	}

	public long bkGetLong(int columnIndex) throws SQLException {
		return this.impl.bkGetLong(columnIndex);
	}

	public void bkUpdateDouble(String columnName, double x) throws SQLException {
		this.impl.bkUpdateDouble(columnName, x);
	}

	public void bkUpdateDouble(int columnIndex, double x) throws SQLException {
		this.impl.bkUpdateDouble(columnIndex, x);
	}

	public double bkGetDouble(String columnName) throws SQLException {
		return this.impl.bkGetDouble(columnName);
	}

	public double bkGetDouble(int columnIndex) throws SQLException {
		return this.impl.bkGetDouble(columnIndex);
	}

	public double bkGetDouble(String columnName, boolean strict) throws SQLException {
		return this.impl.bkGetDouble(columnName, strict);
	}

	public double bkGetDouble(int columnIndex, boolean strict) throws SQLException {
		return this.impl.bkGetDouble(columnIndex, strict);
	}

	public void bkUpdateBoolean(String columnName, boolean x) throws SQLException {
		this.impl.bkUpdateBoolean(columnName, x);
	}

	public void bkUpdateBoolean(int columnIndex, boolean x) throws SQLException {
		this.impl.bkUpdateBoolean(columnIndex, x);
	}

	public boolean bkGetBoolean(String columnName) throws SQLException {
		return this.impl.bkGetBoolean(columnName);
	}

	public boolean bkGetBoolean(int columnIndex) throws SQLException {
		return this.impl.bkGetBoolean(columnIndex);
	}

	public InputStream bkGetBinaryStream(String columnName) throws SQLException {
		return this.impl.bkGetBinaryStream(columnName);
	}

	public InputStream bkGetBinaryStream(int columnIndex) throws SQLException {
		return this.impl.bkGetBinaryStream(columnIndex);
	}

	public void bkUpdateBytes(String columnName, byte[] x) throws SQLException {
		this.impl.bkUpdateBytes(columnName, x);
	}

	public void bkUpdateBytes(int columnIndex, byte[] x) throws SQLException {
		this.impl.bkUpdateBytes(columnIndex, x);
	}

	public byte[] bkGetBytes(String columnName) throws SQLException {
		return this.impl.bkGetBytes(columnName);
	}

	public byte[] bkGetBytes(int columnIndex) throws SQLException {
		return this.impl.bkGetBytes(columnIndex);
	}

	public byte bkGetByte(int columnIndex) throws SQLException {
		return this.impl.bkGetByte(columnIndex);
	}

	public byte bkGetByte(String columnName) throws SQLException {
		return this.impl.bkGetByte(columnName);
	}

	public Array bkGetArray(int columnIndex) throws SQLException {
		return this.impl.bkGetArray(columnIndex);
	}

	public Array bkGetArray(String columnName) throws SQLException {
		return this.impl.bkGetArray(columnName);
	}

	public Blob bkGetBlob(int columnIndex) throws SQLException {
		return this.impl.bkGetBlob(columnIndex);
	}

	public Blob bkGetBlob(String columnName) throws SQLException {
		return this.impl.bkGetBlob(columnName);
	}

	public Clob bkGetClob(int columnIndex) throws SQLException {
		return this.impl.bkGetClob(columnIndex);
	}

	public Clob bkGetClob(String columnName) throws SQLException {
		return this.impl.bkGetClob(columnName);
	}

	public InputStream bkGetAsciiStream(int columnIndex) throws SQLException {
		return this.impl.bkGetAsciiStream(columnIndex);
	}

	public InputStream bkGetAsciiStream(String columnName) throws SQLException {
		return this.impl.bkGetAsciiStream(columnName);
	}

	public Reader bkGetCharacterStream(int columnIndex) throws SQLException {
		return this.impl.bkGetCharacterStream(columnIndex);
	}

	public Reader bkGetCharacterStream(String columnName) throws SQLException {
		return this.impl.bkGetCharacterStream(columnName);
	}

	public void setNeedDealWebSerailize(boolean value) {
		this.impl.setNeedDealWebSerailize(value);
	}

	public boolean isNeedDealWebSerailize() {
		return this.impl.isNeedDealWebSerailize();
	}

	public void release() throws SQLException {
		this.impl.release();
	}

	public void setTableName(String tableName) throws SQLException {
		this.impl.setTableName(tableName);
	}

	public String getTableName() throws SQLException {
		return this.impl.getTableName();
	}
}
