/*
 * A Request whose implementation object RequestImplFactory builds on demand from the name given at
 * construction.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class FactoryRequest7 extends Request {
    private String implName;

    FactoryRequest7(MidClassName className, MidMethodName methodName, Env env, boolean flag, String implName) {
        super(className, methodName, env, false);
        this.implName = implName;
    }

    @Override
    protected final void createImpl() {
        // Builds the implementation only on the first call; later calls keep the existing one.
        if (super.requestImpl == null) {
            super.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
        }

    }
}
