/*
 * Supplies a new bill ID by passing env, the key "Bill" and the number 100 to
 * SysAutoIDUtil.genNewID. The RMIDispatchServer given to the constructor is not kept.
 */
package unnamed;

import com.vellelia.myerp.common.intf.IGenNewID;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.SysAutoIDUtil;
import com.vellelia.myerp.mid.dispatch.RMIDispatchServer;

public final class BillIdGenerator5 implements IGenNewID
{
    public BillIdGenerator5(final RMIDispatchServer rds) {
    }
    
    @Override
    public final int genNewID(final Env env) throws Throwable {
        return SysAutoIDUtil.genNewID(env, "Bill", 100);
    }
}
