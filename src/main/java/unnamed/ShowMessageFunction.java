/*
 * UI formula function that shows a message box for the viewer with the call's arguments and always
 * returns true, ignoring the function name.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.function.ModUIHelper;
import com.vellelia.myerp.ui.web.WebFormula;

public final class ShowMessageFunction implements IUIFunctionImpl {

  public ShowMessageFunction(final WebFormula webFormula) {
  }

  @Override
  public final Object eval(final BillViewer billViewer, String functionName, final Object[] objArray) throws Throwable {
    ModUIHelper.showMsgBox(billViewer, objArray);
    return true;
  }
}
