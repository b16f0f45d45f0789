/*
 * Server connection settings restored from a serialized byte array. readFrom reads fields from an
 * ObjectInputStream in a fixed order; some are present only when an earlier flag is true, and
 * defaults replace a zero port and a non-positive thread count. The alias and mapping specs are
 * kept as text and also parsed into maps. equals compares the stored fields, skips the proxy host
 * and the two cache maps when their flags are off, and compares the spec strings rather than the
 * parsed maps.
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

public final class ServerConfig {
   private String appId;
   private String appVersion;
   private String appKey;
   private Date createTime;
   private String encoding;
   private String timeZone;
   int connectTimeout;
   int readTimeout;
   private boolean useProxy;
   /**
    * Set only when useProxy was read as true.
    */
   private String proxyHost;
   private int proxyPort;
   private boolean useCache;
   /**
    * This map and overrides are filled only when useCache was read as true.
    */
   private HashMapKeyIgnoreCase defaultValues;
   private HashMapKeyIgnoreCase overrides;
   boolean compress;
   boolean encrypt;
   boolean keepAlive;
   boolean debug;
   private String serverAddress;
   int retryCount;
   private int port;
   private int threadCount;
   String rootPath;
   String prefix;
   private int maxSize;
   private boolean strict;
   String host;
   /**
    * Parsed from aliasSpec; null when that spec is blank, and likewise for mappings from
    * mappingSpec.
    */
   HashMap aliases;
   private String aliasSpec;
   HashMap mappings;
   private String mappingSpec;
   boolean enabled;

   // parses "KEY:number;KEY:number" into a map with upper-cased keys
   private static HashMap parseIntMap(final String spec) {
      HashMap map = null;
      // A blank or null spec gives null, not an empty map.
      if (!StringUtil.isBlankOrNull(spec)) {
         map = new HashMap();
         String[] entries = spec.split(";");
         String[] items = entries;
         int count = entries.length;

         for(int i = 0; i < count; ++i) {
            String entry;
            String[] pair = (entry = items[i]).split(":");
            // Each entry needs a colon, or pair[1] throws ArrayIndexOutOfBoundsException, and an
            // empty entry from ";;" fails the same way; "a:1;b:2" gives keys A and B, and a
            // repeated key keeps the later value.
            map.put(pair[0].toUpperCase(), VariantConvertor.toInt(pair[1]));
         }
      }

      return map;
   }

   @Override
   public final boolean equals(final Object other) {
      if (other != null && other instanceof ServerConfig) {
         ServerConfig config;
         config = (ServerConfig)other;
         // Reference fields are compared by calling equals on this side, so host, appId and the
         // other strings and the date must be non-null. The cache maps use ObjectUtils.equals,
         // which tolerates null.
         return this.host.equals(config.host) && this.appId.equals(config.appId) && this.appVersion.equals(config.appVersion) && this.appKey.equals(config.appKey) && this.createTime.equals(config.createTime) && this.encoding.equals(config.encoding) && this.timeZone.equals(config.timeZone) && this.connectTimeout == config.connectTimeout && this.readTimeout == config.readTimeout && this.useProxy == config.useProxy && (!this.useProxy || this.proxyHost.equals(config.proxyHost)) && this.proxyPort == config.proxyPort && this.useCache == config.useCache && (!this.useCache || ObjectUtils.equals(this.defaultValues, config.defaultValues) && ObjectUtils.equals(this.overrides, config.overrides)) && this.compress == config.compress && this.encrypt == config.encrypt && this.keepAlive == config.keepAlive && this.debug == config.debug && this.serverAddress.equals(config.serverAddress) && this.retryCount == config.retryCount && this.port == config.port && this.threadCount == config.threadCount && this.rootPath.equals(config.rootPath) && this.prefix.equals(config.prefix) && this.maxSize == config.maxSize && this.enabled == config.enabled && this.aliasSpec.equals(config.aliasSpec) && this.mappingSpec.equals(config.mappingSpec) && this.strict == config.strict;
      } else {
         return false;
      }
   }

   /**
    * Fills this object in the exact order the fields were written and returns true both after a
    * full read and when input ends early.
    */
   public final boolean readFrom(byte[] data) {
      try {
         byte[] bytes;
         bytes = data;
         ServerConfig config;
         config = this;
         ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
         // The constructor reads the serialization header, so data without one fails here, and the
         // IOException is rethrown unchecked.
         ObjectInputStream in = new ObjectInputStream(bytesIn);

         try {
            config.host = in.readUTF();
            config.appId = in.readUTF();
            config.appVersion = in.readUTF();
            config.appKey = in.readUTF();
            config.createTime = SerializeUtil.readJavaUtilDate(in);
            config.encoding = in.readUTF();
            config.timeZone = in.readUTF();
            config.connectTimeout = in.readInt();
            config.readTimeout = in.readInt();
            config.useProxy = in.readBoolean();
            // The proxy host appears in the stream only after a true flag; the proxy port follows
            // either way.
            if (config.useProxy) {
               config.proxyHost = in.readUTF();
            }

            config.proxyPort = in.readInt();
            config.useCache = in.readBoolean();
            if (config.useCache) {
               config.defaultValues = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
               config.overrides = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
            }

            config.compress = in.readBoolean();
            config.encrypt = in.readBoolean();
            config.keepAlive = in.readBoolean();
            config.debug = in.readBoolean();
            config.serverAddress = in.readUTF();
            config.retryCount = in.readInt();
            config.port = in.readInt();
            // Zero falls back to 38888; any other value, even a negative one, is kept.
            if (config.port == 0) {
               config.port = 38888;
            }

            config.threadCount = in.readInt();
            // A thread count of 0 or below becomes 2, for example -1 becomes 2, while 1 stays 1.
            if (config.threadCount <= 0) {
               config.threadCount = 2;
            }

            config.rootPath = in.readUTF();
            config.prefix = in.readUTF();
            config.maxSize = in.readInt();
            config.enabled = in.readBoolean();
            config.aliasSpec = in.readUTF();
            // Parsing happens during the read, so a malformed spec throws a runtime exception
            // here, outside the EOF handling.
            config.aliases = parseIntMap(config.aliasSpec);
            config.mappingSpec = in.readUTF();
            config.mappings = parseIntMap(config.mappingSpec);
            config.strict = in.readBoolean();
            // A trailing int and boolean are read and discarded; if they are missing, the
            // resulting EOF is accepted like any other.
            in.readInt();
            in.readBoolean();
         } catch (EOFException e) {
            // truncated input is accepted with the fields read so far
            return true;
         } finally {
            // Runs for both the normal return and the EOF return.
            in.close();
         }

         return true;
      } catch (IOException e) {
         // Any other IOException leaves the fields partly set and propagates unchecked.
         throw rethrow(e);
      }
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original exception is thrown unchanged; the
      // RuntimeException return type only lets callers write throw rethrow(e).
      throw (T) thrown;
   }

   /**
    * Only the trailing string fields get defaults; host, appId and the other reference fields stay
    * null until readFrom sets them.
    */
   ServerConfig() {
      this.prefix = "";
      this.maxSize = 0;
      this.strict = false;
      this.aliases = null;
      this.aliasSpec = "";
      this.mappings = null;
      this.mappingSpec = "";
   }
}
