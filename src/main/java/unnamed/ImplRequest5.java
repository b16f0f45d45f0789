/*
 * A Request whose implementation is created only when needed, by name, through RequestImplFactory
 * using the implName given at construction. The isReturnEnv argument is ignored, and false is
 * always passed to the superclass.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplRequest5 extends Request
{

    private String implName = null;

    ImplRequest5(MidClassName clientClass,
            MidMethodName funcName, Env env,
            boolean isReturnEnv, String implName){
        super(clientClass, funcName, env, false);
        this.implName = implName;
    }

    @Override
    protected final void createImpl(){
        // The implementation is created once; later calls reuse the existing requestImpl.
        if(this.requestImpl == null){
            this.requestImpl = RequestImplFactory
                    .createRequestImpl(this.implName);
        }
    }
}
