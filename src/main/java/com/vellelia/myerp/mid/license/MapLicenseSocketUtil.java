/*
 * Keeps one process-wide license state in static fields. 0 means clear, and markPending,
 * markBlocked and setBlockedMessage set 1, 2 and 3. buildStateError returns the matching BKError
 * and throwIfBlocked throws it. updateUsage runs two guard checks, starts the user-limiting server
 * when the version config gives a port plus threads or a queue size, and then records the
 * session's user count.
 */
package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import unnamed.CacheMeta;
import unnamed.ConcurrentUserLimiter;
import unnamed.LicenseConfigRegistry2;
import unnamed.LicenseGuard11;
import unnamed.LicenseUtil3;

public final class MapLicenseSocketUtil
{
  private static MapLicenseSocketUtil instance = null;

  /**
   * Each clear method resets only its own value, so clearPending leaves a state of 2 or 3
   * untouched; reset also empties the message.
   */
  private static int state = 0;

  private static String message = "";

  private static String cacheKey = "";

  private MapLicenseSocketUtil()
  {
  }

  public static MapLicenseSocketUtil getInstance() {
    if (instance == null) {
      instance = new MapLicenseSocketUtil();
    }
    return instance;
  }

  public static String getCacheKey() {
    return cacheKey;
  }

  public static boolean isActive() {
    return state != 0;
  }

  public static void reset() {
    message = "";
    state = 0;
  }

  public static void markPending() {
    state = 1;
  }

  public static void clearPending() {
    if (state == 1)
      state = 0;
  }

  public static void markBlocked() {
    state = 2;
  }

  public static void clearBlocked() {
    if (state == 2)
      state = 0;
  }

  public static void setBlockedMessage(String msg) {
    message = msg;
    state = 3;
  }

  public static BKError buildStateError() {
    BKError ex = null;
    switch (state)
    {
    case 1:
      ex = LicenseUtil3.multiMapAppError("");
      break;
    case 2:
      ex = LicenseUtil3.licenseUsageError();
      break;
    case 3:
      ex = LicenseUtil3.mapHardwareError(message);
      break;
    }

    return ex;
  }

  public final void updateUsage(MBillContext context, int version, int userCount)
  {
    LicenseGuard11.checkOnNanoTime(context);
    LicenseGuard11.checkOnMillis(context);
    CacheMeta config = LicenseConfigRegistry2.forVersion(version);
    int numThreads;
    int port;
    int queueSize;
    if (config != null) {
      numThreads = config.threadCount;
      port = config.port;
      queueSize = config.columnCount;
      if (((numThreads > 0) || (queueSize > 0)) && (port > 0)) {
        LicenseGuard11.checkOnMillis(context);
        // For service "S", server port 8080, DSN "D" and 5 users, the key is "S8080|S8080D=5". It
        // is stored in cacheKey before the server is started.
        String key = context.getEnv().getService() + context.getServerPort() + "|" + 
          context.getEnv().getService() + context.getServerPort() + 
          context.getEnv().getDSNWithNoPrefix() + "=" + userCount;
        cacheKey = key;
        ConcurrentUserLimiter.getInstance().startServer(port, numThreads, queueSize);
      }
    }
    // This runs even when no config exists, keyed by service, port and DSN, without the "|" part
    // or the count.
    ConcurrentUserLimiter.getInstance().recordSession(context.getEnv().getService() + context.getServerPort() + context.getEnv().getDSNWithNoPrefix(),
      userCount);
  }

  public static void throwIfBlocked()
  {
    switch (state)
    {
    case 1:
      throw LicenseUtil3.multiMapAppError("");
    case 2:
      throw LicenseUtil3.licenseUsageError();
    case 3:
      throw LicenseUtil3.mapHardwareError(message);
    case 0:
    }
  }
}
