/*
 * Request whose implementation is built by name through RequestImplFactory the first time
 * createImpl runs.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class FactoryRequest8 extends Request {
	private String implName;

	FactoryRequest8(MidClassName midClassName, MidMethodName midMethodName, Env env, boolean isService, String implName) {
		super(midClassName, midMethodName, env, false);
		this.implName = implName;
	}

	@Override
	protected final void createImpl() {
		// Creates the implementation only once; later calls keep the existing one.
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}
	}
}
