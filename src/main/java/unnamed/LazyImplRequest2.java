/*
 * A request whose implementation is built only when createImpl is called, by looking up the stored
 * name in RequestImplFactory, and is then kept and reused.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class LazyImplRequest2 extends Request {
	private String implName;

	LazyImplRequest2(MidClassName className, MidMethodName methodName, Env env, boolean flag, String implName) {
		super(className, methodName, env, false);
		this.implName = implName;
	}

	@Override
	protected final void createImpl() {
		// The null check means the factory is called at most once per request; later calls keep
		// the first result.
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}
	}

}
