/*
 * Reads a license string from a file in the server directory, named by data source name and
 * service port, and checks it against this host. The constructor and verify both take the file's
 * last line as a decimal integer and turn it into text; the part before the first dash is the
 * license type, and its first letter picks the checks in verify and the number that parseCodeLimit
 * returns. When no code can be found, verify writes a request file with the host code and service
 * details and returns 0. isWithinLimit combines verify with a count of rows in bill tables.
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
import java.util.List;

public class LicenseChecker11
{
  /**
   * Set to true by parseCodeLimit for types starting with Y or U.
   */
  boolean perpetual = false;
  /**
   * Text before the first dash of licenseCode; stays null until a code has been read.
   */
  String licenseType = null;
  /**
   * Decoded license text, split on dashes into type, host code and further parts; while it is null
   * or blank, verify looks for a code before checking.
   */
  String licenseCode = null;

  /**
   * Returns the number held in the three characters after the type letter for E, G, Y and U types,
   * 2 for D types, and 0 for anything else. The type must be non-null, and for those four letters
   * at least four characters long, or substring throws.
   */
  public int parseCodeLimit(String licenseType)
  {
    if ((licenseType.startsWith("Y")) || (licenseType.startsWith("U"))) {
      this.perpetual = true;
    }
    if ((licenseType.startsWith("E")) || (licenseType.startsWith("G")) || (licenseType.startsWith("Y")) || (licenseType.startsWith("U")))
    {
      // Characters 1 to 3 inclusive, skipping the leading type letter.
      String limit = licenseType.substring(1, 4);
      int istart = Base34Codec14.decodeBase34(limit);

      return istart;
    }
    if (licenseType.startsWith("D")) {
      return 2;
    }
    return 0;
  }

  /**
   * Returns false as soon as verify reports a limit above zero. Any Throwable from verify is
   * swallowed, and the row count then decides: true when at most 666 rows are counted.
   */
  public boolean isWithinLimit(MBillContext ctx) {
    try {
      if (verify(ctx) > 0) return false;
    }
    catch (Throwable ignored) {
    }
    if (countBillRows(ctx) <= 666) {
      return true;
    }
    return false;
  }

  /**
   * Sums row counts over bill tables other than TargetDataSet and VchTemplate, using for each only
   * the first linked table marked ForUpdateDB. The loop stops once the total passes 666, so the
   * result can be a partial sum above that bound. Failures outside the per-query catch are
   * rethrown unchecked.
   */
  private static int countBillRows(MBillContext ctx)
  {
    try {
      BillMetaTableCollection metaTables = ctx.getBillMetaData().MetaTables;
      int x = 0;
      for (BillMetaTable table : metaTables.values()) {
        if ((table.TableType == EBillTableType.ebttBill) && (!table.Key.equalsIgnoreCase("TargetDataSet")) && (!table.Key.equalsIgnoreCase("VchTemplate")))
        {
          BillMetaLinkedTable linkedTable = table.getLinkedTable();
          // 只统计第一个需要更新数据库的表
          for (int i = 1; i <= linkedTable.GetTableCount(); i++)
            if (linkedTable.getTablePropItem(i).ForUpdateDB) {
              BillMetaField field = linkedTable.getTablePropItem(i).GetPrimaryField();
              // Counts the primary column when the linked table has one, otherwise counts with *.
              String key = "*";
              if (field != null) {
                key = field.DBColumnName;
              }
              // The table and column names are joined directly into the SQL text.
              String sql = "select count(" + key + ") from " + linkedTable.getTableName(Integer.valueOf(i));
              try {
                BKRowSet aRs = ctx.getDBM().getResultSetNoBuildDB(sql);
                aRs.bkFirst();
                x += aRs.bkGetInt(1);
                break;
              }
              catch (Throwable ignored)
              {
                // A failed query still ends the search for this table, adding nothing to the
                // total.
                break;
              }
            }
        }
        // Checked once per bill table, so a single large table can carry the sum well past 666
        // before the loop ends.
        if (x > 666) break;
      }
      return x;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Copies the file whose name is built from a decoded prefix, the dsn and a decoded suffix into a
   * file named with the fixed prefix, dsn and port, which is the file the constructor and verify
   * read. It does nothing when the source is missing, and IOExceptions from the copy are ignored.
   */
  static void backupServerFile(String dsn, int port) {
    File file = new File(SPM.getServerPath() + File.separator + Base34Codec14.decodeAlphabetText("207993532511") + dsn + Base34Codec14.decodeAlphabetText("206937287011"));
    if (!file.exists()) return;
    try {
      FileUtil.CopyFile(SPM.getServerPath() + File.separator + Base34Codec14.decodeAlphabetText("207993532511") + dsn + Base34Codec14.decodeAlphabetText("206937287011"), SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec14.decodeAlphabetText("206937287011"));
    } catch (IOException ignored) {
    }
  }

  /**
   * A null context leaves every field at its default, so verify later performs the full load.
   * Otherwise the copy is refreshed, and when the per-port file has a non-blank last line,
   * licenseCode and licenseType are filled in. A decoded code with no dash throws the license
   * error.
   */
  public LicenseChecker11(MBillContext ctx)
  {
    if (ctx == null) {
      return;
    }
    int servicePort = ctx.getServerPort();
    String dsn = ctx.getEnv().getDSNWithNoPrefix();
    backupServerFile(dsn, servicePort);

    File file = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + servicePort + Base34Codec14.decodeAlphabetText("206937287011"));
    String mycode;
    if ((file.exists()) && (!StringUtil.isBlankOrNull(mycode = readLastLine(file))))
    {
      // The last line must be a decimal integer, or the BigInteger constructor throws
      // NumberFormatException.
      this.licenseCode = Base34Codec14.bigIntegerToText(RsaModPow.modPow(new BigInteger(mycode)));

      int length = this.licenseCode.indexOf("-");
      if (length < 0) {
        throw MachineCodeUtil.licenseError();
      }
      this.licenseType = this.licenseCode.substring(0, length);
    }
  }

  /**
   * Scans the dash-separated parts for the first one containing validdate in any letter case, and
   * reads the number after its first colon as a time in milliseconds. A positive time earlier than
   * now throws the expired error. A missing or unparsable number leaves time at 0, which passes,
   * and only the first matching part is checked.
   */
  private void checkValidDate() {
    String[] infoList = this.licenseCode.split("-");
    for (String s : infoList) {
      if (!s.toLowerCase().contains("validdate")) {
        continue;
      }
      long time = 0L;
      try {
        String[] si = s.split(":");
        // A part without a colon makes si[1] throw, which the catch turns into a time of 0.
        time = VariantConvertor.toLong(si[1]);
      }
      catch (Throwable ignored) {
      }
      if ((time > 0L) && (time < System.currentTimeMillis()))
        throw MachineCodeUtil.softwareExpiredError();
      else {
        break;
      }
    }
  }

  /**
   * Returns the limit from parseCodeLimit when the code matches this host, returns 0 after writing
   * a request file when no code is found, and throws otherwise. Every Throwable is rethrown
   * unchecked, so checked exceptions escape without being declared.
   */
  public int verify(MBillContext ctx)
  {
    try {
      String serviceName = ctx.getServiceName();
      int servicePort = ctx.getServerPort();
      String dsn = ctx.getEnv().getDSNWithNoPrefix();
      backupServerFile(dsn, servicePort);

      File file = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + servicePort + Base34Codec14.decodeAlphabetText("206937287011"));

      // Loading happens only when no code is held yet. It tries the per-port file first, then a
      // second fixed file, and writes the request file only when neither has a last line.
      if (StringUtil.isBlankOrNull(this.licenseCode))
      {
        String mycode = null;
        if ((file.exists()) && (!StringUtil.isBlankOrNull(mycode = readLastLine(file))))
        {
          this.licenseCode = Base34Codec14.bigIntegerToText(RsaModPow.modPow(new BigInteger(mycode)));

          int length = this.licenseCode.indexOf("-");
          if (length < 0) {
            throw MachineCodeUtil.licenseError();
          }
          this.licenseType = this.licenseCode.substring(0, length);
        }
        else
        {
          File webPath = new File(SPM.getServerPath() + File.separator + Base34Codec14.decodeAlphabetText("3489552420725090659"));
          if ((webPath.exists()) && (!StringUtil.isBlankOrNull(mycode = readLastLine(webPath))))
          {
            this.licenseCode = Base34Codec14.bigIntegerToText(RsaModPow.modPow(new BigInteger(mycode)));

            int length = this.licenseCode.indexOf("-");
            if (length < 0) {
              throw MachineCodeUtil.licenseError();
            }
            this.licenseType = this.licenseCode.substring(0, length);
          }
          else
          {
            // Only the first host code is used; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            List<String> disks = MachineCodeUtil.getHostCodes();
            String machineCode = (String)disks.get(0);

            StringBuffer str = new StringBuffer();
            str.append(Base34Codec14.decodeAlphabetText("1199044838464428400261640757505278410780779163370580683066")).append(machineCode).append("\n");
            // The request lists the host code, then service name, port and dsn in the form
            // name:port-dsn, each on its own line after a decoded label.
            str.append(Base34Codec14.decodeAlphabetText("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + servicePort + "-" + dsn).append("\n");
            str.append("\n\n");
            String info = str.toString();

            // Written to the per-port file. Its final line is then empty, so the next load finds
            // no code there.
            FileUtil.String2File(info, file);

            return 0;
          }
        }
      }
      // Carried into the error text, so a failed check shows the decoded code followed by the
      // prefix that was expected.
      String sourceInfo = "=s=" + this.licenseCode + "--";
      if (StringUtil.isBlankOrNull(this.licenseType)) {
        throw MachineCodeUtil.decryptFailedError("::" + sourceInfo);
      }

      // U types skip the host-code and date checks; the code only has to contain the server name
      // somewhere.
      if (this.licenseType.startsWith("U")) {
        String IP = ctx.getServerName();

        if (this.licenseCode.contains(IP)) {
          return parseCodeLimit(this.licenseType);
        }
        throw MachineCodeUtil.decryptFailedError(IP);
      }

      List cpuIds = MachineCodeUtil.getHostCodes();

      String machineCode = (String)cpuIds.get(0);
      // Used only in error messages.
      String machineExtInfo = "machinecode:" + machineCode + "-others:" + MachineCodeUtil.getCpuDescriptor();

      // Runs for every type except U, before the type-specific prefix check.
      checkValidDate();

      // For example, a D code checked on host code H must begin with D-H- (its type, a dash, H and
      // a dash); a type starting with D then gives a limit of 2.
      if (this.licenseType.startsWith("D")) {
        sourceInfo = sourceInfo + this.licenseType + "-" + machineCode + "-";

        if (this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-"))
        {
          return parseCodeLimit(this.licenseType);
        }
        throw MachineCodeUtil.decryptFailedError(machineExtInfo + "::" + sourceInfo);
      }
      // Y codes must also end with the fixed suffix checked here, and then match type and host
      // code in the same way as D.
      if (this.licenseType.startsWith("Y")) {
        if (!this.licenseCode.endsWith("-Yigo")) {
          throw MachineCodeUtil.configMismatchError("not Y");
        }

        sourceInfo = sourceInfo + this.licenseType + "-" + machineCode + "-";

        if (this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-"))
        {
          return parseCodeLimit(this.licenseType);
        }
        throw MachineCodeUtil.decryptFailedError(machineExtInfo + "::" + sourceInfo);
      }
      // E codes also bind the service name, port and dsn, in that order, after the host code.
      if (this.licenseType.startsWith("E")) {
        sourceInfo = sourceInfo + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + servicePort + "-" + dsn + "-";

        if (this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-" + serviceName + "-" + servicePort + "-" + dsn + "-"))
        {
          return parseCodeLimit(this.licenseType);
        }
        throw MachineCodeUtil.decryptFailedError(machineExtInfo + "::" + sourceInfo);
      }
      // G codes add a hex form of the TableKeys line from the per-port file, and the table check
      // runs only after that prefix matches.
      if (this.licenseType.startsWith("G")) {
        String tableKeys = readTableKeys(file);
        String keysCode = Base34Codec14.toSecurityHex(tableKeys);
        sourceInfo = sourceInfo + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + servicePort + "-" + dsn + "-" + keysCode + "-";

        if (this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-" + serviceName + "-" + servicePort + "-" + dsn + "-" + keysCode + "-"))
        {
          checkTableLimit(ctx, tableKeys);
          return parseCodeLimit(this.licenseType);
        }
        throw MachineCodeUtil.decryptFailedError(machineExtInfo + "::" + sourceInfo);
      }
      // Any other first letter is rejected.
      throw MachineCodeUtil.decryptFailedError("not find.");
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Counts dictionary and bill tables whose key is absent from tableKeys. Keys are matched with a
   * semicolon on each side, so the list needs the form ;A;B; for its first and last keys to be
   * found. More than 10 such tables throw the check error, which lists each one followed by a
   * comma.
   */
  private static void checkTableLimit(MBillContext ctx, String tableKeys) {
    try {
      BillMetaTableCollection metaTables = ctx.getBillMetaData().MetaTables;
      int max = 0;
      String errorTables = "";
      for (BillMetaTable table : metaTables.values()) {
        if (((table.TableType == EBillTableType.ebttDictionary) || (table.TableType == EBillTableType.ebttBill)) && (StringUtil.instr(tableKeys, ";" + table.Key + ";") == -1))
        {
          max++;
          errorTables = errorTables + table.Key + ",";
        }
      }
      if (max > 10)
        throw MachineCodeUtil.checkFailedError(errorTables);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Reads the whole file as UTF-8 and returns its final line, or an empty string for an empty
   * file. The reader is closed in finally, and any failure, including a missing file, is rethrown
   * unchecked.
   */
  public static String readLastLine(File fileName)
  {
    try
    {
      BufferedReader re = null;
      String lastLine = "";
      try
      {
        re = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF8"));

        String tempString = null;

        while ((tempString = re.readLine()) != null) {
          lastLine = tempString;
        }
        String str1 = lastLine;
        return str1;
      }
      finally
      {
        if (re != null)
          re.close();
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  /**
   * Returns the rest of the first line that starts with TableKeys(TableKeys):, or an empty string
   * when no line does. The reader is closed in finally.
   */
  private static String readTableKeys(File file) throws IOException { BufferedReader re = null;
    String lastLine = "";
    try
    {
      re = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));

      String tempString = null;
      while ((tempString = re.readLine()) != null) {
        if (tempString.startsWith("TableKeys(TableKeys):"))
        {
          // StringUtil.mid receives the start position just past the prefix and the count of
          // characters after it.
          lastLine = StringUtil.mid(tempString, "TableKeys(TableKeys):".length(), tempString.length() - "TableKeys(TableKeys):".length());

          String str1 = lastLine;
          return str1;
        }
      }
      lastLine = "";
    } finally {
      if (re != null) {
        re.close();
      }
    }
    return lastLine;
  }

  // 不声明地重新抛出受检异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is erased, so the original Throwable is thrown unchanged; the RuntimeException
    // return type only lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }
}
