/*
 * A Request that builds its requestImpl from the stored class name through RequestImplFactory only
 * while none exists yet, so repeated createImpl calls reuse it.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplNameRequest2 extends Request {
	private String implClassName;

	ImplNameRequest2(MidClassName className, MidMethodName methodName, Env env, boolean withVer_n, String implClassName) {
		// The superclass receives false whatever withVer_n holds.
		super(className, methodName, env, false);
		this.implClassName = implClassName;
	}

	protected final void createImpl() {
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
		}

	}
}
