/*
 * Holds connection and display settings read from bytes in ObjectInputStream's format: a stream
 * header, then primitive values in one fixed order. loadFromBytes reads each field in turn into
 * this instance and supplies defaults for port and pool size. It also turns two lookup texts into
 * maps through parseLookup. equals compares the fields that loadFromBytes sets.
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

/**
 * Class to store configuration.
 */
public final class SerializedConfig {

  /**
   * Instantiates a new serialized config.
   */
  SerializedConfig() {}

  /**
   * 从字节数据读取配置; 数据提前结束时保留已读取的值.
   *
   * @param configBytes 序列化的配置数据
   * @return always true
   */
  public final boolean loadFromBytes(byte[] configBytes) {
    try {
      SerializedConfig config = this;
      ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(configBytes);
      // The constructor reads the stream header at once. Bad or too-short header bytes fail here,
      // and even an EOFException at this point goes to the outer handler and is rethrown, because
      // the inner catch covers only the reads below.
      ObjectInputStream objectInputStream = new ObjectInputStream(arrayInputStream);
      try {
        // The order of the reads below is the data format itself. Inserting, removing or
        // reordering one read shifts every later value.
        config.title = objectInputStream.readUTF();
        config.address = objectInputStream.readUTF();
        config.account = objectInputStream.readUTF();
        config.password = objectInputStream.readUTF();
        config.createTime = SerializeUtil.readJavaUtilDate(objectInputStream);
        config.remark = objectInputStream.readUTF();
        config.category = objectInputStream.readUTF();
        config.timeout = objectInputStream.readInt();
        config.maxCount = objectInputStream.readInt();
        config.hasExtra = objectInputStream.readBoolean();
        // extra is present in the data only when the preceding flag is true. Otherwise nothing is
        // read and extra keeps its earlier value.
        if (config.hasExtra) {
          config.extra = objectInputStream.readUTF();
        }
        config.level = objectInputStream.readInt();
        config.hasMaps = objectInputStream.readBoolean();
        // Both maps are read only when hasMaps is true, and always as a pair.
        if (config.hasMaps) {
          config.primaryMap = SerializeUtil.readObjectHashMapIgnoreCaseI(objectInputStream);
          config.secondaryMap = SerializeUtil.readObjectHashMapIgnoreCaseI(objectInputStream);
        }
        config.enabled = objectInputStream.readBoolean();
        config.visible = objectInputStream.readBoolean();
        config.readOnly = objectInputStream.readBoolean();
        config.dirty = objectInputStream.readBoolean();

        config.serverName = objectInputStream.readUTF();
        config.retryCount = objectInputStream.readInt();
        config.port = objectInputStream.readInt();
        // A stored port of 0 becomes 38888; any other value, including a negative one, is kept.
        if (config.port == 0) {
          config.port = 38888; // 默认端口
        }
        config.poolSize = objectInputStream.readInt();
        // A pool size of zero or below becomes 2; for example, a stored -1 gives 2.
        if (config.poolSize <= 0) {
          config.poolSize = 2; // 默认值
        }

        config.charset = objectInputStream.readUTF();
        config.encoding = objectInputStream.readUTF();
        config.cacheSize = objectInputStream.readInt();
        config.checked = objectInputStream.readBoolean();
        // Each lookup is kept both as text, which equals compares, and as the map that parseLookup
        // builds from it.
        config.primaryLookupText = objectInputStream.readUTF();
        config.primaryLookup = parseLookup(config.primaryLookupText);
        config.secondaryLookupText = objectInputStream.readUTF();
        config.secondaryLookup = parseLookup(config.secondaryLookupText);

        config.debug = objectInputStream.readBoolean();
        // 读取并丢弃未使用的字段
        objectInputStream.readInt();
        objectInputStream.readBoolean();
      } catch (EOFException ex1) {
        // A short read also returns true. The fields read so far stay set and later ones keep
        // their earlier values, so callers cannot tell a short read from a full one.
        return true;
      } finally {
        // The stream is closed on every path, including the early return at end of data.
        objectInputStream.close();
      }
      return true;
    } catch (IOException ex) {
      // Any IOException leaves through rethrow as the original checked exception, even though this
      // method declares none.
      throw rethrow(ex);
    }
  }

  /**
   * Parses the lookup.
   *
   * @param s
   *          the s
   * @return the hash map
   */
  private static HashMap parseLookup(final String s) {
    // Blank or null text gives null, not an empty map.
    HashMap map = null;
    if (!StringUtil.isBlankOrNull(s)) {
      map = new HashMap();
      // For example, "ab:1;Cd:2" gives {AB=1, CD=2}. Entries are split on ';', then each is split
      // on ':' into a key and a value; the key is upper-cased and the value converted with
      // VariantConvertor.toInt.
      String[] s2 = s.split(";");
      for (String ss : s2) {
        String[] mp = ss.split(":");
        // An entry without ':' has no mp[1] and throws ArrayIndexOutOfBoundsException. A repeated
        // key keeps its last value.
        map.put(mp[0].toUpperCase(), VariantConvertor.toInt(mp[1]));
      }

    }
    return map;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public final boolean equals(final Object other) {
    if (other == null || !(other instanceof SerializedConfig)) {
      return false;
    }
    SerializedConfig o = (SerializedConfig) other;
    // Fields such as title, encoding and createTime are compared by calling equals on this
    // instance's value, so a null there throws NullPointerException. serverName and charset go
    // through ObjectUtils.equals, which treats two nulls as equal. extra and the maps count only
    // when their flag is set, so values left over from earlier loads are ignored when the flag is
    // false.
    boolean result = this.title.equals(o.title) && this.address.equals(o.address)
        && this.account.equals(o.account)
        && this.password.equals(o.password)
        && this.createTime.equals(o.createTime)
        && this.remark.equals(o.remark)
        && this.category.equals(o.category)
        && this.timeout == o.timeout
        && this.maxCount == o.maxCount
        && this.hasExtra == o.hasExtra
        && (!this.hasExtra || this.extra.equals(o.extra))
        && this.level == o.level
        && this.hasMaps == o.hasMaps
        && (!this.hasMaps || (ObjectUtils.equals(this.primaryMap, o.primaryMap) && ObjectUtils
            .equals(this.secondaryMap, o.secondaryMap)))
        && this.enabled == o.enabled
        && this.visible == o.visible
        && this.readOnly == o.readOnly
        && this.dirty == o.dirty
        && ObjectUtils.equals(this.serverName, o.serverName)
        && this.retryCount == o.retryCount
        && this.port == o.port
        && this.poolSize == o.poolSize
        && ObjectUtils.equals(this.charset, o.charset)
        && this.encoding.equals(o.encoding)
        && this.cacheSize == o.cacheSize
        && this.checked == o.checked
        && this.primaryLookupText.equals(o.primaryLookupText)
        && this.secondaryLookupText.equals(o.secondaryLookupText) && this.debug == o.debug;
    return result;
  }

  /**
   * Rethrows a checked exception without declaring it.
   *
   * @param thrown the exception to rethrow
   * @return never returns
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original exception is thrown unchanged. The
    // RuntimeException return type exists only so callers can write throw rethrow(ex).
    throw (T) thrown;
  }

  /** 标题. */
  String title;
  /** 地址. */
  private String address;
  /** 账号. */
  private String account;
  /** 密码. */
  private String password;
  /** 创建时间. */
  private Date createTime;
  /** 备注. */
  private String remark;
  /** 分类. */
  private String category;
  /** 时间配置. */
  int timeout;
  /** 最大记录数. */
  int maxCount;
  /** 是否有额外信息. */
  private boolean hasExtra;
  /** 额外信息. */
  private String extra;
  /** 级别. */
  private int level;
  /** 是否有自定义映射表. */
  private boolean hasMaps;
  /** The primary map. */
  private HashMapKeyIgnoreCase primaryMap;
  /** The secondary map. */
  private HashMapKeyIgnoreCase secondaryMap;
  /** 启用. */
  boolean enabled;
  /** 可见. */
  boolean visible;
  /** 只读. */
  boolean readOnly;
  /** 脏值. */
  boolean dirty;

  /** 服务地址. */
  private String serverName;
  /** 重试次数. */
  int retryCount;
  /** 服务端口. */
  private int port;
  /** The pool size. */
  private int poolSize;
  /** 字符集. */
  String charset;
  /** 编码. */
  String encoding = "";
  /** The cache size. */
  private int cacheSize = 0;
  /** 调试. */
  private boolean debug = false;
  /** The checked. */
  boolean checked;
  /** 映射. */
  HashMap primaryLookup = null;
  /** The primary lookup text. */
  private String primaryLookupText = "";
  /** 字典. */
  HashMap secondaryLookup = null;
  /** The secondary lookup text. */
  private String secondaryLookupText = "";

}
