/*
 * Holds server configuration decoded from a byte array. readFrom reads the fields in a fixed order
 * from an ObjectInputStream, so that order must match how the bytes were written. Optional parts
 * are guarded by a flag read just before them, two numeric fields fall back to defaults, and two
 * semicolon-separated texts are parsed into maps. equals compares the decoded fields, uses those
 * texts in place of the maps, and skips any part whose guard flag is false.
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

public final class ServerConfigData {

  String appKey;
  private String appName;
  private String dbName;
  private String sysName;
  private Date createDate;
  private String version;
  private String buildNo;
  int minPort;
  int maxPort;
  private boolean hasHostName;
  private String hostName;
  private int levelCode;
  private boolean hasMaps;
  private HashMapKeyIgnoreCase nameMap;
  private HashMapKeyIgnoreCase codeMap;
  boolean flag1;
  boolean flag2;
  boolean flag3;
  boolean flag4;
  boolean flag5;
  private String serverAddr;
  int timeout;
  private int port;
  private int poolSize;
  String extraText;
  String extraText2 = "";
  private int retryCount = 0;
  private boolean enabledFlag = false;
  HashMap portMap = null;
  private String portMapText = "";
  HashMap portMap2 = null;
  private String portMapText2 = ""; 

  ServerConfigData()
  {
  }

  /**
   * Returns true on success, including when the data ends early; any other I/O error escapes
   * unchecked.
   */
  public final boolean readFrom(byte[] paramArrayOfByte) {
    try {
      ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
      ObjectInputStream localObjectInputStream = new ObjectInputStream(localByteArrayInputStream);
      try
      {
        this.appKey = localObjectInputStream.readUTF();
        this.appName = localObjectInputStream.readUTF();
        this.dbName = localObjectInputStream.readUTF();
        this.sysName = localObjectInputStream.readUTF();
        this.createDate = SerializeUtil.readJavaUtilDate(localObjectInputStream);
        this.version = localObjectInputStream.readUTF();
        this.buildNo = localObjectInputStream.readUTF();
        this.minPort = localObjectInputStream.readInt();
        this.maxPort = localObjectInputStream.readInt();
        this.hasHostName = localObjectInputStream.readBoolean();
        // hostName is in the data only when the preceding flag is true; otherwise the field keeps
        // its current value.
        if (this.hasHostName)
          this.hostName = localObjectInputStream.readUTF();
        this.levelCode = localObjectInputStream.readInt();
        this.hasMaps = localObjectInputStream.readBoolean();
        // The name map and the code map are present only together, behind one flag.
        if (this.hasMaps) {
          this.nameMap = SerializeUtil.readObjectHashMapIgnoreCaseI(localObjectInputStream);
          this.codeMap = SerializeUtil.readObjectHashMapIgnoreCaseI(localObjectInputStream);
        }
        this.flag1 = localObjectInputStream.readBoolean();
        this.flag2 = localObjectInputStream.readBoolean();
        this.flag3 = localObjectInputStream.readBoolean();
        this.flag4 = localObjectInputStream.readBoolean();
        this.serverAddr = localObjectInputStream.readUTF();
        this.timeout = localObjectInputStream.readInt();
        this.port = localObjectInputStream.readInt();
        // A stored port of 0, and below it a pool size of 0 or less, are replaced by defaults once
        // the read gets past them.
        if (this.port == 0)
          this.port = 38888;
        this.poolSize = localObjectInputStream.readInt();
        if (this.poolSize <= 0)
          this.poolSize = 2;
        this.extraText = localObjectInputStream.readUTF();
        this.extraText2 = localObjectInputStream.readUTF();
        this.retryCount = localObjectInputStream.readInt();
        this.flag5 = localObjectInputStream.readBoolean();
        this.portMapText = localObjectInputStream.readUTF();
        // Each text is kept alongside its parsed map; for example "ab:1;cd:2" becomes {AB=1,
        // CD=2}.
        this.portMap = parseIntMap(this.portMapText);
        this.portMapText2 = localObjectInputStream.readUTF();
        this.portMap2 = parseIntMap(this.portMapText2);
        this.enabledFlag = localObjectInputStream.readBoolean();
        // A trailing int and boolean are read and discarded.
        localObjectInputStream.readInt();
        localObjectInputStream.readBoolean();
      } catch (EOFException localEOFException) {
        return true;
      } finally {
        // The stream is closed on every path, including the early return at end of data.
        localObjectInputStream.close();
      }
      return true;
    } catch (IOException localIOException) {
      // The throw keyword only satisfies the compiler that the method ends here; sneakyThrow
      // itself throws the original IOException.
      throw sneakyThrow(localIOException);
    }
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable) throws T {
    // The cast to T is unchecked and erased, so the original checked exception is thrown as it is,
    // without wrapping.
    throw (T) paramThrowable;
  }

  private static HashMap parseIntMap(String paramString) {
    HashMap localObject = null;
    // Blank or null text yields null, not an empty map.
    if (!StringUtil.isBlankOrNull(paramString)) {
      localObject = new HashMap();
      for (String str : paramString.split(";")) {
        // Each entry must contain a colon, since index 1 is read. Keys are upper-cased and values
        // are converted with VariantConvertor.toInt.
        String[] arrayOfString = str.split(":");
        localObject.put(
          arrayOfString[0].toUpperCase(), 
          VariantConvertor.toInt(arrayOfString[1]));
      }
    }
    return localObject;
  }

  @Override
  public final boolean equals(Object paramObject) {
    ServerConfigData that;
    if ((paramObject != null) && ((paramObject instanceof ServerConfigData)))
    {
      that = (ServerConfigData)paramObject;
      // hostName is compared only when both have one, and the two maps only when both have maps,
      // with ObjectUtils.equals allowing nulls. portMap and portMap2 are compared through their
      // source texts instead.
      if (
      (this.appKey.equals(that.appKey)) && 
      (this.appName.equals(that.appName)) && 
      (this.dbName.equals(that.dbName)) && 
      (this.sysName.equals(that.sysName)) && 
      (this.createDate.equals(that.createDate)) && 
      (this.version.equals(that.version)) && 
      (this.buildNo.equals(that.buildNo)) && 
      (this.minPort == that.minPort) && (this.maxPort == that.maxPort) && 
      (this.hasHostName == that.hasHostName) && (
      (!this.hasHostName) || 
      (this.hostName.equals(that.hostName))))
        if (
        this.levelCode == that.levelCode) if ((this.hasMaps == that.hasMaps) && ((!this.hasMaps) || ((ObjectUtils.equals(this.nameMap, that.nameMap)) && (ObjectUtils.equals(this.codeMap, that.codeMap))))) if ((this.flag1 == that.flag1) && (this.flag2 == that.flag2) && (this.flag3 == that.flag3) && (this.flag4 == that.flag4)) if (this.serverAddr.equals(that.serverAddr)) if (this.timeout == that.timeout) if (this.port == that.port) if (this.poolSize == that.poolSize) if (this.extraText.equals(that.extraText)) if ((this.extraText2.equals(that.extraText2)) && (this.retryCount == that.retryCount) && (this.flag5 == that.flag5) && (this.portMapText.equals(that.portMapText)) && (this.portMapText2.equals(that.portMapText2)) && (this.enabledFlag == that.enabledFlag))
      { return true;
      }
    }
    return false;
  }
}
