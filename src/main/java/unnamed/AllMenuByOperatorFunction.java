/*
 * Returns every menu available to an operator by upper-casing the first call argument and passing
 * it to the RFC menu option object that UICommand provides for the bill context.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.billui.UICommand;

public final class AllMenuByOperatorFunction implements IMidFunctionImpl {

	private AllMenuByOperatorFunction(MidFunction midFunction) {
	}

	@Override
	public final Object eval(MBillContext context, String funcName, Object[] args) throws Throwable {
		String operator = VarUtil.toString(args[0]).toUpperCase();
		return UICommand.getRfcMenuOpt(context).getAllMenuByOperator(operator);
	}

	/**
	 * The public constructor delegates to the private one, and neither stores the MidFunction.
	 */
	public AllMenuByOperatorFunction(MidFunction midFunction, byte b) {
		this(midFunction);
	}

}
