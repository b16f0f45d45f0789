/*
 * Middleware function that copies a row set into a table: args[0] is converted to the table name,
 * args[1] must be a BKRowSet, and the context's DB manager generates insert SQL that is run
 * through executePrepare.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.sql.SQLCompiler;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.oa.OAFormula;

/**
 * 写SQL插入数据函数
 */
public final class InsertSQLFunction implements IMidFunctionImpl {
	private InsertSQLFunction(OAFormula formula) {
	}

	@Override
	public final Object eval(MBillContext ctx, String sFunction, Object[] args) throws Throwable {
		String tableName = VarUtil.toString(args[0]);
		BKRowSet srcRowSet = (BKRowSet) args[1];
		SQLCompiler sc = ctx.getDBM().genInsertSQLs(srcRowSet, tableName);
		sc.executePrepare();
		
		// Every call that gets here returns true; failures surface only as thrown exceptions.
		return true;
	}

	public InsertSQLFunction(OAFormula formula, byte marker) {
		this(formula);
	}
}
