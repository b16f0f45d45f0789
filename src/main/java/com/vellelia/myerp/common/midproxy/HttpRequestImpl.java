/*
 * Makes a middle-tier call over HTTP. It logs the call, serializes the request with buildServer,
 * sends it on the connection from getConnection and decodes the reply with parserServer. An error
 * number sent by the server is rebuilt into an exception with bytes2Exception and thrown.
 * Server-side failures and transport failures then go through the same catch block.
 */
package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.Utils;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.debug.DebugThreadManager;

import java.io.Closeable;
import java.net.HttpURLConnection;

public class HttpRequestImpl extends RequestImpl
{
  @Override
  public void request()
  {
    // Each parameter appears as its FunctionPara.toString form, separated by commas.
    String s = ">HttpRequest: " + this.midDispatch + ";" + (this.midClassName != null ? this.midClassName.content : "") + "." + (this.functionName != null ? this.functionName.content : "") + "(";
    for (int i=0; i < this.paraCount; i++) {
      FunctionPara fp = this.paras[i];
      s = s + (fp != null ? fp.toString() : "") + (i == this.paraCount - 1 ? "" : ",");
    }
    s = s + ")";
    DebugUtil.debug(s);
    try
    {
      byte[] clientBuf = buildServer();
      int clientLength = clientBuf.length;
      Long clientT1 = Long.valueOf(System.currentTimeMillis());
      HttpURLConnection conn = getConnection();
      // In new-designer mode with an active debug thread, the method is registered with that
      // thread before the request goes out.
      if((DataConstant.isNewDesigner) && (DebugThreadManager.instance.getDebugThread() != null)) {
    	    DebugThreadManager.instance.registerMethodThread(this.midClassName, this.functionName, DebugThreadManager.instance.getDebugThread());
   	  }
      byte[] serverBuf = getResponseBytes(conn, clientBuf);
      int serverLength = serverBuf.length;
      Long clientT2 = Long.valueOf(System.currentTimeMillis());
      parserServer(serverBuf);
      // Client time excludes the server's own span: a 120 ms round trip with server times 30 ms
      // apart records 90 and 30.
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
    	if(!DataConstant.isNewDesigner){
            DebugUtil.error("中间层Proxy处理发生异常", e);
    	}
      if (this.env != null) {
        this.env.dealErrNumber(e);
      }
      // Outside new-designer mode a RuntimeException propagates unchanged; every other case is
      // wrapped.
      if((!DataConstant.isNewDesigner)&&( (e instanceof RuntimeException))) throw ((RuntimeException)e);
      throw new RuntimeException("中间层Proxy处理发生异常", e);
    }
    finally
    {
      CloseUtil.close((Closeable) null);
      CloseUtil.close((Closeable) null);
    }
  }
}
