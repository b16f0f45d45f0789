/*
 * Settings are filled by readFrom, which reads every field in one fixed order from a Java
 * serialization stream. It applies defaults for port and pool size and turns the two parameter
 * strings into maps through parseMap. equals compares the same fields, using the raw parameter
 * strings rather than the maps.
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

/*
 	远程数据连接设置，用于客户端保存服务端的连接信息。
 	设置内容通过反序列化从字节数据中读取。
 */
public final class RemoteSettings {
  // 远程数据连接设置的名称
  String serverName;
  // 服务器的主机名称
  private String hostName;
  // 登陆所需用户
  private String userName;
  // 登陆所需密码
  private String password;
  // 更新时间
  private Date updateTime;
  // 数据库的名称
  private String dbName;
  // 数据库的类型
  private String dbType;
  // UE连接图框宽度
  int width;
  // UE连接图框高度
  int height;
  // UE连接图框是否包含标题
  private boolean hasHeader;
  // UE连接图框标题
  private String header;
  // UE连接图框边框宽度
  private int borderWidth;
  // UE连接图框端口
  private boolean hasPorts;
  // 进端口
  private HashMapKeyIgnoreCase inputMap;
  // 出端口
  private HashMapKeyIgnoreCase outputMap;
  // UE连接图框可视化
  boolean visible;
  // UE连接图框是否可用
  boolean enabled;
  // UE连接图框是否不可编辑
  boolean readOnly;
  boolean required;
  // UE连接图框是否支持压缩
  boolean compressed;
  // 备注
  private String remark;
  // UE连接图框索引
  int sortIndex;
  // Mid服务使用的端口，为0时取38888
  private int port;
  // 连接池的大小，不大于0时取2
  private int poolSize;
  // 地址（服务器的IP）
  String serverAddress;
  // 编码（服务器编码）
  String charset = "";
  // 服务器重试的次数
  private int retryCount = 0;
  // 是否自动重连
  private boolean autoReconnect = false;
  // 拼SQL语句的参数集合
  HashMap paramMap = null;
  // 参数拼成的串
  private String paramString = "";
  // 额外的参数集合
  HashMap extraMap = null;
  // 额外的参数拼成的串
  private String extraString = "";

  /**
   * Package-private, so instances are made in this package and get their values through readFrom.
   */
  RemoteSettings() {
  }

  /* 
  	把byte[]数据放入流中，通过java序列化流逐项读取，并将得到的信息封装到RemoteSettings中。
   */
  public final boolean readFrom(final byte[] bytes) {
    // The ObjectInputStream constructor reads a serialization stream header before any field, so
    // bytes without one fail at once. That failure and every other one except an early end is
    // rethrown unchecked, so the method returns true or throws and never returns false.
    try {
      // 创建一个ByteArrayInputStream对象，方便后边读取流。而且byte[]被封装在stream里
      final ByteArrayInputStream stream;
      // 创建一个java序列化流
      final ObjectInputStream objectStream = new ObjectInputStream(stream = new ByteArrayInputStream(bytes));
      try {
        // 通过java序列化流通过readUTF()方法读取字符串，并封装到serverName中
        // readUTF()此方法读取使用modified UTF-8格式编码的字符串的通用版本。
        this.serverName = objectStream.readUTF();
        // The reads must match the writer's order exactly; adding, removing or reordering one
        // shifts every later field.
        this.hostName = objectStream.readUTF();
        this.userName = objectStream.readUTF();
        this.password = objectStream.readUTF();
        // 通过java序列化流通过readJavaUtilDate()方法读取时间，并封装到updateTime中
        this.updateTime = SerializeUtil.readJavaUtilDate(objectStream);
        this.dbName = objectStream.readUTF();
        this.dbType = objectStream.readUTF();
        this.width = objectStream.readInt();
        this.height = objectStream.readInt();
        this.hasHeader = objectStream.readBoolean();
        // header is present in the data only when the flag before it is true; otherwise the field
        // keeps its earlier value, null on a new object.
        if (this.hasHeader) {
          this.header = objectStream.readUTF();
        }
        this.borderWidth = objectStream.readInt();
        this.hasPorts = objectStream.readBoolean();
        // Both port maps are present only when hasPorts is true, and they are then read input
        // first, output second.
        if (this.hasPorts) {
          this.inputMap = SerializeUtil.readObjectHashMapIgnoreCaseI(objectStream);
          this.outputMap = SerializeUtil.readObjectHashMapIgnoreCaseI(objectStream);
        }
        this.visible = objectStream.readBoolean();
        this.enabled = objectStream.readBoolean();
        this.readOnly = objectStream.readBoolean();
        this.required = objectStream.readBoolean();
        this.remark = objectStream.readUTF();
        this.sortIndex = objectStream.readInt();
        this.port = objectStream.readInt();
        // Only exactly 0 is replaced by the default; any other stored value, negative ones
        // included, is kept.
        if (this.port == 0) {
          this.port = 38888;
        }
        this.poolSize = objectStream.readInt();
        // Any value of 0 or less becomes 2, so a stored -3 gives 2 and a stored 5 stays 5.
        if (this.poolSize <= 0) {
          this.poolSize = 2;
        }
        this.serverAddress = objectStream.readUTF();
        this.charset = objectStream.readUTF();
        this.retryCount = objectStream.readInt();
        this.compressed = objectStream.readBoolean();
        this.paramString = objectStream.readUTF();
        // paramString keeps the text as read, and paramMap is derived from it. A malformed entry
        // throws inside parseMap, and readFrom rethrows the exception.
        this.paramMap = parseMap(this.paramString);
        this.extraString = objectStream.readUTF();
        this.extraMap = parseMap(this.extraString);
        this.autoReconnect = objectStream.readBoolean();
        // 其余字段读取后不使用
        objectStream.readInt();
        objectStream.readBoolean();
      } catch (EOFException ex) {
        // 数据提前结束时保留已读取的内容
        return true;
      } finally {
        // 关闭java序列化流
        objectStream.close();
      }
      // Reached when every field was read. An early end instead returns true from the catch above,
      // with the fields read so far set and the rest unchanged. The finally block closes the
      // stream on both paths.
      return true;
    } catch (Throwable t) {
      // sneakyThrow rethrows t as it is, checked or not, without wrapping it.
      throw sneakyThrow(t);
    }
  }

  // 参数的转换，参数串格式为 名称:整数值;名称:整数值
  private static HashMap parseMap(final String s) {
    // Blank or null input gives null, not an empty map. Each ';'-separated entry is split at ':',
    // its name upper-cased and its value passed to VariantConvertor.toInt, so "a:1;B:2" gives
    // {A=1, B=2}. A repeated name keeps the last value. An entry without ':' makes split2[1] throw
    // ArrayIndexOutOfBoundsException.
    HashMap hashMap = null;
    if (!StringUtil.isBlankOrNull(s)) {
      hashMap = new HashMap<Object, Object>();
      final String[] split;
      final String[] array = split = s.split(";");
      for (int length = split.length, i = 0; i < length; ++i) {
        final String[] split2 = array[i].split(":");
        hashMap.put(split2[0].toUpperCase(), VariantConvertor.toInt(split2[1]));
      }
    }
    return hashMap;
  }

  @Override
  public final boolean equals(final Object obj) {
    if(null == obj) return false;
    if (obj instanceof RemoteSettings) {
      final RemoteSettings remoteSettings;
      remoteSettings = (RemoteSettings) obj;
      // header is compared only when hasHeader is true, and the port maps only when hasPorts is
      // true, matching the fields readFrom skips. This object's string fields and updateTime must
      // be non-null, because equals is called on them.
      if (this.serverName.equals(remoteSettings.serverName)
          && this.hostName.equals(remoteSettings.hostName)
          && this.userName.equals(remoteSettings.userName)
          && this.password.equals(remoteSettings.password)
          && this.updateTime.equals(remoteSettings.updateTime)
          && this.dbName.equals(remoteSettings.dbName)
          && this.dbType.equals(remoteSettings.dbType)
          && this.width == remoteSettings.width
          && this.height == remoteSettings.height
          && this.hasHeader == remoteSettings.hasHeader
          && (!this.hasHeader || this.header.equals(remoteSettings.header))
          && this.borderWidth == remoteSettings.borderWidth
          && this.hasPorts == remoteSettings.hasPorts
          && (!this.hasPorts || ObjectUtils.equals(this.inputMap, remoteSettings.inputMap)
          && ObjectUtils.equals(this.outputMap, remoteSettings.outputMap))
          && this.visible == remoteSettings.visible
          && this.enabled == remoteSettings.enabled
          && this.readOnly == remoteSettings.readOnly
          && this.required == remoteSettings.required
          && this.remark.equals(remoteSettings.remark)
          && this.sortIndex == remoteSettings.sortIndex
          && this.port == remoteSettings.port
          && this.poolSize == remoteSettings.poolSize
          && this.serverAddress.equals(remoteSettings.serverAddress)
          && this.charset.equals(remoteSettings.charset)
          && this.retryCount == remoteSettings.retryCount
          && this.compressed == remoteSettings.compressed
          && this.paramString.equals(remoteSettings.paramString)
          && this.extraString.equals(remoteSettings.extraString)
          && this.autoReconnect == remoteSettings.autoReconnect) {
        return true;
      }
    }
    return false;
  }

  // 不声明地抛出受检异常
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable propagates unchanged. Declaring
    // RuntimeException as the return type lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }
}
