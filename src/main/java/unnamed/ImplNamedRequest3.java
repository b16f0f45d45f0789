/*
 * A Request whose implementation is built by RequestImplFactory from a stored implementation name.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplNamedRequest3 extends Request {
	private String requestImplName;

	ImplNamedRequest3(
			final MidClassName paraReqClassName,
			final MidMethodName paraReqMethodName,
			final Env paraEnv,
			final boolean paraAutoCreate,
			final String paraRequestImplName) {
		super(paraReqClassName, paraReqMethodName, paraEnv, false);

		this.requestImplName = paraRequestImplName;
	}

	protected final void createImpl() {
		// The implementation is created once; later calls reuse the existing requestImpl.
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory.createRequestImpl(this.requestImplName);
		}
	}
}
