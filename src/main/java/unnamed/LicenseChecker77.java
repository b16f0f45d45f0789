/*
 * Reads an encoded license line from a per-datasource, per-port file under the server path and
 * decodes it with ModPowHelper3.modPow and RadixCodec2.bigToUtf8. It then checks the decoded text
 * against the running machine and service. The text before the first '-' is the license type, and
 * its first letter chooses the check in verifyLicense and the limit in parseLicenseLimit. The
 * constructor, isUserEdition or verifyLicense caches licenseCode and licenseType after the first
 * successful decode, and later calls reuse them. isWithinLimit combines verifyLicense with a row
 * count over bill tables.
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

/**
 * 产品授权证书校验
 */
public class LicenseChecker77 {

  /**
   * parseLicenseLimit sets this to true for types starting with Y or U and never sets it back to
   * false.
   */
  boolean userEdition = false;
  /**
   * Prefix of licenseCode before the first '-'; it stays null until a license line is decoded.
   */
  private String licenseType = null;
  private String licenseCode = null;

  public final boolean isUserEdition(MBillContext ctx) {
    // With a cached type the method answers at once; otherwise it reads the file, and a missing
    // file or blank last line gives false without caching anything.
    if (StringUtil.isBlankOrNull(licenseType)) {
      int serverPort = ctx.getServerPort();
      String dsnName = ctx.getEnv().getDSNWithNoPrefix();
      // The copy runs first so that the per-port file can be filled from the per-datasource one
      // before its existence is checked.
      backupLicenseFile(dsnName, serverPort);
      String machineCodeFile = SPM.getServerPath() + File.separator + "yigo_" + dsnName + "_" + serverPort
          + RadixCodec2.fromDecimalText("206937287011");
      File machinFile = new File(machineCodeFile);
      if (machinFile.exists()) {
        String lastLine = readLastLine(machinFile);
        if (!StringUtil.isBlankOrNull(lastLine)) {
          BigInteger result = ModPowHelper3.modPow(new BigInteger(lastLine));
          licenseCode = RadixCodec2.bigToUtf8(result);
          int index = licenseCode.indexOf("-");
          // Decoded text without '-' has no type prefix, so it fails through
          // MachineLicense.createRuntimeError.
          if (index < 0) {
            throw MachineLicense.createRuntimeError();
          }
          licenseType = licenseCode.substring(0, index);
          return licenseType.startsWith("U");
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      return licenseType.startsWith("U");
    }
  }

  /**
   * For E, G, Y and U types, characters 1 to 3 of the type are read as a base-34 number; for
   * example, type E0A1 passes 0A1 to parseBase34. D types allow 2 and other types 0. The parameter
   * shadows the licenseType field. An E, G, Y or U type shorter than four characters makes
   * substring throw.
   */
  public int parseLicenseLimit(String licenseType) {
    if (licenseType.startsWith("Y") || licenseType.startsWith("U")) {
      this.userEdition = true;
    }
    if (licenseType.startsWith("E") || licenseType.startsWith("G") || licenseType.startsWith("Y") || licenseType.startsWith("U")) {
      String string = licenseType.substring(1, 4);
      return RadixCodec2.parseBase34(string);
    }
    if (licenseType.startsWith("D")) {
      return 2;
    }
    return 0;
  }

  /**
   * A positive result from verifyLicense returns false at once. A zero result or any exception
   * falls through to the record count, which gives true only at 666 or below.
   */
  public boolean isWithinLimit(MBillContext ctx) {
    try {
      int result0 = verifyLicense(ctx);
      if (result0 > 0) {
        return false;
      }
    } catch (Throwable e) {

    }
    int result = countBillRecords(ctx);
    if (result <= 666) {
      return true;
    }
    return false;
  }

  /**
   * For each bill table whose key is not TargetDataSet or VchTemplate, adds the row count of the
   * first linked table marked ForUpdateDB, and returns as soon as the sum passes 666.
   */
  private static int countBillRecords(MBillContext ctx) {
    try {
      int count = 0;
      BillMetaTableCollection tableCollection = ctx.getBillMetaData().MetaTables;
      Iterator iterator = tableCollection.values().iterator();

      while (true) {
        BillMetaTable table;
        // The nested do-while loops skip tables until one is a bill table whose key is not
        // TargetDataSet; when the iterator runs out, the total is returned.
        do {
          do {
            if (!iterator.hasNext()) {
              return count;
            }

            table = (BillMetaTable) iterator.next();
          } while (table.TableType != EBillTableType.ebttBill);
        } while (table.Key.equalsIgnoreCase("TargetDataSet"));
        if (table.Key.equalsIgnoreCase("VchTemplate"))
          continue;

        BillMetaLinkedTable linkedTable = table.getLinkedTable();

        for (int i = 1; i <= linkedTable.GetTableCount(); ++i) {
          if (linkedTable.getTablePropItem(i).ForUpdateDB) {
            BillMetaField field = linkedTable.getTablePropItem(i).GetPrimaryField();
            // Counts the primary key column, or * when the linked table has no primary field.
            String colName = "*";
            if (field != null) {
              colName = field.DBColumnName;
            }

            String sql = "select count(" + colName + ") from " + linkedTable.getTableName(i);

            try {
              BKRowSet rs = ctx.getDBM().getResultSetNoBuildDB(sql);
              rs.bkFirst();
              count += rs.bkGetInt(1);
              // Only the first updatable linked table of each bill is counted, and a failed query
              // ends that bill without adding anything.
              break;
            } catch (Throwable e) {
              break;
            }
          }
        }

        // Once past 666 the exact total no longer matters, because isWithinLimit only compares it
        // with 666.
        if (count > 666) {
          return count;
        }
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Whenever the per-datasource source file exists, it is copied to the per-port name that the
   * other methods read; an IOException from the copy is ignored.
   */
  private static void backupLicenseFile(String dsnName, int serverPort) {
    String machineCodeFile = SPM.getServerPath() + File.separator + RadixCodec2.fromDecimalText("207993532511") + dsnName
        + RadixCodec2.fromDecimalText("206937287011");

    File machinFile = new File(machineCodeFile);
    if (!machinFile.exists()) {
      return;
    }
    try {
      FileUtil.CopyFile(
          SPM.getServerPath() + File.separator + RadixCodec2.fromDecimalText("207993532511") + dsnName + RadixCodec2.fromDecimalText("206937287011"),
          SPM.getServerPath() + File.separator + "yigo_" + dsnName + "_" + serverPort + RadixCodec2.fromDecimalText("206937287011"));
    } catch (IOException e) {

    }
  }

  /**
   * A null context leaves both fields null, so later calls read the file themselves; a missing
   * file or blank line is not an error here.
   */
  public LicenseChecker77(MBillContext ctx) {
    if (ctx == null) {
      return;
    }
    int serverPort = ctx.getServerPort();
    String dsnName = ctx.getEnv().getDSNWithNoPrefix();
    backupLicenseFile(dsnName, serverPort);
    String machineCodeFile = SPM.getServerPath() + File.separator + "yigo_" + dsnName + "_" + serverPort
        + RadixCodec2.fromDecimalText("206937287011");
    File machinFile = new File(machineCodeFile);
    if (machinFile.exists()) {
      String lastLine = readLastLine(machinFile);
      if (!StringUtil.isBlankOrNull(lastLine)) {
        BigInteger result = ModPowHelper3.modPow(new BigInteger(lastLine));
        licenseCode = RadixCodec2.bigToUtf8(result);
        int index = licenseCode.indexOf("-");
        if (index < 0) {
          throw MachineLicense.createRuntimeError();
        }
        licenseType = licenseCode.substring(0, index);
      }
    }
  }

  /**
   * Finds the first '-'-separated segment containing validdate in any case and reads the number
   * after ':' as milliseconds for comparison with the current time. Example: validdate:1000 gives
   * 1000, which is already past, so the trial-expired error is thrown. A missing or unparsable
   * number leaves 0, which never triggers.
   */
  private void checkExpiry() {
    boolean checkPermanent = false;
    String[] aryString = licenseCode.split("-");

    for (String s : aryString) {
      if (s.toLowerCase().contains("validdate")) {
        long l = 0L;

        try {
          String[] babyArray = s.split(":");
          l = VariantConvertor.toLong(babyArray[1]);
        } catch (Throwable e) {

        }

        if (l > 0L && l < System.currentTimeMillis()) {
          checkPermanent = true;
        }
        break;
      }
    }

    if (checkPermanent) {
      throw MachineLicense.createTrialExpiredError();
    }
  }

  /**
   * Returns the parseLicenseLimit value once the decoded text matches the current environment,
   * returns 0 after writing a request file when no license line exists, and throws in every other
   * case.
   */
  public int verifyLicense(MBillContext ctx) {
    try {
      String serviceName = ctx.getServiceName();
      int serverPort = ctx.getServerPort();
      String dsnName = ctx.getEnv().getDSNWithNoPrefix();
      backupLicenseFile(dsnName, serverPort);

      String machineCodeFile = SPM.getServerPath() + File.separator + "yigo_" + dsnName + "_" + serverPort
          + RadixCodec2.fromDecimalText("206937287011");
      File machinFile = new File(machineCodeFile);
      if (StringUtil.isBlankOrNull(this.licenseCode)) {
        String lastLine = "";
        if (machinFile.exists()) {
          lastLine = readLastLine(machinFile);
        }
        if (StringUtil.isBlankOrNull(lastLine)) {
          // When the per-port file yields no usable last line, a second file under the server path
          // is tried.
          File fallbackFile = new File(SPM.getServerPath() + File.separator + RadixCodec2.fromDecimalText("3489552420725090659"));
          if (fallbackFile.exists()) {
            lastLine = readLastLine(fallbackFile);
          }
        }
        // With no license line anywhere, the per-port file is written with the first MAC address
        // and the service:port-dsn identity, and 0 is returned without any check.
        if (StringUtil.isBlankOrNull(lastLine)) {
          String macAddress = (String) MachineLicense.getMacAddresses().get(0);
          StringBuffer buffer = new StringBuffer();
          buffer.append(RadixCodec2.fromDecimalText("1199044838464428400261640757505278410780779163370580683066")).append(macAddress).append("\n");
          buffer.append(RadixCodec2.fromDecimalText("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + serverPort + "-" + dsnName)
              .append("\n");
          buffer.append("\n\n");
          String fileContent = buffer.toString();
          FileUtil.String2File(fileContent, machinFile);
          return 0;
        }

        BigInteger result = ModPowHelper3.modPow(new BigInteger(lastLine));
        this.licenseCode = RadixCodec2.bigToUtf8(result);
        int index = this.licenseCode.indexOf("-");
        if (index < 0) {
          throw MachineLicense.createRuntimeError();
        }
        this.licenseType = this.licenseCode.substring(0, index);
      }
      // 证书解码出的文本
      String licenseDecode = "=s=" + this.licenseCode + "--";
      if (StringUtil.isBlankOrNull(this.licenseType)) {
        throw MachineLicense.createDecodeError("::" + licenseDecode);
      }
      // U types skip the MAC and expiry checks and only need the server name to appear somewhere
      // in the decoded text.
      if (this.licenseType.startsWith("U")) {
        String verifyServerName = ctx.getServerName();
        if (this.licenseCode.contains(verifyServerName)) {
          return this.parseLicenseLimit(this.licenseType);
        } else {
          throw MachineLicense.createDecodeError(verifyServerName);
        }
      }
      String macAddress = (String) MachineLicense.getMacAddresses().get(0);
      String verifyDetail = "machinecode:" + macAddress + "-others:" + MachineLicense.getCpuInfo();

      // From here on the expiry check applies to every type, before the type-specific prefix
      // match.
      checkExpiry();
      // Each branch needs the decoded text to start with the type followed by '-'-joined
      // environment fields; for an E type the prefix is type-MAC-service-port-dsn-.
      if (this.licenseType.startsWith("D")) {
        licenseDecode = licenseDecode + this.licenseType + "-" + macAddress + "-";
        if (!this.licenseCode.startsWith(this.licenseType + "-" + macAddress + "-")) {
          throw MachineLicense.createDecodeError(verifyDetail + "::" + licenseDecode);
        }
      } else if (this.licenseType.startsWith("Y")) {
        // Y types also need this fixed suffix, and then the same type-MAC prefix that D types use.
        if (!this.licenseCode.endsWith("-Yigo")) {
          throw MachineLicense.createEnvironmentMismatchError("not Y");
        }
        licenseDecode = licenseDecode + this.licenseType + "-" + macAddress + "-";
        if (!this.licenseCode.startsWith(this.licenseType + "-" + macAddress + "-")) {
          throw MachineLicense.createDecodeError(verifyDetail + "::" + licenseDecode);
        }
      } else if (this.licenseType.startsWith("E")) {
        licenseDecode = licenseDecode + this.licenseType + "-" + macAddress + "-" + serviceName + "-" + serverPort + "-" + dsnName + "-";
        if (!this.licenseCode.startsWith(this.licenseType + "-" + macAddress + "-" + serviceName + "-" + serverPort + "-" + dsnName + "-")) {
          throw MachineLicense.createDecodeError(verifyDetail + "::" + licenseDecode);
        }
      } else if (this.licenseType.startsWith("G")) {
        // For G types, the TableKeys line of the per-port file is hashed into the expected prefix,
        // and tables outside that list are then limited.
        String tableKeys = readTableKeys(machinFile);
        String hashString = RadixCodec2.securityHexHash(tableKeys);
        licenseDecode = licenseDecode + this.licenseType + "-" + macAddress + "-" + serviceName + "-" + serverPort + "-" + dsnName + "-" + hashString + "-";
        if (!this.licenseCode.startsWith(this.licenseType + "-" + macAddress + "-" + serviceName + "-" + serverPort + "-" + dsnName + "-" + hashString + "-")) {
          throw MachineLicense.createDecodeError(verifyDetail + "::" + licenseDecode);
        }
        checkTableLimit(ctx, tableKeys);

      } else {
        // A type starting with any other letter is rejected.
        throw MachineLicense.createDecodeError("not find.");
      }

      return this.parseLicenseLimit(this.licenseType);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Counts dictionary and bill tables whose key is not found as ;Key; in keys, and throws with
   * their names when more than 10 remain. A key matches only when ';' surrounds it, so the list
   * needs ';' at both ends. Example: keys ';A;B;' plus eleven unlisted tables gives 11 and the
   * error.
   */
  private static void checkTableLimit(MBillContext ctx, String keys) throws Throwable {
    int count = 0;
    String names = "";
    BillMetaTableCollection tables = ctx.getBillMetaData().MetaTables;
    Iterator iterator = tables.values().iterator();

    while (true) {
      BillMetaTable t;
      do {
        do {
          if (!iterator.hasNext()) {
            if (count > 10) {
              throw MachineLicense.createDetailedError(names);
            }

            return;
          }

          t = (BillMetaTable) iterator.next();
        } while (t.TableType != EBillTableType.ebttDictionary && t.TableType != EBillTableType.ebttBill);
      } while (StringUtil.instr(keys, ";" + t.Key + ";") != -1);

      ++count;
      names = names + t.Key + ",";
    }
  }

  /**
   * Returns the last line of a UTF-8 file, or an empty string for an empty file; I/O errors are
   * rethrown unchecked.
   */
  public static String readLastLine(File file) {
    try {
      BufferedReader reader = null;
      String lastTxt = "";
      String temp = "";

      try {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));

        while ((temp = reader.readLine()) != null) {
          lastTxt = temp;
        }

        return lastTxt;
      } finally {
        if (reader != null) {
          reader.close();
        }
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns what StringUtil.mid takes after the prefix from the first line that starts with
   * TableKeys(TableKeys):, or an empty string when no line matches.
   */
  private static String readTableKeys(File file) throws IOException {
    BufferedReader reader = null;

    String tableKeys;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));

      String temp;
      while ((temp = reader.readLine()) != null) {
        if (temp.startsWith("TableKeys(TableKeys):")) {
          String s = temp;
          String keys = StringUtil.mid(s, "TableKeys(TableKeys):".length(), s.length() - "TableKeys(TableKeys):".length());
          return keys;
        }
      }

      tableKeys = "";
    } finally {
      if (reader != null) {
        reader.close();
      }
    }

    return tableKeys;
  }

  // 不声明地重新抛出受检异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable leaves unchanged; the RuntimeException
    // return type only lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }

}
