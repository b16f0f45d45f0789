/*
 * Holds a connection profile that readFrom fills from a byte array. It reads a fixed sequence of
 * UTF strings, ints, booleans, a date and optional maps from an ObjectInputStream. Some entries
 * depend on earlier flags: the auth string is present only when the auth flag is true, and the two
 * case-insensitive maps only when the mappings flag is true. Two semicolon-separated texts are
 * also parsed into maps of integers keyed in upper case. equals compares the profiles field by
 * field.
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

public final class ConnectionConfig4 {
   String profileName;
   private String serverName;
   private String dbName;
   private String dbUser;
   private Date startDate;
   private String dbType;
   private String dbUrl;
   int poolMin;
   int poolMax;
   private boolean hasAuth;
   private String authInfo;
   private int timeout;
   private boolean hasMappings;
   private HashMapKeyIgnoreCase fieldMap;
   private HashMapKeyIgnoreCase aliasMap;
   boolean useCache;
   boolean readOnly;
   boolean autoCommit;
   boolean logSql;
   boolean encrypted;
   private String driverClass;
   int retryCount;
   private int port;
   private int retryLimit;
   String schema;
   String charset = "";
   private int isolation = 0;
   private boolean tlsEnabled = false;
   HashMap mapping = null;
   private String mappingText = "";
   HashMap aliasMapping = null;
   private String aliasText = "";

   ConnectionConfig4() {
   }

   /**
    * The read order must match the writer's exactly. Data that ends early keeps the fields read so
    * far, leaves the rest at their defaults and still returns true. Any other IO error propagates
    * unchecked, so this method returns true whenever it returns.
    */
   public final boolean readFrom(byte[] bs) {
	    boolean done = false;

	    try {
	      ByteArrayInputStream in = new ByteArrayInputStream(bs);
	      // The stream header is read here, so bytes not written through an ObjectOutputStream
	      // fail before any field is read.
	      ObjectInputStream tin = new ObjectInputStream(in);

	      try {
	         this.profileName = tin.readUTF();
	         this.serverName = tin.readUTF();
	         this.dbName = tin.readUTF();
	         this.dbUser = tin.readUTF();
	         this.startDate = SerializeUtil.readJavaUtilDate(tin);
	         this.dbType = tin.readUTF();
	         this.dbUrl = tin.readUTF();
	         this.poolMin = tin.readInt();
	         this.poolMax = tin.readInt();
	         this.hasAuth = tin.readBoolean();
	         if (this.hasAuth) {
	            this.authInfo = tin.readUTF();
	         }

	         this.timeout = tin.readInt();
	         this.hasMappings = tin.readBoolean();
	         if (this.hasMappings) {
	            this.fieldMap = SerializeUtil.readObjectHashMapIgnoreCaseI(tin);
	            this.aliasMap = SerializeUtil.readObjectHashMapIgnoreCaseI(tin);
	         }

	         this.useCache = tin.readBoolean();
	         this.readOnly = tin.readBoolean();
	         this.autoCommit = tin.readBoolean();
	         this.logSql = tin.readBoolean();
	         this.driverClass = tin.readUTF();
	         this.retryCount = tin.readInt();
	         this.port = tin.readInt();
	         // Zero counts as unset for the port, and zero or less counts as unset for the retry
	         // limit; each is replaced by a fixed default.
	         if (this.port == 0) {
	            this.port = 38888;
	         }

	         this.retryLimit = tin.readInt();
	         if (this.retryLimit <= 0) {
	            this.retryLimit = 2;
	         }

	         this.schema = tin.readUTF();
	         this.charset = tin.readUTF();
	         this.isolation = tin.readInt();
	         this.encrypted = tin.readBoolean();
	         this.mappingText = tin.readUTF();
	         // The raw text is kept beside the parsed map, and equals compares only the text.
	         this.mapping = parseMap(this.mappingText);
	         this.aliasText = tin.readUTF();
	         this.aliasMapping = parseMap(this.aliasText);
	         this.tlsEnabled = tin.readBoolean();
	         // The final int and boolean are read and discarded, which keeps the read sequence
	         // aligned with the stored layout.
	         tin.readInt();
	         tin.readBoolean();
	      } catch (EOFException ex) {
	         // shorter data ends early; what was read so far is kept
	         done = true;
	      } finally {
	         tin.close();
	      }

	      done = true;
	    } catch (IOException ex) {
	      throw sneakyThrow(ex);
	    }

	    return done;
   }

   /**
    * Parses text such as a:1;b:2 into {A=1, B=2}, converting each value with
    * VariantConvertor.toInt. Blank or null text gives null rather than an empty map, and a later
    * duplicate key overwrites an earlier one.
    */
   private static HashMap parseMap(String val) {
      HashMap map = null;
      if (!StringUtil.isBlankOrNull(val)) {
         map = new HashMap();

         String[] entries;
         int count = (entries = val.split(";")).length;

         for (int index = 0; index < count; ++index) {
            String[] pair = entries[index].split(":");
            ((HashMap)map).put(pair[0].toUpperCase(), VariantConvertor.toInt(pair[1]));
         }
      }

      return (HashMap)map;
   }

   /**
    * The auth string counts only when auth is on, and the two maps only when mappings are on; the
    * maps are compared with the null-tolerant ObjectUtils.equals. The string and date fields on
    * this side are compared with equals, so they must be non-null.
    */
   public final boolean equals(Object other) {
      if (other != null && other instanceof ConnectionConfig4) {
         ConnectionConfig4 config = (ConnectionConfig4)other;
         if (this.profileName.equals(config.profileName) && this.serverName.equals(config.serverName) && this.dbName.equals(config.dbName) && this.dbUser.equals(config.dbUser) && this.startDate.equals(config.startDate) && this.dbType.equals(config.dbType) && this.dbUrl.equals(config.dbUrl) && this.poolMin == config.poolMin && this.poolMax == config.poolMax && this.hasAuth == config.hasAuth && (!this.hasAuth || this.authInfo.equals(config.authInfo)) && this.timeout == config.timeout && this.hasMappings == config.hasMappings && (!this.hasMappings || ObjectUtils.equals(this.fieldMap, config.fieldMap) && ObjectUtils.equals(this.aliasMap, config.aliasMap)) && this.useCache == config.useCache && this.readOnly == config.readOnly && this.autoCommit == config.autoCommit && this.logSql == config.logSql && this.driverClass.equals(config.driverClass) && this.retryCount == config.retryCount && this.port == config.port && this.retryLimit == config.retryLimit && this.schema.equals(config.schema) && this.charset.equals(config.charset) && this.isolation == config.isolation && this.encrypted == config.encrypted && this.mappingText.equals(config.mappingText) && this.aliasText.equals(config.aliasText) && this.tlsEnabled == config.tlsEnabled) {
            return true;
         }
      }

      return false;
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original exception object is thrown unchanged; the
      // declared return type only lets callers write throw sneakyThrow(ex).
      throw (T) thrown;
   }
}
