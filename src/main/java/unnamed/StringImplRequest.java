/*
 * A Request whose implementation object is built on demand from a stored source string by
 * RequestImplFactory.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class StringImplRequest extends Request {
	private String source;
	
	StringImplRequest(MidClassName objCl, MidMethodName methodCl, Env env, boolean boolAdd, String source) {
		super(objCl, methodCl, env, false);
		this.source = source;
	}

	protected final void createImpl() {
		// requestImpl is created only while it is still null, so repeated calls keep the first
		// implementation.
		if (requestImpl == null) {
			requestImpl = RequestImplFactory.createRequestImpl(source);
		}
	}
}
