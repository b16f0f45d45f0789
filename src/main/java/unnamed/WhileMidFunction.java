/*
 * While loop for the mid layer: args[0] is a condition expression and args[1] a body, both
 * converted to strings and evaluated through the context.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class WhileMidFunction implements IMidFunctionImpl {
	
	public WhileMidFunction(MidFunction function) {
	}

	@Override
	public final Object eval(MBillContext context, String funcName, Object[] args) throws Throwable {
		String condition = VarUtil.toString(args[0]);
		String body = VarUtil.toString(args[1]);

		// The condition is re-evaluated before each pass, and the body runs only while it yields
		// Boolean.TRUE; the result is always true.
		while(context.evaluate(condition, "whileCond") == Boolean.TRUE) 
        {
			context.evaluate(body, "whileDo");
        }
		
		return true;

	}
}
