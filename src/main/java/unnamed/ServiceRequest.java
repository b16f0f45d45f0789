/*
 * Middle-tier request that builds its implementation lazily from the implementation name given at
 * construction.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

/**
 * @注释 服务请求
 */
final class ServiceRequest extends Request {
    /**
     * Name handed to RequestImplFactory when the implementation is first needed.
     */
    private String implName;

    ServiceRequest(MidClassName midClassName, MidMethodName midMethodName, Env env, boolean requirePassword, String implName) {
        super(midClassName, midMethodName, env, false);
        this.implName = implName;
    }

    @Override
    protected final void createImpl() {
        // Creation happens once; while requestImpl is set, later calls keep the existing instance.
        if (this.requestImpl == null) {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
        }
    }
}
