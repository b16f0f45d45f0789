/*
 * A Request whose implementation is created by name: createImpl asks RequestImplFactory for the
 * implementation named at construction.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

/**
 * <p>按指定实现名称创建请求实现的请求</p>
 */
final class ImplRequestFactory extends Request {

	private String implName;

	ImplRequestFactory(MidClassName midClassName, MidMethodName midMethodName, Env env,
			boolean secure, String implName) {
		super(midClassName, midMethodName, env, false);
		this.implName = implName;
	}

	@Override
	protected final void createImpl() {
		// The implementation is created lazily, so once requestImpl is set, later calls keep it.
		if (requestImpl == null) {
			requestImpl = RequestImplFactory.createRequestImpl(implName);
		}
	}

}
