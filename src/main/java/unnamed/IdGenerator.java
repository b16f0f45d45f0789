/*
 * Gets each new id from SysAutoNumber.requestID, passing the environment, Bill and 1. The
 * DesignerEntry constructor argument is unused.
 */
package unnamed;

import com.vellelia.myerp.common.intf.IGenNewID;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.uicontroldesign.DesignerEntry;

public final class IdGenerator implements IGenNewID {

	public IdGenerator(DesignerEntry entry) {

	}

	@Override
	public final int genNewID(Env env) throws Throwable {
		return SysAutoNumber.requestID(env, "Bill", 1);
	}

}
