/*
 * Mid-tier function that joins up to three arguments with spaces into one SQL text, runs it as an
 * update through the context's database object, and returns true.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class DBSQLFunction implements IMidFunctionImpl {
	private DBSQLFunction(MidFunction function) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		int argsLen;
		// An empty argument array is an error, and arguments past the third are ignored: ("update
		// t", "set a=1", "where b=2", x) runs "update t set a=1 where b=2".
		if ((argsLen = args.length) <= 0) {
			throw new RuntimeException("DBSQL函数没有参数");
		} else {
			String sql = VarUtil.toString(args[0]);
			if (argsLen > 1) {
				sql = sql + " " + VarUtil.toString(args[1]);
			}

			if (argsLen > 2) {
				sql = sql + " " + VarUtil.toString(args[2]);
			}

			context.getDBM().executeUpdate(sql);
			return true;
		}
	}

	/**
	 * The marker constructor only delegates, and the function argument is not kept.
	 */
	public DBSQLFunction(MidFunction function, byte marker) {
		this(function);
	}
}
