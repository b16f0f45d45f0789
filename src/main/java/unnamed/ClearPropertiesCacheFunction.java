/*
 * A mid-tier function that clears SPM's properties cache when evaluated and returns true. It
 * ignores its context, name and arguments.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.cache.SPM;

public final class ClearPropertiesCacheFunction implements IMidFunctionImpl {

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) {
		SPM.clearPropertiesCache();
		return true;
	}

	/**
	 * The MidFunction and byte are not stored.
	 */
	public ClearPropertiesCacheFunction(MidFunction function, byte unused) {
		this(function);
	}

	private ClearPropertiesCacheFunction(MidFunction function) {
	}
}
