package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.Json2Java;
import com.vellelia.myerp.mid.web.util.WebPrintUtil;

/**
 * Loads a bill document from JSON into the context, then prints it with the given template.
 */
public final class WebPrintTempletFunction implements IMidFunctionImpl
{
   public final Object eval(MBillContext miderp, String tableKey, Object[] args) throws Throwable
   {
      Json2Java json2Doc = new Json2Java();
      // A null argument becomes the text "null" through string concatenation.
      String docStr = "" + args[0];
      String printTemplate = "" + args[1];

      miderp.setBillDoc(json2Doc.json2Doc(docStr, miderp));
      
      WebPrintUtil.doPrint(miderp, printTemplate);
      
      // The same fixed string is returned whatever was printed.
      return "vellelia";
   }

   private WebPrintTempletFunction(WebFormula formula)
   {
   }

   public WebPrintTempletFunction(WebFormula formula, byte unused)
   {
      this(formula);
   }
}
