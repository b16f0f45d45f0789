package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class RequestWithImpl extends Request {
    private String implClassName;

    RequestWithImpl(MidClassName midClassName, MidMethodName methodName, Env env, boolean isReadonly, String implClassName) {
        // Set before the super call so createImpl sees it if the base constructor invokes it.
        this.implClassName = implClassName;
        // The isReadonly argument is ignored; the base always receives false.
        super(midClassName, methodName, env, false);
    }

    @Override
    protected final void createImpl() {
        // Created once; later calls keep the existing implementation.
        if (super.requestImpl == null) {
            super.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
        }

    }
}
