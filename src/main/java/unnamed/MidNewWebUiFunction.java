package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class MidNewWebUiFunction implements IMidFunctionImpl {

  public MidNewWebUiFunction(WebFormula webFormula) {
  }

  /**
   * Reports whether the context uses the new web UI. itemKey and the arguments are ignored.
   */
  @Override
  public final Object eval(MBillContext context, String itemKey, Object[] args) {
    return ContextUtil.isNewWebUI(context);
  }
}
