/*
 * Reads a license line from a file named after the DSN and server port under the server path,
 * turns it into a license code whose text before the first "-" is the license type, and checks
 * that code against the running server depending on the type's first letter. The constructor,
 * checkUserLicense and verifyLicense each load licenseCode and licenseType the same way, and the
 * loaded values then stay cached on the instance. verifyLicense returns the licensed count from
 * getLicenseCount. isWithinLimit falls back to counting database rows of bill tables. Checked
 * exceptions leave unchecked through rethrow.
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

public class LicenseChecker47 {
   /**
    * Set to true by getLicenseCount for types starting with Y or U and never reset to false.
    */
   boolean restricted = false;
   /**
    * Prefix of licenseCode before its first "-"; null until a license line has been decoded, and
    * checkUserLicense treats blank as not yet loaded.
    */
   private String licenseType = null;
   /**
    * verifyLicense only reads the files while this is blank, so a decoded code is reused for the
    * life of the instance.
    */
   private String licenseCode = null;

   public final boolean checkUserLicense(MBillContext context) {
      // Only the first call does file work; once licenseType is set, the answer comes from the
      // cached prefix alone.
      if (StringUtil.isBlankOrNull(this.licenseType)) {
         int port = context.getServerPort();
         String dsn = context.getEnv().getDSNWithNoPrefix();
         backupLicenseFile(dsn, port);
         // The same port-specific name is built in the constructor, verifyLicense and
         // backupLicenseFile, so all of them read and write one file.
         File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec6.decodeBigIntegerString("206937287011"));
         if (f.exists()) {
            String content = readLastLine(f);
            if (StringUtil.isBlankOrNull(content)) {
               return false;
            }

            // The last line must be a decimal integer, or new BigInteger throws
            // NumberFormatException, which propagates to the caller.
            this.licenseCode = Base34Codec6.bigIntegerToString(ModPowCipher2.encrypt(new BigInteger(content)));
            int p = this.licenseCode.indexOf("-");
            if (p < 0) {
               // A code without "-" has no type field and is rejected.
               throw HostKeyUtil.keyDecodeError();
            }

            this.licenseType = this.licenseCode.substring(0, p);
            return this.licenseType.startsWith("U");
         }
      } else {
         return this.licenseType.startsWith("U");
      }

      // A missing port-specific file counts as no user license.
      return false;
   }

   /**
    * For types starting with E, G, Y or U, the three characters after the letter are parsed by
    * Base34Codec6.parseBase34 as the count; D always gives 2 and any other letter gives 0. An E,
    * G, Y or U type shorter than four characters makes substring throw
    * StringIndexOutOfBoundsException.
    */
   public int getLicenseCount(String lic) {
      if (lic.startsWith("Y") || lic.startsWith("U")) {
         this.restricted = true;
      }

      if (!lic.startsWith("E") && !lic.startsWith("G") && !lic.startsWith("Y") && !lic.startsWith("U")) {
         return lic.startsWith("D") ? 2 : 0;
      } else {
         String code = lic.substring(1, 4);
         return Base34Codec6.parseBase34(code);
      }
   }

   public boolean isWithinLimit(MBillContext context) {
      try {
         int maxUser = this.verifyLicense(context);
         if (maxUser > 0) {
            // Any positive licensed count returns false here; only a count of zero or less, or a
            // swallowed failure, reaches the row count below.
            return false;
         }
      } catch (Throwable e) {
      }

      int ct = countBillRows(context);
      // Row totals up to 666 pass: 666 gives true, 667 gives false.
      return ct <= 666;
   }

   /**
    * Sums, over bill tables other than TargetDataSet and VchTemplate, the row count of each bill's
    * first linked table marked ForUpdateDB; because scanning stops once the total passes 666, any
    * result above 666 is only a lower bound.
    */
   private static int countBillRows(MBillContext context) {
      try {
         BillMetaTableCollection metaTables = context.getBillMetaData().MetaTables;
         int count = 0;

         for(BillMetaTable billTable : metaTables.values()) {
            if (billTable.TableType == EBillTableType.ebttBill && !billTable.Key.equalsIgnoreCase("TargetDataSet") && !billTable.Key.equalsIgnoreCase("VchTemplate")) {
               BillMetaLinkedTable linkedTables = billTable.getLinkedTable();

               // only the first updatable table of each bill is counted
               for(int i = 1; i <= linkedTables.GetTableCount(); ++i) {
                  if (linkedTables.getTablePropItem(i).ForUpdateDB) {
                     // Without a primary field the query falls back to count(*).
                     String pk = "*";
                     BillMetaField pField = linkedTables.getTablePropItem(i).GetPrimaryField();
                     if (pField != null) {
                        pk = pField.DBColumnName;
                     }

                     String sql = "select count(" + pk + ") from " + linkedTables.getTableName(i);

                     try {
                        BKRowSet rs = context.getDBM().getResultSetNoBuildDB(sql);
                        rs.bkFirst();
                        count += rs.bkGetInt(1);
                        // Breaking after a successful count means only one table per bill is
                        // counted.
                        break;
                     } catch (Throwable e) {
                        // A failed query adds nothing and also skips that bill's remaining linked
                        // tables.
                        break;
                     }
                  }
               }
            }

            // isWithinLimit only needs to know whether 666 is exceeded, so further bills are not
            // queried.
            if (count > 666) {
               break;
            }
         }

         return count;
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   // copies the DSN-wide license file to the port-specific name, if present
   private static void backupLicenseFile(String dsn, int port) {
      // Source name is a decoded prefix, the DSN and the same decoded suffix as the port-specific
      // file.
      File f = new File(SPM.getServerPath() + File.separator + Base34Codec6.decodeBigIntegerString("207993532511") + dsn + Base34Codec6.decodeBigIntegerString("206937287011"));
      if (f.exists()) {
         try {
            // An IOException from the copy is ignored, so callers then read whatever port-specific
            // file already exists.
            FileUtil.CopyFile(SPM.getServerPath() + File.separator + Base34Codec6.decodeBigIntegerString("207993532511") + dsn + Base34Codec6.decodeBigIntegerString("206937287011"), SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec6.decodeBigIntegerString("206937287011"));
         } catch (IOException e) {
         }
      }
   }

   /**
    * With a non-null context the license is decoded eagerly; a null context, a missing file or a
    * blank last line leaves both fields null for the lazy loaders.
    */
   public LicenseChecker47(MBillContext context) {
      if (context != null) {
         int port = context.getServerPort();
         String dsn = context.getEnv().getDSNWithNoPrefix();
         backupLicenseFile(dsn, port);
         File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec6.decodeBigIntegerString("206937287011"));
         if (f.exists()) {
            String content = readLastLine(f);
            if (!StringUtil.isBlankOrNull(content)) {
               this.licenseCode = Base34Codec6.bigIntegerToString(ModPowCipher2.encrypt(new BigInteger(content)));
               int p = this.licenseCode.indexOf("-");
               if (p < 0) {
                  throw HostKeyUtil.keyDecodeError();
               }

               this.licenseType = this.licenseCode.substring(0, p);
            }
         }
      }
   }

   /**
    * Takes the first "-"-separated segment containing "validdate" in any case, reads the part
    * after its first ":" as epoch milliseconds, and throws once that moment has passed; for
    * example "ValidDate:1000" is always expired.
    */
   private void checkValidDate() {
      String[] strs = this.licenseCode.split("-");

      for(String str : strs) {
         if (str.toLowerCase().contains("validdate")) {
            long validDate = 0L;
            String[] validStrs = str.split(":");

            try {
               // A segment without ":" makes validStrs[1] throw, and the caught failure leaves 0,
               // which turns the expiry check off.
               validDate = VariantConvertor.toLong(validStrs[1]);
            } catch (Throwable e) {
            }

            if (validDate > 0L && validDate < System.currentTimeMillis()) {
               throw HostKeyUtil.softwareExpiredError();
            }
            break;
         }
      }

   }

   /**
    * Loads the code from the port-specific file, else from a fallback file; if neither yields a
    * line, writes a request file and returns 0. Then U codes must contain the server name, and
    * every other type passes the expiry check and a type-specific prefix check before its count is
    * returned.
    */
   public int verifyLicense(MBillContext context) {
      try {
         String svName = context.getServiceName();
         int port = context.getServerPort();
         String dsn = context.getEnv().getDSNWithNoPrefix();
         backupLicenseFile(dsn, port);
         File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec6.decodeBigIntegerString("206937287011"));
         if (StringUtil.isBlankOrNull(this.licenseCode)) {
            String content = null;
            if (f.exists()) {
               content = readLastLine(f);
            }

            if (!StringUtil.isBlankOrNull(content)) {
               this.licenseCode = Base34Codec6.bigIntegerToString(ModPowCipher2.encrypt(new BigInteger(content)));
               int pos = this.licenseCode.indexOf("-");
               if (pos < 0) {
                  throw HostKeyUtil.keyDecodeError();
               }

               this.licenseType = this.licenseCode.substring(0, pos);
            } else {
               // The fallback file's content is read inside the condition below and reused when it
               // is not blank.
               File f2 = new File(SPM.getServerPath() + File.separator + Base34Codec6.decodeBigIntegerString("3489552420725090659"));
               if (!f2.exists() || StringUtil.isBlankOrNull(content = readLastLine(f2))) {
                  // no license found: write a request file with the machine data
                  String mk = (String) HostKeyUtil.getMacKeys().get(0);
                  StringBuffer sb = new StringBuffer();
                  // The request holds a decoded label with the first MAC key, then a decoded label
                  // with "service:port-dsn".
                  sb.append(Base34Codec6.decodeBigIntegerString("1199044838464428400261640757505278410780779163370580683066")).append(mk).append("\n");
                  sb.append(Base34Codec6.decodeBigIntegerString("4683438383984153288297962022328435080704609932389853498")).append(svName + ":" + port + "-" + dsn).append("\n");
                  sb.append("\n\n");
                  String tempContent = sb.toString();
                  // The request ends in blank lines, so readLastLine later returns "" for it and a
                  // later call again goes to the fallback file and rewrites the request.
                  FileUtil.String2File(tempContent, f);
                  return 0;
               }

               this.licenseCode = Base34Codec6.bigIntegerToString(ModPowCipher2.encrypt(new BigInteger(content)));
               int pos = this.licenseCode.indexOf("-");
               if (pos < 0) {
                  throw HostKeyUtil.keyDecodeError();
               }

               this.licenseType = this.licenseCode.substring(0, pos);
            }
         }

         String err = "=s=" + this.licenseCode + "--";
         if (StringUtil.isBlankOrNull(this.licenseType)) {
            throw HostKeyUtil.keyParseError("::" + err);
         } else {
            if (this.licenseType.startsWith("U")) {
               String sv = context.getServerName();
               // U licenses are bound only to the server name appearing anywhere in the code, not
               // to the machine key.
               if (this.licenseCode.contains(sv)) {
                  return this.getLicenseCount(this.licenseType);
               }

               throw HostKeyUtil.keyParseError(sv);
            } else {
               // The first MAC key is the machine key for all non-U types; err collects it and the
               // host key for the error text.
               String mk = (String) HostKeyUtil.getMacKeys().get(0);
               err = "machinecode:" + mk + "-others:" + HostKeyUtil.getHostKey();
               // Expiry is checked before any prefix check for every non-U type.
               this.checkValidDate();
               if (this.licenseType.startsWith("D")) {
                  err = err + "::" + "=s=" + this.licenseCode + "--" + this.licenseType + "-" + mk + "-";
                  // For type "D000" and machine key "AB" the code must start with "D000-AB-".
                  if (!this.licenseCode.startsWith(this.licenseType + "-" + mk + "-")) {
                     throw HostKeyUtil.keyParseError(err);
                  }
               } else if (this.licenseType.startsWith("Y")) {
                  // Y codes need a fixed ending in addition to the same prefix as D.
                  if (!this.licenseCode.endsWith("-Yigo")) {
                     throw HostKeyUtil.environmentMismatchError("not Y");
                  }

                  err = err + "::" + "=s=" + this.licenseCode + "--" + this.licenseType + "-" + mk + "-";
                  if (!this.licenseCode.startsWith(this.licenseType + "-" + mk + "-")) {
                     throw HostKeyUtil.keyParseError(err);
                  }
               } else if (this.licenseType.startsWith("E")) {
                  err = err + "::" + "=s=" + this.licenseCode + "--" + this.licenseType + "-" + mk + "-" + svName + "-" + port + "-" + dsn + "-";
                  // E codes bind machine key, service name, port and DSN in exactly this order.
                  if (!this.licenseCode.startsWith(this.licenseType + "-" + mk + "-" + svName + "-" + port + "-" + dsn + "-")) {
                     throw HostKeyUtil.keyParseError(err);
                  }
               } else {
                  if (!this.licenseType.startsWith("G")) {
                     // Any type not starting with U, D, Y, E or G is rejected here.
                     throw HostKeyUtil.keyParseError("not find.");
                  }

                  // The table-key list comes from the port-specific file, and its hash must appear
                  // in the code, so editing the list invalidates the code.
                  String txt = readTableKeys(f);
                  String code = Base34Codec6.hashToHex(txt);
                  err = err + "::" + "=s=" + this.licenseCode + "--" + this.licenseType + "-" + mk + "-" + svName + "-" + port + "-" + dsn + "-" + code + "-";
                  if (!this.licenseCode.startsWith(this.licenseType + "-" + mk + "-" + svName + "-" + port + "-" + dsn + "-" + code + "-")) {
                     throw HostKeyUtil.keyParseError(err);
                  }

                  // Runs only after the hash matches, so the list checked is the one the code
                  // vouches for.
                  checkUnlistedTables(context, txt);
               }

               return this.getLicenseCount(this.licenseType);
            }
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Counts dictionary and bill tables whose key does not appear as ";key;" in the list, so the
    * list needs ";" before its first key and after its last; ";A;B;" matches A and B. Up to ten
    * unlisted tables are tolerated, and the eleventh throws keyVerifyError naming them.
    */
   private static void checkUnlistedTables(MBillContext context, String txt) throws Throwable {
      int ct = 0;
      String err = "";

      for(BillMetaTable billTable : context.getBillMetaData().MetaTables.values()) {
         if (billTable.TableType == EBillTableType.ebttDictionary || billTable.TableType == EBillTableType.ebttBill) {
            int pos = StringUtil.instr(txt, ";" + billTable.Key + ";");
            if (pos == -1) {
               ++ct;
               err = err + billTable.Key + ",";
            }
         }
      }

      if (ct > 10) {
         throw HostKeyUtil.keyVerifyError(err);
      }
   }

   /**
    * Reads the file as UTF-8 and returns its last line, or "" for an empty file; the reader is
    * closed in every case, and IOException escapes unchecked.
    */
   public static String readLastLine(File fullpath) {
      try {
         BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fullpath), "UTF8"));

         try {
            String tmp = "";
            String line;
            while((line = reader.readLine()) != null) {
               tmp = line;
            }

            return tmp;
         } finally {
            reader.close();
         }
      } catch (IOException e) {
         throw rethrow(e);
      }
   }

   /**
    * Returns the text after the first line starting with the TableKeys prefix, or "" when no line
    * starts with it; the reader is closed in every case.
    */
   private static String readTableKeys(File fullpath) throws IOException {
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fullpath), "UTF8"));

      String result;
      try {
         String line;
         while((line = reader.readLine()) != null) {
            if (line.startsWith("TableKeys(TableKeys):")) {
               String keys = StringUtil.mid(line, "TableKeys(TableKeys):".length(), line.length() - "TableKeys(TableKeys):".length());
               return keys;
            }
         }

         result = "";
      } finally {
         reader.close();
      }

      return result;
   }

   // rethrows a checked throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown unchanged; the
      // RuntimeException return type lets callers write "throw rethrow(e)", and the method never
      // returns normally.
      throw (T) thrown;
   }
}
