package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

/**
 * The flag argument is ignored; the superclass always receives false.
 */
final class FactoryRequest3 extends Request {
    private String implName;

    FactoryRequest3(MidClassName className, MidMethodName methodName, Env env, boolean flag, String implName) {
        // Set before the super constructor so that createImpl() already sees it
        super(className, methodName, pendingImpl(env, implName), false);
        this.implName = implName;
    }

    private static final ThreadLocal<String> PENDING_IMPL = new ThreadLocal<String>();

    /**
     * Hands the name to createImpl(), which the super constructor calls before implName is set.
     */
    private static Env pendingImpl(Env env, String name) {
        PENDING_IMPL.set(name);
        return env;
    }

    @Override
    protected final void createImpl() {
        // The implementation is created only once from implName; one that already exists is kept.
        if (this.requestImpl == null) {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.implName != null ? this.implName : PENDING_IMPL.get());
        }
    }
}
