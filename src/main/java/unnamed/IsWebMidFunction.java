/*
 * Bill UI function that returns whether App.isWebMid() holds, as a Boolean. The formula, viewer,
 * name and arguments are all ignored.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.web.WebFormula;

public final class IsWebMidFunction
  implements IUIFunctionImpl
{
  public IsWebMidFunction(WebFormula formula)
  {
  }

  @Override
  public final Object eval(BillViewer ui, String name, Object[] args)
  {
    return App.isWebMid() ? Boolean.valueOf(true) : Boolean.valueOf(false);
  }
}
