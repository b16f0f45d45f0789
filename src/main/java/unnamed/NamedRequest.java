/*
 * Request whose implementation is created on demand by RequestImplFactory from a stored name and
 * kept once created.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class NamedRequest extends Request {
	private String implName;

	NamedRequest(MidClassName midClassName, MidMethodName midMethodName,
			Env env, boolean flag, String function) {
		// The flag argument is ignored; the superclass always receives false.
		super(midClassName, midMethodName, env, false);
		this.implName = function;
	}

	protected final void createImpl() {
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}
	}
}
