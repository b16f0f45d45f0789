/*
 * Request whose implementation object is created lazily from a name.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplRequest12 extends Request {
	private String implName;

	ImplRequest12(MidClassName className, MidMethodName methodName, Env env, boolean isReturnEnv, String implName) {
		// isReturnEnv is not passed on; the superclass always receives false.
		super(className, methodName, env, false);
		this.implName = implName;
	}

	@Override
	protected final void createImpl() {
		// The factory is asked for implName only while requestImpl is null, so later calls keep
		// the first instance.
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}

	}
}
