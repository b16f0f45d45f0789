/*
 * Makes the same call flow as the HTTP variant but over HTTPS. getURL builds the srv.do address
 * with an https scheme. getConnection opens the connection, applies proxy and auth settings, and
 * records it in the shared connections map under its URL before the request body is sent.
 */
package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.Utils;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.debug.DebugThreadManager;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsRequestImpl extends RequestImpl
{
  @Override
  public void request()
  {
    String s = ">HttpsRequest: " + this.midDispatch + ";" + (this.midClassName != null ? this.midClassName.content : "") + "." + (this.functionName != null ? this.functionName.content : "") + "(";
    for (int i=0; i < this.paraCount; i++) {
      FunctionPara fp = this.paras[i];
      s = s + (fp != null ? fp.toString() : "") + (i == this.paraCount - 1 ? "" : ",");
    }
    s = s + ")";
    DebugUtil.debug(s);
    try {
      byte[] clientBuf = buildServer();
      int clientLength = clientBuf.length;
      Long clientT1 = Long.valueOf(System.currentTimeMillis());
      HttpsURLConnection conn = getConnection();
      // The debug thread registration happens after the connection is opened but before any bytes
      // are sent.
      if((DataConstant.isNewDesigner) && (DebugThreadManager.instance.getDebugThread() != null)) {
    	    DebugThreadManager.instance.registerMethodThread(this.midClassName, this.functionName, DebugThreadManager.instance.getDebugThread());
   	  }
      byte[] serverBuf = getResponseBytes(conn, clientBuf);
      int serverLength = serverBuf.length;
      Long clientT2 = Long.valueOf(System.currentTimeMillis());
      parserServer(serverBuf);
      // The recorded client time is the round trip minus the server span reported in the reply.
      DebugUtil.recordCall(clientLength, serverLength, clientT2.longValue() - clientT1.longValue() - (this.serverEndTime - this.serverStartTime), this.serverEndTime - this.serverStartTime);
      this.isServerResponse = true;
      // A nonzero errNumber from the parsed reply is turned back into the server's exception and
      // thrown into the catch below.
      if (this.errNumber != 0) {
        Throwable e = Utils.bytes2Exception(this.errDes);
        throw e;
      }
      this.env.setErrNumber(0);
    }
    catch (Throwable e)
    {
    	if(!DataConstant.isNewDesigner){
            DebugUtil.error("中间层Proxy处理发生异常", e);
    	}
      if (this.env != null) {
        this.env.dealErrNumber(e);
      }
      // A RuntimeException escapes unwrapped only outside new-designer mode.
      if((!DataConstant.isNewDesigner)&&( (e instanceof RuntimeException))) throw ((RuntimeException)e);
      throw new RuntimeException("中间层Proxy处理发生异常", e);
    }
    finally {
      CloseUtil.close((Closeable) null);
      CloseUtil.close((Closeable) null);
    }
  }

  @Override
  protected String getURL()  {
    return "https://" + getServer() + "/" + getService() + "/srv.do?";
  }



  @Override
  protected HttpsURLConnection getConnection()
  {
    String url = getURL();
    // A new connection object is opened for every call and recorded per URL.
    HttpURLConnection conn = null;
    // The lock on connections serializes proxy setup, opening and the map update across threads; a
    // later call to the same URL replaces the entry.
    synchronized (connections) {
      URL uri = null;
      try {
        uri = new URL(url);
        useProxy();
        conn = (HttpURLConnection)uri.openConnection();
        setAuth(conn);
        connections.put(url, conn);
      }
      catch (Throwable e) {
        // Checked failures such as IOException leave unchanged even though the method declares
        // none.
        throw sneakyThrow(e);
      }
    }
    // The cast holds because the JDK's standard handler opens an HttpsURLConnection for an https
    // URL.
    return (HttpsURLConnection)conn;
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // T is inferred as an unchecked type at the call site, so the compiler demands no throws
    // clause. The return type lets callers write "throw".
    throw (T) thrown;
  }
}
