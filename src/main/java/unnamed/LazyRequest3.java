package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class LazyRequest3 extends Request {
    private String implName;

    LazyRequest3(MidClassName className, MidMethodName methodName, Env env, boolean isReturnEnv, String implName) {
        // The isReturnEnv argument is ignored, and false is always passed to the superclass.
        super(className, methodName, env, false);
        this.implName = implName;
    }

    // The implementation is created on first use.
    @Override
    protected final void createImpl() {
        // Repeated calls keep the first implementation. implName is used only while none exists
        // yet.
        if (this.requestImpl == null) {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
        }

    }
}
