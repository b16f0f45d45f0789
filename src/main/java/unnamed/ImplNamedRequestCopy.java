/*
 * Request subclass that builds its implementation from the stored class name through
 * RequestImplFactory.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplNamedRequestCopy extends Request {
	
	private String implClassName;
	
	ImplNamedRequestCopy(MidClassName midClassName, MidMethodName midMethodName, Env env, boolean promptOnRunning,
			String implClassName) {
		super(midClassName, midMethodName, env, false);
		this.implClassName = implClassName;
	}

	@Override
	protected final void createImpl() {
		// The implementation is created only when none exists yet, so repeated createImpl calls
		// reuse the first one.
		if (requestImpl == null) {
			requestImpl = RequestImplFactory.createRequestImpl(implClassName);
		}
	}
}
