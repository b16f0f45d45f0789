/*
 * Request subclass that picks its implementation by name: the name is stored at construction, and
 * createImpl asks the factory for it only while no implementation is set yet.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplNamedRequest extends Request {

	private String implName;

	ImplNamedRequest(MidClassName midClass, MidMethodName method, Env env, boolean isRequestContent, String implName) {
		// The base request always receives false here, whatever isRequestContent holds.
		super(midClass, method, env, false);
		this.implName = implName;
	}

	@Override
	protected final void createImpl() {
		if (requestImpl == null)
			requestImpl = RequestImplFactory.createRequestImpl(implName);
	}
}
