/*
 * Returns the database's current time as a date value. It uses the pattern in the first argument,
 * or a default pattern down to seconds.
 */
package unnamed;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

/**
 * 当前日期函数的实现类
 */
public final class CurrentDateFunction implements IMidFunctionImpl
{
	private CurrentDateFunction(MidFunction midFunction)
	{
	}

	public final Object eval(MBillContext midContext, String functionName, Object[] inVals) throws Throwable
	{
    	String paras = "yyyy-MM-dd HH:mm:ss";
        // Only the first argument is read, and it is taken through toString.
        if (inVals.length > 0)
        	paras = inVals[0].toString();
        MBillContext billContext = midContext;{LicenseGuard4.checkOnHashCode(midContext);}
        DBManager dbm = billContext.getDBM();
        // The time comes from the database rather than the local clock. It is formatted with the
        // pattern and parsed back with the same pattern, so the result is built from that text.
        Object tt = dbm.DBCurrentTimeStamp();
        String datestr = DateUtil.format(tt, paras);
        Object result = DateUtil.getDate(datestr, paras);
		return result;
	}

	public CurrentDateFunction(MidFunction midFunction, byte b)
	{
		this(midFunction);
	}
}
