/*
 * Declares the contract for a row set that is filled from a JDBC ResultSet, linked to a BKRowSet
 * wrapper, and then read, edited, filtered, sorted and navigated through bk-prefixed methods. Many
 * of these methods can name a row with a BKBookmark instead of using the cursor position. Typed
 * getters and updaters come in pairs, one taking a column name and one an int column index, in the
 * style of JDBC ResultSet. Because the interface extends Externalizable, every implementation must
 * write and read its own state in writeExternal and readExternal, and needs a public no-argument
 * constructor for deserialization. Most of the deprecated methods have a bk-prefixed counterpart
 * declared here, such as size/bkSize, absolute/bkAbsolute and getObject/bkGetObject.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetColumnProp;
import com.vellelia.myerp.common.rowset.IBKRowSetSortComparator;
import com.vellelia.myerp.common.rowset.IndexFilter;

import java.io.Externalizable;
import java.io.InputStream;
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

// 对ResultSet支持的改进
// 1、可使用书签来导航到数据集上去
// 2、支持批量Update的控制

public interface IBKRowSetImpl extends Externalizable {
    /**
     * Returns nothing, so callers read the loaded rows back through the navigation and bkGet
     * methods below; reading the ResultSet can fail with SQLException.
     */
    void populate(ResultSet resultSet) throws SQLException;
    /**
     * Links this implementation to a BKRowSet, the type the other interfaces here return when they
     * hand out row sets.
     */
    void setWrapper(BKRowSet wrapper);

	/* metaData相关: */
    void setMetaData(ResultSetMetaData resultSetMetadata) throws SQLException;
    ResultSetMetaData getMetaData() throws SQLException;

    /**
     * Comes in a single and an array overload; both declare Throwable rather than SQLException, so
     * callers must catch or rethrow Throwable.
     */
    public void addRowSetColumn(BKRowSetColumnProp columnProp) throws Throwable;

    public void addRowSetColumn(BKRowSetColumnProp[] columnProps)
            throws Throwable;

	/* 书签相关 */
    public void setBookMark(BKBookmark bookmark);

    /**
     * Returns a BKBookmark for one flat index; the next overload takes a slice index and a row
     * instead.
     */
    public BKBookmark addBookMarkIndex(int bookMarkIndex) throws SQLException;

    public BKBookmark addBookMarkIndex(int sliceIndex,int row)
            throws SQLException;

    public BKBookmark getBookMark();


    /**
     * Writes a bookmark value into a column, addressed by index here and by name in the next
     * overload.
     */
    public void bkUpdateBookmark(int columnIndex, BKBookmark x) throws SQLException;

    public void bkUpdateBookmark(String columnName, BKBookmark x) throws SQLException;

    public BKBookmark bkGetBookmark(int csIndex) throws SQLException ;

    public BKBookmark bkGetBookmark(String columnName) throws SQLException ;

    /**
     * Returns a Vector and declares SQLException, unlike the two bookmark lists below, which
     * return plain Lists and declare no checked exception.
     */
    public Vector<BKBookmark> getAllBookmark() throws SQLException ;

    public List<BKBookmark> getBookmarksDeleteDB();

    public List<BKBookmark> getBookmarksUpdateAndDeleteDB();

    public boolean hasChangedRow();

    // 具体判断计算RC的Bookmark是否有效
    public boolean checkBkmk(BKBookmark index);

	/* 列的读取操作 */
    public int getColumnType(int column) throws SQLException;

    public String getAllColumnName();

    public int getColumnCount() throws SQLException;

    public boolean existColumn(String columnName) throws SQLException;

    public int findColumn(String columnName) throws SQLException;

    public String getColumnName(int sliceIndex) throws SQLException;

    /**
     * Name-to-index lookups that, unlike findColumn, declare no checked exception; the second is
     * the NoCheck form of the first.
     */
    public int getColumIndexByColumnName(String colomnName);

    public int getColumIndexByColumnNameWithNoCheck(String columnName);


    /**
     * Takes an array of IndexFilter together with an expression and a sort string, and returns the
     * collected values as a List of Object; it declares Throwable.
     */
    public List<Object> getGroupValueInIndex(IndexFilter[] fArray,
                                             String expression, String sort) throws Throwable;

    public boolean columnUpdated(String columnName) throws SQLException;

    public boolean columnUpdated(int columnIndex) throws SQLException;

    /**
     * The bk variants take an expression or a slice index instead of a column name or index, and
     * declare Throwable instead of SQLException.
     */
    public boolean bkColumnUpdated(String expression) throws Throwable;

    public boolean bkColumnUpdated(int sliceIndex) throws Throwable;

    /* 行的状态操作 */
    public void setRowSetFlag(String flag) throws SQLException;

    public String getRowSetFlag() throws SQLException;

    public void setRowInsertFlag();

    /**
     * Deprecated; bkGetShowDeleted below has the same signature, and bkSetShowDeleted is its
     * setter.
     */
    @Deprecated
    public boolean getShowDeleted() throws SQLException;

    public boolean bkGetShowDeleted() throws SQLException;

    public boolean rowUpdated() throws SQLException;

    public boolean rowInserted() throws SQLException;

    public boolean rowDeleted() throws SQLException;

    public boolean isAddnew() throws SQLException;

    /**
     * This overload and the other bookmark overloads take a BKBookmark to name the row being
     * tested; isUpdated exists only in this bookmark form.
     */
    public boolean isAddnew(BKBookmark bkbk) throws SQLException;

    public boolean isDelete() throws SQLException;

    public boolean isDelete(BKBookmark bkbk) throws SQLException;

    public boolean isUpdated(BKBookmark bkbk) throws SQLException;

    public void setReadOnly(boolean readOnly);

    public boolean isReadOnly();

    public void clearRowInsertFlag() throws SQLException;

    public void clearRowDeleteFlag() throws SQLException;

    public void insertRow() throws SQLException;

    public void moveToInsertRow() throws SQLException;

    public void moveToCurrentRow() throws SQLException;

    public void moveCurrentToOrig() throws SQLException;

    // 过滤功能实现
    public BKBookmark[] fastFilter(IndexFilter[] indexFilters,
                                   String primaryColumn) throws Throwable;

    public void setFilter(String filter) throws SQLException;

    /**
     * The two-argument form returns an array of bookmarks and declares Throwable, while the
     * one-argument form returns nothing and declares SQLException.
     */
    public BKBookmark[] setFilter(String filter,
                                  String obtainOIDsjsonObjColumnName) throws Throwable;

    public void setRowSetStatus(String newStatus) throws SQLException;

    public String getRowSetStatus();

    // 默认值，不足一行的部分，以默认值代替
    public boolean hasDefaultValues();

    /**
     * Defaults are set as a String per column index and read back as Object.
     */
    public void setDefaultValue(int column, String defValue);

    public Object getDefaultValue(int column);

    public int getRow() throws SQLException;

    /**
     * The two deprecated overloads differ only in the third argument, a String array or a single
     * oids string; both return rows as a two-dimensional Object array.
     */
    @Deprecated
    public Object[][] getRows(Integer i, BKBookmark la, String[] sa)
            throws SQLException;

    @Deprecated
    public Object[][] getRows(Integer i, BKBookmark la, String oids)
            throws SQLException;

    public String getStrFilter();

    /**
     * Deprecated lowercase spelling of getStrFilter above.
     */
    @Deprecated
    public String getstrFilter();

    public void setSelectSQL(String sql);

    public String getSelectSQL();

    public ResultSet getOriginal() throws SQLException;

    public ResultSet getOriginalRow() throws SQLException;

    public IBKRowSetImpl bkClone() throws SQLException;

    public IBKRowSetImpl deepClone() throws SQLException;

    public void close() throws SQLException;

    // 批量机制
    public void bkCancelBatch() throws SQLException;

    public void bkUpdateBatch() throws SQLException;

    public void bkUpdateRow() throws SQLException;

    /**
     * Unlike bkUpdateRow and bkDeleteRow, this returns a BKBookmark.
     */
    public BKBookmark bkInsertRow() throws SQLException;

    public void bkDeleteRow() throws SQLException;

	/* 导航方法 */
    @Deprecated
    public int size() throws SQLException;

    /**
     * Counterpart of the deprecated size above.
     */
    public int bkSize() throws SQLException;

    public boolean bkIsLast() throws SQLException;

    public boolean bkLast() throws SQLException;

    public boolean bkFirst() throws SQLException;

    // 向下滚动 bkGoto , 检测是否有下一条
    public boolean bkNext() throws SQLException;

    // 向上滚动 bkGoto , 检测是否有上一条
    public boolean bkPrevious() throws SQLException;

    // 查找
    public void bkFind(String condition) throws SQLException;

    /**
     * Adds maxMatches, options and index to bkFind(String); they are boxed Integer parameters, so
     * callers can pass null.
     */
    public void bkFind(String conditions, Integer maxMatches,
                       Integer options, Integer index) throws SQLException;

    // RowSet排序：排序
    public void bkSort(String sort);

    // RowSet排序：使用指定的比较器排序
    public void bkSort(String sort, IBKRowSetSortComparator
            sortCompator) throws SQLException;

    /**
     * Counterpart of the deprecated getSort below.
     */
    public String bkGetSort();

    @Deprecated
    public String getSort();

    @Deprecated
    public boolean next() throws SQLException;

    public void bkBeforeFirst() throws SQLException;

    public void bkAfterLast() throws SQLException;

    public boolean bkIsFirst() throws SQLException;

    public boolean bkIsBeforeFirst() throws SQLException;

    public boolean bkIsAfterLast() throws SQLException;

    /**
     * Counterpart of the deprecated absolute below.
     */
    public boolean bkAbsolute(int row) throws SQLException;

    @Deprecated
    public boolean absolute(int row) throws SQLException;

    public void bkSetShowDeleted(boolean value) throws SQLException;

    public void bkSetRowOrginal() throws SQLException;

    /**
     * The original-value readers work by name or by index on the current row, or take a BKBookmark
     * to name the row; the bookmark forms return Object and declare no checked exception.
     */
    public Object bkGetOriginalValue(String columnName) throws SQLException;

    public Object bkGetOriginalValue(int columnIndex) throws SQLException;

    public Object bkGetOriginalObject(BKBookmark bkbk, String columnName);

    public Object bkGetOriginalObject(BKBookmark bkbk, int columnIndex);

    public int bkGetOriginalInt(String columnName) throws SQLException;

    public int bkGetOriginalInt(int columnIndex) throws SQLException;

    public double bkGetOriginalDouble(String columnName) throws SQLException;

    public double bkGetOriginalDouble(int columnIndex) throws SQLException;

    /**
     * Takes an int csType alongside the value, unlike the two-argument overloads below.
     */
    public void bkUpdateObject(int columnIndex, Object x, int csType)
            throws SQLException;

    public void bkUpdateObject(String columnIndex, Object x, int csType)
            throws SQLException;

    /**
     * Takes a BKBookmark to name the row to update.
     */
    void bkUpdateObject(BKBookmark bkbk, int columnIndex, Object x)
            throws SQLException;

    void bkUpdateObject(BKBookmark bkbk, String columnName, Object x)
            throws SQLException;

    void bkUpdateObject(String columnName, Object x) throws SQLException;

    void bkUpdateObject(int columnIndex, Object x) throws SQLException;

    @Deprecated
    public void updateObject(int columnIndex, Object x) throws SQLException;

    @Deprecated
    public Object getObject(String columnName) throws SQLException;

    @Deprecated
    public Object getObject(int columnIndex) throws SQLException;

    public Object bkGetObject(String columnName) throws SQLException;

    public Object bkGetObject(int columnIndex) throws SQLException;

    public Object bkGetObject(String columnName, boolean tag) throws SQLException;

    public Object bkGetObject(int columnIndex, boolean tag) throws SQLException;

    /**
     * The final modifiers on these parameters are not part of the method signature, so
     * implementations need not repeat them.
     */
    public Object bkGetObject(final BKBookmark ind, final String columnName) throws SQLException;

    public Object bkGetObject(final BKBookmark ind, final int columnIndex) throws SQLException;

    void bkUpdateString(String columnName, String x) throws SQLException;

    void bkUpdateString(int columnIndex, String x) throws SQLException;

    String bkGetString(String columnName) throws SQLException;

    String bkGetString(int columnIndex) throws SQLException;

    void bkUpdateShort(String columnName, short x) throws SQLException;

    void bkUpdateShort(int columnIndex, short x) throws SQLException;

    short bkGetShort(String columnName) throws SQLException;

    short bkGetShort(int columnIndex) throws SQLException;

    void bkUpdateInt(String columnName, int x) throws SQLException;

    void bkUpdateInt(int columnIndex, int x) throws SQLException;

    int bkGetInt(String columnName) throws SQLException;

    int bkGetInt(int columnIndex) throws SQLException;

    void bkUpdateBigDecimal(String columnName, BigDecimal x) throws SQLException;

    void bkUpdateBigDecimal(int columnIndex, BigDecimal x) throws SQLException;

    BigDecimal bkGetBigDecimal(String columnName) throws SQLException;

    BigDecimal bkGetBigDecimal(int columnIndex) throws SQLException;

    BigDecimal bkGetBigDecimal(String columnName, int scale) throws SQLException;

    BigDecimal bkGetBigDecimal(int columnIndex, int scale) throws SQLException;

    void bkUpdateTimestamp(String columnName, Timestamp x) throws SQLException;

    void bkUpdateTimestamp(int columnIndex, Timestamp x) throws SQLException;

    Timestamp bkGetTimestamp(String columnName) throws SQLException;

    Timestamp bkGetTimestamp(int columnIndex) throws SQLException;

    void bkUpdateDate(String columnName, Date x) throws SQLException;

    void bkUpdateDate(int columnIndex, Date x) throws SQLException;

    Date bkGetDate(String columnName) throws SQLException;

    Date bkGetDate(int columnIndex) throws SQLException;

    /**
     * Calendar overloads, in the style of JDBC ResultSet.getDate(int, Calendar).
     */
    Date bkGetDate(int columnIndex, Calendar cal) throws SQLException;

    Date bkGetDate(String columnName, Calendar cal) throws SQLException;

    /**
     * Time has getters only; no bkUpdateTime is declared.
     */
    Time bkGetTime(String columnName) throws SQLException;

    Time bkGetTime(int columnIndex) throws SQLException;

    void bkUpdateFloat(String columnName, float x) throws SQLException;

    void bkUpdateFloat(int columnIndex, float x) throws SQLException;

    float bkGetFloat(String columnName) throws SQLException;

    float bkGetFloat(int columnIndex) throws SQLException;

    void bkUpdateLong(String columnName, long x) throws SQLException;

    void bkUpdateLong(int columnIndex, long x) throws SQLException;

    long bkGetLong(String columnName) throws SQLException;

    long bkGetLong(int columnIndex) throws SQLException;

    void bkUpdateDouble(String columnName, double x) throws SQLException;

    void bkUpdateDouble(int columnIndex, double x) throws SQLException;

    double bkGetDouble(String columnName) throws SQLException;

    double bkGetDouble(int columnIndex) throws SQLException;

    /**
     * The strict forms add a boolean beside the plain bkGetDouble overloads.
     */
    public double bkGetDouble(String columnName, boolean strict) throws SQLException;

    public double bkGetDouble(int columnIndex, boolean strict) throws SQLException;

    void bkUpdateBoolean(String columnName, boolean x) throws SQLException;

    void bkUpdateBoolean(int columnIndex, boolean x) throws SQLException;

    boolean bkGetBoolean(String columnName) throws SQLException;

    boolean bkGetBoolean(int columnIndex) throws SQLException;

    InputStream bkGetBinaryStream(String columnName) throws SQLException;

    InputStream bkGetBinaryStream(int columnIndex) throws SQLException;

    // 对Binary类型的数据的支持
    void bkUpdateBytes(String columnName, byte[] x) throws SQLException;

    void bkUpdateBytes(int columnIndex, byte[] x) throws SQLException;

    byte[] bkGetBytes(String columnName) throws SQLException;

    byte[] bkGetBytes(int columnIndex) throws SQLException;

    /**
     * Byte, Array, Blob, Clob, ASCII stream and character stream columns have getters only; byte
     * arrays are the last type above that also has a bkUpdate pair.
     */
    byte bkGetByte(int columnIndex) throws SQLException;

    byte bkGetByte(String columnName) throws SQLException;

    Array bkGetArray(int columnIndex) throws SQLException;

    Array bkGetArray(String columnName) throws SQLException;

    Blob bkGetBlob(int columnIndex) throws SQLException;

    Blob bkGetBlob(String columnName) throws SQLException;

    Clob bkGetClob(int columnIndex) throws SQLException;

    Clob bkGetClob(String columnName) throws SQLException;

    InputStream bkGetAsciiStream(int columnIndex) throws SQLException;

    InputStream bkGetAsciiStream(String columnName) throws SQLException;

    Reader bkGetCharacterStream(int columnIndex) throws SQLException;

    Reader bkGetCharacterStream(String columnName) throws SQLException;

    void setNeedDealWebSerailize(boolean value);

    boolean isNeedDealWebSerailize();

    void release() throws SQLException;

    /**
     * Both the table-name setter and the getter declare SQLException.
     */
    public void setTableName(String tableName) throws SQLException;

    public String getTableName() throws SQLException;

}
