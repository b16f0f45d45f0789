/*
 * A Request whose implementation object is created on demand from a class name given at
 * construction.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class ImplRequest9 extends Request
{
  private String implClass;

  ImplRequest9(final MidClassName midClassName, final MidMethodName midMethodName, final Env env, final boolean b, final String implClass) {
    super(midClassName, midMethodName, env, false);
    this.implClass = implClass;
  }

  @Override
  protected final void createImpl() {
    // Created at most once; later calls keep the first object RequestImplFactory returned.
    if (this.requestImpl == null) {
      this.requestImpl = RequestImplFactory.createRequestImpl(this.implClass);
    }
  }
}
