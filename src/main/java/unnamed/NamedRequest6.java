/*
 * Middle-tier request whose implementation is built from the stored implName through
 * RequestImplFactory the first time createImpl runs; later calls keep that same instance.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

/**
 * 按名称创建请求实现的中间层请求
 */
final class NamedRequest6 extends Request {

	/**
	 * Read only by createImpl, and only while requestImpl is still null.
	 */
	private String implName;

	//布尔参数不使用，总是以 false 调用父类构造方法
	NamedRequest6(MidClassName name, MidMethodName methodName, Env env, boolean threadEnv, String implName) {
		super(name, methodName, env, false);
		this.implName = implName;
	}
	
	//按名称延迟创建请求实现
	@Override
	protected final void createImpl() {
		if (requestImpl == null) {
			requestImpl = RequestImplFactory.createRequestImpl(implName);
		}
	}
}
