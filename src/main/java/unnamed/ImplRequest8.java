/*
 * Request whose implementation object is created by name through RequestImplFactory; a per-thread
 * slot carries the name into createImpl across the super constructor.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplRequest8 extends Request
{
	
	private String implName;
	
    ImplRequest8(MidClassName className, MidMethodName methodName,
        Env env, boolean flag, String implName)
    {
        // pendingImpl runs as an argument expression, so the thread-local already holds the name
        // when the super constructor starts.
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

    protected final void createImpl()
    {
        if (requestImpl == null)
        {
            // While the super constructor runs, implName is still null and the name comes from the
            // thread-local; requestImpl is built only when it is still null.
            requestImpl = RequestImplFactory.createRequestImpl(implName != null ? implName : PENDING_IMPL.get());
        }

    }

  
}
