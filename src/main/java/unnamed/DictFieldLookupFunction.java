/*
 * Looks up one column of a dictionary record by its ID. The first argument names a meta table in
 * the bill context, and the third names a field of that table's linked table. The query runs
 * against the linked table's dictionary primary table. It returns the column value from the first
 * row found, or an empty string when the ID is not numeric or no row matches.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class DictFieldLookupFunction
  implements IMidFunctionImpl
{
  @Override
  public final Object eval(MBillContext context, String funcName, Object[] objs)
    throws Throwable
  {
    // Concatenating with "" turns a null argument into the text "null", which then fails the
    // numeric check for id.
    String key = "" + objs[0];
    String id = "" + objs[1];
    String dstField = "" + objs[2];

    BillMetaTable table = context.getBillMetaData().MetaTables.Item(key);

    BillMetaField field = table.getLinkedTable().MetaFields.Item(dstField);

    String tableName = table.getLinkedTable().getDictPrimaryTable().TableName;

    // the id is concatenated into the SQL, so only numeric literals are accepted
    if (!id.matches("[-+]?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
      return "";
    }

    String sql = "select " + field.DBColumnName + " from " + tableName + 
      " where ID=" + id;

    BKRowSet rowSet = context.getDBM().getResultSet(sql);
    rowSet.bkBeforeFirst();
    if (rowSet.bkNext()) {
      return rowSet.bkGetObject(field.DBColumnName);
    }
    return "";
  }
}
