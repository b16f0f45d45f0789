/*
 * Only the constructor that takes a byte marker is public. It delegates to the private one, and
 * neither keeps its arguments, so every instance behaves alike.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

/**
 * NullMidFunction 空中间层函数，不执行任何有效操作
 */
public final class NullMidFunction implements IMidFunctionImpl {
	
	private NullMidFunction(MidFunction n) {
	}

	@Override
	public final Object eval(MBillContext billContext, String functionName, Object[] arguments) {
		return null;
	}

	public NullMidFunction(MidFunction n, byte marker) {
		this(n);
	}
}
