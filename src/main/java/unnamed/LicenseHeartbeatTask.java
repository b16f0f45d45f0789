/*
 * Repeatedly contacts a license server, opening a fresh socket each round. Each round sends a
 * request built from a cache key and a time stamp, encoded to a number string, reads one reply,
 * hands it with the time stamp to MapLicenseChecker, then sleeps. If a connection cannot be
 * opened, the task resets the socket helper, starts the concurrent user limiter with the same port
 * and the version values, and returns null.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.license.MapLicenseSocketUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

final class LicenseHeartbeatTask implements Callable {
   private MapLicenseChecker checker;

   LicenseHeartbeatTask(MapLicenseChecker checker) {
      this.checker = checker;
   }

   public final Object call() {
      DataOutputStream out = null;
      DataInputStream in = null;

      // keeps polling the license server until it can no longer be reached
      while(true) {
         Socket socket;
         try {
            // Host and port are static fields of MapLicenseChecker, read again each round, so a
            // changed value applies to the next connection.
            socket = new Socket(MapLicenseChecker.host, MapLicenseChecker.state);
         } catch (Throwable e) {
            MapLicenseSocketUtil.getInstance();
            MapLicenseSocketUtil.reset();
            ConcurrentUserLimiter.getInstance().start2(MapLicenseChecker.state, MapLicenseChecker.majorVersion, MapLicenseChecker.minorVersion);
            return null;
         }

         try {
            OutputStream outputStream = socket.getOutputStream();
            out = new DataOutputStream(outputStream);
            in = new DataInputStream(socket.getInputStream());
            // Keeps only the last eight digits of the current milliseconds; the same string is
            // passed to handleServerReply with the reply.
            String timestamp = StringUtil.right("" + System.currentTimeMillis(), 8);
            StringBuilder builder = new StringBuilder();
            MapLicenseSocketUtil.getInstance();
            // Before encoding, the request reads as the cache key, a bar, then the time stamp.
            builder = builder.append(MapLicenseSocketUtil.getCacheKey()).append("|");
            String request = builder.append(timestamp).toString();
            request = BigIntCodec.encodeUtf8Number(request);
            // writeUTF and readUTF frame each string with a two-byte length, so both ends must use
            // the DataOutput and DataInput format.
            out.writeUTF(request);
            String response = in.readUTF();
            MapLicenseChecker.handleServerReply(this.checker, response, timestamp);
            out.close();
            in.close();
            // The sleep sits inside the try, so an interrupt lands in the catch below, clears
            // started, and the loop still goes on.
            Thread.sleep(MapLicenseChecker.timeoutMillis);
         } catch (Throwable e) {
            // Any failure after connecting, including a bad reply, clears the started flag without
            // leaving the loop; only a failed connect ends the task.
            MapLicenseChecker.started = false;
         } finally {
            try {
               if(out != null && in != null) {
                  out.close();
                  in.close();
               }

               // The socket is closed every round, on success or failure, and close errors are
               // ignored.
               socket.close();
            } catch (IOException e) {
               ;
            }

         }
      }
   }
}
