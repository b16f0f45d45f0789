/*
 * Request that builds its implementation lazily from the name given at construction, through
 * RequestImplFactory.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ConfiguredRequest extends Request
{
	private String implName;
	
	ConfiguredRequest(MidClassName className, MidMethodName methodName, Env env, boolean runClient, String implName)
	{
			super(className, methodName, env, false);
			this.implName = implName;
	}
	
	protected final void createImpl()
	{
		// requestImpl is only created when none exists yet, so repeated calls reuse the first one.
		if(this.requestImpl == null)
		{
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
		}
	}
}
