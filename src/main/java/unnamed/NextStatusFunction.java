/*
 * Formula function that ignores its name and parameters and returns the context environment's
 * mNextStatus variable.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class NextStatusFunction implements IMidFunctionImpl
{
	private NextStatusFunction(MidFunction function)
	{
	}

	@Override
	public final Object eval(MBillContext context, String funcName, Object[] params)
	{
		Object nextStatus = context.getEnv().getVar("mNextStatus");
		return nextStatus;
	}

	/**
	 * Public entry constructor; both the MidFunction and the byte are ignored.
	 */
	public NextStatusFunction(MidFunction function, byte b)
	{
		this(function);
	}
}
