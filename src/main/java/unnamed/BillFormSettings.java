/*
 * Loads bill form settings from a byte array through a Java ObjectInputStream, and compares two
 * settings objects field by field. readFrom reads fields in a fixed sequence, so that sequence is
 * the stored format: inserting or moving a read shifts every later field. Optional blocks are
 * guarded by flags read just before them. Two spec strings are parsed into maps from upper-cased
 * names to ints. Several fields have package visibility rather than private.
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

public final class BillFormSettings {
   String dsName;
   private String formKey;
   private String billKey;
   private String tableKey;
   private Date updateDate;
   private String caption;
   private String remark;
   int leftWidth;
   int topHeight;
   private boolean hasExtraText;
   private String extraText;
   private int columnCount;
   private boolean hasKeywordMaps;
   private HashMapKeyIgnoreCase keywordMapA;
   private HashMapKeyIgnoreCase keywordMapB;
   boolean showHeader;
   boolean showFooter;
   boolean allowEdit;
   boolean allowSort;
   boolean enableCache;
   private String serverName;
   int serverMode;
   private int serverPort;
   private int poolSize;
   String userName;
   String password = "";
   private int timeout = 0;
   private boolean readOnly = false;
   HashMap visibleMap = null;
   private String visibleSpec = "";
   HashMap enabledMap = null;
   private String enabledSpec = "";

   BillFormSettings() {
   }

   /**
    * Returns true whether the stream holds every field or ends early. An EOFException stops
    * reading and leaves the unread fields at their defaults or previous values, and the finally
    * block still closes the stream. Any other failure is rethrown unchecked through sneakyThrow.
    */
   public final boolean readFrom(byte[] data) {
      try {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         ObjectInputStream in = new ObjectInputStream(byteStream);

         try {
            this.dsName = in.readUTF();
            this.formKey = in.readUTF();
            this.billKey = in.readUTF();
            this.tableKey = in.readUTF();
            this.updateDate = SerializeUtil.readJavaUtilDate(in);
            this.caption = in.readUTF();
            this.remark = in.readUTF();
            this.leftWidth = in.readInt();
            this.topHeight = in.readInt();
            this.hasExtraText = in.readBoolean();
            // extraText is in the stream only when the flag before it is true. Otherwise it keeps
            // its prior value, which equals then ignores.
            if (this.hasExtraText) {
               this.extraText = in.readUTF();
            }

            this.columnCount = in.readInt();
            this.hasKeywordMaps = in.readBoolean();
            // Both keyword maps are read only when this flag is set, and equals compares them only
            // in that case.
            if (this.hasKeywordMaps) {
               this.keywordMapA = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
               this.keywordMapB = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
            }

            this.showHeader = in.readBoolean();
            this.showFooter = in.readBoolean();
            this.allowEdit = in.readBoolean();
            this.allowSort = in.readBoolean();
            this.serverName = in.readUTF();
            this.serverMode = in.readInt();
            this.serverPort = in.readInt();
            // fall back to defaults when nothing was stored
            if (this.serverPort == 0) {
               this.serverPort = 38888;
            }

            this.poolSize = in.readInt();
            // A zero or negative pool size becomes 2. The port above is replaced only when it is
            // exactly zero, so a negative port is kept.
            if (this.poolSize <= 0) {
               this.poolSize = 2;
            }

            this.userName = in.readUTF();
            this.password = in.readUTF();
            this.timeout = in.readInt();
            this.enableCache = in.readBoolean();
            this.visibleSpec = in.readUTF();
            // parseMapping returns null for a blank spec, so visibleMap and enabledMap can be null
            // after loading.
            this.visibleMap = parseMapping(this.visibleSpec);
            this.enabledSpec = in.readUTF();
            this.enabledMap = parseMapping(this.enabledSpec);
            this.readOnly = in.readBoolean();
            // The last int and boolean are read and discarded.
            in.readInt();
            in.readBoolean();
         } catch (EOFException e) {
            // data written by older versions ends early
            return true;
         } finally {
            in.close();
         }

         return true;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Entries are separated by ';' and each has the form name:value. For example,
    * "amount:1;price:0" gives {AMOUNT=1, PRICE=0}. String.split drops trailing empty pieces, so
    * "a:1;" yields one entry. A spec that StringUtil.isBlankOrNull accepts yields null rather than
    * an empty map. An entry without ':' throws ArrayIndexOutOfBoundsException on parts[1].
    */
   private static HashMap parseMapping(String spec) {
      HashMap map = null;
      if (!StringUtil.isBlankOrNull(spec)) {
         map = new HashMap();
         String[] entries;
         int count = (entries = spec.split(";")).length;

         for(int i = 0; i < count; ++i) {
            String entry = entries[i];
            String[] parts = entry.split(":");
            map.put(parts[0].toUpperCase(), VariantConvertor.toInt(parts[1]));
         }
      }

      return map;
   }

   /**
    * Strings and the date are compared with their own equals, while the keyword maps go through
    * ObjectUtils.equals, which accepts nulls. The derived visibleMap and enabledMap are not
    * compared, only the spec strings they were parsed from.
    */
   public final boolean equals(Object other) {
      if (other != null && other instanceof BillFormSettings) {
         BillFormSettings settings = (BillFormSettings)other;
         if (this.dsName.equals(settings.dsName) && this.formKey.equals(settings.formKey) && this.billKey.equals(settings.billKey) && this.tableKey.equals(settings.tableKey) && this.updateDate.equals(settings.updateDate) && this.caption.equals(settings.caption) && this.remark.equals(settings.remark) && this.leftWidth == settings.leftWidth && this.topHeight == settings.topHeight && this.hasExtraText == settings.hasExtraText && (!this.hasExtraText || this.extraText.equals(settings.extraText)) && this.columnCount == settings.columnCount && this.hasKeywordMaps == settings.hasKeywordMaps && (!this.hasKeywordMaps || ObjectUtils.equals(this.keywordMapA, settings.keywordMapA) && ObjectUtils.equals(this.keywordMapB, settings.keywordMapB)) && this.showHeader == settings.showHeader && this.showFooter == settings.showFooter && this.allowEdit == settings.allowEdit && this.allowSort == settings.allowSort && this.serverName.equals(settings.serverName) && this.serverMode == settings.serverMode && this.serverPort == settings.serverPort && this.poolSize == settings.poolSize && this.userName.equals(settings.userName) && this.password.equals(settings.password) && this.timeout == settings.timeout && this.enableCache == settings.enableCache && this.visibleSpec.equals(settings.visibleSpec) && this.enabledSpec.equals(settings.enabledSpec) && this.readOnly == settings.readOnly) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
