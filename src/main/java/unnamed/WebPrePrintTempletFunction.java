package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.Json2Java;
import com.vellelia.myerp.mid.web.util.WebPrintUtil;

/**
 * 打印函数.
 */
public final class WebPrePrintTempletFunction implements IMidFunctionImpl {
  private WebPrePrintTempletFunction(WebFormula formula) {
    super();
  }

  public WebPrePrintTempletFunction(WebFormula formula, byte marker) {
    this(formula);
  }

  /**
   * Evaluate this function and returns the result.
   * 
   * @param billContext
   *          the bill context.
   * @param funcName
   *          the function name.
   * @param parameters
   *          the parameters to the function.
   * @return the result value.
   * @throws Throwable
   *           if this function failed in performing its operation.
   */
  @Override
  public final Object eval(MBillContext billContext, String funcName,
      final Object[] parameters) throws Throwable {
    Json2Java json2Java = new Json2Java();
	
    // 要打印的单据内容的json.
    String jsonDocContent = "" + parameters[0];
    // parameters must hold at least two entries. Concatenation turns a null entry into the text
    // "null".
    String jsonPrintInfo = "" + parameters[1];
    // The parsed document must be on the context before doPrint, which receives only the context
    // and the print info.
    billContext.setBillDoc(json2Java.json2Doc(jsonDocContent, billContext));

    WebPrintUtil.doPrint(billContext, jsonPrintInfo);
    // The result is this constant string, whatever doPrint did, as long as it returns.
    return "vellelia";
  }

}
