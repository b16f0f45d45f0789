/*
 * Restores a configuration record from a serialized byte array and compares two such records. load
 * reads values in one fixed order, so the writer must emit exactly the same sequence and types. A
 * proxy host and the two alias maps are present only when the boolean read just before them is
 * true. Two index specs are read as strings and are also parsed into upper-cased name-to-number
 * maps.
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

public final class DeserializedFormConfig
{
  String extraParams = "";
  private int sessionTimeout = 0;

  private int threadCount;

  private int port;
  boolean extraFlag;
  private int timeout;
  private boolean hasAliasMaps;
  private HashMapKeyIgnoreCase aliasMap;
  private HashMapKeyIgnoreCase aliasTableMap;
  private String userName;
  private Date createTime;
  private String dbName;
  private String dbUrl;
  private boolean hasProxy;
  private String proxyHost;
  private String password;
  private boolean useFlag = false;

  /**
   * Parsed from fieldIndexSpec by parseIndexMap; it stays null when the spec is blank.
   */
  HashMap fieldIndexMap = null;
  private String fieldIndexSpec = "";
  HashMap tableIndexMap = null;
  private String tableIndexSpec = "";

  String serverName;
  private String appName;
  int poolMinSize;
  int poolMaxSize;
  boolean enableCache;
  boolean enableLog;
  String rootPath;
  int retryCount;
  boolean enableCompress;
  boolean enableSsl;
  private String charset;

  DeserializedFormConfig()
  {
  }

  /**
   * Returns true whenever reading ends normally or at end of stream. Any other IOException,
   * including one from the ObjectInputStream header or from close, escapes unchecked through
   * rethrow.
   */
  public final boolean load(byte[] data)
  {
    try
    {
      ByteArrayInputStream bai = new ByteArrayInputStream(data);
      ObjectInputStream dis = new ObjectInputStream(bai);

      try
      {
        serverName = dis.readUTF();
        appName = dis.readUTF();
        userName = dis.readUTF();
        password = dis.readUTF();
        createTime = SerializeUtil.readJavaUtilDate(dis);
        dbName = dis.readUTF();
        dbUrl = dis.readUTF();
        poolMinSize = dis.readInt();
        poolMaxSize = dis.readInt();
        hasProxy = dis.readBoolean();
        // The proxy host is read only when the flag is true, so the next int is the timeout in
        // either case.
        if (hasProxy)
          proxyHost = dis.readUTF();
        this.timeout = dis.readInt();
        hasAliasMaps = dis.readBoolean();
        if (hasAliasMaps)
        {
          aliasMap = SerializeUtil.readObjectHashMapIgnoreCaseI(dis);
          aliasTableMap = SerializeUtil.readObjectHashMapIgnoreCaseI(dis);
        }
        enableCache = dis.readBoolean();
        enableLog = dis.readBoolean();
        enableSsl = dis.readBoolean();
        enableCompress = dis.readBoolean();
        charset = dis.readUTF();
        this.retryCount = dis.readInt();

        this.port = dis.readInt();
        // A stored port of zero is replaced by a fixed default, and a thread count of zero or less
        // is replaced by 2.
        if (this.port == 0)
        {
          this.port = 38888;
        }

        this.threadCount = dis.readInt();
        if (this.threadCount <= 0) {
          this.threadCount = 2;
        }

        this.rootPath = dis.readUTF();
        this.extraParams = dis.readUTF();

        this.sessionTimeout = dis.readInt();

        this.extraFlag = dis.readBoolean();

        this.fieldIndexSpec = dis.readUTF();
        this.fieldIndexMap = parseIndexMap(this.fieldIndexSpec);

        this.tableIndexSpec = dis.readUTF();
        this.tableIndexMap = parseIndexMap(this.tableIndexSpec);

        this.useFlag = dis.readBoolean();

        // trailing values are read but not kept
        dis.readInt();
        dis.readBoolean();

        return true;
      }
      catch (EOFException e)
      {
        // data that ends early still counts as loaded
        return true;
      }
      finally
      {
        dis.close();
      }
    }
    catch (IOException e)
    {
      throw rethrow(e);
    }
  }

  // spec has the form "NAME:index;NAME:index"
  private static HashMap parseIndexMap(String spec) {
    // Each ';'-separated entry must contain a ':'. For example, "amt:2;Qty:5" yields {AMT=2,
    // QTY=5}, and a repeated name keeps its last number. A blank or null spec returns null.
    HashMap indexMap = null;
    if (!StringUtil.isBlankOrNull(spec)) {
      indexMap = new HashMap();
      String[] splits = spec.split(";");
      String[] split;
      for (String split0 : splits) {
        split = split0.split(":");
        indexMap.put(split[0].toUpperCase(), VariantConvertor.toInt(split[1]));
      }
    }
    return indexMap;
  }

  @Override
  public final boolean equals(Object obj)
  {
    if ((obj == null) || (!(obj instanceof DeserializedFormConfig))) {
      return false;
    }
    DeserializedFormConfig config = (DeserializedFormConfig)obj;
    // The index maps are compared only through their spec strings. The proxy host and alias maps
    // count only when their flags are set, and the alias maps are compared null-tolerantly with
    // ObjectUtils.equals. The other strings are dereferenced on this side, so they must be
    // non-null, as they are after a full load.
    if ((this.serverName.equals(config.serverName)) && (this.appName.equals(config.appName)) && (this.userName.equals(config.userName)) && (this.password.equals(config.password)) && (this.createTime.equals(config.createTime)) && (this.dbName.equals(config.dbName)) && (this.dbUrl.equals(config.dbUrl)) && (this.poolMinSize == config.poolMinSize) && (this.poolMaxSize == config.poolMaxSize) && (this.hasProxy == config.hasProxy) && ((!this.hasProxy) || (this.proxyHost.equals(config.proxyHost))) && (this.timeout == config.timeout) && (this.hasAliasMaps == config.hasAliasMaps) && ((!this.hasAliasMaps) || ((ObjectUtils.equals(this.aliasMap, config.aliasMap)) && (ObjectUtils.equals(this.aliasTableMap, config.aliasTableMap)))) && (this.enableCache == config.enableCache) && (this.enableLog == config.enableLog) && (this.enableSsl == config.enableSsl) && (this.enableCompress == config.enableCompress) && (this.charset.equals(config.charset)) && (this.retryCount == config.retryCount) && (this.port == config.port) && (this.threadCount == config.threadCount) && (this.rootPath.equals(config.rootPath)) && (this.extraParams.equals(config.extraParams)) && (this.sessionTimeout == config.sessionTimeout) && (this.extraFlag == config.extraFlag) && (this.fieldIndexSpec.equals(config.fieldIndexSpec)) && (this.tableIndexSpec.equals(config.tableIndexSpec)) && (this.useFlag == config.useFlag))
    {
      return true;
    }
    return false;
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // At the call site T is inferred as RuntimeException, so the unchecked cast lets the original
    // checked exception pass unchanged. The RuntimeException return type lets callers write throw
    // rethrow(e), so the compiler treats that path as ending.
    throw (T) thrown;
  }
}
