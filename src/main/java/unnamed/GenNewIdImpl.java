/*
 * Produces a new bill ID by asking SysAutoNumber for the next number under the "Bill" key in the
 * given environment.
 */
package unnamed;

import com.vellelia.myerp.common.intf.IGenNewID;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.test.UtilTest4Mid;

public final class GenNewIdImpl implements IGenNewID
{

	public GenNewIdImpl(UtilTest4Mid midLib)
	{
		
	}

	public int genNewID(Env _env) throws Throwable
	{
		return SysAutoNumber.requestID(_env, "Bill", 1);
	}

}
