/*
 * Looks up an operator's role id by operator code. It upper-cases the first argument and passes it
 * as the parameter of a prepared query joining operators to their roles.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

/**
 * 获取操作员所属的角色ID
 */
public final class OperatorRoleIdFunction implements IMidFunctionImpl {

	private OperatorRoleIdFunction(MidFunction midFunction) {
		super();
	}
	
	public OperatorRoleIdFunction(MidFunction midFunction, byte b)
	{
		this(midFunction);
	}

	public final Object eval(MBillContext context, String midFunction, Object[] args) throws Throwable
	{
		String optcode = VarUtil.toString(args[0]);
		
		optcode = optcode.toUpperCase();

		String sql = "select roleID from gp_optrole where optid in (select id from gp_operator where code=?)";

		BKRowSet rs = context.getDBM().getPrepareResultSet(sql, new Object[] { optcode });
		rs.bkFirst();
		// Only the first matching row's role id is returned; when nothing matches, the result is
		// -1.
		if (rs.bkSize() > 0)
		{
			return rs.bkGetInt(1);
		}

		return -1;
	}
}
