/*
 * Hands out bill ids from a block reserved through BKMSysBase.SysAutoNumber_requestID, with one
 * static instance and static counters. genNewID checks the session, then under the class lock
 * takes the next id, fetching a new block when none remain; initCache empties the block so the
 * next call fetches again.
 */
package unnamed;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.intf.IGenNewID;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;

public class BillIdGenerator3 extends SessionCache implements IGenNewID {

    private static int currentId;
    private static int remainingIds;
    private static final BillIdGenerator3 instance;

    public static IGenNewID getInstance() {
        return BillIdGenerator3.instance;
    }

    @Override
    public int genNewID(final Env env) {
        // Outside the web middle tier and the new designer, only the global Env may request ids.
        if (!App.isWebMid() && !DataConstant.isNewDesigner && env != App.getGlobalEnv()) {
            throw new RuntimeException(App.t("\u7cfb\u7edf\u9519\u8bef,\u8bf7\u9000\u51fa\u7cfb\u7edf\u91cd\u65b0\u8fdb\u5165!"));
        }
        this.checkSessionID();
        // ids are requested from the server in blocks of 10
        synchronized (BillIdGenerator3.class) {
            if (BillIdGenerator3.remainingIds == 0) {
                BillIdGenerator3.currentId = BKMSysBase.SysAutoNumber_requestID("Bill", 10, env);
                BillIdGenerator3.remainingIds = 10;
            }
            // Example: a block starting at 500 yields 500 through 509 over ten calls.
            final int n = BillIdGenerator3.currentId++;
            --BillIdGenerator3.remainingIds;
            return n;
        }
    }

    @Override
    protected void initCache() {
        synchronized (BillIdGenerator3.class) {
            BillIdGenerator3.remainingIds = 0;
        }
    }

    static {
        instance = new BillIdGenerator3();
    }
}
