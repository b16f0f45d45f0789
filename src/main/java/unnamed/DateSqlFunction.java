package unnamed;

import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.util.Date;

public final class DateSqlFunction implements IMidFunctionImpl {
	private DateSqlFunction(MidFunction paramMidFunction) {
	}

	/**
	 * Converts a Date or String first argument to SQL date text for the context's database type. A
	 * second argument of any value selects date-time form. Other types, including null, return
	 * null, and an empty array throws.
	 */
	@Override
	public final Object eval(MBillContext paramMBillContext, String paramString, Object[] paramArrayOfObject) {
		Object localObject = paramArrayOfObject[0];
		int i = paramMBillContext.getDBType();
		if ((localObject instanceof Date)) {
			if (paramArrayOfObject.length == 2) {
				return UtilSQL.DateTime2SQLstr(Integer.valueOf(i), (Date) localObject);
			}

			return UtilSQL.Date2SQLstr(Integer.valueOf(i), (Date) localObject);
		}

		if ((localObject instanceof String)) {
			if (paramArrayOfObject.length == 2) {
				return UtilSQL.DateTime2SQLstr(Integer.valueOf(i), (String) localObject);
			}

			return UtilSQL.Date2SQLstr(Integer.valueOf(i), (String) localObject);
		}

		return null;
	}

	public DateSqlFunction(MidFunction paramMidFunction, byte paramByte) {
		this(paramMidFunction);
	}
}
