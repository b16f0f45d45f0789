/*
 * Request subclass that builds its request implementation from a class name given at construction,
 * rather than using the default one; the implementation is created lazily in createImpl.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class CustomRequest2 extends Request {
    // 对特殊处理的方法，使用不同实现类
    private String implClassName;

    CustomRequest2(MidClassName className, MidMethodName methodName, Env env, boolean needResponse, String implClassName) {
        super(className, methodName, env, false);

        this.implClassName = implClassName;
    }

    @Override
    protected final void createImpl() {
        // Creation happens only while requestImpl is null, so repeated calls reuse the first
        // instance.
        if (this.requestImpl == null) {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
        }
    }
}
