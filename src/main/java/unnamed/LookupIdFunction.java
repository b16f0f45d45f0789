/*
 * Looks up a record ID from a table's key and a value in one field. The value is matched against a
 * chosen field of the dictionary table, with an optional extra SQL condition. The query selects ID
 * from the primary table, left-joining the other single tables on ID, and returns the first row's
 * ID or -1.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class LookupIdFunction implements IMidFunctionImpl {
   // args: table key, value, optional field key (default "Code"), optional extra condition
   @Override
   public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
      String tableKey = "" + args[0];
      String value = "" + args[1];
      String fieldKey = "Code";
      String condition = "";
      int length;
      // A blank third argument keeps the default field; a fourth argument is used even if blank,
      // and is then dropped when building the SQL.
      if ((length = args.length) > 2 && !StringUtil.isBlankOrNull(args[2])) {
         fieldKey = args[2].toString();
      }

      if (length > 3) {
         condition = args[3].toString();
      }

      BillMetaLinkedTable metaTable;
      String primaryTable = (metaTable = context.getMetaTable(tableKey)).getDictPrimaryTable().TableName;
      int itemCount = metaTable.PropItems.Count();
      String joins = "";

      // Prop item 1 is skipped; each later item that is a single table is joined on matching ID
      // columns.
      for(int i = 2; i <= itemCount; ++i) {
         if (metaTable.IsSingleTable(i)) {
            BillMetaTablePropItem item = metaTable.PropItems.Item(i);
            joins = joins + " left join " + item.TableName + " on " + primaryTable + "." + "ID" + "=" + item.TableName + "." + "ID";
         }
      }

      BillMetaField field = metaTable.MetaFields.Item(fieldKey);
      // For example, with table key "Customer" and value "C001", the SQL becomes "select P.ID from
      // P where <Code column>=<formatted C001>", with " and (cond)" appended only for a non-blank
      // condition.
      String sql = "select " + primaryTable + "." + "ID" + " from " + primaryTable + joins + " where " + field.DBColumnName + "=" + context.getDBM().getFldDataPart(field.DecScale, UtilSQL.FieldType2SqlType(field.FieldType), value) + (StringUtil.isBlankOrNull(condition) ? "" : " and (" + condition + ")");
      BKRowSet resultSet;
      (resultSet = context.getDBM().getResultSet(sql)).bkBeforeFirst();
      // Only the first row is read; no match returns the Integer -1.
      return resultSet.bkNext() ? resultSet.bkGetObject(1) : -1;
   }
}
