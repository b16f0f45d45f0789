package unnamed;

import com.vellelia.myerp.common.intf.IGenNewID;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.SysAutoIDUtil;
import com.vellelia.myerp.mid.proxy.core.MidSrvCore;

/**
 * Draws IDs from the "Bill" sequence through SysAutoIDUtil. The servlet is not kept.
 */
public final class BillIdGenerator2 implements IGenNewID
{
    public BillIdGenerator2(final MidSrvCore servlet) {
    }

    @Override
    public final int genNewID(final Env env) throws Throwable {
        return SysAutoIDUtil.genNewID(env, "Bill", 100);
    }
}
