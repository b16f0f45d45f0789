/*
 * Sends a license check as an HTTP POST and hands the raw reply to its CheckRequest. request gets
 * a connection from the base class and passes a null body, so getResponse posts an empty multipart
 * body with zero length. request then stores the bytes that getResponseBytes returns. getResponse
 * sets the method and headers, writes and flushes the body, closes its output stream, and returns
 * the connection's input stream for reading.
 */
package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.RequestImpl;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

class CheckRequestImpl extends RequestImpl
{
  private CheckRequest request;

  CheckRequestImpl(CheckRequest request)
  {
    this.request = request;
  }

  protected String getURL()
  {
    return null;
  }

  protected InputStream getResponse(HttpURLConnection connection, byte[] requestBytes)
    throws IOException
  {
    OutputStream out = null;
    try
    {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setRequestProperty("X-Requested-With", "MAPRequest");
      connection.setRequestProperty("X-MAP-Version", "MAP3");
      connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
      connection.setRequestProperty("Content-type", "multipart/mixed");
      // Content-length follows the body: a 12-byte body gives "12", and a null body gives "0",
      // which matches the empty array written below.
      if (requestBytes != null)
        connection.setRequestProperty("Content-length", Integer.toString(requestBytes.length));
      else {
        connection.setRequestProperty("Content-length", "0");
      }

      out = connection.getOutputStream();
      if (requestBytes != null)
        out.write(requestBytes);
      else {
        out.write(new byte[0]);
      }
      out.flush();

      // Reading the response code completes the exchange, and the code is only logged.
      // getInputStream throws IOException on an error status, and request wraps that exception.
      int code = connection.getResponseCode();
      DebugUtil.debug(">ResponseCode=" + code);
      InputStream localInputStream = connection.getInputStream();
      return localInputStream;
    }
    finally {
      if (out != null)
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }

  public void request()
  {
    DebugUtil.debug(">CheckRequest...");
    HttpURLConnection connHttp = null;
    try {
      connHttp = getConnection();
      this.request.responseBytes = getResponseBytes(connHttp, null);
    }
    catch (Throwable e) {
      // Any failure, checked or not, becomes one RuntimeException that keeps the original as its
      // cause.
      throw new RuntimeException("中间层Proxy处理发生异常", e);
    } finally {
      CloseUtil.close((Closeable) null);
      CloseUtil.close((Closeable) null);
    }
  }
}
