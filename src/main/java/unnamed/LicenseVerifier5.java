/*
 * Reads an encoded license from the last line of a per-data-source file under the server path. It
 * decodes that line into text of dash-separated fields, whose first field is the license type, and
 * checks the text against this machine and server. The constructor and isUTypeLicense each load
 * the license into licenseType and licenseText. verifyLicense loads it if it is still blank, picks
 * checks by the type's first letter, and returns a level from getLicenseLevel. isWithinRowLimit
 * uses a bill record count when verification gives no positive level.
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

public class LicenseVerifier5
{
  /**
   * Holds the part of the decoded text before the first dash. Its first letter chooses the checks
   * in verifyLicense.
   */
  private String licenseType = null;
  private String licenseText = null;
  /**
   * Set only by getLicenseLevel, for types starting with Y or U.
   */
  boolean licenseFlagged = false;
  
  public final boolean isUTypeLicense(MBillContext oContext)
  {
    // The license is loaded only while the type is blank; after that, the cached type answers
    // directly.
    if (StringUtil.isBlankOrNull(this.licenseType))
    {
      int nServerPort = oContext.getServerPort();
      String dsn = oContext.getEnv().getDSNWithNoPrefix();
      
      // copyLicenseFile runs first, so a per-DSN file, if present, replaces the port-specific file
      // before it is read.
      copyLicenseFile(dsn, nServerPort);
      File licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + nServerPort + CodeEncoder.decodeAlphabet("206937287011"));
      String lastLine;
      if ((licenseFile.exists()) && (!StringUtil.isBlankOrNull(lastLine = readLastLine(licenseFile))))
      {
        // The last line must be a decimal integer, or new BigInteger throws NumberFormatException.
        // The number is transformed and then turned back into text.
        this.licenseText = CodeEncoder.bigIntegerToString(ModularPowerHelper2.transform(new BigInteger(lastLine)));
        int nPos = this.licenseText.indexOf("-");
        if (nPos >= 0) {
          this.licenseType = this.licenseText.substring(0, nPos);
        } else {
          throw MachineCode3.newLicenseError();
        }
        return this.licenseType.startsWith("U");
      }
      // With no file or an empty last line, the result is false and licenseType stays blank, so
      // the next call tries to load again.
      return false;
    }
    return this.licenseType.startsWith("U");
  }
  
  public int getLicenseLevel(String strLicenseType)
  {
    // The type string must be at least four characters long for these prefixes, or substring(1, 4)
    // throws.
    if ((strLicenseType.startsWith("Y")) || (strLicenseType.startsWith("U"))) {
      this.licenseFlagged = true;
    }
    if ((strLicenseType.startsWith("E")) || (strLicenseType.startsWith("G")) || (strLicenseType.startsWith("Y")) || (strLicenseType.startsWith("U")))
    {
      // Characters 1 to 3 of the type hold the level, read as base 34.
      String str = strLicenseType.substring(1, 4);
      return CodeEncoder.parseBase34(str);
    }
    // D types get a fixed level of 2. Any other prefix gets 0.
    if (strLicenseType.startsWith("D")) {
      return 2;
    }
    return 0;
  }
  
  /**
   * A positive level from verifyLicense returns false here. Any error from verification is
   * swallowed, and the answer then depends on the record count staying at or below 666.
   */
  public boolean isWithinRowLimit(MBillContext context)
  {
    try
    {
      if (verifyLicense(context) > 0) {
        return false;
      }
    }
    catch (Throwable ignored) {}
    if (countBillRecords(context) <= 666) {
      return true;
    }
    return false;
  }
  
  /**
   * Sums the row count of the first updatable table of each bill-type meta table, skipping
   * TargetDataSet and VchTemplate. Errors are rethrown unchanged.
   */
  private static int countBillRecords(MBillContext context)
  {
    try
    {
      int i = 0;
      BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
      for (BillMetaTable table : tables.values()) {
        if ((table.TableType == EBillTableType.ebttBill) && 
          (!table.Key.equalsIgnoreCase("TargetDataSet")) && (!table.Key.equalsIgnoreCase("VchTemplate")))
        {
          BillMetaLinkedTable linkedTable = table.getLinkedTable();
          // Items in the linked table are numbered from 1, so j runs from 1 up to and including
          // GetTableCount.
          for (int j = 1; j <= linkedTable.GetTableCount(); j++) {
            if (linkedTable.getTablePropItem(j).ForUpdateDB)
            {
              BillMetaField primaryField = linkedTable.getTablePropItem(j).GetPrimaryField();
              // The primary key column is counted when there is one; otherwise the query uses
              // count(*).
              String column = "*";
              if (primaryField != null) {
                column = primaryField.DBColumnName;
              }
              String sql = "select count(" + column + ") from " + linkedTable.getTableName(Integer.valueOf(j));
              // Only the first updatable table of each bill is counted
              try
              {
                BKRowSet rowSet = context.getDBM().getResultSetNoBuildDB(sql);
                rowSet.bkFirst();
                i += rowSet.bkGetInt(1);
                break;
              }
              catch (Throwable ignored)
              {
                // A failing query adds nothing for this bill and moves on to the next table.
                break;
              }
            }
          }
        }
        // The loop stops as soon as the sum passes the limit. For example, after bills with 500
        // and 200 rows, i is 700 and the rest are skipped.
        if (i > 666) {
          break;
        }
      }
      return i;
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }
  
  private static void copyLicenseFile(String dsn, int port)
  {
    // The source name joins a fixed prefix, the DSN and a suffix. If that file does not exist,
    // nothing is copied.
    File file = new File(SPM.getServerPath() + File.separator + CodeEncoder.decodeAlphabet("207993532511") + dsn + CodeEncoder.decodeAlphabet("206937287011"));
    if (!file.exists()) {
      return;
    }
    try
    {
      // Copy failures are ignored, leaving any existing port-specific file in place.
      FileUtil.CopyFile(SPM.getServerPath() + File.separator + CodeEncoder.decodeAlphabet("207993532511") + dsn + CodeEncoder.decodeAlphabet("206937287011"), 
        SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + CodeEncoder.decodeAlphabet("206937287011"));
    }
    catch (IOException ignored) {}
  }
  
  public LicenseVerifier5(MBillContext oContext)
  {
    // A null context leaves both fields null, so verifyLicense will load them later.
    if (oContext == null) {
      return;
    }
    int serverPort = oContext.getServerPort();
    String dsn = oContext.getEnv().getDSNWithNoPrefix();
    
    copyLicenseFile(dsn, serverPort);
    File licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + CodeEncoder.decodeAlphabet("206937287011"));
    String lastLine;
    if ((licenseFile.exists()) && (!StringUtil.isBlankOrNull(lastLine = readLastLine(licenseFile))))
    {
      this.licenseText = CodeEncoder.bigIntegerToString(ModularPowerHelper2.transform(new BigInteger(lastLine)));
      int pos = this.licenseText.indexOf("-");
      if (pos >= 0) {
        this.licenseType = this.licenseText.substring(0, pos);
      } else {
        throw MachineCode3.newLicenseError();
      }
    }
  }
  
  /**
   * Looks for the first field containing "validdate" in any case and reads the part after its
   * first colon as epoch milliseconds. A past time throws an expiry error. A value that fails to
   * parse, or one of 0 or less, means no expiry.
   */
  private void checkValidDate()
  {
    for (String line : this.licenseText.split("-")) {
      if (line.toLowerCase().contains("validdate"))
      {
        long validDate = 0L;
        try
        {
          String[] parts = line.split(":");
          validDate = VariantConvertor.toLong(parts[1]);
        }
        catch (Throwable ignored) {}
        if ((validDate > 0L) && (validDate < System.currentTimeMillis())) {
          throw MachineCode3.newSoftwareExpiredError();
        }
        break;
      }
    }
  }
  
  /**
   * Makes sure the license is loaded, first from the port-specific file and then from a common
   * file, and validates it by type. It returns the level on success; every failure is rethrown
   * unchanged.
   */
  public int verifyLicense(MBillContext mSOContext)
  {
    try
    {
      String serviceName = mSOContext.getServiceName();
      int serverPort = mSOContext.getServerPort();
      String dsn = mSOContext.getEnv().getDSNWithNoPrefix();
      
      copyLicenseFile(dsn, serverPort);
      File cachedLicenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + CodeEncoder.decodeAlphabet("206937287011"));
      // Loading happens only while licenseText is blank, so a loaded license is reused across
      // calls.
      if (StringUtil.isBlankOrNull(this.licenseText))
      {
        String lastLine = "";
        if ((!cachedLicenseFile.exists()) || (StringUtil.isBlankOrNull(lastLine = readLastLine(cachedLicenseFile))))
        {
          File commonLicenseFile = new File(SPM.getServerPath() + File.separator + CodeEncoder.decodeAlphabet("3489552420725090659"));
          if ((!commonLicenseFile.exists()) || (StringUtil.isBlankOrNull(lastLine = readLastLine(commonLicenseFile))))
          {
            // No license found: write this machine's identity into the license file
            String machine = (String)MachineCode3.getMacAddresses().get(0);
            StringBuffer request = new StringBuffer();
            request.append(CodeEncoder.decodeAlphabet("1199044838464428400261640757505278410780779163370580683066")).append(machine).append("\n");
            request.append(CodeEncoder.decodeAlphabet("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + serverPort + "-" + dsn).append("\n");
            request.append("\n\n");
            FileUtil.String2File(request.toString(), cachedLicenseFile);
            // Returning 0 here counts as unlicensed, so isWithinRowLimit uses the record count
            // instead.
            return 0;
          }
        }
        this.licenseText = CodeEncoder.bigIntegerToString(ModularPowerHelper2.transform(new BigInteger(lastLine)));
        int pos = this.licenseText.indexOf("-");
        if (pos >= 0) {
          this.licenseType = this.licenseText.substring(0, pos);
        } else {
          throw MachineCode3.newLicenseError();
        }
      }
      // machineCode builds up the expected prefix and is used only in error messages.
      String machineCode = "=s=" + this.licenseText + "--";
      if (StringUtil.isBlankOrNull(this.licenseType)) {
        throw MachineCode3.newDecodeError("::" + machineCode);
      }
      // U licenses pass when the server name appears anywhere in the text, and they skip the date
      // check.
      if (this.licenseType.startsWith("U"))
      {
        String serverName = mSOContext.getServerName();
        if (this.licenseText.contains(serverName)) {
          return getLicenseLevel(this.licenseType);
        }
        throw MachineCode3.newDecodeError(serverName);
      }
      // The first MAC address is taken as this machine's identity; an empty list would make get(0)
      // throw.
      String machine = (String)MachineCode3.getMacAddresses().get(0);
      String other = "machinecode:" + machine + "-others:" + MachineCode3.getCpuInfo();
      
      // The date check runs for D, Y, E and G types, before the type-specific prefix checks.
      checkValidDate();
      // A D license must start with "type-mac-". For example, type "D" on MAC "AA" needs text
      // starting "D-AA-".
      if (this.licenseType.startsWith("D"))
      {
        machineCode = machineCode + this.licenseType + "-" + machine + "-";
        if (!this.licenseText.startsWith(this.licenseType + "-" + machine + "-")) {
          throw MachineCode3.newDecodeError(other + "::" + machineCode);
        }
      }
      else if (this.licenseType.startsWith("Y"))
      {
        // A Y license must also end with "-Yigo", in addition to the D-style prefix.
        if (!this.licenseText.endsWith("-Yigo")) {
          throw MachineCode3.newConfigMismatchError("not Y");
        }
        machineCode = machineCode + this.licenseType + "-" + machine + "-";
        if (!this.licenseText.startsWith(this.licenseType + "-" + machine + "-")) {
          throw MachineCode3.newDecodeError(other + "::" + machineCode);
        }
      }
      else
      {
        // An E license extends the prefix to "type-mac-service-port-dsn-".
        if (this.licenseType.startsWith("E"))
        {
          machineCode = machineCode + this.licenseType + "-" + machine + "-";
          machineCode = machineCode + serviceName + "-";
          machineCode = machineCode + serverPort + "-";
          machineCode = machineCode + dsn + "-";
          if (!this.licenseText.startsWith(this.licenseType + "-" + machine + "-" + serviceName + "-" + serverPort + "-" + dsn + "-")) {
            throw MachineCode3.newDecodeError(other + "::" + machineCode);
          }
          return getLicenseLevel(this.licenseType);
        }
        // Any type not starting with D, Y, U, E or G is rejected here.
        if (!this.licenseType.startsWith("G")) {
          throw MachineCode3.newDecodeError("not find.");
        }
        // A G license also binds a hash of the TableKeys line in the cached file into its prefix,
        // so changing that line breaks the match.
        String tableKeys = readTableKeysLine(cachedLicenseFile);
        String hash = CodeEncoder.securityHash(tableKeys);
        
        machineCode = machineCode + this.licenseType + "-" + machine + "-";
        machineCode = machineCode + serviceName + "-";
        machineCode = machineCode + serverPort + "-";
        machineCode = machineCode + dsn + "-";
        machineCode = machineCode + hash + "-";
        if (!this.licenseText.startsWith(this.licenseType + "-" + machine + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + hash + "-")) {
          throw MachineCode3.newDecodeError(other + "::" + machineCode);
        }
        checkUnlistedTables(mSOContext, tableKeys);
        return getLicenseLevel(this.licenseType);
      }
      return getLicenseLevel(this.licenseType);
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }
  
  /**
   * Counts dictionary and bill tables whose key is not found in tableKeys as ";key;", so the list
   * needs a semicolon before and after every key. More than 10 unlisted tables throws with the
   * comma-joined keys; up to 10 are allowed.
   */
  private static void checkUnlistedTables(MBillContext mSOContext, String tableKeys)
    throws Throwable
  {
    int count = 0;
    String unlistedTables = "";
    BillMetaTableCollection tables = mSOContext.getBillMetaData().MetaTables;
    for (BillMetaTable table : tables.values()) {
      if (((table.TableType == EBillTableType.ebttDictionary) || (table.TableType == EBillTableType.ebttBill)) && 
        (StringUtil.instr(tableKeys, ";" + table.Key + ";") == -1))
      {
        count++;
        unlistedTables = unlistedTables + table.Key + ",";
      }
    }
    if (count > 10) {
      throw MachineCode3.newHostError(unlistedTables);
    }
  }
  
  /**
   * Reads the whole file as UTF-8 and returns its last line, or "" for an empty file. The reader
   * is closed in finally, and I/O errors are rethrown unchecked.
   */
  public static String readLastLine(File file)
  {
    try
    {
      BufferedReader reader = null;
      try
      {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
        String lastLine = "";
        String line;
        while ((line = reader.readLine()) != null) {
          lastLine = line;
        }
        return lastLine;
      }
      finally
      {
        if (reader != null) {
          reader.close();
        }
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }
  
  private static String readTableKeysLine(File file)
    throws IOException
  {
    BufferedReader reader = null;
    try
    {
      String line;
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
      // Skips lines until one starts with the TableKeys prefix. If no line does, the method
      // returns "".
      while (((line = reader.readLine()) != null) && (!line.startsWith("TableKeys(TableKeys):"))) {}
      if (line == null) {
        return "";
      }
      return StringUtil.mid(line, "TableKeys(TableKeys):".length(), line.length() - "TableKeys(TableKeys):".length());
    }
    finally
    {
      if (reader != null) {
        reader.close();
      }
    }
  }
  
  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    // The cast is unchecked and erased, so the original throwable propagates as it is. The
    // RuntimeException return type lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}
