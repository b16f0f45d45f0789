/*
 * Filters rowset rows by comparing one column with a fixed value using one of seven operators. The
 * constructor resolves the column name to an index and converts the value to that column's SQL
 * type, so comparisons see matching types. matches applies the operator to a row. matchesAny
 * reports whether an equality filter names one of the given columns. getFilters wraps the column
 * name and value in a single IndexFilter.
 */
package unnamed;

import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.sun.rowset.internal.BaseRow;

import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import javax.sql.RowSet;

final class RowSetFilter2 implements RowSetFilter {
   private Object value;
   private int columnIndex;
   /**
    * Codes: 1 is >=, 2 is equal, 3 is <=, 4 is >, 5 is not equal, 6 is <, and 7 is wildcard match;
    * any other code rejects every row.
    */
   private int operator;
   private String columnName;

   @Override
   public final boolean matches(BaseRow row) {
      return this.matchesRow(row, this.value, this.columnIndex);
   }

   /**
    * A row passes outright when asked about a different index or when the column index is
    * negative. matches always passes the filter's own index, so there only the operator decides.
    */
   private boolean matchesRow(BaseRow row, Object expected, int index) {
      if (index != this.columnIndex) {
         return true;
      } else if (this.columnIndex < 0) {
         return true;
      } else {
         boolean result = true;
         try {
            switch(this.operator) {
            case 1:
               result = CommonUtils.compare(row.getColumnObject(this.columnIndex), expected) >= 0;
               break;
            case 2:
               result = CommonUtils.compare(row.getColumnObject(this.columnIndex), expected) == 0;
               break;
            case 3:
               result = CommonUtils.compare(row.getColumnObject(this.columnIndex), expected) <= 0;
               break;
            case 4:
               result = CommonUtils.compare(row.getColumnObject(this.columnIndex), expected) > 0;
               break;
            case 5:
               result = CommonUtils.compare(row.getColumnObject(this.columnIndex), expected) != 0;
               break;
            case 6:
               result = CommonUtils.compare(row.getColumnObject(this.columnIndex), expected) < 0;
               break;
            case 7:
               Object columnObject;
               // Wildcard matching applies only to String cells; a cell of any other type leaves
               // result true, so that row passes.
               if ((columnObject = row.getColumnObject(this.columnIndex)) instanceof String) {
                  result = CommonUtils.WildcardMatch((String)columnObject, (String)expected);
               }
               break;
            default:
               return false;
            }

            return result;
         } catch (Throwable e) {
            // Any failure, such as a non-String expected value under operator 7, goes through
            // BKException.dealEx and its result is thrown.
            throw BKException.dealEx(e);
         }
      }
   }

   /**
    * Construction fails through BKException.dealEx if the column cannot be found or the value
    * cannot be converted. The operator and column name are stored only after both succeed.
    */
   public RowSetFilter2(RowSet rowSet, String columnName, Object value, int operator) {
      try {
         ResultSetMetaData metaData = rowSet.getMetaData();
         this.columnIndex = rowSet.findColumn(columnName);
         // The value is kept even on this path; the BKError naming the column is then passed to
         // dealEx by the catch below.
         if (this.columnIndex < 0) {
            this.value = value;
            throw new BKError("数据集中未找到指定列:[" + columnName + "]");
         }

         this.value = convertValue(value, metaData.getColumnType(this.columnIndex));
      } catch (Throwable e) {
         throw BKException.dealEx(e);
      }

      this.operator = operator;
      this.columnName = columnName;
   }

   /**
    * Converts by java.sql.Types code: 4 is INTEGER, 91 DATE, 92 TIME and 93 TIMESTAMP; values for
    * any other type pass through unchanged.
    */
   private static Object convertValue(Object value, int sqlType) throws ParseException {
      Object converted = value;
      switch(sqlType) {
      case 4:
         converted = VariantConvertor.toInt(value);
         break;
      case 91:
         // The text null, or a null result from toDate, leaves the value as it stands. Otherwise
         // the converted value's text is parsed with the yyyy-MM-dd pattern, keeping year, month
         // and day, and a ParseException ends construction.
         if (!"null".equalsIgnoreCase(value.toString()) && null != (converted = VariantConvertor.toDate(value))) {
            converted = DateUtil.getDateFormat("yyyy-MM-dd").parse(VariantConvertor.toString(converted));
         }
         break;
      case 92:
         converted = Time.valueOf(value.toString());
         break;
      case 93:
         // A T separator is replaced by the space form Timestamp.valueOf expects. Empty text or
         // the text null gives null, and text that valueOf rejects falls back to
         // VariantConvertor.toDate.
         String text = value.toString().replace('T', ' ');

         try {
            converted = !"".equals(text) && !"null".equalsIgnoreCase(text) ? Timestamp.valueOf(text) : null;
         } catch (IllegalArgumentException e) {
            Date date = VariantConvertor.toDate(value);
            converted = new Timestamp(date.getTime());
         }
      }

      return converted;
   }

   @Override
   public final boolean matchesAny(String[] names) {
      // Only equality filters, operator 2, can claim a column; names compare case-insensitively,
      // and any other operator returns false.
      if (this.operator == 2) {
         int length = names.length;

         for(int i = 0; i < length; ++i) {
            String name;
            if ((name = names[i]).equalsIgnoreCase(this.columnName)) {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public final IndexFilter[] getFilters() {
      return new IndexFilter[]{this.createIndexFilter()};
   }

   final IndexFilter createIndexFilter() {
      // The stored value is cast to Comparable, so a converted value that is not Comparable fails
      // here with a ClassCastException.
      return new IndexFilter(this.columnName, (Comparable)this.value);
   }
}
