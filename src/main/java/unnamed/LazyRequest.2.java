package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class LazyRequest extends Request {
   private String implClassName;

   LazyRequest(MidClassName className, MidMethodName methodName, Env env, boolean flag, String implClassName) {
      // flag is ignored; the superclass always receives false.
      super(className, methodName, env, false);
      this.implClassName = implClassName;
   }

   @Override
   protected final void createImpl() {
      // The implementation is created from implClassName on first use and reused after that.
      if (this.requestImpl == null) {
         this.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
      }

   }
}
