/*
 * Holds connection, pool and display settings read from a byte array by deserialize, and compares
 * two instances field by field. deserialize reads strings, ints, booleans, a date and
 * case-insensitive maps in a fixed order through one ObjectInputStream. Some fields are present
 * only when the boolean just before them is true. Two text specs are also turned into
 * name-to-integer maps by parseMap. Input that ends early is accepted, and the fields already read
 * keep their values.
 */
package unnamed;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.ObjectUtils;

public final class ConnectionSettings {

  String serverName;

  private String userName;

  private String password;

  private String databaseName;

  private Date createTime;

  private String clientVersion;

  private String encoding;

  int poolMinSize;

  int poolMaxSize;

  private boolean useProxy;

  private String proxyHost;

  private int timeout;

  private boolean useCache;

  private HashMapKeyIgnoreCase primaryMap;

  private HashMapKeyIgnoreCase secondaryMap;

  boolean compressed;

  boolean encrypted;

  boolean logEnabled;

  boolean debugMode;

  boolean allowAnonymous;

  private String address;

  int retryCount;

  private int port;

  private int threadCount;

  String mode;

  String extraInfo = "";

  private int sessionTimeout = 0;

  private boolean autoReconnect = false;

  HashMap headerMap = null;

  private String headerSpec = "";

  HashMap footerMap = null;

  private String footerSpec = "";

  ConnectionSettings() {
  }

  /**
   * The bytes must follow exactly this read order; one field inserted or dropped shifts every
   * later read. The method returns true after a full read and after an early end of stream, while
   * any other IOException is rethrown unchecked.
   */
  public final boolean deserialize(byte[] data) {
    try {
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
      // The ObjectInputStream constructor reads a stream header first, so the data must start with
      // one; a bad header fails here and reaches the outer catch.
      ObjectInputStream dataInStream = new ObjectInputStream(byteArrayInputStream);
      try {
        serverName = dataInStream.readUTF();
        userName = dataInStream.readUTF();
        password = dataInStream.readUTF();
        databaseName = dataInStream.readUTF();
        createTime = SerializeUtil.readJavaUtilDate(dataInStream);
        clientVersion = dataInStream.readUTF();

        encoding = dataInStream.readUTF();

        poolMinSize = dataInStream.readInt();
        poolMaxSize = dataInStream.readInt();

        useProxy = dataInStream.readBoolean();
        // proxyHost is in the data only when useProxy is true; otherwise it keeps its current
        // value, which is null on a new instance.
        if (useProxy) {
          proxyHost = dataInStream.readUTF();
        }

        timeout = dataInStream.readInt();
        useCache = dataInStream.readBoolean();
        // The two maps are in the data only when useCache is true.
        if (useCache) {
          primaryMap = SerializeUtil.readObjectHashMapIgnoreCaseI(dataInStream);
          secondaryMap = SerializeUtil.readObjectHashMapIgnoreCaseI(dataInStream);
        }

        compressed = dataInStream.readBoolean();

        encrypted = dataInStream.readBoolean();

        logEnabled = dataInStream.readBoolean();

        debugMode = dataInStream.readBoolean();

        address = dataInStream.readUTF();
        retryCount = dataInStream.readInt();
        port = dataInStream.readInt();
        // A stored port of 0 is replaced by 38888.
        if (port == 0) {
          port = 38888;
        }

        threadCount = dataInStream.readInt();
        // A zero or negative thread count becomes 2.
        if (threadCount <= 0) {
          threadCount = 2;
        }

        mode = dataInStream.readUTF();

        extraInfo = dataInStream.readUTF();

        sessionTimeout = dataInStream.readInt();

        allowAnonymous = dataInStream.readBoolean();

        headerSpec = dataInStream.readUTF();
        // The raw spec string is kept as well as the parsed map, and equals compares the spec
        // strings, not the maps.
        headerMap = parseMap(headerSpec);

        footerSpec = dataInStream.readUTF();
        footerMap = parseMap(footerSpec);
        autoReconnect = dataInStream.readBoolean();
        // read and discarded
        dataInStream.readInt();
        dataInStream.readBoolean();
      } catch (EOFException e) {
        // older data ends early; what was read so far is kept
        return true;
      } finally {
        // Runs both after a full read and after the early return on end of stream.
        dataInStream.close();
      }
      return true;
    } catch (IOException e) {
      // sneakyThrow throws the IOException itself, so this throw is never reached; it only lets
      // the method end without a return value.
      throw sneakyThrow(e);
    }
  }

  /**
   * Turns "a:1;B:2" into {A=1, B=2}: it splits pairs on ';', splits name from number on ':',
   * upper-cases the name and converts the number with VariantConvertor.toInt. Blank or null input
   * gives null, not an empty map. A repeated name keeps the last value. A pair without ':' has no
   * t[1] and throws ArrayIndexOutOfBoundsException.
   */
  private static HashMap parseMap(String pairs) {
    HashMap<String, Integer> map = null;
    if (!StringUtil.isBlankOrNull(pairs)) {
      map = new HashMap<String, Integer>();
      String[] pairStr = pairs.split(";");
      for (String v : pairStr) {
        String[] t = v.split(":");
        map.put(t[0].toUpperCase(), VariantConvertor.toInt(t[1]));
      }
    }
    return map;
  }

  @Override
  public final boolean equals(Object obj0) {
    if ((null == obj0) || !(obj0 instanceof ConnectionSettings)) {
      return false;
    }
    ConnectionSettings other = (ConnectionSettings) obj0;
    // proxyHost is compared only when useProxy is set, and the maps only when useCache is set,
    // matching what deserialize reads. ObjectUtils.equals treats two null maps as equal. A null
    // string field on this instance throws NullPointerException.
    if (serverName.equals(other.serverName) && userName.equals(other.userName) && password.equals(other.password) && databaseName.equals(other.databaseName) && createTime.equals(other.createTime) && clientVersion.equals(other.clientVersion) && encoding.equals(other.encoding) && (poolMinSize == other.poolMinSize) && (poolMaxSize == other.poolMaxSize) && (useProxy == other.useProxy) && (!useProxy || proxyHost.equals(other.proxyHost)) && (timeout == other.timeout) && (useCache == other.useCache) && (!useCache || (ObjectUtils.equals(primaryMap, other.primaryMap) && ObjectUtils.equals(secondaryMap, other.secondaryMap))) && compressed == other.compressed && encrypted == other.encrypted && logEnabled == other.logEnabled && debugMode == other.debugMode && address.equals(other.address) && retryCount == other.retryCount && port == other.port && threadCount == other.threadCount && mode.equals(other.mode) && extraInfo.equals(other.extraInfo) && sessionTimeout == other.sessionTimeout && allowAnonymous == other.allowAnonymous && headerSpec.equals(other.headerSpec) && footerSpec.equals(other.footerSpec) && autoReconnect == other.autoReconnect) {
      return true;
    }
    return false;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // At the call site T is inferred as RuntimeException, so callers need no throws clause, and
    // the erased cast never fails; the original exception is thrown unchanged.
    throw (T) thrown;
  }
}
