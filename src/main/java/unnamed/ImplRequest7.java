/*
 * A middle-tier request whose implementation object is built lazily from a class name given to the
 * constructor.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplRequest7 extends Request {
   private String implClassName;

   ImplRequest7(MidClassName className, MidMethodName methodName, Env env, boolean isReturnEnv, String implClassName) {
      // The isReturnEnv argument is ignored; false is always passed to the superclass.
      super(className, methodName, env, false);
      this.implClassName = implClassName;
   }

   protected final void createImpl() {
      // The implementation is built on the first call only; later calls reuse the existing
      // requestImpl.
      if (this.requestImpl == null) {
         this.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
      }

   }
}
