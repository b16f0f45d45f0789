package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class NamedRequest3 extends Request {
	private String implName;

	NamedRequest3(MidClassName key, MidMethodName methodToken, Env env,
			boolean flag, String implName) {
		// set before the super call so it is available if the base constructor creates the impl
		this.implName = implName;
		super(key, methodToken, env, false);
	}

	/**
	 * Creates the impl from implName only once; later calls keep the existing one.
	 */
	@Override
	protected final void createImpl() {
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory
					.createRequestImpl(this.implName);
		}

	}
}
