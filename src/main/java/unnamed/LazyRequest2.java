/*
 * Request whose implementation is created by name through RequestImplFactory when createImpl first
 * finds none, then reused on later calls. The superclass is passed false for its flag whatever
 * isSync holds.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class LazyRequest2 extends Request{
	private String implName;
	LazyRequest2(MidClassName midClassName, MidMethodName methodName, Env env, boolean isSync, String implName){
		super(midClassName, methodName, env, false);
		this.implName = implName;
	}
	
	@Override
	protected final void createImpl() {
		if (requestImpl == null){
			requestImpl = RequestImplFactory.createRequestImpl(implName);
		}
    }
}
