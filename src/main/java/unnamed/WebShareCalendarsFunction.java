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
  public final Object eval(MBillContext context, String name, Object[] args)
  {
    try {
    Object value = (String)context.getParameter("ids");
    String seperator = (String)context.getParameter("seperator");
    JSONObject json = new JSONObject();
    // A missing "ids" parameter changes nothing and returns Boolean false.
    if (value != null){
    	// The separator is used as a regular expression, and a null separator throws.
    	String[] ids = ((String)value).split(seperator);
    	name = "ShareCalendars";
    	Env env = context.getEnv();
    	BillMetaLinkedTable metatable = BillMetaUtil.getMetaTable(name);
    	BillDocument billdoc = new BillDocument(env, metatable);
    	// Only bills made by the current operator are loaded.
    	billdoc.setTableFilter(1, "MAKER=" + env.getOperatorID());
    	context.setBillDoc(billdoc);
    	MBillDoc.loadObject(context, billdoc);
    	
      int billId = billdoc.getBillID();
      // A bill ID of 0 or less means there is no existing bill, so nothing is deleted.
      if (billId > 0){
        billdoc.setTableFilter(0, "BILLID=" + billId);
        MBillDoc.deleteObject(context, billdoc);
      }
      BillDocument newBill = new BillDocument(env, metatable);
      // Table indices run from 1 up to GetTableCount.
      for (int j = 1; j <= metatable.GetTableCount(); j++)
        newBill.setRst(j, metatable.adoRst(j));
      newBill.SetFieldValueByKey("corpid", env.getCorpID());
      newBill.SetFieldValueByKey("maker", env.getOperatorID());
      newBill.SetFieldValueByKey("mender", env.getOperatorID());
      newBill.SetFieldValueByKey("checker", env.getOperatorID());
      Date now = new Date();
      newBill.SetFieldValueByKey("BillDate", now);
      newBill.SetFieldValueByKey("MakeDate", now);
      newBill.SetFieldValueByKey("EditDate", now);
      if (ids != null){
        int length = ids.length;
        for (int k = 0; k < length; k++)
        {
          String id = ids[k];
          // A new detail row is added for each ID, and its two fields are set after that row is
          // added.
          newBill.addNewDtl(0);
          newBill.SetFieldValueByKey("Operator", env.getOperatorID());
          newBill.SetFieldValueByKey("SharedOperator", id);
        }
      }
      MBillDoc.saveObject(context, newBill);
      json.put("success", Boolean.valueOf(true));
      // Success returns a JSON string, but failure returns a Boolean, so callers receive different
      // types.
      value = json.toString();
    }else{
      json.put("success", Boolean.valueOf(false));
      value = Boolean.valueOf(false);
    }
    return value;
    } catch (Throwable throwable) {
      // Checked exceptions are rethrown unchanged, without wrapping.
      throw sneakyThrow(throwable);
    }
  }

  private WebShareCalendarsFunction(WebFormula formula)
  {
  }

  /**
   * The byte argument is ignored.
   */
  public WebShareCalendarsFunction(WebFormula formula, byte unused)
  {
    this(formula);
  }

  // rethrows any throwable, checked ones included, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
