/*
 * Server-side function that returns a dictionary table as a JSON tree. eval resolves the table
 * from its first argument and starts at the root. buildTreeJson loads one level of rows and
 * recurses into each row whose OPTNODETYPE is "1", storing that row's children under CHILDREN.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.Java2Json;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class WebLoadDicHierarchyFunction
  implements IMidFunctionImpl
{
  private WebLoadDicHierarchyFunction(WebFormula formula)
  {
  }

  private JSONArray buildTreeJson(MBillContext context, BillMetaLinkedTable table, String parentID) { try {
      // A null or empty parent ID selects top-level rows with PARENTID = 0; for example, parent 15
      // gives PARENTID = 15.
      String filter = (parentID != null) && (!"".equals(parentID)) ? new StringBuffer("PARENTID = ").append(parentID).toString() : "PARENTID = 0";

      // Queries the table at the bill ID index, skipping rows whose ID is 0 or less, sorted by
      // CODE.
      StringBuffer sql = new StringBuffer("SELECT * FROM ").append(table.PropItems.Item(table.getBillIDTableIndex()).TableName).append(" WHERE ").append(filter).append(" AND ID > 0").append(" order by CODE");
      BKRowSet rowSet;
      (rowSet = BKMItemDBProcess.CForItemService_LoadItemData(table.Key, sql.toString(), 0, 20, context.getEnv())).setFilter(filter);

      JSONArray items = Java2Json.rstData2Json(rowSet);

      int i = items.size();

      for (int j = 0; j < i; j++) {
        JSONObject item;
        String itemID = (item = items.getJSONObject(j)).getString("ID");

        if ("1".equals(item.getString("OPTNODETYPE"))) {
          item.put("CHILDREN", buildTreeJson(context, table, itemID));
        }
      }

      return items;
    }
    catch (Throwable e) {
      // Any failure, including one from a deeper level, is passed through BKException.dealEx and
      // rethrown.
      throw BKException.dealEx(e);
    }
  }

  @Override
  public final Object eval(MBillContext context, String name, Object[] args)
    throws Throwable
  {
    // Concatenating with "" turns the first argument into its string form, so a null argument
    // becomes "null".
    BillMetaLinkedTable table = BillMetaUtil.getMetaTable("" + args[0]);
    return buildTreeJson(context, table, null);
  }

  public WebLoadDicHierarchyFunction(WebFormula formula, byte marker)
  {
    this(formula);
  }
}
