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
        // The isReadonly argument is ignored; the base always receives false.
        super(midClassName, methodName, pendingImpl(env, implClassName), false);
        this.implClassName = implClassName;
    }

    private static final ThreadLocal<String> PENDING_IMPL = new ThreadLocal<String>();

    /**
     * Hands the name to createImpl(), which the super constructor calls before implClassName is set.
     */
    private static Env pendingImpl(Env env, String name) {
        PENDING_IMPL.set(name);
        return env;
    }

    @Override
    protected final void createImpl() {
        // Created once; later calls keep the existing implementation.
        if (super.requestImpl == null) {
            super.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName != null ? this.implClassName : PENDING_IMPL.get());
        }

    }
}
