/*
 * Checks a server license stored as one large number on the last line of a license file chosen by
 * DSN and port. That number is raised through ModPowUtil3 and turned into dash-separated text
 * whose first segment is the license type. verify binds the text to machine code, server, port,
 * DSN or permitted tables, depending on the type, and returns a type code from getTypeCode.
 * isAllowed combines that code with a record count, and the constructor may preload the code that
 * verify otherwise loads itself.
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

public class LicenseChecker54 {
  /**
   * Set true by getTypeCode for types starting with Y or U.
   */
  boolean valid = false;

  String licenseType = null;
  String licenseCode = null;

  /**
   * For E, G, Y and U types, characters 1 to 3 of the type are read as a base-34 number, so a type
   * must have at least four characters. D always yields 2, and any other type yields 0.
   */
  public int getTypeCode(String key) {
    if (key.startsWith("Y"))
      valid = true;
    if (key.startsWith("U"))
      valid = true;
    if (key.startsWith("E") || key.startsWith("G") || key.startsWith("Y")
        || key.startsWith("U")) {
      String sCount = key.substring(1, 4);
      return Base34Codec9.parseBase34(sCount);
    } else if (key.startsWith("D")) {
      return 2;
    }
    return 0;
  }

  public boolean isAllowed(MBillContext ctx) {
    try {
      // A positive type code from verify gives false.
      int ret = verify(ctx);
      if (ret > 0)
        return false;
    } catch (Throwable e) {
    }
    // With a zero code, access is granted only while the counted records stay at or below 666.
    if (countRecords(ctx) <= 666)
      return true;
    return false;
  }

  /**
   * Sums, over bill tables other than TargetDataSet and VchTemplate, the row count of the first
   * updatable table in each linked table. The count uses the primary column, or * when there is
   * none. A failed query adds nothing.
   */
  private static int countRecords(MBillContext ctx) {
    try {
      int count = 0;
      BillMetaTableCollection metaTables = ctx.getBillMetaData().MetaTables;
      for (BillMetaTable table : metaTables.values()) {
        if (table.TableType == EBillTableType.ebttBill
            && (!table.Key.equalsIgnoreCase("TargetDataSet"))
            && (!table.Key.equalsIgnoreCase("VchTemplate"))) {
          BillMetaLinkedTable ltable = table.getLinkedTable();
          for (int j = 1; j <= ltable.GetTableCount(); j++)
            if (ltable.getTablePropItem(j).ForUpdateDB) {
              BillMetaField mainfield = ltable.getTablePropItem(j)
                  .GetPrimaryField();
              String sPKField = "*";
              if (mainfield != null) {
                sPKField = mainfield.DBColumnName;
              }
              String SQL = "select count(" + sPKField + ") from "
                  + ltable.getTableName(j);
              try {
                BKRowSet rs = ctx.getDBM().getResultSetNoBuildDB(SQL);
                rs.bkFirst();
                count += rs.bkGetInt(1);
              } catch (Throwable ex) {
              }
              break;
            }
        }
        // Counting stops once the limit is passed, e.g. 400 plus 300 rows gives 700 and ends the
        // loop.
        if (count > 666)
          break;
      }
      return count;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  /**
   * If the DSN-level license file exists, it is copied to the port-specific file, so that copy is
   * what later reads see. IO errors are ignored.
   */
  static void backupLicenseFile(String strDSN, int port) {
    File file = new File(SPM.getServerPath() + File.separator
        + Base34Codec9.decodeText("207993532511") + strDSN
        + Base34Codec9.decodeText("206937287011"));
    if (!file.exists())
      return;
    try {
      FileUtil.CopyFile(SPM.getServerPath()
          + File.separator + Base34Codec9.decodeText("207993532511") + strDSN
          + Base34Codec9.decodeText("206937287011"), SPM
          .getServerPath()
          + File.separator
          + "yigo_"
          + strDSN
          + "_"
          + port
          + Base34Codec9.decodeText("206937287011"));
    } catch (IOException e) {
    }
  }

  /**
   * A null context leaves licenseCode unset, and verify then loads the key itself.
   */
  public LicenseChecker54(MBillContext ctx) {
    if (ctx == null)
      return;
    int port = ctx.getServerPort();
    String strDSN = ctx.getEnv().getDSNWithNoPrefix();
    LicenseChecker54.backupLicenseFile(strDSN, port);
    File file = new File(SPM.getServerPath() + File.separator
        + "yigo_" + strDSN + "_" + port + Base34Codec9.decodeText("206937287011"));
    if (file.exists()) {
      String s = LicenseChecker54.readLastLine(file);
      if (!StringUtil.isBlankOrNull(s)) {
        BigInteger bi = ModPowUtil3.modPow(new BigInteger(s));
        licenseCode = Base34Codec9.bigIntegerToText(bi);
        // The decoded text must contain a dash; everything before the first one is the type.
        int n = licenseCode.indexOf("-");
        if (n < 0)
          throw LicenseUtil3.licenseCheckError();
        licenseType = licenseCode.substring(0, n);
      }
    }
  }

  /**
   * Only the first dash segment containing "validdate" in any case is checked. Its value after ':'
   * is read as epoch milliseconds. An unparsable or zero value gives deadline 0, and no expiry is
   * raised.
   */
  private void checkValidDate() {
    String[] sCodes = licenseCode.split("-");
    for (String sCode : sCodes) {
      if (!sCode.toLowerCase().contains("validdate")) {
        continue;
      }
      long deadline = 0;
      try {
        String[] parts = sCode.split(":");
        deadline = VariantConvertor.toLong(parts[1]);
      } catch (Throwable e) {}
      if (deadline > 0 && deadline < System.currentTimeMillis()) {
        throw LicenseUtil3.trialExpiredError();
      }
      break;
    }
  }

  public int verify(MBillContext ctx) {
    try {
      String serviceName = ctx.getServiceName();
      int port = ctx.getServerPort();
      String strDSN = ctx.getEnv().getDSNWithNoPrefix();
      LicenseChecker54.backupLicenseFile(strDSN, port);
      File file = new File(SPM.getServerPath()
          + File.separator + "yigo_" + strDSN + "_" + port
          + Base34Codec9.decodeText("206937287011"));
      // The key is loaded once: first from the port file, then from the default file.
      if (StringUtil.isBlankOrNull(licenseCode)) {
        String key = null;
        if (file.exists()) {
          key = LicenseChecker54.readLastLine(file);
        }
        if (StringUtil.isBlankOrNull(key)) {
          File defaultFile = new File(SPM.getServerPath() + File.separator
              + Base34Codec9.decodeText("3489552420725090659"));
          if (defaultFile.exists()) {
            key = LicenseChecker54.readLastLine(defaultFile);
          }
        }
        // With no key, the first machine code and the service, port and DSN are written to the
        // port file for a license request, and 0 is returned.
        if (StringUtil.isBlankOrNull(key)) {
          // 没有可用的密钥时，写出机器码等信息供申请使用
          String machineCode = (String) LicenseUtil3.getMachineCodes().get(0);
          StringBuffer sBuf = new StringBuffer();
          sBuf.append(Base34Codec9.decodeText("1199044838464428400261640757505278410780779163370580683066")).append(machineCode).append("\n");
          sBuf.append(Base34Codec9.decodeText("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + port + "-" + strDSN).append("\n");
          sBuf.append("\n\n");
          FileUtil.String2File(sBuf.toString(), file);
          return 0;
        }
        BigInteger bi = ModPowUtil3.modPow(new BigInteger(key));
        licenseCode = Base34Codec9.bigIntegerToText(bi);
        int n = licenseCode.indexOf("-");
        if (n < 0)
          throw LicenseUtil3.licenseCheckError();
        licenseType = licenseCode.substring(0, n);
      }
      // Diagnostic text attached to key errors.
      String s = "=s=" + licenseCode + "--";
      if (StringUtil.isBlankOrNull(licenseType)) {
        throw LicenseUtil3.keyParseError("::" + s);
      }
      // U licenses only need the server name somewhere in the code and return before the
      // machine-code and expiry checks.
      if (licenseType.startsWith("U")) {
        String serverName = ctx.getServerName();
        if (!licenseCode.contains(serverName)) {
          throw LicenseUtil3.keyParseError(serverName);
        }
        return getTypeCode(licenseType);
      }
      String machineCode = (String) LicenseUtil3.getMachineCodes().get(0);
      String mid = "machinecode:" + machineCode + "-others:"
          + LicenseUtil3.getMachineId();
      checkValidDate();
      if (licenseType.startsWith("D")) {
        String s1 = s + licenseType + "-" + machineCode + "-";
        if (!licenseCode.startsWith(licenseType + "-" + machineCode + "-"))
          throw LicenseUtil3.keyParseError(mid + "::" + s1);
      } else if (licenseType.startsWith("Y")) {
        if (!licenseCode.endsWith("-Yigo"))
          throw LicenseUtil3.configMismatchError("not Y");
        String s1 = s + licenseType + "-" + machineCode + "-";
        if (!licenseCode.startsWith(licenseType + "-" + machineCode + "-"))
          throw LicenseUtil3.keyParseError(mid + "::" + s1);
      } else if (licenseType.startsWith("E")) {
        // For an E license the code must start with, for example, "EABC-M1-svc-8080-db-" for type
        // EABC, machine M1, service svc, port 8080 and DSN db.
        String s1 = s + licenseType + "-" + machineCode + "-"
            + serviceName + "-" + port + "-" + strDSN + "-";
        if (!licenseCode.startsWith(licenseType + "-" + machineCode + "-"
            + serviceName + "-" + port + "-" + strDSN + "-"))
          throw LicenseUtil3.keyParseError(mid + "::" + s1);
      } else if (licenseType.startsWith("G")) {
        // G licenses additionally embed a security hex of the TableKeys line from the port file,
        // then limit tables that are not listed.
        String tableKeys = readTableKeys(file);
        String secuHex = Base34Codec9.securityHex(tableKeys);
        String s1 = s + licenseType + "-" + machineCode + "-"
            + serviceName + "-" + port + "-" + strDSN + "-" + secuHex
            + "-";
        if (!licenseCode.startsWith(licenseType + "-" + machineCode + "-"
            + serviceName + "-" + port + "-" + strDSN + "-" + secuHex
            + "-"))
          throw LicenseUtil3.keyParseError(mid + "::" + s1);
        LicenseChecker54.checkTableLimit(ctx, tableKeys);
      } else
        throw LicenseUtil3.keyParseError("not find.");
      return getTypeCode(licenseType);
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  /**
   * Counts dictionary and bill tables whose key is not wrapped as ";key;" in tableKeys. More than
   * ten such tables throws an error naming them. The loop body runs once.
   */
  private static void checkTableLimit(MBillContext ctx, String tableKeys)
      throws Throwable {
    boolean overflow = false;
    int count = 0;
    String noPermitted = "";
    while (true) {
      BillMetaTableCollection metaTables = ctx.getBillMetaData().MetaTables;
      for (BillMetaTable table : metaTables.values()) {
        if (table.TableType == EBillTableType.ebttDictionary
            || table.TableType == EBillTableType.ebttBill) { // 目前包括字典也需要验证
          if (StringUtil.instr(tableKeys, ";" + table.Key + ";") == -1) {
            count++;
            noPermitted += table.Key + ",";
          }
        }
      }
      if (count > 10)
        overflow = true;
      break;
    }
    if (!overflow)
      return;
    throw LicenseUtil3.licenseHostError(noPermitted);
  }

  /**
   * 读取License文件的最后一行。
   * @param file
   */
  static public String readLastLine(File file) {
    // Returns the file's last line in UTF-8, or "" for an empty file. The reader is closed in
    // finally, and failures are rethrown unchecked.
    try {
      String result;
      // 尝试从license文件中读取密钥
      BufferedReader reader = null;
      try {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
        String line = "";
        result = "";
        while ((line = reader.readLine()) != null) {
          result = line;
        }
      } finally {
        if (reader != null) {
          reader.close();
        }
      }
      return result;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  /**
   * Returns the rest of the first line starting with the TableKeys prefix, or "" when no line
   * matches.
   */
  private static String readTableKeys(File file) throws IOException {
    String result = "";
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
      String line = "";
      final String prefix = "TableKeys(TableKeys):";
      while ((line = reader.readLine()) != null) {
        if (line.startsWith(prefix)) {
          result = StringUtil.mid(line, prefix.length(), line.length() - prefix.length());
          break;
        }
      }
    } finally {
      if (reader != null) {
        reader.close();
      }
    }
    return result;
  }

  // 不声明受检异常而原样抛出
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so checked exceptions pass through undeclared; the RuntimeException
    // return type lets callers write "throw sneakyThrow(ex)".
    throw (T) thrown;
  }
}
