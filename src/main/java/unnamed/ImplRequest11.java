/*
 * Request whose implementation is created lazily from a class name given at construction.
 * createImpl asks RequestImplFactory for an implementation only while the inherited requestImpl is
 * null, so repeated calls keep the first instance instead of creating another.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplRequest11 extends Request
{
  private String implClassName;

  ImplRequest11(MidClassName className, MidMethodName methodName, Env env, boolean flag, String implClassName) {
	super(className, methodName, env, false);
    this.implClassName = implClassName;
  }

  @Override
  protected final void createImpl()
  {
    if (this.requestImpl == null) {
    	 this.requestImpl = RequestImplFactory.createRequestImpl(this.implClassName);
    }
  }
}
