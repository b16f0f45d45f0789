/*
 * Keeps license-check settings in static fields and reports server replies to
 * MapLicenseSocketUtil. configure stores the port in state along with the version numbers, and
 * starts a TaskRunnerThread on each call made while started is false. handleServerReply encodes
 * the message with LicenseCodec and sends it through LicenseSocketClient. It maps DENIED to
 * markBlocked, EXCEEDED to markPending, and a reply equal to the cache key, ignoring case, to
 * reset. Anything else, including a blank reply, becomes a blocked message.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.license.MapLicenseSocketUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MapLicenseChecker {
   static int state;
   static int majorVersion;
   static int minorVersion;
   static int timeoutMillis;
   static String host;
   public static boolean started;
   static ExecutorService executor;
   private static MapLicenseChecker instance;

   static {
      state = 0;
      majorVersion = -1;
      minorVersion = -1;
      timeoutMillis = 120000;
      host = "127.0.0.1";
      started = false;
      executor = Executors.newFixedThreadPool(1);
      instance = null;
   }

   private MapLicenseChecker() {
   }

   public static MapLicenseChecker getInstance() {
      if (instance == null) {
         instance = new MapLicenseChecker();
      }

      return instance;
   }

   public final void configure(int port, int major, int minor) {
      state = port;
      majorVersion = major;
      minorVersion = minor;
      if (!started) {
         new TaskRunnerThread(this).start();
      }
   }

   // Sends the encoded message and dispatches on the reply code.
   static void handleServerReply(MapLicenseChecker checker, String message, String target) {
      String reply = LicenseSocketClient.request(LicenseCodec.encode(message), target);
      if (!StringUtil.isBlankOrNull(reply) && reply.equalsIgnoreCase(LicenseReplyCode.DENIED)) {
         MapLicenseSocketUtil.getInstance();
         MapLicenseSocketUtil.markBlocked();
         return;
      }

      if (!StringUtil.isBlankOrNull(reply) && reply.equalsIgnoreCase(LicenseReplyCode.EXCEEDED)) {
         MapLicenseSocketUtil.getInstance();
         MapLicenseSocketUtil.markPending();
         return;
      }

      if (!StringUtil.isBlankOrNull(reply)) {
         MapLicenseSocketUtil.getInstance();
         if (reply.equalsIgnoreCase(MapLicenseSocketUtil.getCacheKey())) {
            MapLicenseSocketUtil.getInstance();
            MapLicenseSocketUtil.reset();
            return;
         }
      }

      // With reply X and cache key K the message is X|cur:K|sRet:X; with a null reply it is
      // |cur:K|sRet:null.
      String prefix = StringUtil.isBlankOrNull(reply) ? "" : reply;
      MapLicenseSocketUtil.getInstance();
      StringBuilder builder = new StringBuilder().append(prefix).append("|cur:");
      MapLicenseSocketUtil.getInstance();
      MapLicenseSocketUtil.setBlockedMessage(builder.append(MapLicenseSocketUtil.getCacheKey()).append("|sRet:").append(reply).toString());
   }
}
