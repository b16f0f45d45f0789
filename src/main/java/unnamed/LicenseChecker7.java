/*
 * Reads a licence key stored as a decimal integer on the last line of a per-DSN, per-port file
 * under the server path. RsaUtil3.modPow and Base34Codec5 turn it into text whose part before the
 * first '-' is the key type. checkLicense caches licenseKey and keyType, checks the key against
 * the host id, service, port, DSN or table list according to the type's first letter, and returns
 * a level from getKeyLevel. When no key is found it writes a request file and returns 0.
 * isWithinLimit counts bill rows against 666, and checked exceptions leave as unchecked ones
 * through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.Iterator;

public class LicenseChecker7 {
   /**
    * Set to true by getKeyLevel for Y and U types.
    */
   boolean limited = false;
   String keyType = null;
   String licenseKey = null;

   /**
    * Types starting with E, G, Y or U decode characters 1 to 3 as a base-34 level, so the type
    * needs at least four characters or substring throws. A type starting with D gives 2, and any
    * other type gives 0.
    */
   public int getKeyLevel(String key) {
      if(key.startsWith("Y") || key.startsWith("U")) {
         this.limited = true;
      }

      if(!key.startsWith("E") && !key.startsWith("G") && !key.startsWith("Y") && !key.startsWith("U")) {
         return key.startsWith("D")?2:0;
      } else {
         String level = key.substring(1, 4);
         return Base34Codec5.decodeBase34(level);
      }
   }

   /**
    * A positive level from checkLicense returns false at once, and any throwable from the check is
    * swallowed and falls through to the row count. Otherwise the result is true only for a total
    * of 666 rows or fewer, so 667 gives false.
    */
   public boolean isWithinLimit(MBillContext context) {
      boolean withinLimit = false;

      try {
         if(this.checkLicense(context) > 0) {
            return withinLimit;
         }
      } catch (Throwable ignored) {
         ;
      }

      int rowCount = countBillRows(context);
      if(rowCount <= 666) {
         withinLimit = true;
      }

      return withinLimit;
   }

   /**
    * Sums row counts for bill-type tables other than TargetDataSet and VchTemplate, comparing
    * names case-insensitively. Each table contributes only its first linked table (indices are
    * 1-based) marked ForUpdateDB, counted on its primary key column, or on * when there is none.
    */
   private static int countBillRows(MBillContext context) {
      try {
         BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
         int total = 0;
         Iterator iterator = tables.values().iterator();

         while(iterator.hasNext()) {
            BillMetaTable entry = (BillMetaTable)iterator.next();
            BillMetaTable table;
            if((table = entry).TableType == EBillTableType.ebttBill && !table.Key.equalsIgnoreCase("TargetDataSet")) {
               if(!table.Key.equalsIgnoreCase("VchTemplate")) {
                  BillMetaLinkedTable linkedTable = table.getLinkedTable();

                  for(int index = 1; index <= linkedTable.GetTableCount(); ++index) {
                     if(linkedTable.getTablePropItem(index).ForUpdateDB) {
                        BillMetaField primaryField = linkedTable.getTablePropItem(index).GetPrimaryField();
                        String column = "*";
                        if(primaryField != null) {
                           column = primaryField.DBColumnName;
                        }

                        String sql = "select count(" + column + ") from " + linkedTable.getTableName(Integer.valueOf(index));

                        try {
                           BKRowSet rowSet;
                           (rowSet = context.getDBM().getResultSetNoBuildDB(sql)).bkFirst();
                           total += rowSet.bkGetInt(1);
                        } catch (Throwable ignored) {
                           ;
                        }
                        // Only the first updatable linked table is counted, whether or not its
                        // query succeeded.
                        break;
                     }
                  }

                  // The caller only compares against 666, so counting stops once the total passes
                  // it.
                  if(total > 666) {
                     break;
                  }
               }
            }
         }

         return total;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * When the DSN-named file exists, it is copied to the per-port file name that checkLicense and
    * the constructor read next; copy failures are ignored.
    */
   static void backupKeyFile(String dsn, int port) {
      File sourceFile;
      if((sourceFile = new File(SPM.getServerPath() + File.separator + Base34Codec5.decodeBigIntegerText("207993532511") + dsn + Base34Codec5.decodeBigIntegerText("206937287011"))).exists()) {
         try {
            FileUtil.CopyFile(SPM.getServerPath() + File.separator + Base34Codec5.decodeBigIntegerText("207993532511") + dsn + Base34Codec5.decodeBigIntegerText("206937287011"), SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec5.decodeBigIntegerText("206937287011"));
         } catch (IOException ignored) {
            ;
         }
      }
   }

   /**
    * A null context leaves licenseKey and keyType null, so checkLicense loads them on first use. A
    * blank last line does the same, while a decoded key without '-' throws a licence error.
    */
   public LicenseChecker7(MBillContext context) {
      if(context != null) {
         final int port = context.getServerPort();
         final String dsn = context.getEnv().getDSNWithNoPrefix();
         backupKeyFile(dsn, port);
         final File keyFile;
         if((keyFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec5.decodeBigIntegerText("206937287011"))).exists()) {
            String encoded;
            if(!StringUtil.isBlankOrNull(encoded = readLastLine(keyFile))) {
               this.licenseKey = Base34Codec5.bigIntegerToText(RsaUtil3.modPow(new BigInteger(encoded)));
               final int separator;
               if((separator = this.licenseKey.indexOf("-")) >= 0) {
                  this.keyType = this.licenseKey.substring(0, separator);
               } else {
                  throw HardwareKeyUtil.createLicenseError();
               }
            }
         }
      }
   }

   /**
    * Only the first '-'-separated part that contains validdate, in any case, is examined; the
    * number after ':' is taken as epoch milliseconds. An unparsable value becomes 0 and counts as
    * no expiry, whereas validdate:1000 is in the past and throws.
    */
   private void checkExpiry() {
      String[] parts;
      int count = (parts = this.licenseKey.split("-")).length;

      for(int index = 0; index < count; ++index) {
         String part;
         if((part = parts[index]).toLowerCase().contains("validdate")) {
            long validDate = 0L;

            try {
               String[] pair;
               validDate = VariantConvertor.toLong((pair = part.split(":"))[1]);
            } catch (Throwable ignored) {
               ;
            }

            if(validDate > 0L && validDate < System.currentTimeMillis()) {
               throw HardwareKeyUtil.createDongleExpiredError();
            }
            break;
         }
      }

   }

   /**
    * With no cached key, the per-port file's last line is tried first, then a fallback file. If
    * neither gives a non-blank line, a request holding the first host id and service:port-dsn is
    * written to the per-port file, and 0 is returned.
    */
   public int checkLicense(MBillContext context) {
      try {
         String serviceName = context.getServiceName();
         int port = context.getServerPort();
         String dsn = context.getEnv().getDSNWithNoPrefix();
         backupKeyFile(dsn, port);
         File keyFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec5.decodeBigIntegerText("206937287011"));
         if(StringUtil.isBlankOrNull(this.licenseKey)) {
            String encoded;
            keyFound: {
               if(keyFile.exists()) {
                  encoded = readLastLine(keyFile);
                  if(!StringUtil.isBlankOrNull(encoded)) {
                     break keyFound;
                  }
               }

               File fallbackFile = new File(SPM.getServerPath() + File.separator + Base34Codec5.decodeBigIntegerText("3489552420725090659"));
               if(fallbackFile.exists() && !StringUtil.isBlankOrNull(encoded = readLastLine(fallbackFile))) {
                  break keyFound;
               }

               // No key found: write a request file with the machine code and service details
               StringBuffer request = new StringBuffer();
               // Takes the first entry of the host id list, so an empty list throws here.
               String hostId = (String)HardwareKeyUtil.getHostIdList().get(0);
               request.append(Base34Codec5.decodeBigIntegerText("1199044838464428400261640757505278410780779163370580683066")).append(hostId).append("\n");
               request.append(Base34Codec5.decodeBigIntegerText("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + port + "-" + dsn).append("\n");
               // The request ends in blank lines, so readLastLine returns an empty string for this
               // file; the next call therefore rewrites the request instead of decoding it.
               request.append("\n\n");
               String content = request.toString();
               FileUtil.String2File(content, keyFile);
               return 0;
            }

            this.licenseKey = Base34Codec5.bigIntegerToText(RsaUtil3.modPow(new BigInteger(encoded)));
            int separator = this.licenseKey.indexOf("-");
            if(separator >= 0) {
               this.keyType = this.licenseKey.substring(0, separator);
            } else {
               throw HardwareKeyUtil.createLicenseError();
            }
         }

         // detail only feeds the error messages built below.
         String detail = "=s=" + this.licenseKey + "--";
         if(StringUtil.isBlankOrNull(this.keyType)) {
            throw HardwareKeyUtil.createDecodeError("::" + detail);
         } else if(this.keyType.startsWith("U")) {
            String serverName = context.getServerName();
            if(this.licenseKey.contains(serverName)) {
               return this.getKeyLevel(this.keyType);
            } else {
               throw HardwareKeyUtil.createDecodeError(serverName);
            }
         } else {
            // Every other type checks expiry first and then a required key prefix. D and Y require
            // type-hostId-, and Y must also end in its fixed suffix. E adds service, port and DSN,
            // e.g. E123-H1-svc-8080-db-.
            String hostId = (String)HardwareKeyUtil.getHostIdList().get(0);
            String machineInfo = "machinecode:" + hostId + "-others:" + HardwareKeyUtil.getSystemIdString();
            this.checkExpiry();
            if(this.keyType.startsWith("D")) {
               detail = detail + this.keyType + "-" + hostId + "-";
               if(!this.licenseKey.startsWith(this.keyType + "-" + hostId + "-")) {
                  throw HardwareKeyUtil.createDecodeError(machineInfo + "::" + detail);
               }
            } else if(this.keyType.startsWith("Y")) {
               if(!this.licenseKey.endsWith("-Yigo")) {
                  throw HardwareKeyUtil.createEnvironmentMismatchError("not Y");
               }

               detail = detail + this.keyType + "-" + hostId + "-";
               if(!this.licenseKey.startsWith(this.keyType + "-" + hostId + "-")) {
                  throw HardwareKeyUtil.createDecodeError(machineInfo + "::" + detail);
               }
            } else if(this.keyType.startsWith("E")) {
               detail = detail + this.keyType + "-" + hostId + "-" + serviceName + "-" + port + "-" + dsn + "-";
               if(!this.licenseKey.startsWith(this.keyType + "-" + hostId + "-" + serviceName + "-" + port + "-" + dsn + "-")) {
                  throw HardwareKeyUtil.createDecodeError(machineInfo + "::" + detail);
               }
            } else {
               if(!this.keyType.startsWith("G")) {
                  throw HardwareKeyUtil.createDecodeError("not find.");
               }

               // The table list is read from the per-port file even when the key came from the
               // fallback file, and its hash becomes part of the required G prefix.
               String tableKeys = readTableKeys(keyFile);
               String tableKeysHash = Base34Codec5.hashHex(tableKeys);
               detail = detail + this.keyType + "-" + hostId + "-" + serviceName + "-" + port + "-" + dsn + "-" + tableKeysHash + "-";
               if(!this.licenseKey.startsWith(this.keyType + "-" + hostId + "-" + serviceName + "-" + port + "-" + dsn + "-" + tableKeysHash + "-")) {
                  throw HardwareKeyUtil.createDecodeError(machineInfo + "::" + detail);
               }

               checkTableKeys(context, tableKeys);
            }

            return this.getKeyLevel(this.keyType);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * A dictionary or bill table counts as missing unless ";key;" occurs in the list, so entries
    * need semicolons on both sides; with ";A;B;", a table C is missing. Up to 10 missing tables
    * are accepted, and more throws with a comma-separated list of their keys.
    */
   private static void checkTableKeys(MBillContext context, String tableKeys) {
      try {
         int missingCount = 0;
         String missingKeys = "";
         BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
         Iterator iterator = tables.values().iterator();

         while(iterator.hasNext()) {
            BillMetaTable entry = (BillMetaTable)iterator.next();
            BillMetaTable table;
            if((table = entry).TableType == EBillTableType.ebttDictionary || table.TableType == EBillTableType.ebttBill) {
               if(StringUtil.instr(tableKeys, ";" + table.Key + ";") == -1) {
                  ++missingCount;
                  missingKeys = missingKeys + table.Key + ",";
               }
            }
         }

         if(missingCount > 10) {
            throw HardwareKeyUtil.createValidationError(missingKeys);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Reads the whole file as UTF-8 and keeps only the last line, so an empty file gives an empty
    * string; the reader is closed in finally and I/O errors are rethrown unchecked.
    */
   public static String readLastLine(File file) {
      try {
         String lastLine = "";
         BufferedReader reader = null;

         try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));

            String line;
            while((line = reader.readLine()) != null) {
               lastLine = line;
            }
         } finally {
            if(reader != null) {
               reader.close();
            }

         }

         return lastLine;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns the rest of the first line that starts with the TableKeys prefix, or an empty string
    * when no line has it.
    */
   private static String readTableKeys(File file) throws IOException {
      BufferedReader reader = null;

      String tableKeys;
      try {
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));

         String line;
         while((line = reader.readLine()) != null) {
            if(line.startsWith("TableKeys(TableKeys):")) {
               tableKeys = StringUtil.mid(line, "TableKeys(TableKeys):".length(), line.length() - "TableKeys(TableKeys):".length());
               return tableKeys;
            }
         }
      } finally {
         if(reader != null) {
            reader.close();
         }

      }

      return "";
   }

   // Rethrows any throwable, including checked ones, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
