/*
 * A request that builds its implementation from a stored name through RequestImplFactory.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplRequest3 extends Request {
    /**
     * Name handed to RequestImplFactory when the implementation is first needed.
     */
    private String implName;

    ImplRequest3(MidClassName className, MidMethodName methodName, Env env, boolean isTransaction, String implName) {
        super(className, methodName, env, false);
        this.implName = implName;
    }

    @Override
    protected final void createImpl() {
        // The implementation is created once; later calls keep the existing requestImpl.
        if (this.requestImpl == null) {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
        }
    }
}
