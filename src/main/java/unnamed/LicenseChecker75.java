/*
 * Checks a server's license and limits use by a row count. A license file named from the server
 * path, DSN and port holds a decimal number on its last line, which ModPowCalculator2.modPow and
 * Base34Codec3.bigIntToString turn into a dash-separated code whose first part is the license
 * type, kept in the shared licenseCode and licenseType fields. The constructor loads them, while
 * isUnlimitedLicense and checkLicense load them only while still blank. checkLicense then matches
 * the code against this machine and server according to the type's first letter and returns a
 * limit from getCodeLimit, and isUsageAllowed falls back to counting bill rows when that limit is
 * not positive.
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

public class LicenseChecker75 {
   /**
    * Set to true by getCodeLimit for type codes starting with Y or U.
    */
   boolean licensed = false;
   /**
    * The part of licenseCode before its first dash; null until a license has been loaded.
    */
   private String licenseType = null;
   private String licenseCode = null;

   /**
    * codeStr is a license type: for E, G, Y and U the three characters after the first letter are
    * decoded by Base34Codec3.decodeBase34, a D type always gives 2, and any other first letter
    * gives 0. With one of the four letters a string shorter than four characters makes substring
    * throw StringIndexOutOfBoundsException.
    */
   public int getCodeLimit(String codeStr) {
      if (codeStr.startsWith("Y")) {
         this.licensed = true;
      } else if (codeStr.startsWith("U")) {
         this.licensed = true;
      }

      if (!codeStr.startsWith("E") && !codeStr.startsWith("G") && !codeStr.startsWith("Y") && !codeStr.startsWith("U")) {
         return codeStr.startsWith("D") ? 2 : 0;
      } else {
         // the three characters after the kind letter hold the encoded limit
         String limitCode = codeStr.substring(1, 4);
         return Base34Codec3.decodeBase34(limitCode);
      }
   }

   /**
    * Answers from the cached licenseType when present; otherwise it loads the license as the
    * constructor does. A missing file or blank last line returns false without caching, so the
    * next call tries again.
    */
   public final boolean isUnlimitedLicense(MBillContext context) {
      if (StringUtil.isBlankOrNull(this.licenseType)) {
         int serverPort = context.getServerPort();
         String dsn = context.getEnv().getDSNWithNoPrefix();
         backupLicenseFile(dsn, serverPort);
         File licenseFile;
         if ((licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + Base34Codec3.decodeBigIntString("206937287011"))).exists()) {
            File file = licenseFile;
            String encoded;
            if (!StringUtil.isBlankOrNull(encoded = readLastLine(file))) {
               BigInteger value = new BigInteger(encoded);
               value = ModPowCalculator2.modPow(value);
               this.licenseCode = Base34Codec3.bigIntToString(value);
               int separatorIndex = this.licenseCode.indexOf("-");
               if (separatorIndex < 0) {
                  throw MachineIdUtil.runtimeCheckError();
               } else {
                  this.licenseType = this.licenseCode.substring(0, separatorIndex);
                  return this.licenseType.startsWith("U");
               }
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return this.licenseType.startsWith("U");
      }
   }

   /**
    * A positive result from checkLicense makes this return false at once; a zero result or any
    * throwable from it falls through to the row count, which allows use while no more than 666
    * rows are counted.
    */
   public boolean isUsageAllowed(MBillContext context) {
      try {
         if (this.checkLicense(context) > 0) {
            return false;
         }
      } catch (Throwable ignored) {
      }

      return countBillRows(context) > 666 ? false : true;
   }

   /**
    * Sums row counts over bill-type tables, skipping keys TargetDataSet and VchTemplate in any
    * case, and for each bill counts only its first linked table marked ForUpdateDB, using count of
    * the primary column or count(*) when there is none. It returns as soon as the total passes
    * 666, so the result is exact only up to that point.
    */
   private static int countBillRows(MBillContext context) {
      try {
         BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
         int count = 0;
         Iterator iterator = tables.values().iterator();

         while(true) {
            BillMetaTable table;
            do {
               do {
                  if (!iterator.hasNext()) {
                     return count;
                  }

                  table = (BillMetaTable)iterator.next();
               } while(table.TableType != EBillTableType.ebttBill);
            } while(table.Key.equalsIgnoreCase("TargetDataSet"));

            if (!table.Key.equalsIgnoreCase("VchTemplate")) {
               BillMetaLinkedTable linkedTable = table.getLinkedTable();
               // Linked table indexes are 1-based and run up to GetTableCount inclusive.
               int index = 1;

               // only the first updatable table of each bill is counted
               while(index <= linkedTable.GetTableCount()) {
                  if (linkedTable.getTablePropItem(index).ForUpdateDB) {
                     BillMetaField primaryField = linkedTable.getTablePropItem(index).GetPrimaryField();
                     String column = "*";
                     if (primaryField != null) {
                        column = primaryField.DBColumnName;
                     }

                     String sql = "select count(" + column + ") from " + linkedTable.getTableName(index);

                     try {
                        BKRowSet rowSet = context.getDBM().getResultSetNoBuildDB(sql);
                        rowSet.bkFirst();
                        count += rowSet.bkGetInt(1);
                        break;
                     } catch (Throwable ignored) {
                        break;
                     }
                  }

                  ++index;
               }
            }

            if (count > 666) {
               return count;
            }
         }
      } catch (Throwable thrown) {
         // Any other throwable, such as from reading the metadata, is rethrown unchanged.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * When a DSN-named source file exists it is copied to the per-port file name that the readers
    * open; this runs before every load, and copy errors are ignored.
    */
   private static void backupLicenseFile(String dsnWithNoPrefix, int serverPort) {
      File sourceFile;
      if ((sourceFile = new File(SPM.getServerPath() + File.separator + Base34Codec3.decodeBigIntString("207993532511") + dsnWithNoPrefix + Base34Codec3.decodeBigIntString("206937287011"))).exists()) {
         try {
            FileUtil.CopyFile(SPM.getServerPath() + File.separator + Base34Codec3.decodeBigIntString("207993532511") + dsnWithNoPrefix + Base34Codec3.decodeBigIntString("206937287011"), SPM.getServerPath() + File.separator + "yigo_" + dsnWithNoPrefix + "_" + serverPort + Base34Codec3.decodeBigIntString("206937287011"));
         } catch (IOException ignored) {
         }
      }

   }

   /**
    * With a null context nothing is loaded, leaving licenseCode and licenseType null until
    * checkLicense fills them.
    */
   public LicenseChecker75(MBillContext context) {
      if (context == null) {
         ;
      } else {
         int serverPort = context.getServerPort();
         String dsn = context.getEnv().getDSNWithNoPrefix();
         backupLicenseFile(dsn, serverPort);
         File licenseFile;
         if ((licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + Base34Codec3.decodeBigIntString("206937287011"))).exists()) {
            File file = licenseFile;
            String encoded;
            if (!StringUtil.isBlankOrNull(encoded = readLastLine(file))) {
               BigInteger value = new BigInteger(encoded);
               value = ModPowCalculator2.modPow(value);
               this.licenseCode = Base34Codec3.bigIntToString(value);
               int separatorIndex = this.licenseCode.indexOf("-");
               // A decoded code without a dash has no type part, so loading stops with
               // MachineIdUtil.runtimeCheckError.
               if (separatorIndex < 0) {
                  throw MachineIdUtil.runtimeCheckError();
               }

               this.licenseType = this.licenseCode.substring(0, separatorIndex);
            }
         }
      }
   }

   /**
    * Only the first dash-separated part containing validdate in any case is used, and its text
    * after the first colon is read as a millisecond timestamp. For validdate:1000 that time has
    * passed and dongleExpiredError is thrown; a zero, missing or unparsable value means no expiry.
    */
   private void checkValidDate() {
      String[] arr = this.licenseCode.split("-");
      String[] parts = arr;
      int length = arr.length;

      for(int i = 0; i < length; ++i) {
         String part;
         if ((part = parts[i]).toLowerCase().contains("validdate")) {
            long validUntil;
            try {
               String[] pair = part.split(":");
               validUntil = VariantConvertor.toLong(pair[1]);
            } catch (Throwable ignored) {
               validUntil = 0L;
            }

            if (validUntil > 0L && validUntil < System.currentTimeMillis()) {
               throw MachineIdUtil.dongleExpiredError();
            }
            break;
         }
      }

   }

   /**
    * Returns getCodeLimit of the loaded type after checking that the code fits this machine and
    * server; every failure is thrown, checked exceptions included, through sneakyThrow.
    */
   public int checkLicense(MBillContext context) {
      try {
         String serviceName = context.getServiceName();
         int serverPort = context.getServerPort();
         String dsn = context.getEnv().getDSNWithNoPrefix();
         backupLicenseFile(dsn, serverPort);
         File licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + Base34Codec3.decodeBigIntString("206937287011"));
         // The code is loaded once per instance, first from the per-port file and then from a
         // fallback file in the server path.
         if (StringUtil.isBlankOrNull(this.licenseCode)) {
            File fallbackFile;
            String encoded;
            if (!licenseFile.exists() || StringUtil.isBlankOrNull(encoded = readLastLine(licenseFile))) {
               if ((fallbackFile = new File(SPM.getServerPath() + File.separator + Base34Codec3.decodeBigIntString("3489552420725090659"))).exists() && !StringUtil.isBlankOrNull(encoded = readLastLine(fallbackFile))) {
                  BigInteger value = new BigInteger(encoded);
                  value = ModPowCalculator2.modPow(value);
                  this.licenseCode = Base34Codec3.bigIntToString(value);
                  int separatorIndex = this.licenseCode.indexOf("-");
                  if (separatorIndex < 0) {
                     throw MachineIdUtil.runtimeCheckError();
                  }

                  this.licenseType = this.licenseCode.substring(0, separatorIndex);
               } else {
                  // no license yet: write a request file describing this machine and server
                  String machineCode = (String)MachineIdUtil.getMacAddresses().get(0);
                  StringBuffer buffer;
                  (buffer = new StringBuffer()).append(Base34Codec3.decodeBigIntString("1199044838464428400261640757505278410780779163370580683066")).append(machineCode).append("\n");
                  buffer.append(Base34Codec3.decodeBigIntString("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + serverPort + "-" + dsn).append("\n");
                  buffer.append("\n\n");
                  // The request ends with blank lines, so readLastLine later returns an empty
                  // string and the request is written again on each call until a license line
                  // follows it.
                  FileUtil.String2File(buffer.toString(), licenseFile);
                  // A zero result makes isUsageAllowed fall back to the row count.
                  return 0;
               }
            } else {
               BigInteger value = new BigInteger(encoded);
               value = ModPowCalculator2.modPow(value);
               this.licenseCode = Base34Codec3.bigIntToString(value);
               int separatorIndex = this.licenseCode.indexOf("-");
               if (separatorIndex < 0) {
                  throw MachineIdUtil.runtimeCheckError();
               }

               this.licenseType = this.licenseCode.substring(0, separatorIndex);
            }
         }

         // detail gathers the expected prefix and is carried in the error messages.
         String detail = "=s=" + this.licenseCode + "--";
         if (StringUtil.isBlankOrNull(this.licenseType)) {
            throw MachineIdUtil.runtimeCheckError("::" + detail);
         } else if (this.licenseType.startsWith("U")) {
            String serverName = context.getServerName();
            if (this.licenseCode.contains(serverName)) {
               return this.getCodeLimit(this.licenseType);
            } else {
               throw MachineIdUtil.runtimeCheckError(serverName);
            }
         } else {
            // The machine code is the first entry from getMacAddresses, the same value written
            // into a request file.
            String machineCode = (String)MachineIdUtil.getMacAddresses().get(0);
            String machineInfo = "machinecode:" + machineCode + "-others:" + MachineIdUtil.getMachineInfo();
            // The expiry check runs for every type other than U, before its prefix check.
            this.checkValidDate();
            // For type D and machine code M the code must begin with D-M- exactly, the type being
            // the whole text before the first dash.
            if (this.licenseType.startsWith("D")) {
               detail = detail + this.licenseType + "-" + machineCode + "-";
               if (!this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-")) {
                  throw MachineIdUtil.runtimeCheckError(machineInfo + "::" + detail);
               }
            } else if (this.licenseType.startsWith("Y")) {
               // Y additionally requires the code to end with -Yigo before the same machine check
               // as D.
               if (!this.licenseCode.endsWith("-Yigo")) {
                  throw MachineIdUtil.configMismatchError("not Y");
               }

               detail = detail + this.licenseType + "-" + machineCode + "-";
               if (!this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-")) {
                  throw MachineIdUtil.runtimeCheckError(machineInfo + "::" + detail);
               }
            } else if (this.licenseType.startsWith("E")) {
               // E also binds service, port and DSN; for service S, port 8080 and DSN db the code
               // must begin with the type, then -M-S-8080-db-.
               detail = detail + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-";
               if (!this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-")) {
                  throw MachineIdUtil.runtimeCheckError(machineInfo + "::" + detail);
               }
            } else {
               // Any first letter other than D, Y, E or G is rejected here.
               if (!this.licenseType.startsWith("G")) {
                  throw MachineIdUtil.runtimeCheckError("not find.");
               }

               // G adds a hash of the TableKeys line from the per-port license file to the
               // expected prefix, then checks the model's tables against that list.
               String tableKeys = readTableKeys(licenseFile);
               String tableKeysHash = Base34Codec3.securityHexHash(tableKeys);
               detail = detail + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + tableKeysHash + "-";
               if (!this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + tableKeysHash + "-")) {
                  throw MachineIdUtil.runtimeCheckError(machineInfo + "::" + detail);
               }

               checkTableKeys(context, tableKeys);
            }

            return this.getCodeLimit(this.licenseType);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // fails when more than ten bill or dictionary tables are not listed in the licensed table keys
   private static void checkTableKeys(MBillContext context, String tableKeys) throws Throwable {
      int missingCount = 0;
      String missingKeys = "";
      Iterator iterator = context.getBillMetaData().MetaTables.values().iterator();

      while(iterator.hasNext()) {
         BillMetaTable table = (BillMetaTable)iterator.next();
         // Keys are matched as ;Key; so the list needs a semicolon before its first key and after
         // its last; ;A;B; matches A and B but not AB.
         if ((table.TableType == EBillTableType.ebttDictionary || table.TableType == EBillTableType.ebttBill) && StringUtil.instr(tableKeys, ";" + table.Key + ";") == -1) {
            ++missingCount;
            missingKeys = missingKeys + table.Key + ",";
         }
      }

      // Up to ten unlisted tables pass; an eleventh raises checkFailureError with the missing keys
      // joined by commas.
      if (missingCount > 10) {
         throw MachineIdUtil.checkFailureError(missingKeys);
      }
   }

   /**
    * Reads UTF-8 text and returns the last line, or an empty string for an empty file; a trailing
    * newline adds no line, but a final blank line makes the result empty. The reader is closed in
    * finally and errors, such as a missing file, are rethrown unchecked.
    */
   public static String readLastLine(File file) {
      try {
         BufferedReader reader = null;

         try {
            String lastLine = "";
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));

            String line;
            while((line = reader.readLine()) != null) {
               lastLine = line;
            }

            String result = lastLine;
            return result;
         } finally {
            if (reader != null) {
               reader.close();
            }

         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns the text after the TableKeys(TableKeys): prefix on the first line that starts with
    * it, or an empty string when no line does.
    */
   private static String readTableKeys(File file) throws IOException {
      BufferedReader reader = null;

      String result;
      try {
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
         String line;
         while((line = reader.readLine()) != null) {
            if (line.startsWith("TableKeys(TableKeys):")) {
               String keys = StringUtil.mid(line, "TableKeys(TableKeys):".length(), line.length() - "TableKeys(TableKeys):".length());
               result = keys;
               return result;
            }
         }

         result = "";
      } finally {
         if (reader != null) {
            reader.close();
         }

      }

      return result;
   }

   // rethrows any throwable, checked or not, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
      // sees the path end, while the cast to T is unchecked at runtime and the original throwable
      // escapes as it is.
      throw (T) thrown;
   }
}
