/*
 * A Request whose implementation object is created through RequestImplFactory from a class name
 * supplied at construction, not chosen by the superclass.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

/**
 * 采用自定义的Impl 类
 */
final class ImplRequest2 extends Request {
	private String implClassName = null;
	
	ImplRequest2(MidClassName midClassName, MidMethodName midMethodName, Env env, boolean isReturnEnv, String implClassName) {
		// isReturnEnv is accepted, but the superclass always receives false.
		super(midClassName, midMethodName, env, false);
		this.implClassName = implClassName;
	}

	// 按类名生成 requestImpl 对象成员实例
	@Override
	protected final void createImpl() {
		// requestImpl is created only once; later calls keep the existing instance.
		if (this.requestImpl == null) {
			requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
		}
	}
}
