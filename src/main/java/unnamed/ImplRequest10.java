/*
 * Request whose implementation object is created on demand by RequestImplFactory from a class name
 * given at construction.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplRequest10 extends Request {
   private String implClassName;

   ImplRequest10(MidClassName className, MidMethodName methodName, Env env, boolean flag, String implClassName) {
      // The flag argument is not used; the superclass always receives false.
      super(className, methodName, env, false);
      this.implClassName = implClassName;
   }

   protected final void createImpl() {
      // The implementation is created only once; later calls keep the existing requestImpl.
      if (super.requestImpl == null) {
         super.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
      }

   }
}
