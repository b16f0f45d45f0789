/*
 * A Request whose implementation is created on demand, through RequestImplFactory, from the
 * implementation class name passed in.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class RemoteRequest extends Request
{
    private String implName;

    RemoteRequest(MidClassName className, MidMethodName methodName, Env env, boolean tryRemote, String implClassName)
    {
        // The tryRemote argument is ignored; false is always passed to the superclass.
        super(className, methodName, env, false);
        this.implName = implClassName;
    }

    protected final void createImpl()
    {
        // An existing implementation is reused, and the factory is called only while requestImpl
        // is null.
        if (this.requestImpl == null)
        {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
        }
    }
}
