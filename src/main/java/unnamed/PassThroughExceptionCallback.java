/*
 * Exception callback that returns the given JSON result unchanged and ignores the throwable.
 */
package unnamed;

import com.vellelia.myerp.common.intf.IWebExceptionCallback;

import net.sf.json.JSONObject;

public final class PassThroughExceptionCallback implements IWebExceptionCallback {
   @Override
   public final JSONObject deal(JSONObject result, Throwable error) {
      return result;
   }
}
