/*
 * Mid-tier function that returns, as an Integer array, the role IDs linked in gp_optrole to
 * operators whose code equals the first argument in upper case. An operator with no roles gives an
 * empty array.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.util.ArrayList;

public final class GetOperatorRolesFunction implements IMidFunctionImpl {
	private GetOperatorRolesFunction(MidFunction function) {
	}

	@Override
	public final Object eval(MBillContext context, String functionName, Object[] args) throws Throwable {
		String operatorCode = VarUtil.toString(args[0]).toUpperCase();
		BKRowSet rowSet =
				context.getDBM().getPrepareResultSet("select roleID from gp_optrole where optid in (select id from gp_operator where code=?)", new Object[] { operatorCode });
		// Rows are read from the first until past the last, each adding its first column's int
		// value.
		rowSet.bkFirst();
		ArrayList roleIds = new ArrayList();

		while (!rowSet.bkIsAfterLast()) {
			roleIds.add(Integer.valueOf(rowSet.bkGetInt(1)));
			rowSet.bkNext();
		}

		rowSet.close();
		return roleIds.toArray(new Integer[0]);
	}

	public GetOperatorRolesFunction(MidFunction function, byte marker) {
		this(function);
	}
}
