/*
 * Holds connection and build settings decoded from a byte array. deserialize reads the fields from
 * an ObjectInputStream in one fixed order, and some fields are read only when a flag read just
 * before them is set. Two spec strings are parsed into integer maps with upper-cased keys. equals
 * compares every setting but skips the proxy host and the two maps while their flags are off.
 */
package unnamed;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.ObjectUtils;

public final class ConnectionConfig {
  String productName;
  private String buildVersion;
  private String buildChannel;
  private String buildNumber;
  private Date buildDate;
  private String licenseKey;
  private String licenseOwner;
  int poolSize;
  int retryCount;
  private boolean useProxy;
  private String proxyHost;
  private int proxyPort;
  private boolean hasMaps;
  private HashMapKeyIgnoreCase headers;
  private HashMapKeyIgnoreCase parameters;
  boolean encrypted;
  boolean compressed;
  boolean secure;
  boolean debug;
  boolean cacheEnabled;
  private String endpoint;
  int threadCount;
  private int port;
  private int retryLimit;
  private int idleTimeout = 0;
  String localeName;
  String sessionToken = "";
  HashMap aliases = null;
  private String aliasSpec = "";
  HashMap tableAliases = null;
  private String tableSpec = "";
  private boolean autoReconnect = false;

  ConnectionConfig() {
  }

  /**
   * Returns true on success and also when the stream ends early: an EOFException leaves the fields
   * read so far set and later fields at their defaults. Any other failure, including checked
   * IOException, is rethrown unchanged through sneakyThrow.
   */
  public final boolean deserialize(byte[] data) {
    try {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      ObjectInputStream in = new ObjectInputStream(byteStream);
      try {
        // 序列化/反序列化顺序一定要严格保持一致
        this.productName = in.readUTF();
        this.buildVersion = in.readUTF();
        this.buildChannel = in.readUTF();
        this.buildNumber = in.readUTF();
        this.buildDate = SerializeUtil.readJavaUtilDate(in);
        this.licenseKey = in.readUTF();
        this.licenseOwner = in.readUTF();

        this.poolSize = in.readInt();
        this.retryCount = in.readInt();

        this.useProxy = in.readBoolean();
        // The host is in the stream only when the flag is true; otherwise proxyHost stays null.
        if (this.useProxy)
          this.proxyHost = in.readUTF();
        this.proxyPort = in.readInt();

        this.hasMaps = in.readBoolean();
        // Both maps are present only together, and only when hasMaps is true.
        if (this.hasMaps) {
          this.headers = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
          this.parameters = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
        }

        this.encrypted = in.readBoolean();
        this.compressed = in.readBoolean();
        this.secure = in.readBoolean();
        this.debug = in.readBoolean();

        this.endpoint = in.readUTF();
        this.threadCount = in.readInt();
        this.port = in.readInt();
        // A stored port of 0 means unset and becomes 38888.
        if (this.port == 0)
          this.port = 38888;

        this.retryLimit = in.readInt();
        // A non-positive limit becomes 2; for example, -1 read from the stream yields 2.
        if (this.retryLimit <= 0)
          this.retryLimit = 2;

        this.localeName = in.readUTF();
        this.sessionToken = in.readUTF();
        this.idleTimeout = in.readInt();

        this.cacheEnabled = in.readBoolean();
        this.aliasSpec = in.readUTF();
        // The raw spec is kept for equals, and the parsed map is kept for lookups.
        this.aliases = parseIntMap(this.aliasSpec);

        this.tableSpec = in.readUTF();
        this.tableAliases = parseIntMap(this.tableSpec);
        this.autoReconnect = in.readBoolean();
        // A trailing int and boolean are read and discarded. If they are absent, the EOFException
        // still returns true.
        in.readInt();
        in.readBoolean();
      } catch (EOFException e) {
        return true;
      } finally {
        // Runs on both the normal path and the early-EOF return.
        in.close();
      }

      return true;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Parses "a:1;b:2" into {"A"=1, "B"=2}, so later lookups must use upper case. A later duplicate
   * key overwrites an earlier one. A blank or null spec returns null, not an empty map. A node
   * without ':' throws ArrayIndexOutOfBoundsException.
   */
  private static HashMap parseIntMap(String spec) {
    HashMap map = null;
    if (!StringUtil.isBlankOrNull(spec)) {
      map = new HashMap();
      String[] nodes = spec.split(";");
      for (String node : nodes) {
        String[] keys = node.split(":");
        map.put(keys[0].toUpperCase(), VariantConvertor.toInt(keys[1]));
      }
    }
    return map;
  }

  /**
   * The alias tables are compared through their spec strings rather than the parsed maps. The maps
   * are compared with ObjectUtils.equals, which treats two nulls as equal.
   */
  public final boolean equals(Object obj) {
    if ((obj == null) || (!(obj instanceof ConnectionConfig)))
      return false;
    ConnectionConfig other = (ConnectionConfig) obj;

    if ((!this.productName.equals(other.productName)) || (!this.buildVersion.equals(other.buildVersion)) || (!this.buildChannel.equals(other.buildChannel)) || (!this.buildNumber.equals(other.buildNumber)) || (!this.buildDate.equals(other.buildDate)) || (!this.licenseKey.equals(other.licenseKey)) || (!this.licenseOwner.equals(other.licenseOwner)) || (this.poolSize != other.poolSize) || (this.retryCount != other.retryCount) || (this.useProxy != other.useProxy) || ((this.useProxy) && (!this.proxyHost.equals(other.proxyHost))) || (this.proxyPort != other.proxyPort) || (this.hasMaps != other.hasMaps) || ((this.hasMaps) && ((!ObjectUtils.equals(this.headers, other.headers)) || (!ObjectUtils.equals(this.parameters, other.parameters)))) || (this.encrypted != other.encrypted) || (this.compressed != other.compressed) || (this.secure != other.secure) || (this.debug != other.debug) || (!this.endpoint.equals(other.endpoint)) || (this.threadCount != other.threadCount) || (this.port != other.port) || (this.retryLimit != other.retryLimit) || (!this.localeName.equals(other.localeName)) || (!this.sessionToken.equals(other.sessionToken)) || (this.idleTimeout != other.idleTimeout) || (this.cacheEnabled != other.cacheEnabled) || (!this.aliasSpec.equals(other.aliasSpec)) || (!this.tableSpec.equals(other.tableSpec)) || (this.autoReconnect != other.autoReconnect)) {
      return false;
    }

    return true;
  }

  // 不声明地抛出受检异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown as is. The declared return type
    // only lets callers write "throw sneakyThrow(e)".
    throw (T) thrown;
  }
}
