/*
 * Holds the reply bytes that CheckRequestImpl stores, creates that implementation at most once,
 * and returns the bytes decoded with the platform default charset.
 */
package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.common.midproxy.Request;

final class CheckRequest extends Request
{
  byte[] responseBytes;

  protected final void createImpl()
  {
    if (this.requestImpl == null)
      this.requestImpl = new CheckRequestImpl(this);
  }

  public final Object getReturnValue()
  {
    return new String(this.responseBytes);
  }
}
