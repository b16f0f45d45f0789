/*
 * A Request that always passes false as the login flag to its superclass and builds its
 * implementation lazily from a stored name through RequestImplFactory.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class LocalRequest extends Request {
   
   private String implName;

   LocalRequest(MidClassName className, MidMethodName methodName, Env env, boolean login, String implName){
      super(className, methodName, env, false);
      this.implName = implName;
   }
   
   @Override
   protected final void createImpl(){
      // The implementation is created only on the first call; later calls reuse the existing
      // requestImpl.
      if(this.requestImpl == null){
         this.requestImpl = RequestImplFactory.createRequestImpl(this.implName);
      }
   }
}
