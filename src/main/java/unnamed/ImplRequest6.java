/*
 * Request whose implementation is created on demand from the implementation name given at
 * construction.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplRequest6 extends Request
{
	private String implName;

	ImplRequest6(MidClassName className, MidMethodName methodName, Env env, boolean manual, String implName)
	{
		super(className, methodName, env, false);
		this.implName = implName;
	}

	@Override
	protected final void createImpl()
	{
		// The implementation is built only on the first call, and later calls keep the existing
		// requestImpl.
		if (this.requestImpl == null)
		{
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}
	}
}
