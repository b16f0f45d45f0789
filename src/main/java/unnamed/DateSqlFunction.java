/*
 * Middle-tier function that turns its first argument, a Date or a String, into a SQL date literal
 * for the context's database type.
 */
package unnamed;

import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.util.Date;

public final class DateSqlFunction implements IMidFunctionImpl {
	private DateSqlFunction(MidFunction function) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) {
		Object value = args[0];
		int dbType = context.getDBType();
		if ((value instanceof Date)) {
			// A second argument of any value switches to a date-time literal; only the argument
			// count is checked, and args must have at least one entry.
			if (args.length == 2) {
				return UtilSQL.DateTime2SQLstr(Integer.valueOf(dbType), (Date) value);
			}

			return UtilSQL.Date2SQLstr(Integer.valueOf(dbType), (Date) value);
		}

		if ((value instanceof String)) {
			if (args.length == 2) {
				return UtilSQL.DateTime2SQLstr(Integer.valueOf(dbType), (String) value);
			}

			return UtilSQL.Date2SQLstr(Integer.valueOf(dbType), (String) value);
		}

		// A first argument of any other type, including null, yields null.
		return null;
	}

	public DateSqlFunction(MidFunction function, byte unused) {
		this(function);
	}
}
