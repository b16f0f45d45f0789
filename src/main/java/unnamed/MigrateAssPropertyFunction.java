/*
 * Connects a middle-tier function to MBillMigrateAssProperty.MigrateAssproperty, passing along the
 * context and arguments.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrateAssProperty;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class MigrateAssPropertyFunction implements IMidFunctionImpl {
	private MigrateAssPropertyFunction(MidFunction function) {
	}

	/**
	 * The byte argument is never read; it only distinguishes this public constructor from the
	 * private one.
	 */
	public MigrateAssPropertyFunction(MidFunction function, byte unused) {
		this(function);
	}

	@Override
	public Object eval(MBillContext context, String name,
			Object[] args) throws Throwable {
		// The function name is ignored, and the arguments are passed through unchanged.
		return MBillMigrateAssProperty.MigrateAssproperty(context,
				args);
	}
}
