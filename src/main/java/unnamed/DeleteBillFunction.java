/*
 * Callable function that deletes the bill document held by the context through
 * MBillDoc.deleteMultiBill and returns true. The name and arguments are ignored, and both
 * constructors discard the MidFunction.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class DeleteBillFunction implements IMidFunctionImpl {

	private DeleteBillFunction(MidFunction midFunction) {
	}

	@Override
	public final Object eval(MBillContext mBillContext, String name, Object[] args) throws Throwable {
		MBillDoc.deleteMultiBill(mBillContext, mBillContext.getBillDoc());
		return true;
	}

	public DeleteBillFunction(MidFunction midFunction, byte b) {
		this(midFunction);
	}
}
