/*
 * Request whose implementation object is created from a name through RequestImplFactory.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplementationRequest extends Request {
    
	private String implName;

    ImplementationRequest(MidClassName clsName, MidMethodName mtdName, Env env, boolean pickle, String implName) {
        super(clsName, mtdName, env, false);
        this.implName = implName;
    }

    @Override
    protected final void createImpl() {
        // Created only when first needed; later calls keep the existing instance.
        if (this.requestImpl == null) {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
        }
    }
    
}
