/*
 * A Request that creates its implementation object lazily through RequestImplFactory, from a class
 * name fixed at construction, instead of choosing it from the superclass arguments.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class DelegatingRequest extends Request
{
    private String implClassName;
    
    DelegatingRequest(final MidClassName cls, final MidMethodName methodName, final Env env, final boolean ext, final String className) {
        // The superclass always receives false here, whatever value ext holds.
        super(cls, methodName, env, false);
        this.implClassName = className;
    }
    
    @Override
    protected final void createImpl() {
        // Builds the implementation only on the first call, so later calls reuse the same
        // requestImpl.
        if (null == this.requestImpl) {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
        }
    }
}
