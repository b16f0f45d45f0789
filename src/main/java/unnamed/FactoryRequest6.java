/*
 * Request whose implementation object is built lazily by RequestImplFactory from the name given at
 * construction.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class FactoryRequest6 extends Request {
	private String implName = null;

	FactoryRequest6(MidClassName className, MidMethodName methodName, Env env, boolean isReturnEnv, String implName) {
		// isReturnEnv is ignored; the superclass always receives false.
		super(className, methodName, env, false);
		this.implName = implName;
	}

	@Override
	protected final void createImpl() {
		// Creates the implementation only on the first call; later calls keep the existing
		// requestImpl.
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}

	}
}
