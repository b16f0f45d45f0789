/*
 * Holds a form's settings, which deserialize reads back from a byte array in one fixed order
 * through an ObjectInputStream. The stream holds UTF strings, ints and booleans, with parentKey
 * and the two lookup maps present only when the boolean just before them is true. Two
 * "KEY:number;..." texts are kept as text and also parsed into maps with uppercase keys. Data that
 * ends early still counts as success, so fields not yet reached keep their defaults. equals
 * compares the fields read up to sixthFlag.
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

public final class SerializedFormState {
   private String formName;
   String formVersion;
   private String formCaption;
   private Date modifiedDate;
   private String formType;
   private String formSource;
   int width;
   int height;
   public boolean hasParent;
   private String parentKey;
   public int layoutMode;
   boolean hasLookup;
   /**
    * Read only when hasLookup is true; otherwise it stays null.
    */
   HashMapKeyIgnoreCase lookupMap;
   private HashMapKeyIgnoreCase lookupCaseMap;
   boolean firstFlag;
   boolean secondFlag;
   boolean thirdFlag;
   boolean fourthFlag;
   boolean fifthFlag;
   String expression;
   int orderIndex;
   private int port;
   private int threadCount;
   String pageName;
   String pageTitle = "";
   public boolean seventhFlag = false;
   private int pageSize = 0;
   private boolean sixthFlag = false;
   /**
    * Parsed from fieldMapText; null when that text was blank or never read.
    */
   public HashMap fieldMap = null;
   private String fieldMapText = "";
   public HashMap fieldMapUpper = null;
   private String fieldMapUpperText = "";
   String formKey;

   SerializedFormState() {
   }

   public final int getIntValue(String fieldKey) {
      // Returns 0 when no lookup map was read or the key is absent; a stored value must be an
      // Integer or the cast fails.
      return this.lookupMap != null && this.lookupMap.containsKey(fieldKey)?((Integer)this.lookupMap.get(fieldKey)).intValue():0;
   }

   public final boolean deserialize(byte[] data) {
      try {
         ByteArrayInputStream e = new ByteArrayInputStream(data);
         ObjectInputStream din = new ObjectInputStream(e);

         boolean result;
         try {
            // Reads must match the written order exactly, because any change misaligns every value
            // after it.
            this.formKey = din.readUTF();
            this.formName = din.readUTF();
            this.formVersion = din.readUTF();
            this.formCaption = din.readUTF();
            this.modifiedDate = SerializeUtil.readJavaUtilDate(din);
            this.formType = din.readUTF();
            this.formSource = din.readUTF();
            this.width = din.readInt();
            this.height = din.readInt();
            this.hasParent = din.readBoolean();
            if(this.hasParent) {
               this.parentKey = din.readUTF();
            }

            this.layoutMode = din.readInt();
            this.hasLookup = din.readBoolean();
            if(this.hasLookup) {
               this.lookupMap = SerializeUtil.readObjectHashMapIgnoreCaseI(din);
               this.lookupCaseMap = SerializeUtil.readObjectHashMapIgnoreCaseI(din);
            }

            this.firstFlag = din.readBoolean();
            this.secondFlag = din.readBoolean();
            this.thirdFlag = din.readBoolean();
            this.fourthFlag = din.readBoolean();
            this.expression = din.readUTF();
            this.orderIndex = din.readInt();
            this.port = din.readInt();
            // A stored 0 is replaced by 38888; other values are kept.
            if(this.port == 0) {
               this.port = 38888;
            }

            this.threadCount = din.readInt();
            // Zero or negative thread counts become 2.
            if(this.threadCount <= 0) {
               this.threadCount = 2;
            }

            this.pageName = din.readUTF();
            this.pageTitle = din.readUTF();
            this.pageSize = din.readInt();
            this.fifthFlag = din.readBoolean();
            this.fieldMapText = din.readUTF();
            // The raw text is kept for equals and the parsed map for lookups; e.g. "a:1;b:2" gives
            // keys A and B with values converted by VariantConvertor.toInt.
            this.fieldMap = parseIntMap(this.fieldMapText);
            this.fieldMapUpperText = din.readUTF();
            this.fieldMapUpper = parseIntMap(this.fieldMapUpperText);
            this.sixthFlag = din.readBoolean();
            // skipped value
            din.readInt();
            this.seventhFlag = din.readBoolean();
         } catch (EOFException eof) {
            // older data ends early; the fields read so far are kept
            return true;
         } finally {
            // Runs on every path, including the early return on EOF.
            din.close();
         }

         result = true;
         return result;
      } catch (IOException ioe) {
         // Other I/O errors, such as a bad stream header from the ObjectInputStream constructor,
         // leave as the original IOException although no throws clause declares it.
         throw rethrow(ioe);
      }
   }

   /**
    * Returns null rather than an empty map for blank text. Each ';' item must contain ':' or
    * itemArray[1] throws ArrayIndexOutOfBoundsException. Keys that are equal after uppercasing
    * keep the last value, e.g. "a:1;A:2" gives A=2.
    */
   private static HashMap parseIntMap(String text) {
      HashMap map = null;
      if(!StringUtil.isBlankOrNull(text)) {
         map = new HashMap();
         String[] array = text.split(";");
         String[] items = array;
         int count = array.length;

         for(int i = 0; i < count; ++i) {
            String item = items[i];
            String[] itemArray = item.split(":");
            map.put(itemArray[0].toUpperCase(), Integer.valueOf(VariantConvertor.toInt(itemArray[1])));
         }
      }

      return map;
   }

   /**
    * String fields are compared with equals called on this object's values, while the lookup maps
    * use ObjectUtils.equals, which accepts null. fieldMap and fieldMapUpper are compared through
    * their source texts, and seventhFlag is not compared.
    */
   @Override
   public final boolean equals(Object obj) {
      if(obj != null && obj instanceof SerializedFormState) {
         SerializedFormState form = (SerializedFormState)obj;
         if(!this.formKey.equals(form.formKey)) {
            return false;
         } else if(!this.formName.equals(form.formName)) {
            return false;
         } else if(!this.formVersion.equals(form.formVersion)) {
            return false;
         } else if(!this.formCaption.equals(form.formCaption)) {
            return false;
         } else if(!this.modifiedDate.equals(form.modifiedDate)) {
            return false;
         } else if(!this.formType.equals(form.formType)) {
            return false;
         } else if(!this.formSource.equals(form.formSource)) {
            return false;
         } else if(this.width != form.width) {
            return false;
         } else if(this.height != form.height) {
            return false;
         } else if(this.hasParent != form.hasParent) {
            return false;
         } else if(this.hasParent && !this.parentKey.equals(form.parentKey)) {
            return false;
         } else if(this.layoutMode != form.layoutMode) {
            return false;
         } else if(this.hasLookup != form.hasLookup) {
            return false;
         } else if(this.hasLookup && (!ObjectUtils.equals(this.lookupMap, form.lookupMap) || !ObjectUtils.equals(this.lookupCaseMap, form.lookupCaseMap))) {
            return false;
         } else if(this.firstFlag != form.firstFlag) {
            return false;
         } else if(this.secondFlag != form.secondFlag) {
            return false;
         } else if(this.thirdFlag != form.thirdFlag) {
            return false;
         } else if(this.fourthFlag != form.fourthFlag) {
            return false;
         } else if(!this.expression.equals(form.expression)) {
            return false;
         } else if(this.orderIndex != form.orderIndex) {
            return false;
         } else if(this.port != form.port) {
            return false;
         } else if(this.threadCount != form.threadCount) {
            return false;
         } else if(!this.pageName.equals(form.pageName)) {
            return false;
         } else if(!this.pageTitle.equals(form.pageTitle)) {
            return false;
         } else if(this.pageSize != form.pageSize) {
            return false;
         } else if(this.fifthFlag != form.fifthFlag) {
            return false;
         } else if(!this.fieldMapText.equals(form.fieldMapText)) {
            return false;
         } else if(!this.fieldMapUpperText.equals(form.fieldMapUpperText)) {
            return false;
         } else {
            return this.sixthFlag == form.sixthFlag;
         }
      } else {
         return false;
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
