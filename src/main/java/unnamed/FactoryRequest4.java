/*
 * A request whose implementation is created by RequestImplFactory from the name given at
 * construction, and only when none is set yet.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

public final class FactoryRequest4 extends Request {
   private String implName;

   public FactoryRequest4(MidClassName className, MidMethodName methodName, Env env, boolean isReturnEnv, String implName) {
      // The isReturnEnv argument is not passed on; the superclass always receives false.
      super(className, methodName, env, false);
      this.implName = implName;
   }

   @Override
   protected final void createImpl() {
      // An implementation already present is kept, so repeated calls create it only once.
      if (super.requestImpl == null) {
         super.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
      }

   }
}
