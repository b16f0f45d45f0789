/*
 * Request whose implementation object is created by name through RequestImplFactory the first time
 * createImpl runs and reused afterwards, because createImpl only fills requestImpl while it is
 * null.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class LazyRequest extends Request {
	private String implName;

	LazyRequest(MidClassName className, MidMethodName methodName, Env env, boolean isReturnEnv, String implName) {
		// The isReturnEnv argument is ignored; false is always passed to Request.
		super(className, methodName, env, false);
		// Name handed to RequestImplFactory when the implementation is first created.
		this.implName = implName;
	}

	@Override
	protected final void createImpl() {
		if(this.requestImpl == null) {
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}

	}
}
