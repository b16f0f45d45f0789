/*
 * Request whose implementation is created lazily by name: createImpl asks RequestImplFactory for
 * implName only while requestImpl is null, so later calls keep the first result. The debugMode
 * argument is not forwarded; false is always passed to the superclass.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class NamedRequest4 extends Request
{
    private String implName;

    NamedRequest4(MidClassName midClassName, MidMethodName midMethodName, Env env, boolean debugMode, String implName) {
        super(midClassName, midMethodName, env, false);
        this.implName = implName;
    }

    @Override
    protected final void createImpl() {
        if (this.requestImpl == null) {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
        }
    }
}
