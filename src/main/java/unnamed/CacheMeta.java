/*
 * Holds a group of settings read from a byte array. deserialize reads the fields from an
 * ObjectInputStream in one fixed order and fills in defaults for port and thread count. It also
 * turns two "key:number" spec strings into maps through parseMapping. equals compares every stored
 * field, including both spec strings but not the maps built from them. A stream that ends early
 * leaves the unread fields at their initial values.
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

public final class CacheMeta {
   String title;
   private String category;
   private String owner;
   private String creator;
   private Date createTime;
   private String version;
   private String description;
   public int columnCount;
   int rowCount;
   private boolean hasTag;
   private String tag;
   private int flags;
   private boolean hasIndexMaps;
   private HashMapKeyIgnoreCase nameIndex;
   private HashMapKeyIgnoreCase codeIndex;
   boolean enabled;
   boolean visible;
   boolean readOnly;
   boolean locked;
   boolean compact;
   private String hostName;
   int timeout;
   public int port;
   public int threadCount;
   String serverAddress;
   /**
    * comment, mappingSpec and extraSpec start as empty strings, and mapping and extraMapping start
    * as null, so they have known values even if the stream ends before they are read.
    */
   String comment = "";
   private int retryCount = 0;
   private boolean debugEnabled = false;
   HashMap mapping = null;
   private String mappingSpec = "";
   HashMap extraMapping = null;
   private String extraSpec = "";

   CacheMeta() {
   }

   /**
    * Fills this instance in place from bytes, so the write side must use exactly this field order.
    * It returns true both on a full read and when the stream runs out early (EOFException). Any
    * other IOException is rethrown unchanged through sneakyThrow.
    */
   public final boolean deserialize(byte[] bytes) {
      try {
         CacheMeta meta = this;
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         // ObjectInputStream first reads and checks a stream header, so bytes must start with one.
         ObjectInputStream stream = new ObjectInputStream(input);

         boolean result;
         try {
            meta.title = stream.readUTF();
            meta.category = stream.readUTF();
            meta.owner = stream.readUTF();
            meta.creator = stream.readUTF();
            meta.createTime = SerializeUtil.readJavaUtilDate(stream);
            meta.version = stream.readUTF();
            meta.description = stream.readUTF();
            meta.columnCount = stream.readInt();
            meta.rowCount = stream.readInt();
            meta.hasTag = stream.readBoolean();
            // The tag string is in the stream only when the preceding boolean is true. Otherwise
            // tag stays null.
            if (meta.hasTag) {
               meta.tag = stream.readUTF();
            }

            meta.flags = stream.readInt();
            meta.hasIndexMaps = stream.readBoolean();
            // The two ignore-case maps are read only when the flag is set, and always as a pair.
            if (meta.hasIndexMaps) {
               meta.nameIndex = SerializeUtil.readObjectHashMapIgnoreCaseI(stream);
               meta.codeIndex = SerializeUtil.readObjectHashMapIgnoreCaseI(stream);
            }

            meta.enabled = stream.readBoolean();
            meta.visible = stream.readBoolean();
            meta.readOnly = stream.readBoolean();
            meta.locked = stream.readBoolean();
            meta.hostName = stream.readUTF();
            meta.timeout = stream.readInt();
            meta.port = stream.readInt();
            // A stored port of 0 means unset and becomes 38888. Any other value, negative
            // included, is kept as is.
            if (meta.port == 0) {
               meta.port = 38888;
            }

            meta.threadCount = stream.readInt();
            // Zero or negative thread counts fall back to 2.
            if (meta.threadCount <= 0) {
               meta.threadCount = 2;
            }

            meta.serverAddress = stream.readUTF();
            meta.comment = stream.readUTF();
            meta.retryCount = stream.readInt();
            meta.compact = stream.readBoolean();
            // Each spec string is kept for equals and also parsed at once. A blank spec yields a
            // null map.
            meta.mappingSpec = stream.readUTF();
            meta.mapping = parseMapping(meta.mappingSpec);
            meta.extraSpec = stream.readUTF();
            meta.extraMapping = parseMapping(meta.extraSpec);
            meta.debugEnabled = stream.readBoolean();
            // A trailing int and boolean are read and discarded so the read position matches the
            // writer's layout.
            stream.readInt();
            stream.readBoolean();
            result = true;
         } catch (EOFException e) {
            result = true;
            return result;
         } finally {
            // The finally block closes the stream on success, on EOF and on any other failure.
            stream.close();
         }

         return result;
      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Parses "a:1;b:2" into {"A"=1, "B"=2}, with keys upper-cased and values converted by
    * VariantConvertor.toInt. A blank or null spec returns null rather than an empty map. Each
    * entry must contain a colon, or parts[1] does not exist.
    */
   private static HashMap parseMapping(String spec) {
      HashMap map = null;
      if (!StringUtil.isBlankOrNull(spec)) {
         map = new HashMap();
         String[] entries = spec.split(";");
         int count = entries.length;

         for(int i = 0; i < count; ++i) {
            String entry = entries[i];
            String[] parts;
            String key = (parts = entry.split(":"))[0].toUpperCase();
            Integer value = VariantConvertor.toInt(parts[1]);
            // On duplicate keys, for example "a:1;A:5", the later entry wins (A=5).
            map.put(key, value);
         }
      }

      return map;
   }

   @Override
   public final boolean equals(Object other) {
      if (null != other && other instanceof CacheMeta) {
         CacheMeta meta = (CacheMeta)other;
         // String and date fields are compared with equals on this side, so both objects are
         // expected to have been filled by deserialize. tag and the index maps count only when
         // their flags are set, and ObjectUtils.equals handles null maps.
         if (this.title.equals(meta.title) && this.category.equals(meta.category) && this.owner.equals(meta.owner) && this.creator.equals(meta.creator) && this.createTime.equals(meta.createTime) && this.version.equals(meta.version) && this.description.equals(meta.description) && this.columnCount == meta.columnCount && this.rowCount == meta.rowCount && this.hasTag == meta.hasTag && (!this.hasTag || this.tag.equals(meta.tag)) && this.flags == meta.flags && this.hasIndexMaps == meta.hasIndexMaps && (!this.hasIndexMaps || ObjectUtils.equals(this.nameIndex, meta.nameIndex) && ObjectUtils.equals(this.codeIndex, meta.codeIndex)) && this.enabled == meta.enabled && this.visible == meta.visible && this.readOnly == meta.readOnly && this.locked == meta.locked && this.hostName.equals(meta.hostName) && this.timeout == meta.timeout && this.port == meta.port && this.threadCount == meta.threadCount && this.serverAddress.equals(meta.serverAddress) && this.comment.equals(meta.comment) && this.retryCount == meta.retryCount && this.compact == meta.compact && this.mappingSpec.equals(meta.mappingSpec) && this.extraSpec.equals(meta.extraSpec) && this.debugEnabled == meta.debugEnabled) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
