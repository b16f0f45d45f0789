/*
 * Request that builds its implementation through RequestImplFactory from the name passed to the
 * constructor.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

/**
 *  自定义实现类
 * 
 */
final class ImplRequest4 extends Request {

	private String implName;

	ImplRequest4(MidClassName className, MidMethodName methodName, Env env, boolean synch, String implName) {
		super(className, methodName, env, false);
		this.implName = implName;
	}

	protected final void createImpl() {
		// Creates the implementation only when none exists yet, so repeated calls reuse the first
		// one.
		if (requestImpl == null) {
			requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}
	}

}
