/*
 * Request whose implementation object is built on demand from a class name given when the request
 * is constructed, instead of being supplied up front.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class DeferredRequest extends Request{
	 private String implClassName;

	    DeferredRequest(MidClassName className, MidMethodName methodName, Env env, boolean beforeDB, String implClassName) {
	        super(className, methodName, env, false);
	        this.implClassName = implClassName;
	    }

	    @Override
	    protected final void createImpl() {
	        // The factory runs only while requestImpl is still null, so repeated createImpl calls
	        // reuse the first implementation built for this request.
	        if (this.requestImpl == null) {
	            this.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
	        }

	    }
}
