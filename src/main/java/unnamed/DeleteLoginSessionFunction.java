/*
 * A middle-tier function that deletes every s_login row whose operator ID belongs to the operator
 * with the code given as the first argument, then reports success.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class DeleteLoginSessionFunction implements IMidFunctionImpl {

	private DeleteLoginSessionFunction(MidFunction function) {
		super();
	}

	@Override
	public final Object eval(MBillContext context, String function, Object[] args) throws Throwable {
		// The code is upper-cased before it is bound as the single query parameter. args must hold
		// at least one element, or the index throws.
		String operatorCode = VarUtil.toString(args[0]).toUpperCase();
		context.getDBM().executePrepareUpdate(
				"delete from s_login where operatorID in(select id from gp_operator where code=?)",
				new Object[]{operatorCode});
		// True is returned even when no row matched.
		return true;
	}

	/**
	 * The byte argument is ignored. This constructor only forwards to the private one.
	 */
	public DeleteLoginSessionFunction(MidFunction function, byte b) {
		this(function);
	}

}
