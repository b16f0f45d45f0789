/*
 * UI function that runs an update SQL statement. The first argument is the SQL text and the
 * remaining arguments are its parameters, run through the database manager of the current bill
 * context.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.ui.email.EMailFormula;

public final class UpdateSqlFunction implements IUIFunctionImpl{
	private UpdateSqlFunction(EMailFormula formula)
		{
		}

	public final Object eval(BillViewer viewer, String name, Object args[]) throws Throwable
	{
		int len = args.length;
		// With no arguments the function returns null and runs nothing.
		if (len <= 0) {
			return null;
		}
		String sql = args[0].toString();
		
		// Example: arguments ("update t set a=? where id=?", 5, 9) give the parameters [5, 9].
		Object[] params = new Object[args.length - 1]; 
		for (int i = 1; i < args.length; i++){
			params[i - 1] = args[i];
		}
		MBillContext context = (MBillContext) ContextUtil.get();
		
		context.getDBM().executePrepareUpdate(sql, params);
		// true is returned once the update call returns.
		return true;
	}

	public UpdateSqlFunction(EMailFormula formula, byte b)
		{
			this(formula);
		}
}
