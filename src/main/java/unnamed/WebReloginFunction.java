/*
 * Mid-tier function whose eval ignores its context, item key and parameters, logs an error through
 * DebugUtil and returns Boolean true, so every call reports success.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebReloginFunction implements IMidFunctionImpl {

  public WebReloginFunction(WebFormula webFormula) {

  }

  @Override
  public final Object eval(MBillContext mbillContext, String itemKey, Object[] params) {

    DebugUtil.error("WebRelogin not impl");

    return true;
  }
}
