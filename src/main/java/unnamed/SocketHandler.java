/*
 * Serves one request per accepted socket. It reads the whole request into memory, passes the bytes
 * to the RMIDispatch singleton, and writes the returned bytes back with their length. Any
 * Throwable is logged, and the socket is closed on every path, including the early returns.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.BIODataInputStream;
import com.vellelia.myerp.common.midproxy.BIODataOutputStream;
import com.vellelia.myerp.mid.dispatch.BIODispatchServer;
import com.vellelia.myerp.mid.dispatch.RMIDispatch;
import com.vellelia.myerp.soa.SocketUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.Socket;

public final class SocketHandler implements Runnable {
  private Socket socket;

  public SocketHandler(BIODispatchServer server, Socket socket) {
    this.socket = socket;
  }

  public final void run() {
    try {
      // An unconnected socket is skipped, and the finally block still closes it.
      if (!this.socket.isConnected())
        return;
      BIODataInputStream src = new BIODataInputStream(this.socket.getInputStream());
      ByteArrayOutputStream dst = new ByteArrayOutputStream();
      SocketUtil.read(src, dst);
      // An empty request prints a message to standard error and sends no reply.
      if (dst.size() == 0) {
        System.err.print("接收到空字节!");
        return;
      }
      byte[] inBuffer = dst.toByteArray();
      RMIDispatch dispatch = RMIDispatch.getInstance();
      byte[] outBuffer = null;
      outBuffer = dispatch.dispatch(inBuffer);
      ByteArrayInputStream buf = new ByteArrayInputStream(outBuffer);
      BIODataOutputStream dataOut = new BIODataOutputStream(this.socket.getOutputStream());
      // The response is written from an in-memory copy, with its length passed along with the
      // "Handler" label.
      SocketUtil.write(buf, dataOut, "Handler", outBuffer.length);
    } catch (Throwable e) {
      DebugUtil.error(e);
    } finally {
      CloseUtil.close(this.socket);
    }
  }
}
