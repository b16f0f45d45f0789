package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class IsMobileFunction implements IMidFunctionImpl {
	public IsMobileFunction(WebFormula formula) {
	}

	/**
	 * Ignores its arguments; tells whether the request comes from a mobile browser (including WeChat).
	 */
	@Override
	public final Object eval(MBillContext ctx, String name, Object[] args) {
		return Boolean.valueOf(ContextUtil.isMobile(ctx));
	}
}
