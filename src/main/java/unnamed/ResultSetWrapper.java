/*
 * Adapts a JDBC ResultSet so that its untyped getObject reads return normalized values, while
 * every other operation is forwarded to the wrapped result set. The four getObject overloads
 * without a target class fetch the raw value from the wrapped set and pass it through
 * normalizeValue. That method may read the same column a second time and, for null index reads,
 * consult the result set metadata. Oracle TIMESTAMP objects become java.sql.Timestamp,
 * whole-number BigDecimal and Short values become Integer, and null character columns read by
 * index become empty strings. The only state is the wrapped reference, which close clears, so
 * close must be the last call made on an instance.
 */
package unnamed;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * A wrapper for ResultSet's to normalize return values for getObject methods.
 * Solves particular TIMESTAMP and CHAR NULL issues.
 */final class ResultSetWrapper implements ResultSet { 
	    /**
	     * The wrapped result set. It receives every delegated call and supplies both the raw
	     * values and the metadata used for normalization. It is null after close, so every method
	     * that dereferences it must run before close.
	     */
	    private ResultSet resultSet; 

	    /**
	     * Stores the given reference without checking it, so a null argument is accepted here and
	     * fails with NullPointerException only on the first delegated call. The wrapper and any
	     * other holder of the same result set share one cursor, so moving it through either
	     * changes what the other reads.
	     */
	    public ResultSetWrapper(ResultSet aResultSet) {         
	        resultSet = aResultSet;
	    }

	    /**
	     * Maps a raw getObject value to the form callers see. columnLabel is used only when
	     * isIndex is false and columnIndex only when it is true; callers pass null or -1 for the
	     * unused one. Non-null values are tested by type in a fixed order, and anything unmatched
	     * is returned unchanged. It may issue a second read of the same column or a metadata query
	     * on the wrapped set, so it must run while the cursor is still on the row that produced
	     * value.
	     */
	    private Object normalizeValue(Object value, String columnLabel, int columnIndex, boolean isIndex) throws SQLException {
	        if (value != null)
	        {
	            // An Oracle driver TIMESTAMP is returned as a java.sql.Timestamp produced by
	            // timestampValue, never as the driver object itself.
	            if (value instanceof oracle.sql.TIMESTAMP) {
	                Date d;
	                // The column is read a second time through the wrapped set, and only the
	                // nullness of that read is used: index reads use getTimestamp and label reads
	                // use getTime. Any SQLException from this second read propagates to the
	                // getObject caller.
	                if (isIndex)d = this.resultSet.getTimestamp(columnIndex);
	                else d = this.resultSet.getTime(columnLabel);
	                if (d != null) {
	                    // When the TIMESTAMP reports a length of zero, the timestampValue of a
	                    // freshly constructed TIMESTAMP is returned in its place. Otherwise the
	                    // original object's own timestampValue is returned.
	                    return ((oracle.sql.TIMESTAMP)value).getLength() == 0 ? (new oracle.sql.TIMESTAMP()).timestampValue() : ((oracle.sql.TIMESTAMP)value).timestampValue();
	                } else {
	                    // When the second read reports SQL NULL, the caller gets null even though
	                    // the first read produced an object.
	                    return null;
	                }
	            }
	            else if (value instanceof BigDecimal) {
	                // Whole numbers come back as Integer: the double form is compared with the int
	                // form widened back to double. For 42.00 both forms are 42.0, so Integer 42 is
	                // returned. For 2.5 the int form is 2, and 2.0 differs from 2.5, so the
	                // BigDecimal is kept.
	                Double d = ((BigDecimal)value).doubleValue();
	                // intValue keeps only the low 32 bits of the integer part. A value outside the
	                // int range such as 3000000000 yields -1294967296, whose double form differs
	                // from 3.0E9, so the original BigDecimal is returned.
	                Integer i = ((BigDecimal)value).intValue();
	                // The returned object is either a new Integer or the untouched BigDecimal, so
	                // callers must be ready for both types from the same numeric column, depending
	                // on each row's value.
	                return d.equals(i.doubleValue()) ? i : value;
	            } else if (value instanceof Short) {
	                // Short values are widened to Integer and then leave through the final return,
	                // so whole-number decimals and shorts reach callers as one boxed type.
	                value = ((Short)value).intValue();
	            }
	        }
	        else if (value == null)
	        {
	        	// Null handling applies only to index reads; label reads return null unchanged.
	        	// Because of the short-circuit &&, the metadata lookup happens only when isIndex
	        	// is true. The type code is kept in cols so that all four comparisons share one
	        	// metadata call.
	        	int cols;
	        	// Null character columns (VARCHAR, NVARCHAR, LONGVARCHAR, LONGNVARCHAR) read by index become empty strings
	        	if (isIndex && ((cols = this.resultSet.getMetaData().getColumnType(columnIndex)) == 12 || cols == -9 || cols == -1 || cols == -16)) return "" ; 
	        }
	        // Reached by non-null values of other types, by widened Short values, and by nulls
	        // that are not index reads of the listed character types.
	        return value;
	    }
	    
	    /**
	     * Fetches through the caller's type map, then normalizes by index, so a null character
	     * column comes back as an empty string here as well.
	     */
	    public final Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
	        Object value = resultSet.getObject(columnIndex, map);
	        return value = normalizeValue(value, null, columnIndex, true);
	    }
	    
	    /**
	     * This is the plain index read and the most direct path into normalizeValue. The driver's
	     * raw object is never returned for the TIMESTAMP, BigDecimal, Short or null-character
	     * cases.
	     */
	    public final Object getObject(int columnIndex) throws SQLException {
	        Object value = resultSet.getObject(columnIndex);
	        return value = normalizeValue(value, null, columnIndex, true);
	    }
	    
	    /**
	     * Positions the shared cursor through the wrapped set. By the JDBC contract a negative row
	     * counts back from the last row, and the result tells whether the cursor is now on a row.
	     */
	    public final boolean absolute(int row) throws SQLException {
	        return resultSet.absolute(row); 
	    }

	    /**
	     * Moves past the last row, after which getObject has no current row to read or normalize.
	     */
	    public final void afterLast() throws SQLException {
	        resultSet.afterLast(); 
	    }

	    /**
	     * Returns the cursor to before the first row, so the next call to next lands on row one.
	     */
	    public final void beforeFirst() throws SQLException {
	    	resultSet.beforeFirst();  
	    }

	    /**
	     * Discards pending update calls on the current row. They live only in the wrapped set,
	     * because the wrapper keeps no copy of updates.
	     */
	    public final void cancelRowUpdates() throws SQLException {
	    	resultSet.cancelRowUpdates();  
	    }

	    public final void clearWarnings() throws SQLException {
	    	resultSet.clearWarnings();  
	    }

	    /**
	     * Unlike the other methods, close declares no SQLException. A failure from the driver is
	     * caught and dropped, so callers cannot tell whether the underlying close succeeded.
	     */
	    public final void close() {
	        try {
	            resultSet.close(); 
	        } catch(SQLException e) {
	        }
	        // The reference is cleared even when the close failed. Every later delegated call then
	        // throws NullPointerException, and so does a second close, since only SQLException is
	        // caught.
	        resultSet = null;
	    }

	    public final void deleteRow() throws SQLException {
	    	resultSet.deleteRow();  
	    }

	    /**
	     * Resolves a name to the index the index-based getters expect. normalizeValue never calls
	     * this, so label reads are normalized without knowing their index, and the
	     * null-to-empty-string rule does not apply to them.
	     */
	    public final int findColumn(String columnName) throws SQLException {
	        return resultSet.findColumn(columnName); 
	    }

	    public final boolean first() throws SQLException {
	        return resultSet.first(); 
	    }

	    public final Array getArray(int i) throws SQLException {
	        return resultSet.getArray(i); 
	    }

	    public final Array getArray(String colName) throws SQLException {
	        return resultSet.getArray(colName); 
	    }

	    public final InputStream getAsciiStream(int columnIndex) throws SQLException {
	        return resultSet.getAsciiStream(columnIndex); 
	    }

	    public final InputStream getAsciiStream(String columnName) throws SQLException {
	        return resultSet.getAsciiStream(columnName); 
	    }

	    public final BigDecimal getBigDecimal(int columnIndex) throws SQLException {
	        return resultSet.getBigDecimal(columnIndex); 
	    }

	    public final BigDecimal getBigDecimal(String columnName) throws SQLException {
	        return resultSet.getBigDecimal(columnName); 
	    }

	    /**
	     * The scale overloads forward to the deprecated ResultSet methods of the same signature,
	     * unchanged.
	     */
	    public final BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
	        return resultSet.getBigDecimal(columnIndex, scale); 
	    }

	    public final BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
	        return resultSet.getBigDecimal(columnName, scale); 
	    }

	    public final InputStream getBinaryStream(int columnIndex) throws SQLException {
	        return resultSet.getBinaryStream(columnIndex); 
	    }

	    public final InputStream getBinaryStream(String columnName) throws SQLException {
	        return resultSet.getBinaryStream(columnName); 
	    }

	    public final Blob getBlob(int i) throws SQLException {
	        return resultSet.getBlob(i); 
	    }

	    public final Blob getBlob(String colName) throws SQLException {
	        return resultSet.getBlob(colName); 
	    }

	    /**
	     * Typed getters skip normalizeValue entirely and return whatever the driver produces for
	     * the column.
	     */
	    public final boolean getBoolean(int columnIndex) throws SQLException {
	        return resultSet.getBoolean(columnIndex); 
	    }

	    public final boolean getBoolean(String columnName) throws SQLException {
	        return resultSet.getBoolean(columnName); 
	    }

	    public final byte getByte(int columnIndex) throws SQLException {
	        return resultSet.getByte(columnIndex); 
	    }

	    public final byte getByte(String columnName) throws SQLException {
	        return resultSet.getByte(columnName); 
	    }

	    public final byte[] getBytes(int columnIndex) throws SQLException {
	        return resultSet.getBytes(columnIndex); 
	    }

	    public final byte[] getBytes(String columnName) throws SQLException {
	        return resultSet.getBytes(columnName); 
	    }

	    public final Reader getCharacterStream(int columnIndex) throws SQLException {
	        return resultSet.getCharacterStream(columnIndex); 
	    }

	    public final Reader getCharacterStream(String columnName) throws SQLException {
	        return resultSet.getCharacterStream(columnName); 
	    }

	    public final Clob getClob(int i) throws SQLException {
	        return resultSet.getClob(i); 
	    }

	    public final Clob getClob(String colName) throws SQLException {
	        return resultSet.getClob(colName); 
	    }

	    public final int getConcurrency() throws SQLException {
	        return resultSet.getConcurrency(); 
	    }

	    public final String getCursorName() throws SQLException {
	        return resultSet.getCursorName(); 
	    }

	    /**
	     * Date values pass through unconverted; only getObject turns Oracle TIMESTAMP objects into
	     * java.sql.Timestamp.
	     */
	    public final java.sql.Date getDate(int columnIndex) throws SQLException {
	        return resultSet.getDate(columnIndex); 
	    }

	    public final java.sql.Date getDate(String columnName) throws SQLException {
	        return resultSet.getDate(columnName); 
	    }

	    /**
	     * The Calendar is handed to the driver unchanged for its own time-zone handling.
	     */
	    public final java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException {
	        return resultSet.getDate(columnIndex, cal); 
	    }

	    public final java.sql.Date getDate(String columnName, Calendar cal) throws SQLException {
	        return resultSet.getDate(columnName, cal); 
	    }

	    /**
	     * Numeric getters return primitives straight from the driver; the BigDecimal-to-Integer
	     * conversion applies only to getObject.
	     */
	    public final double getDouble(int columnIndex) throws SQLException {
	        return resultSet.getDouble(columnIndex); 
	    }

	    public final double getDouble(String columnName) throws SQLException {
	        return resultSet.getDouble(columnName); 
	    }

	    public final int getFetchDirection() throws SQLException {
	        return resultSet.getFetchDirection(); 
	    }

	    public final int getFetchSize() throws SQLException {
	        return resultSet.getFetchSize(); 
	    }

	    public final float getFloat(int columnIndex) throws SQLException {
	        return resultSet.getFloat(columnIndex); 
	    }

	    public final float getFloat(String columnName) throws SQLException {
	        return resultSet.getFloat(columnName); 
	    }

	    public final int getHoldability() throws SQLException {
	        return resultSet.getHoldability(); 
	    }

	    public final int getInt(int columnIndex) throws SQLException {
	        return resultSet.getInt(columnIndex); 
	    }

	    public final int getInt(String columnName) throws SQLException {
	        return resultSet.getInt(columnName); 
	    }

	    public final long getLong(int columnIndex) throws SQLException {
	        return resultSet.getLong(columnIndex); 
	    }

	    public final long getLong(String columnName) throws SQLException {
	        return resultSet.getLong(columnName); 
	    }

	    /**
	     * Returns the wrapped set's metadata, the same source normalizeValue consults for column
	     * type codes.
	     */
	    public final ResultSetMetaData getMetaData() throws SQLException {
	        return resultSet.getMetaData(); 
	    }

	    public final Reader getNCharacterStream(int columnIndex) throws SQLException {
	        return resultSet.getNCharacterStream(columnIndex); 
	    }

	    public final Reader getNCharacterStream(String columnLabel) throws SQLException {
	        return resultSet.getNCharacterStream(columnLabel); 
	    }

	    public final NClob getNClob(int columnIndex) throws SQLException {
	        return resultSet.getNClob(columnIndex); 
	    }

	    public final NClob getNClob(String columnLabel) throws SQLException {
	        return resultSet.getNClob(columnLabel); 
	    }

	    public final String getNString(int columnIndex) throws SQLException {
	        return resultSet.getNString(columnIndex); 
	    }

	    public final String getNString(String columnLabel) throws SQLException {
	        return resultSet.getNString(columnLabel); 
	    }

	    /**
	     * Label reads pass -1 as the index and false for isIndex, so only the TIMESTAMP,
	     * BigDecimal and Short rules apply, and a null column stays null.
	     */
	    public final Object getObject(String columnName) throws SQLException {
	        Object value = resultSet.getObject(columnName);
	        return value = normalizeValue(value, columnName, -1, false);
	    }

	    /**
	     * Works like the label read above, except that the caller's type map is passed to the
	     * driver before the value is normalized.
	     */
	    public final Object getObject(String columnName, Map<String, Class<?>> map) throws SQLException {
	        Object value = resultSet.getObject(columnName, map);
	        return value = normalizeValue(value, columnName, -1, false);
	    }

	    /**
	     * Typed reads are converted by the driver and are not normalized.
	     */
	    public final <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
	        return resultSet.getObject(columnIndex, type);
	    }

	    /**
	     * As with the index variant, the driver converts the value to type and no normalization
	     * follows.
	     */
	    public final <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
	        return resultSet.getObject(columnLabel, type);
	    }

	    public final Ref getRef(int i) throws SQLException {
	        return resultSet.getRef(i); 
	    }

	    public final Ref getRef(String colName) throws SQLException {
	        return resultSet.getRef(colName); 
	    }

	    /**
	     * Row numbers come from the wrapped set; the wrapper does not track its own position.
	     */
	    public final int getRow() throws SQLException {
	        return resultSet.getRow(); 
	    }

	    public final RowId getRowId(int columnIndex) throws SQLException {
	        return resultSet.getRowId(columnIndex); 
	    }

	    public final RowId getRowId(String columnLabel) throws SQLException {
	        return resultSet.getRowId(columnLabel); 
	    }

	    public final SQLXML getSQLXML(int columnIndex) throws SQLException {
	        return resultSet.getSQLXML(columnIndex); 
	    }

	    public final SQLXML getSQLXML(String columnLabel) throws SQLException {
	        return resultSet.getSQLXML(columnLabel); 
	    }

	    public final short getShort(int columnIndex) throws SQLException {
	        return resultSet.getShort(columnIndex); 
	    }

	    public final short getShort(String columnName) throws SQLException {
	        return resultSet.getShort(columnName); 
	    }

	    public final Statement getStatement() throws SQLException {
	        return resultSet.getStatement(); 
	    }

	    /**
	     * getString is not normalized. A null VARCHAR read here returns the driver's result, while
	     * getObject on the same index returns an empty string.
	     */
	    public final String getString(int columnIndex) throws SQLException {
	        return resultSet.getString(columnIndex); 
	    }

	    public final String getString(String columnName) throws SQLException {
	        return resultSet.getString(columnName); 
	    }

	    public final Time getTime(int columnIndex) throws SQLException {
	        return resultSet.getTime(columnIndex); 
	    }

	    public final Time getTime(String columnName) throws SQLException {
	        return resultSet.getTime(columnName); 
	    }

	    public final Time getTime(int columnIndex, Calendar cal) throws SQLException {
	        return resultSet.getTime(columnIndex, cal); 
	    }

	    public final Time getTime(String columnName, Calendar cal) throws SQLException {
	        return resultSet.getTime(columnName, cal); 
	    }

	    /**
	     * The driver already yields a java.sql.Timestamp on this path, so no TIMESTAMP conversion
	     * is applied here.
	     */
	    public final Timestamp getTimestamp(int columnIndex) throws SQLException {
	        return resultSet.getTimestamp(columnIndex); 
	    }

	    public final Timestamp getTimestamp(String columnName) throws SQLException {
	        return resultSet.getTimestamp(columnName); 
	    }

	    public final Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
	        return resultSet.getTimestamp(columnIndex, cal); 
	    }

	    public final Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
	        return resultSet.getTimestamp(columnName, cal); 
	    }

	    /**
	     * Reports the wrapped set's scroll type, which decides whether absolute, previous and the
	     * other scrolling calls are allowed.
	     */
	    public final int getType() throws SQLException {
	        return resultSet.getType();
	    }

	    public final URL getURL(int columnIndex) throws SQLException {
	        return resultSet.getURL(columnIndex); 
	    }

	    public final URL getURL(String columnName) throws SQLException {
	        return resultSet.getURL(columnName); 
	    }

	    public final InputStream getUnicodeStream(int columnIndex) throws SQLException {
	        return resultSet.getUnicodeStream(columnIndex); 
	    }

	    public final InputStream getUnicodeStream(String columnName) throws SQLException {
	        return resultSet.getAsciiStream(columnName); 
	    }

	    public final SQLWarning getWarnings() throws SQLException {
	        return resultSet.getWarnings(); 
	    }

	    /**
	     * Inserts the row built after moveToInsertRow; the wrapper adds no checks of its own.
	     */
	    public final void insertRow() throws SQLException {
	    	resultSet.insertRow();  
	    }

	    public final boolean isAfterLast() throws SQLException {
	        return resultSet.isAfterLast(); 
	    }

	    public final boolean isBeforeFirst() throws SQLException {
	        return resultSet.isBeforeFirst(); 
	    }

	    /**
	     * Asks the wrapped set directly, so the answer also reflects a close made on that set
	     * without going through this wrapper.
	     */
	    public final boolean isClosed() throws SQLException {
	        return resultSet.isClosed(); 
	    }

	    public final boolean isFirst() throws SQLException {
	        return resultSet.isFirst(); 
	    }

	    public final boolean isLast() throws SQLException {
	        return resultSet.isLast(); 
	    }

	    public final boolean last() throws SQLException {
	        return resultSet.last(); 
	    }

	    public final void moveToCurrentRow() throws SQLException {
	    	resultSet.moveToCurrentRow();  
	    }

	    public final void moveToInsertRow() throws SQLException {
	    	resultSet.moveToInsertRow();  
	    }

	    /**
	     * Advances the shared cursor. getObject must be called only after this returns true,
	     * because normalizeValue reads the current row a second time.
	     */
	    public final boolean next() throws SQLException {
	        return resultSet.next(); 
	    }

	    public final boolean previous() throws SQLException {
	        return resultSet.previous(); 
	    }

	    public final void refreshRow() throws SQLException {
	    	resultSet.refreshRow();  
	    }

	    /**
	     * Moves by a signed offset from the current row; the offset is forwarded exactly as given.
	     */
	    public final boolean relative(int rows) throws SQLException {
	        return resultSet.relative(rows); 
	    }

	    public final boolean rowDeleted() throws SQLException {
	        return resultSet.rowDeleted(); 
	    }

	    public final boolean rowInserted() throws SQLException {
	        return resultSet.rowInserted(); 
	    }

	    public final boolean rowUpdated() throws SQLException {
	        return resultSet.rowUpdated(); 
	    }

	    /**
	     * Fetch direction and size are hints forwarded to the driver; the wrapper buffers no rows
	     * of its own.
	     */
	    public final void setFetchDirection(int direction) throws SQLException {
	    	resultSet.setFetchDirection(direction);  
	    }

	    public final void setFetchSize(int rows) throws SQLException {
	    	resultSet.setFetchSize(rows);  
	    }

	    /**
	     * Update methods write straight through to the wrapped set. No inverse of normalizeValue
	     * is applied to the values they write.
	     */
	    public final void updateArray(int columnIndex, Array x) throws SQLException {
	    	resultSet.updateArray(columnIndex, x);  
	    }

	    public final void updateArray(String columnName, Array x) throws SQLException {
	    	resultSet.updateArray(columnName, x);  
	    }

	    public final void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
	    	resultSet.updateAsciiStream(columnIndex, x);  
	    }

	    public final void updateAsciiStream(String columnName, InputStream x) throws SQLException {
	    	resultSet.updateAsciiStream(columnName, x);  
	    }

	    /**
	     * The int-length and long-length overloads both pass their length unchanged to the
	     * matching driver method.
	     */
	    public final void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
	    	resultSet.updateAsciiStream(columnIndex, x, length);  
	    }

	    public final void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
	    	resultSet.updateAsciiStream(columnName, x, length);  
	    }

	    public final void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
	    	resultSet.updateAsciiStream(columnIndex, x, length);  
	    }

	    public final void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
	    	resultSet.updateAsciiStream(columnName, x, length);  
	    }

	    public final void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
	    	resultSet.updateBigDecimal(columnIndex, x);  
	    }

	    public final void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
	    	resultSet.updateBigDecimal(columnName, x);  
	    }

	    public final void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
	    	resultSet.updateBinaryStream(columnIndex, x);  
	    }

	    public final void updateBinaryStream(String columnName, InputStream x)
	            throws SQLException {
	    	resultSet.updateBinaryStream(columnName, x);  
	    }

	    public final void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
	    	resultSet.updateBinaryStream(columnIndex, x, length);  
	    }

	    public final void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
	    	resultSet.updateBinaryStream(columnName, x, length);  
	    }

	    public final void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
	    	resultSet.updateBinaryStream(columnIndex, x, length);  
	    }

	    public final void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
	    	resultSet.updateBinaryStream(columnName, x, length);  
	    }

	    public final void updateBlob(int columnIndex, Blob x) throws SQLException {
	    	resultSet.updateBlob(columnIndex, x);  
	    }

	    public final void updateBlob(String columnName, Blob x) throws SQLException {
	    	resultSet.updateBlob(columnName, x);  
	    }

	    public final void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
	    	resultSet.updateBlob(columnIndex, inputStream);  
	    }

	    public final void updateBlob(String columnName, InputStream inputStream) throws SQLException {
	    	resultSet.updateBlob(columnName, inputStream);  
	    }

	    public final void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
	    	resultSet.updateBlob(columnIndex, inputStream, length);  
	    }

	    public final void updateBlob(String columnName, InputStream inputStream, long length) throws SQLException {
	    	resultSet.updateBlob(columnName, inputStream, length);  
	    }

	    public final void updateBoolean(int columnIndex, boolean x) throws SQLException {
	    	resultSet.updateBoolean(columnIndex, x);  
	    }

	    public final void updateBoolean(String columnName, boolean x) throws SQLException {
	    	resultSet.updateBoolean(columnName, x);  
	    }

	    public final void updateByte(int columnIndex, byte x) throws SQLException {
	    	resultSet.updateByte(columnIndex, x);  
	    }

	    public final void updateByte(String columnName, byte x) throws SQLException {
	    	resultSet.updateByte(columnName, x);  
	    }

	    public final void updateBytes(int columnIndex, byte[] x) throws SQLException {
	    	resultSet.updateBytes(columnIndex, x);  
	    }

	    public final void updateBytes(String columnName, byte[] x) throws SQLException {
	    	resultSet.updateBytes(columnName, x);  
	    }

	    public final void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
	    	resultSet.updateCharacterStream(columnIndex, x);  
	    }

	    public final void updateCharacterStream(String columnName, Reader reader)
	            throws SQLException {
	    	resultSet.updateCharacterStream(columnName, reader);  
	    }

	    public final void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException {
	    	resultSet.updateCharacterStream(columnIndex, reader, length);  
	    }

	    public final void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
	    	resultSet.updateCharacterStream(columnName, reader, length);  
	    }

	    public final void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
	    	resultSet.updateCharacterStream(columnIndex, x, length);  
	    }

	    public final void updateCharacterStream(String columnName, Reader reader, long length) throws SQLException {
	    	resultSet.updateCharacterStream(columnName, reader, length);  
	    }

	    public final void updateClob(int columnIndex, Clob x) throws SQLException {
	    	resultSet.updateClob(columnIndex, x);  
	    }

	    public final void updateClob(String columnName, Clob x) throws SQLException {
	    	resultSet.updateClob(columnName, x);  
	    }

	    public final void updateClob(int columnIndex, Reader reader) throws SQLException {
	    	resultSet.updateClob(columnIndex, reader);  
	    }

	    public final void updateClob(String columnName, Reader reader) throws SQLException {
	    	resultSet.updateClob(columnName, reader);  
	    }

	    public final void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
	    	resultSet.updateClob(columnIndex, reader, length);  
	    }

	    public final void updateClob(String columnName, Reader reader, long length) throws SQLException {
	    	resultSet.updateClob(columnName, reader, length);  
	    }

	    public final void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
	    	resultSet.updateDate(columnIndex, x);  
	    }

	    public final void updateDate(String columnName, java.sql.Date x) throws SQLException {
	    	resultSet.updateDate(columnName, x);  
	    }

	    public final void updateDouble(int columnIndex, double x) throws SQLException {
	    	resultSet.updateDouble(columnIndex, x);  
	    }

	    public final void updateDouble(String columnName, double x) throws SQLException {
	    	resultSet.updateDouble(columnName, x);  
	    }

	    public final void updateFloat(int columnIndex, float x) throws SQLException {
	    	resultSet.updateFloat(columnIndex, x);  
	    }

	    public final void updateFloat(String columnName, float x) throws SQLException {
	    	resultSet.updateFloat(columnName, x);  
	    }

	    public final void updateInt(int columnIndex, int x) throws SQLException {
	    	resultSet.updateInt(columnIndex, x);  
	    }

	    public final void updateInt(String columnName, int x) throws SQLException {
	    	resultSet.updateInt(columnName, x);  
	    }

	    public final void updateLong(int columnIndex, long x) throws SQLException {
	    	resultSet.updateLong(columnIndex, x);  
	    }

	    public final void updateLong(String columnName, long x) throws SQLException {
	    	resultSet.updateLong(columnName, x);  
	    }

	    public final void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
	    	resultSet.updateNCharacterStream(columnIndex, x);  
	    }

	    public final void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
	    	resultSet.updateNCharacterStream(columnLabel, reader);  
	    }

	    public final void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
	    	resultSet.updateNCharacterStream(columnIndex, x, length);  
	    }

	    public final void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
	    	resultSet.updateNCharacterStream(columnLabel, reader, length);  
	    }

	    public final void updateNClob(int columnIndex, NClob nClob) throws SQLException {
	    	resultSet.updateNClob(columnIndex, nClob);  
	    }

	    public final void updateNClob(String columnLabel, NClob nClob) throws SQLException {
	    	resultSet.updateNClob(columnLabel, nClob);  
	    }

	    public final void updateNClob(int columnIndex, Reader reader) throws SQLException {
	    	resultSet.updateNClob(columnIndex, reader);  
	    }

	    public final void updateNClob(String columnLabel, Reader reader) throws SQLException {
	    	resultSet.updateNClob(columnLabel, reader);  
	    }

	    public final void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
	    	resultSet.updateNClob(columnIndex, reader, length);  
	    }

	    public final void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
	    	resultSet.updateNClob(columnLabel, reader, length);  
	    }

	    public final void updateNString(int columnIndex, String nString) throws SQLException {
	    	resultSet.updateNString(columnIndex, nString);  
	    }

	    public final void updateNString(String columnLabel, String nString) throws SQLException {
	    	resultSet.updateNString(columnLabel, nString);  
	    }

	    /**
	     * Sets the column to SQL NULL in the pending row update, forwarded like the other update
	     * calls.
	     */
	    public final void updateNull(int columnIndex) throws SQLException {
	    	resultSet.updateNull(columnIndex);  
	    }

	    public final void updateNull(String columnName) throws SQLException {
	    	resultSet.updateNull(columnName);  
	    }

	    /**
	     * x is forwarded without conversion. An Integer obtained from getObject may be written
	     * back to a column that produced a BigDecimal, and the driver then handles the type
	     * conversion.
	     */
	    public final void updateObject(int columnIndex, Object x) throws SQLException {
	    	resultSet.updateObject(columnIndex, x);  
	    }

	    public final void updateObject(String columnName, Object x) throws SQLException {
	    	resultSet.updateObject(columnName, x);  
	    }

	    public final void updateObject(int columnIndex, Object x, int scale) throws SQLException {
	    	resultSet.updateObject(columnIndex, x, scale);  
	    }

	    public final void updateObject(String columnName, Object x, int scale) throws SQLException {
	    	resultSet.updateObject(columnName, x, scale);  
	    }

	    public final void updateRef(int columnIndex, Ref x) throws SQLException {
	    	resultSet.updateRef(columnIndex, x);  
	    }

	    public final void updateRef(String columnName, Ref x) throws SQLException {
	    	resultSet.updateRef(columnName, x);  
	    }

	    /**
	     * Commits the current row's pending column updates through the wrapped set.
	     */
	    public final void updateRow() throws SQLException {
	    	resultSet.updateRow();  
	    }

	    public final void updateRowId(int columnIndex, RowId x) throws SQLException {
	    	resultSet.updateRowId(columnIndex, x);  
	    }

	    public final void updateRowId(String columnLabel, RowId x) throws SQLException {
	    	resultSet.updateRowId(columnLabel, x);  
	    }

	    public final void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
	    	resultSet.updateSQLXML(columnIndex, xmlObject);  
	    }

	    public final void updateSQLXML(String columnName, SQLXML xmlObject) throws SQLException {
	    	resultSet.updateSQLXML(columnName, xmlObject);  
	    }

	    public final void updateShort(int columnIndex, short x) throws SQLException {
	    	resultSet.updateShort(columnIndex, x);  
	    }

	    public final void updateShort(String columnName, short x) throws SQLException {
	    	resultSet.updateShort(columnName, x);  
	    }

	    public final void updateString(int columnIndex, String x) throws SQLException {
	    	resultSet.updateString(columnIndex, x);  
	    }

	    public final void updateString(String columnName, String x) throws SQLException {
	    	resultSet.updateString(columnName, x);  
	    }

	    public final void updateTime(int columnIndex, Time x) throws SQLException {
	    	resultSet.updateTime(columnIndex, x);  
	    }

	    public final void updateTime(String columnName, Time x) throws SQLException {
	    	resultSet.updateTime(columnName, x);  
	    }

	    public final void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
	    	resultSet.updateTimestamp(columnIndex, x);  
	    }

	    public final void updateTimestamp(String columnName, Timestamp x) throws SQLException {
	    	resultSet.updateTimestamp(columnName, x);  
	    }

	    /**
	     * wasNull reflects the driver's last column read, not the wrapper's result. After
	     * getObject by index returns an empty string for a null character column, wasNull still
	     * returns true.
	     */
	    public final boolean wasNull() throws SQLException {
	        return resultSet.wasNull(); 
	    }

	    /**
	     * The call is delegated entirely, so the answer describes the wrapped set; this class
	     * itself is never tested against iface.
	     */
	    public final boolean isWrapperFor(Class<?> iface)
	            throws SQLException {
	        return resultSet.isWrapperFor(iface); 
	    }

	    /**
	     * Unwrapping hands back objects from the wrapped set, so code that reads through the
	     * unwrapped object bypasses normalizeValue on every later read.
	     */
	    public final <T> T unwrap(Class<T> iface)
	            throws SQLException {
	        return resultSet.unwrap(iface);
	    } 
	}
