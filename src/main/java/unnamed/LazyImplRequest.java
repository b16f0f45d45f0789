/*
 * A Request that builds its implementation lazily. createImpl asks RequestImplFactory for an
 * implementation by the stored name on the first call only; later calls keep the existing
 * requestImpl.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class LazyImplRequest extends Request
{

    LazyImplRequest(MidClassName className, MidMethodName methodName, Env env, boolean valueChecked, String implName)
    {
        // The superclass always receives false here, whatever valueChecked holds.
        super(className, methodName, env, false);
        this.implName = implName;
    }

    protected final void createImpl()
    {
        if(requestImpl == null)
            requestImpl = RequestImplFactory.createRequestImpl(implName);
    }

    private String implName;
}
