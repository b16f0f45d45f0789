/*
 * Request whose implementation is created lazily, through RequestImplFactory, from an
 * implementation name given at construction.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class NamedRequest2 extends Request {
	private String implName;
	
	NamedRequest2(MidClassName className, MidMethodName methodName, Env env, boolean obsolete, String implName) {
		// The obsolete argument is not passed on; the base constructor always receives false.
		super(className, methodName, env, false);
		this.implName = implName;
	}

	@Override
	protected final void createImpl() {
		// The implementation is created only on first need, and an existing one is kept.
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}
	}
}
