/*
 * Request subclass whose implementation is created from the stored class name through
 * RequestImplFactory.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplNamedRequest2 extends Request {
	
	private String implClassName;
	
	ImplNamedRequest2(MidClassName midClassName, MidMethodName midMethodName, Env localEnv, boolean promptOnRunning,
			String implClassName) {
		super(midClassName, midMethodName, localEnv, false);
		this.implClassName = implClassName;
	}

	@Override
	protected final void createImpl() {
		// The implementation is built on the first createImpl call and reused afterwards, because
		// an existing requestImpl is kept.
		if (requestImpl == null) {
			requestImpl = RequestImplFactory.createRequestImpl(implClassName);
		}
	}
}
