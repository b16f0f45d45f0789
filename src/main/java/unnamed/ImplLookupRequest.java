/*
 * Request whose implementer is chosen by name: createImpl fills requestImpl from
 * RequestImplFactory using the stored implName, and only when none is set yet, so later calls keep
 * the first implementer.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplLookupRequest extends Request {
	private String implName;

	/**
	 * 構造函數（isFromAuthority 不傳給父類，固定傳 false）
	 * 
	 * @param className
	 * @param methodName
	 * @param env
	 * @param isFromAuthority
	 * @param aImplName
	 */
	ImplLookupRequest(MidClassName className, MidMethodName methodName, Env env, boolean isFromAuthority, String aImplName) {
		super(className, methodName, env, false);
		this.implName = aImplName;
	}

	/**
	 * 創建RequestImplementer
	 */
	@Override
	protected final void createImpl() {
		if (requestImpl == null) {
			requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}
	}
}
