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

/**
 * Formula function that returns a linked table's item tree as nested JSON.
 */
public final class WebLoadDicHierarchyFunction
  implements IMidFunctionImpl
{
  private WebLoadDicHierarchyFunction(WebFormula paramWebFormula)
  {
  }

  private JSONArray buildTreeJson(MBillContext paramMBillContext, BillMetaLinkedTable paramBillMetaLinkedTable, String paramString) { try {
      // A null or empty parent selects the roots (PARENTID = 0). A given parent id is appended to
      // the SQL as is.
      String str2 = (paramString != null) && (!"".equals(paramString)) ? new StringBuffer("PARENTID = ").append(paramString).toString() : "PARENTID = 0";

      // E.g. parent 5 gives "SELECT * FROM T WHERE PARENTID = 5 AND ID > 0 order by CODE", where T
      // belongs to getBillIDTableIndex.
      StringBuffer localStringBuffer = new StringBuffer("SELECT * FROM ").append(paramBillMetaLinkedTable.PropItems.Item(paramBillMetaLinkedTable.getBillIDTableIndex()).TableName).append(" WHERE ").append(str2).append(" AND ID > 0").append(" order by CODE");
      BKRowSet localBKRowSet;
      (localBKRowSet = BKMItemDBProcess.CForItemService_LoadItemData(paramBillMetaLinkedTable.Key, localStringBuffer.toString(), 0, 20, paramMBillContext.getEnv())).setFilter(str2);

      JSONArray localJSONArray = Java2Json.rstData2Json(localBKRowSet);

      int i = localJSONArray.size();

      for (int j = 0; j < i; j++) {
        JSONObject localJSONObject;
        String str3 = (localJSONObject = localJSONArray.getJSONObject(j)).getString("ID");

        // Only nodes with OPTNODETYPE "1" get a CHILDREN array. Each such node costs one more
        // query and one level of recursion.
        if ("1".equals(localJSONObject.getString("OPTNODETYPE"))) {
          localJSONObject.put("CHILDREN", buildTreeJson(paramMBillContext, paramBillMetaLinkedTable, str3));
        }
      }

      return localJSONArray;
    }
    catch (Throwable localThrowable) {
      // Every failure leaves through BKException.dealEx.
      throw BKException.dealEx(localThrowable);
    }
  }

  @Override
  public final Object eval(MBillContext paramMBillContext, String paramString, Object[] paramArrayOfObject)
    throws Throwable
  {
    String str;
    // The first argument, which must exist, names the table. A null argument becomes the string
    // "null".
    BillMetaLinkedTable localBillMetaLinkedTable = BillMetaUtil.getMetaTable(str = "" + paramArrayOfObject[0]);
    return buildTreeJson(paramMBillContext, localBillMetaLinkedTable, null);
  }

  public WebLoadDicHierarchyFunction(WebFormula paramWebFormula, byte paramByte)
  {
    this(paramWebFormula);
  }
}
