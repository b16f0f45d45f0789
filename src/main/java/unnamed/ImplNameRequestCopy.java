/*
 * A Request that builds its implementation on demand from a name given at construction, passing
 * that name to RequestImplFactory.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplNameRequestCopy extends Request {
	private String implName;

	ImplNameRequestCopy(MidClassName mcn, MidMethodName mmn, Env env, boolean isQueue,
			String implName) {
		// The superclass always receives false, whatever isQueue holds.
		super(mcn, mmn, env, false);
		this.implName = implName;
	}

	protected final void createImpl() {
		// Creates the implementation only on the first call and keeps it for later calls.
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}

	}
}
