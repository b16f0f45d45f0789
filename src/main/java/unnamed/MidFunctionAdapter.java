/*
 * Adapts a MidFunction to IMidFunctionImpl. eval ignores the name and passes the wrapped function,
 * context and arguments to MidFunction.getDbValue.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class MidFunctionAdapter implements IMidFunctionImpl {

	private MidFunction function;

	private MidFunctionAdapter(MidFunction function) {
		this.function = function;
	}
	
    public Object eval(MBillContext context, String name, Object[] args) {
	    return MidFunction.getDbValue(function, context, args);
	}

	/**
	 * Public entry point that delegates to the private constructor.
	 */
	public MidFunctionAdapter(MidFunction function, byte b) {
		this(function);
	}

}
