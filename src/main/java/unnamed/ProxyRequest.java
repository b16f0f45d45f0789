package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

//指定实现类名的请求
final class ProxyRequest extends Request {
    private String implClassName;

    ProxyRequest(MidClassName mMidClassName, MidMethodName mMidMethodName, Env mEnv, boolean log, String implClassName) {
        super(mMidClassName, mMidMethodName, mEnv, false);
        this.implClassName = implClassName;
    }
    
    //根据实现类名生成实现类
    protected final void createImpl() {
        // The implementation is created lazily from implClassName on the first call only. Later
        // calls keep the existing requestImpl.
        if (this.requestImpl == null) {
            this.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
        }

    }
}
