/*
 * Request that builds its implementation lazily from a class name given at construction.
 * createImpl creates it only while requestImpl is still null, holding the RequestImpl class lock
 * during creation, a lock shared by every instance.
 */
package unnamed;

import com.vellelia.myerp.billui.cloud.CloudMap;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImpl;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

public final class CachedImplRequest extends Request 
{ 

    private String implClassName;

    CachedImplRequest(CloudMap serverService, String tranImpl, String method, String messageType, Env env, boolean doPool, String implClassName) {
        super(tranImpl, method, messageType, env, doPool);
        this.implClassName = implClassName;
    }

    protected final void createImpl() {
        if (requestImpl == null) {
            synchronized (RequestImpl.class) {
                requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
            }
        }
    }

}
