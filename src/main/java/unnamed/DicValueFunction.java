package unnamed;

import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class DicValueFunction implements IMidFunctionImpl {
	public DicValueFunction(WebFormula formula) {
	}

	/**
	 * A field value of a dictionary entry, looked up with the arguments as the client's dicvalue
	 * function does.
	 */
	@Override
	public final Object eval(MBillContext ctx, String name, Object[] args) {
		return ModDictionary.dicValue(ctx.getEnv(), args);
	}
}
