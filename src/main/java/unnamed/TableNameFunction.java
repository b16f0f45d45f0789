/*
 * Mid-tier function that returns a table name from the bill context's meta table. The table key
 * and an int index come from its first two params.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class TableNameFunction implements IMidFunctionImpl {
	private TableNameFunction(MidFunction midFunction) {
		
	}

	@Override
	public final Object eval(MBillContext mBillContext, String funcName, Object[] params) throws Throwable {
		// params must have at least two entries. Both are converted with VarUtil before the
		// lookup.
		String tableKey = VarUtil.toString(params[0]);
		int index = VarUtil.toInt(params[1]);
		return mBillContext.getMetaTable(tableKey).TableName(index);
	}

	public TableNameFunction(MidFunction midFunction, byte marker) {
		this(midFunction);
	}
}
