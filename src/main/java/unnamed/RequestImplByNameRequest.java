package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

/**
 * 按实现名创建请求实现的中间层请求
 */
final class RequestImplByNameRequest extends Request
{
    /**
     * Set once in the constructor and read only by createImpl.
     */
    private String requestImplName;

    /**
     * 带参数的构造方法
     * 
     * @param midClass 中间层类名
     * @param key 方法名
     * @param context 环境
     * @param forceNewTran 未使用，父类始终收到 false
     * @param imp 实现名
     */
    RequestImplByNameRequest(MidClassName midClass, MidMethodName key, Env context, boolean forceNewTran, String imp)
    {
        // 在父类构造之前赋值，父类构造期间即可使用
        super(midClass, key, pendingImpl(context, imp), false);
        this.requestImplName = imp;
    }

    private static final ThreadLocal<String> PENDING_IMPL = new ThreadLocal<String>();

    /**
     * Hands the name to createImpl(), which the super constructor calls before requestImplName is set.
     */
    private static Env pendingImpl(Env env, String name) {
        PENDING_IMPL.set(name);
        return env;
    }

    /**
     * 创建中间层实现
     */
    @Override
    protected final void createImpl()
    {
        // Creates the implementation only while none exists, so repeated calls reuse the first
        // instance.
        if (this.requestImpl == null)
        {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.requestImplName != null ? this.requestImplName : PENDING_IMPL.get());
        }
    }
}
