/*
 * Sends the serialized request bytes through ContextUtil.getDispatch in one byte-array round trip,
 * with no connection involved. The reply is parsed, the timing recorded and server errors rethrown
 * as in the HTTP variants. Every failure reaches env.dealErrNumber and leaves wrapped in a
 * RuntimeException.
 */
package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.Utils;

public class RMIRequestImpl extends RequestImpl
{
  protected byte[] dispatch(byte[] clientBuf)
  {
    try {
      // Checked failures from dispatch are rethrown unwrapped here, and request's catch wraps
      // them.
      return ContextUtil.getDispatch().dispatch(clientBuf);
    }
    catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public void request() {
    String s = ">RMIRequest: " + this.midDispatch + ";" + (this.midClassName != null ? this.midClassName.content : "") + "." + (this.functionName != null ? this.functionName.content : "") + "(";
    s = s + ")";
    DebugUtil.debug(s);
    try {
      byte[] clientBuf = buildServer();
      int clientLength = clientBuf.length;
      Long clientT1 = Long.valueOf(System.currentTimeMillis());
      byte[] serverBuf = dispatch(clientBuf);
      int serverLength = serverBuf.length;
      Long clientT2 = Long.valueOf(System.currentTimeMillis());
      parserServer(serverBuf);
      // The client figure is the round trip minus the server span from the reply; for example, 50
      // ms total with 20 ms on the server records 30 and 20.
      DebugUtil.recordCall(clientLength, serverLength, clientT2.longValue() - clientT1.longValue() - (this.serverEndTime - this.serverStartTime), this.serverEndTime - this.serverStartTime);
      this.isServerResponse = true;
      if (this.errNumber != 0) {
        Throwable e = Utils.bytes2Exception(this.errDes);
        throw e;
      }
      this.env.setErrNumber(0);
    }
    catch (Throwable e)
    {
      if (this.env != null) {
        this.env.dealErrNumber(e);
      }
      // Unlike the HTTP variants, a RuntimeException is also wrapped, so callers always get this
      // message.
      throw new RuntimeException("中间层Proxy处理发生异常", e);
    }
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
