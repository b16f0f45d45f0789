/*
 * Request whose implementation object is built on first use by RequestImplFactory from a class
 * name given to the constructor.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final public class ImplFactoryRequest extends Request {

    private String implClassName;

    public ImplFactoryRequest(MidClassName midClassName, MidMethodName midMethodName, Env env, boolean setupFlag, String implClassName) {
        super(midClassName, midMethodName, env, false);
        this.implClassName = implClassName;
    }

    @Override
    protected final void createImpl() {
        // Creates the implementation only once; later calls keep the existing requestImpl.
        if (requestImpl == null) {
            requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
        }
    }
}
