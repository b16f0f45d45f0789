package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.sql.SQLException;

public final class MidFunctionWrapper implements IMidFunctionImpl {

	private MidFunction function;
	
	/**
	 * The marker argument of the public constructor is ignored. It only gives that constructor a
	 * signature distinct from this private one.
	 */
	private MidFunctionWrapper(MidFunction function){
		this.function = function;
	}
	@Override
	public final Object eval(MBillContext bctx, String funcName, Object[] paramsValue) throws SQLException {
		// funcName is not used; only the wrapped function and the argument values are passed
		// on.
		return MidFunction.joinSysQueryValues(this.function, bctx, paramsValue);
	}

	public MidFunctionWrapper(MidFunction function, byte marker) {
		this(function);
	}
	
}
