/*
 * Formula function that returns whether the call's context is mobile, as reported by
 * ContextUtil.isMobile; the formula, key and parameters are not used.
 */
package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class MobileCheckFunction implements IMidFunctionImpl {
		
	public MobileCheckFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext ctx, String key, Object[] paramValues) {
		return ContextUtil.isMobile(ctx);
	}
}
