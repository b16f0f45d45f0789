/*
 * Supplies new bill IDs by passing the server environment, the key "Bill" and the number 100 to
 * SysAutoIDUtil.genNewID.
 */
package unnamed;

import com.vellelia.myerp.common.intf.IGenNewID;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.SysAutoIDUtil;

/**
 * 单据ID生成
 * 
 */
public final class BillIdGenerator implements IGenNewID {

	public final int genNewID(Env serverEnv) throws Throwable {
		return SysAutoIDUtil.genNewID(serverEnv, "Bill", 100);
	}

}
