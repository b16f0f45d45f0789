package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class IsNewWebUIFunction implements IMidFunctionImpl {
	public IsNewWebUIFunction(WebFormula formula) {
	}

	/**
	 * Ignores its arguments; tells whether the request comes from the new web UI (pages under /web2/).
	 */
	@Override
	public final Object eval(MBillContext ctx, String name, Object[] args) {
		return Boolean.valueOf(ContextUtil.isNewWebUI(ctx));
	}
}
