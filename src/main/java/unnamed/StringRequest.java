/*
 * Request subclass that creates its implementation object from a class name given at construction.
 * createImpl builds it through RequestImplFactory only while requestImpl is still null, so later
 * calls reuse the same object.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class StringRequest extends Request
{

	private String implClassName = null;

	StringRequest(MidClassName mn, MidMethodName mm, Env env, boolean unUsed, String implClassName)
	{
		// The base constructor always receives false, whatever value is passed as unUsed.
		super(mn, mm, env, false);

		this.implClassName = implClassName;
	}

	@Override
	protected final void createImpl()
	{
		if (this.requestImpl == null)
		{
			this.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
		}
	}

}
