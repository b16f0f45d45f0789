package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class NamedRequest3 extends Request {
	private String implName;

	NamedRequest3(MidClassName key, MidMethodName methodToken, Env env,
			boolean isReturnEnv, String implName) {
		// set before the super call so it is available if the base constructor creates the impl
		super(key, methodToken, pendingImpl(env, implName), false);
		this.implName = implName;
	}

	private static final ThreadLocal<String> PENDING_IMPL = new ThreadLocal<String>();

	/**
	 * Hands the name to createImpl(), which the super constructor calls before implName is set.
	 */
	private static Env pendingImpl(Env env, String name) {
		PENDING_IMPL.set(name);
		return env;
	}

	/**
	 * Creates the impl from implName only once; later calls keep the existing one.
	 */
	@Override
	protected final void createImpl() {
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory
					.createRequestImpl(this.implName != null ? this.implName : PENDING_IMPL.get());
		}

	}
}
