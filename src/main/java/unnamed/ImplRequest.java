/*
 * Request subclass whose implementation is created lazily from the name given at construction.
 * createImpl asks RequestImplFactory for it only while requestImpl is null, so repeated calls keep
 * the first instance rather than replacing it.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplRequest extends Request {
   private String implName;

   ImplRequest(MidClassName className, MidMethodName methodName, Env env, boolean flag, String implName) {
      super(className, methodName, env, false);
      this.implName = implName;
   }

   @Override
   protected final void createImpl() {
      if(this.requestImpl == null) {
         this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
      }

   }
}
