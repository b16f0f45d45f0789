/*
 * Remote request whose implementation is created from a given name rather than chosen by the base
 * class.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

/**
 * 远程调用服务名和实现分开的类型
 */
final class NamedRequest5 extends Request {

	private String implName;

	NamedRequest5(MidClassName cname, MidMethodName mname, Env env,
			boolean hasReturnDtoValue, String implName) {
		// The base always receives false for the DTO-return flag, whatever hasReturnDtoValue
		// holds.
		super(cname, mname, env, false);
		this.implName = implName;
	}

	@Override
	protected final void createImpl() {
		// Creates the implementation lazily and only once; later calls keep the existing
		// requestImpl.
		if (requestImpl == null) {
			requestImpl = RequestImplFactory.createRequestImpl(implName);
		}
	}
}
