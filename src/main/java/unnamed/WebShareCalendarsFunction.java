package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.util.Date;

import net.sf.json.JSONObject;

/**
 * Replaces the current operator's share list. It loads the operator's existing ShareCalendars
 * bill, deletes it if there is one, and saves a new bill with one detail row per given ID.
 */
public final class WebShareCalendarsFunction implements IMidFunctionImpl
{
  public final Object eval(MBillContext paramMBillContext, String paramString, Object[] paramArrayOfObject)
  {
    try {
    Object localObject1 = (String)paramMBillContext.getParameter("ids");
    String seperator = (String)paramMBillContext.getParameter("seperator");
    JSONObject localJSONObject = new JSONObject();
    // A missing "ids" parameter changes nothing and returns Boolean false.
    if (localObject1 != null){
    	// The separator is used as a regular expression, and a null separator throws.
    	String[] arrayOfString = ((String)localObject1).split(seperator);
    	paramString = "ShareCalendars";
    	Env env = paramMBillContext.getEnv();
    	BillMetaLinkedTable metatable = BillMetaUtil.getMetaTable(paramString);
    	BillDocument billdoc = new BillDocument(env, metatable);
    	// Only bills made by the current operator are loaded.
    	billdoc.setTableFilter(1, "MAKER=" + env.getOperatorID());
    	paramMBillContext.setBillDoc(billdoc);
    	MBillDoc.loadObject(paramMBillContext, billdoc);
    	
      int i = billdoc.getBillID();
      // A bill ID of 0 or less means there is no existing bill, so nothing is deleted.
      if (i > 0){
        billdoc.setTableFilter(0, "BILLID=" + i);
        MBillDoc.deleteObject(paramMBillContext, billdoc);
      }
      BillDocument localBillDocument1 = new BillDocument(env, metatable);
      // Table indices run from 1 up to GetTableCount.
      for (int j = 1; j <= metatable.GetTableCount(); j++)
        localBillDocument1.setRst(j, metatable.adoRst(j));
      localBillDocument1.SetFieldValueByKey("corpid", env.getCorpID());
      localBillDocument1.SetFieldValueByKey("maker", env.getOperatorID());
      localBillDocument1.SetFieldValueByKey("mender", env.getOperatorID());
      localBillDocument1.SetFieldValueByKey("checker", env.getOperatorID());
      Date localObject2 = new Date();
      localBillDocument1.SetFieldValueByKey("BillDate", localObject2);
      localBillDocument1.SetFieldValueByKey("MakeDate", localObject2);
      localBillDocument1.SetFieldValueByKey("EditDate", localObject2);
      if (arrayOfString != null){
        String[] arrayOfString1 = arrayOfString;
        int length = arrayOfString1.length;
        for (int k = 0; k < length; k++)
        {
          String str = arrayOfString1[k];
          // A new detail row is added for each ID, and its two fields are set after that row is
          // added.
          localBillDocument1.addNewDtl(0);
          localBillDocument1.SetFieldValueByKey("Operator", env.getOperatorID());
          localBillDocument1.SetFieldValueByKey("SharedOperator", str);
        }
      }
      MBillDoc.saveObject(paramMBillContext, localBillDocument1);
      localJSONObject.put("success", Boolean.valueOf(true));
      // Success returns a JSON string, but failure returns a Boolean, so callers receive different
      // types.
      localObject1 = localJSONObject.toString();
    }else{
      localJSONObject.put("success", Boolean.valueOf(false));
      localObject1 = Boolean.valueOf(false);
    }
    return localObject1;
    } catch (Throwable localThrowable) {
      // Checked exceptions are rethrown unchanged, without wrapping.
      throw sneakyThrow(localThrowable);
    }
  }

  private WebShareCalendarsFunction(WebFormula paramWebFormula)
  {
  }

  /**
   * The byte argument is ignored.
   */
  public WebShareCalendarsFunction(WebFormula paramWebFormula, byte paramByte)
  {
    this(paramWebFormula);
  }

  // rethrows any throwable, checked ones included, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
