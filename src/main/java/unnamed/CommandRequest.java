/*
 * Middle-tier request whose implementation object is created on demand from a stored
 * implementation name.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

/** 
 * @注释 命令请求
 */
final class CommandRequest extends Request {

	private String implName;

	CommandRequest(MidClassName cidClassName, MidMethodName cidMethodNames, Env env, boolean requirePassword, String implName) {
		super(cidClassName, cidMethodNames, env, false);
		this.implName = implName;
	}

	@Override
	protected final void createImpl() {
		// The implementation is created only on the first call, and later calls reuse the same
		// instance.
		if (this.requestImpl == null)
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
	}
}
