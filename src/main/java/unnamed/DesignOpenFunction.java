/*
 * Formula function that reads the OpenDesignKey variable through the viewer's expression evaluator
 * and opens that bill in the perspective manager with the flag true. It returns true after any
 * call that completes.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class DesignOpenFunction implements IUIFunctionImpl
{
  /**
   * 构造函数.
   */
  private DesignOpenFunction(DesignerFormula formula)
  {
  }

  public DesignOpenFunction(DesignerFormula formula, byte marker)
  {
    this(formula);
  }

  @Override
  public final Object eval(BillViewer billViewer, String method,Object[] paras) throws Throwable
  {
    String designKey = billViewer.evaluate("getVariable({OpenDesignKey})", "").toString();
    PerspectiveManager.instance.openBillPane(designKey, true, null, null);
    return true;
  }
}
