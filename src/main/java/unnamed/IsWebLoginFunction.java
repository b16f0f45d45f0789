package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class IsWebLoginFunction implements IMidFunctionImpl {
	public IsWebLoginFunction(WebFormula formula) {
	}

	/**
	 * Ignores its arguments; tells whether the request is a login request.
	 */
	@Override
	public final Object eval(MBillContext ctx, String name, Object[] args) {
		return Boolean.valueOf(ContextUtil.isDoLogin(ctx));
	}
}
