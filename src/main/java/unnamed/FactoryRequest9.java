/*
 * A Request whose implementation is built by RequestImplFactory from the type string given to the
 * constructor.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class FactoryRequest9 extends Request {
   private String implType;

   FactoryRequest9(MidClassName className, MidMethodName methodName, Env env, boolean isReturnEnv, String implType) {
      // isReturnEnv is ignored; false is always passed up.
      super(className, methodName, env, false);
      this.implType = implType;
   }

   @Override
   protected final void createImpl() {
      // The implementation is created on the first call only; later calls keep the existing one.
      if(this.requestImpl == null) {
         this.requestImpl = RequestImplFactory.createRequestImpl(this.implType);
      }

   }
}
