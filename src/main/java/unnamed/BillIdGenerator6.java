/*
 * Generates new IDs through SysAutoIDUtil.genNewID with the key "Bill" and the argument 100; the
 * server passed to the constructor is not kept.
 */
package unnamed;

import com.vellelia.myerp.common.intf.IGenNewID;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.SysAutoIDUtil;
import com.vellelia.myerp.mid.dispatch.BIODispatchServer;

public final class BillIdGenerator6 implements IGenNewID {

	public BillIdGenerator6(final BIODispatchServer server) {
		super();
	}

	public final int genNewID(final Env env) throws Throwable {
		return SysAutoIDUtil.genNewID(env, "Bill", 100);
	}

}
