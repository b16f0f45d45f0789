/*
 * Formula function that exports the dictionary named by its first argument through WebDicIEDialog
 * for the calling viewer and returns true. A call with no arguments fails on paras[0].
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.WebDicIEDialog;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.ui.web.WebFormula;

public final class ExportWebDicFunction implements IUIFunctionImpl
{
  public ExportWebDicFunction(WebFormula webFormula)
  {
  }

  @Override
  public final Object eval(BillViewer billViewer, String method, Object[] paras)
  {
    String dicKey = VarUtil.toString(paras[0]);
    WebDicIEDialog.doExport(billViewer, dicKey);
    return true;
  }
}
