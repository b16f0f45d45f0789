/*
 * Mid-layer function that reads a document key from args[0] and a date from args[1], both
 * converted through VarUtil, passes them with the context to MBillBalanceMigrate.BalanceMigrate,
 * and returns true once that call completes.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillBalanceMigrate;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

/*
 * 余额结转函数
 */
public final class BalanceMigrateFunction implements IMidFunctionImpl {

	private BalanceMigrateFunction(MidFunction midFunction) {
	}

	@Override
	public final Object eval(MBillContext context, String key, Object[] args) throws Throwable {
		String docKey = VarUtil.toString(args[0]);
		// 执行结转
		MBillBalanceMigrate.BalanceMigrate(context, VarUtil.toDate(args[1]), docKey);
		return true;
	}

	/**
	 * The public constructor only forwards to the private one, which ignores the MidFunction it is
	 * given.
	 */
	public BalanceMigrateFunction(MidFunction midFunction, byte b) {
		this(midFunction);
	}

}
