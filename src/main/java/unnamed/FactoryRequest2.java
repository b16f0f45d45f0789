/*
 * Builds a Request whose implementation object is created lazily, by the class name given to the
 * constructor, through RequestImplFactory. The constructor ignores its boolean argument and always
 * passes false to the superclass.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class FactoryRequest2 extends Request {

	private String clsName;

	FactoryRequest2(MidClassName className, MidMethodName methodName, Env env, boolean flag, String clsName) {
		super(className, methodName, env, false);
		this.clsName = clsName;
	}

	@Override
	protected final void createImpl() {
		// The null check makes repeated calls reuse the first implementation instead of creating a
		// new one each time.
		if (requestImpl == null) {
			requestImpl = RequestImplFactory.createRequestImpl(clsName);
		}
	}
	
}
