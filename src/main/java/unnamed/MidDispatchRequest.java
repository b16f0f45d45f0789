/*
 * Builds a middle-tier request for a bill and form key, naming BillMidBiz.MidDispatchExt as
 * handler.
 */
package unnamed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;

public final class MidDispatchRequest extends Request {
   public MidDispatchRequest(Env env, String billKey, String billFormKey) {
      super(billKey, billFormKey, "com.vellelia.myerp.mid.BillMidBiz.MidDispatchExt", env);
   }
}
