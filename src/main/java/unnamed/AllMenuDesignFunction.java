/*
 * Formula function that opens the "AllMenuDesign" bill pane through the perspective manager,
 * reloads the menus of the returned tree designer and reports true to the caller.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

/**
 * 打开全部菜单设计界面并重新载入菜单的公式
 */
public final class AllMenuDesignFunction implements IUIFunctionImpl {

  /**
   * 私有构造方法
   * @see DesignerFormula
   * @param formula 代理对象
   */
  private AllMenuDesignFunction(DesignerFormula formula) {
  }

  @Override
  public final Object eval(BillViewer viewer, String funcName, Object[] args) {
    // The cast expects the pane returned for this key to be an AllMenuTreeDesign; any other pane
    // type throws ClassCastException before the reload runs.
    AllMenuTreeDesign treeDesign = (AllMenuTreeDesign) PerspectiveManager.instance.openBillPane("AllMenuDesign", true,
        null, null);
    treeDesign.reloadMenus();

    return true;
  }

  /**
   * Public entry point; the byte argument is ignored and construction goes through the private
   * constructor.
   */
  public AllMenuDesignFunction(DesignerFormula formula, byte b) {
    this(formula);
  }
}
