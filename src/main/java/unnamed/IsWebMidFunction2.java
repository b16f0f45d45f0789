/*
 * Formula function that ignores its context, name and arguments and returns App.isWebMid(); the
 * formula passed to the constructor is not kept.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class IsWebMidFunction2 implements IMidFunctionImpl {
	public IsWebMidFunction2(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) {
		return App.isWebMid();
	}
}
