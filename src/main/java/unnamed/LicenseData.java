/*
 * Fills a license record from a byte array written with Java object serialization, and compares
 * two such records. readFromBytes reads each value in one fixed order: strings, a date, ints and
 * flags, with optional parts guarded by flags. The module and feature specs are parsed into maps
 * from upper-case name to integer. If the input ends early, reading stops and the values read so
 * far are kept. Any other I/O failure is rethrown unchecked.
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

public final class LicenseData {
   String productKey;
   private String vendor;
   private String product;
   private String edition;
   private Date expireDate;
   private String owner;
   private String company;
   int maxUsers;
   int maxSessions;
   private boolean hasExtra;
   private String extraInfo;
   private int level;
   private boolean hasMaps;
   private HashMapKeyIgnoreCase nameMap;
   private HashMapKeyIgnoreCase aliasMap;
   boolean allowExport;
   boolean allowPrint;
   boolean allowImport;
   boolean trialMode;
   boolean strictMode;
   private String server;
   int timeout;
   private int port;
   private int threads;
   String gateway;
   String remark = "";
   private int retries = 0;
   private boolean encrypted = false;
   HashMap moduleMap = null;
   private String moduleSpec = "";
   HashMap featureMap = null;
   private String featureSpec = "";

   LicenseData() {
   }

   /**
    * The stream carries no field names, so the order and types here must match the writer exactly.
    * Returns true both on a full read and when the data ends early.
    */
   public final boolean readFromBytes(byte[] data) {
      try {
         // The constructor reads the stream header first, so a malformed header already fails here
         // with an IOException, which the outer catch rethrows.
         ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(data));

         try {
            this.productKey = input.readUTF();
            this.vendor = input.readUTF();
            this.product = input.readUTF();
            this.edition = input.readUTF();
            this.expireDate = SerializeUtil.readJavaUtilDate(input);
            this.owner = input.readUTF();
            this.company = input.readUTF();
            this.maxUsers = input.readInt();
            this.maxSessions = input.readInt();
            this.hasExtra = input.readBoolean();
            // When the flag is false, extraInfo is not in the stream and stays null; equals relies
            // on the same flag to skip it.
            if (this.hasExtra) {
               this.extraInfo = input.readUTF();
            }

            this.level = input.readInt();
            this.hasMaps = input.readBoolean();
            // Both maps are present only together; when the flag is false, they stay null and
            // equals skips them.
            if (this.hasMaps) {
               this.nameMap = SerializeUtil.readObjectHashMapIgnoreCaseI(input);
               this.aliasMap = SerializeUtil.readObjectHashMapIgnoreCaseI(input);
            }

            this.allowExport = input.readBoolean();
            this.allowPrint = input.readBoolean();
            this.allowImport = input.readBoolean();
            this.trialMode = input.readBoolean();
            this.server = input.readUTF();
            this.timeout = input.readInt();
            this.port = input.readInt();
            // A stored 0 is replaced by the default 38888, so port is never 0 after a read that
            // reaches this point.
            if (this.port == 0) {
               this.port = 38888;
            }

            this.threads = input.readInt();
            // A zero or negative count becomes 2.
            if (this.threads <= 0) {
               this.threads = 2;
            }

            this.gateway = input.readUTF();
            this.remark = input.readUTF();
            this.retries = input.readInt();
            this.strictMode = input.readBoolean();
            this.moduleSpec = input.readUTF();
            // parseIntMap gives null for a blank spec, so moduleMap is null when no modules are
            // listed; featureMap below behaves the same.
            this.moduleMap = parseIntMap(this.moduleSpec);
            this.featureSpec = input.readUTF();
            this.featureMap = parseIntMap(this.featureSpec);
            this.encrypted = input.readBoolean();
            // These two trailing values are read and discarded.
            input.readInt();
            input.readBoolean();
         } catch (EOFException e) {
            // the data may end early; the fields read so far are kept
            return true;
         } finally {
            // The finally block closes the stream on a normal read, on the early-end return and on
            // any exception.
            input.close();
         }

         return true;
      } catch (IOException e) {
         // sneakyThrow lets the checked IOException leave without a throws clause; the throw
         // keyword only satisfies the compiler, since sneakyThrow never returns.
         throw sneakyThrow(e);
      }
   }

   // parses "NAME:number;NAME:number" into a map with upper-case keys
   private static HashMap parseIntMap(String spec) {
      // Returns null for a blank spec. Each entry is split at ':', so "sales:3;STOCK:10" gives
      // {SALES=3, STOCK=10}. An entry without ':' throws ArrayIndexOutOfBoundsException. Keys that
      // match after upper-casing overwrite each other, and the last one wins.
      HashMap result = null;
      if (!StringUtil.isBlankOrNull(spec)) {
         result = new HashMap();
         String[] entries = spec.split(";");
         int count = entries.length;

         for(int index = 0; index < count; ++index) {
            String[] parts = entries[index].split(":");
            result.put(parts[0].toUpperCase(), VariantConvertor.toInt(parts[1]));
         }
      }

      return result;
   }

   @Override
   public final boolean equals(Object other) {
      // Compares every value that readFromBytes stores. extraInfo and the two maps count only when
      // their flags are set, and the maps go through a null-tolerant comparison. Modules and
      // features are compared by their spec strings, not by the parsed maps.
      if (other != null && other instanceof LicenseData) {
         LicenseData data = (LicenseData)other;
         if (this.productKey.equals(data.productKey) && this.vendor.equals(data.vendor) && this.product.equals(data.product) && this.edition.equals(data.edition) && this.expireDate.equals(data.expireDate) && this.owner.equals(data.owner) && this.company.equals(data.company) && this.maxUsers == data.maxUsers && this.maxSessions == data.maxSessions && this.hasExtra == data.hasExtra && (!this.hasExtra || this.extraInfo.equals(data.extraInfo)) && this.level == data.level && this.hasMaps == data.hasMaps && (!this.hasMaps || ObjectUtils.equals(this.nameMap, data.nameMap) && ObjectUtils.equals(this.aliasMap, data.aliasMap)) && this.allowExport == data.allowExport && this.allowPrint == data.allowPrint && this.allowImport == data.allowImport && this.trialMode == data.trialMode && this.server.equals(data.server) && this.timeout == data.timeout && this.port == data.port && this.threads == data.threads && this.gateway.equals(data.gateway) && this.remark.equals(data.remark) && this.retries == data.retries && this.strictMode == data.strictMode && this.moduleSpec.equals(data.moduleSpec) && this.featureSpec.equals(data.featureSpec) && this.encrypted == data.encrypted) {
            return true;
         }
      }

      return false;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
