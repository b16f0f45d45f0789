/*
 * Request whose implementation is built from a stored key: createImpl asks RequestImplFactory for
 * one only while requestImpl is still null, so later calls reuse the same instance.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplKeyRequest extends Request {

    private String implKey;

    @Override
    protected final void createImpl() {
        if (this.requestImpl == null) {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.implKey);
        }
    }

    ImplKeyRequest(final MidClassName midClassName, MidMethodName midMethodName,
                   Env env, boolean disableLog, final String implKey) {
        super(midClassName, midMethodName, env, false);
        this.implKey = implKey;
    }
}
