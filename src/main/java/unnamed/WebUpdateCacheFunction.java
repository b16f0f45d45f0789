package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.WebContext;

public final class WebUpdateCacheFunction implements IMidFunctionImpl {
	private WebUpdateCacheFunction(WebFormula formula) {
	}

	/**
	 * All parameters go to WebContext.dealCache unchanged. The result is always true, regardless
	 * of what that call does.
	 */
	public final Object eval(MBillContext context, String formKey, Object[] params) {
		WebContext.dealCache(context, params);
		return true;
	}

	public WebUpdateCacheFunction(WebFormula formula, byte accessTag) {
		this(formula);
	}
}
