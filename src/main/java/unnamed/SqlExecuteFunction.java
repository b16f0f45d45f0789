/*
 * Server formula function that runs the SQL in its first argument, binding the remaining arguments
 * as prepared-statement parameters. It returns a result set for queries and the update result
 * otherwise.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.util.ArrayList;

/** 
 * @注释 SQL执行函数
 */
public final class SqlExecuteFunction implements IMidFunctionImpl {

	private SqlExecuteFunction(MidFunction midFunction) {
	}

	@Override
	public final Object eval(MBillContext mBillContext, String s, Object[] params) throws Throwable {
		String sql = VarUtil.toString(params[0]);
		
		// 构造数组参数，存在参数
		ArrayList param = new ArrayList();
		// For example, params [sql, 5, "A"] give objParam [5, "A"], bound in that order. At least
		// one argument is required.
		for (int i = 1; i < params.length; i++) {
			param.add(params[i]);
		}

		Object[] objParam = param.toArray();

		// 看是否是查询语句
		if (sql.trim().toLowerCase().startsWith("select ")) {
			return mBillContext.getDBM().getPrepareResultSet(sql, objParam);
		} else {
			return mBillContext.getDBM().executePrepareUpdate(sql, objParam);
		}
	}

	public SqlExecuteFunction(MidFunction midFunction, byte b) {
		this(midFunction);
	}
}
