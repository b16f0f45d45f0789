/*
 * Request subclass that builds its implementation lazily from a stored implementation name via
 * RequestImplFactory.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

final class MidRequest extends Request
{
  private String impl;

  MidRequest(MidClassName mcn, MidMethodName mmn, Env env, boolean checkloggedin, String impl)
  {
    // The checkloggedin argument is ignored; false is always passed up.
    super(mcn, mmn, env, false);
    this.impl = impl;
  }

  @Override
  protected final void createImpl()
  {
    // Creates the implementation once; later calls keep the existing one.
    if (this.requestImpl == null)
      this.requestImpl = RequestImplFactory.createRequestImpl(this.impl);
  }
}
