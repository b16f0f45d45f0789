/*
 * A bill context built on a servlet context that may carry its own Env. It logs completion before
 * passing it on and always reports close-immediately.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public final class EnvBillContext extends MBillContext {
	private Env givenEnv;

	public EnvBillContext(IContext servletCtx, Env env) {
		super(servletCtx);
		this.givenEnv = env;
	}

	public final void setComplete() throws Throwable {
		DebugUtil.debugLogger("newRequestContext.setComplete()");
		super.setComplete();
	}

	public final boolean isCloseImmd() {
		return true;
	}

	public final Env getEnv() {
		// When the given Env is null, the superclass Env is used, so passing null keeps the
		// default behavior.
		if (givenEnv == null) {
			return super.getEnv();
		}
		return givenEnv;
	}
}
