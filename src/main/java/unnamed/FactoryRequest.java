/*
 * Request whose implementation is created by class name. createImpl asks RequestImplFactory for an
 * instance of implClassName the first time it runs and keeps that instance on later calls. The
 * superclass always receives false as its last argument, whatever onSync holds.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

/**
 * 按实现类名创建请求实现的请求
 */
final class FactoryRequest extends Request {

	private String implClassName;

	FactoryRequest(MidClassName midClassName, MidMethodName midLocalName, Env env, boolean onSync, String implClassName) {
		super(midClassName, midLocalName, env, false);
		this.implClassName = implClassName;
	}

	@Override
	protected final void createImpl() {
		if (this.requestImpl == null) {
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
		}
	}
}
