/*
 * Supplies new IDs for IGenNewID by calling SysAutoNumber.requestID with the caller's Env, the key
 * "Bill" and a count of 1, and returns its int result.
 */
package unnamed;

import com.vellelia.myerp.common.intf.IGenNewID;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.dev.mid.MidContextFactory;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;

public final class BillIdGenerator4 implements IGenNewID
{

	public BillIdGenerator4(MidContextFactory _midContextFactory)
	{
	}

	@Override
	public final int genNewID(Env env) throws Throwable
	{
		return SysAutoNumber.requestID(env, "Bill", 1);
	}
}
