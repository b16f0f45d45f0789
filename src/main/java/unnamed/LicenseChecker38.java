/*
 * Decides a license level from a license code kept in a server-side text file. The constructor, or
 * verifyLicense when the code is not loaded yet, turns the file's last line into a big integer,
 * runs it through ModularExponent.modPow and converts the result to text. The part before the
 * first dash is kept as the type, and both methods share licenseCode and licenseType.
 * verifyLicense then checks the code by type against the machine code, server name, service, port,
 * data source, expiry or listed tables, and returns the level from getLicenseLevel.
 * isWithinRecordLimit falls back to counting bill rows when no positive level is obtained.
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
import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.List;

public class LicenseChecker38 {

    // 授权类型以 Y 或 U 开头时为 true
    boolean hasFullLicense = false;

    // 授权码中第一个“-”之前的类型前缀
    String licenseType = null;

    // 解密后的授权码
    String licenseCode = null;

    /**
     * @param licenseType
     * @return E、G、Y、U 开头时返回第 2 至 4 位解码出的级别，D 开头返回 2，其它返回 0
     */
    public int getLicenseLevel(String licenseType) {
        // hasFullLicense is set as a side effect before the level is returned, so only calls with
        // a Y or U type set it, and nothing in this class resets it.
        if (licenseType.startsWith("Y") || licenseType.startsWith("U")) {
            this.hasFullLicense = true;
        }

        if (licenseType.startsWith("E") || licenseType.startsWith("G") || licenseType.startsWith("Y") || licenseType.startsWith("U")) {
            // The type needs at least four characters: the three after the prefix letter are
            // decoded as the level, and a shorter E, G, Y or U type throws
            // StringIndexOutOfBoundsException.
            String editionlevel = licenseType.substring(1, 4);
            return Base34Codec13.decodeBase34Int(editionlevel);
        } else if (licenseType.startsWith("D")) {
            return 2;
        } else {
            // 其它开头的授权码返回 0
            return 0;
        }
    }

    // 授权校验返回大于 0 的级别时返回 false，否则按单据表数据量是否不超过 666 判断
    public boolean isWithinRecordLimit(MBillContext billContext) {
        // verifyLicense may write a machine-code report and return 0, so a server without a code
        // takes the row-count path.
        try {
            if (verifyLicense(billContext) > 0) {
                return false;
            }

        } catch (Throwable t) {
            // 校验失败时继续按数据量判断
        }
        if (countDataRows(billContext) <= 666) {
            return true;
        }
        return false;
    }

    /**
     * @return 单据表数据行数的合计，超过 666 后不再统计
     */
    @SneakyThrows
    private static int countDataRows(MBillContext billContext) {
        // The total is checked after each table, so once it passes 666 the loop stops and the
        // result only shows that the limit was exceeded. For example, tables of 500 and 300 rows
        // give 800, and later tables are not queried.
        int total = 0;
        // 取出所有表是单据表的总量
        BillMetaTableCollection metaTables = billContext.getBillMetaData().MetaTables;
        for (BillMetaTable metaTable : metaTables.values()) {
            if (metaTable.TableType == EBillTableType.ebttBill) {
                // 跳过 TargetDataSet 和 VchTemplate
                if (metaTable.Key.equalsIgnoreCase("TargetDataSet") || metaTable.Key.equalsIgnoreCase("VchTemplate")) {
                    continue;
                }

                // Linked tables are indexed from 1 to GetTableCount inclusive.
                BillMetaLinkedTable linkedTables = metaTable.getLinkedTable();
                long count = 0;
                // 仅取第一张需要更新数据库的表
                for (int i = 1; i <= linkedTables.GetTableCount(); i++) {
                    if (linkedTables.getTablePropItem(i).ForUpdateDB) {
                    	BillMetaField primaryMetaField = linkedTables.getTablePropItem(i).GetPrimaryField();
                        // The count uses the primary key column when one is defined, otherwise
                        // count(*).
                        String primaryColumnName = "*";
                        if (primaryMetaField != null) {
                            primaryColumnName = primaryMetaField.DBColumnName;
                        }
                        String countSql = "select count(" + primaryColumnName + ") from " + linkedTables.getTableName(i);
                        try {
                            BKRowSet vs = billContext.getDBM().getResultSetNoBuildDB(countSql);
                            vs.bkFirst();
                            count = vs.bkGetInt(1);
                            break;
                        } catch (Throwable t) {
                            // A failing query leaves count at 0 for this table and ends the
                            // search, so the error never reaches the caller.
                            break;
                        }

                    }
                }
                total += count;
            }
            if (total > 666) {
                break;
            }
        }
        return total;
    }

    // 把授权文件复制为按数据源名和端口命名的副本
    static void backupLicenseFile(String mid, int port) {
        // 授权文件不存在则直接返回
        File authCode = new File(SPM.getServerPath() + File.separator + Base34Codec13.decodeString("207993532511") + mid + Base34Codec13.decodeString("206937287011"));
        if (!authCode.exists()) {
            return;
        }
        // A failed copy is ignored; callers then look for the copy and treat a missing one as
        // having no code.
        try {
            FileUtil.CopyFile(
                    SPM.getServerPath() + File.separator + Base34Codec13.decodeString("207993532511") + mid + Base34Codec13.decodeString("206937287011"),
                    SPM.getServerPath() + File.separator + "yigo_" + mid + "_" + port + Base34Codec13.decodeString("206937287011")
            );
        } catch (IOException e) {
        }
    }

    public LicenseChecker38(MBillContext billContext) {
        super();
        // A null context leaves licenseCode and licenseType null; verifyLicense then loads them
        // itself but needs a non-null context.
        if (billContext == null) {
            return;
        }

        int serverPort = billContext.getServerPort();
        String mid = billContext.getEnv().getDSNWithNoPrefix();
        backupLicenseFile(mid, serverPort);
        // 读取文件内容
        File authCode = new File(SPM.getServerPath() + File.separator + "yigo_" + mid + "_" + serverPort + Base34Codec13.decodeString("206937287011"));
        if (authCode.exists()) {
            // Only the last line is used, and a line that is not a decimal number makes the
            // BigInteger constructor throw NumberFormatException.
            String mcode = LicenseChecker38.readLastLine(authCode);
            if (!StringUtil.isBlankOrNull(mcode)) {
                BigInteger ucode = ModularExponent.modPow(new BigInteger(mcode));
                this.licenseCode = Base34Codec13.bigIntegerToString(ucode);
                int pos = this.licenseCode.indexOf("-");
                // A decoded code without a dash is rejected because its type prefix cannot be
                // separated.
                if (pos < 0) {
                    throw LicenseUtil12.licenseCorruptError();
                }
                this.licenseType = this.licenseCode.substring(0, pos);
            }
        }
    }

    /**
     * Looks at the first dash-separated segment containing validdate in any letter case and reads
     * the text after its first colon as epoch milliseconds. A missing, unparsable or non-positive
     * value means no limit, and a past value throws the expired error.
     */
    private void checkExpiry() {
        String privateMID = "validdate".toLowerCase();
        String[] lcodes = this.licenseCode.split("-");
        for (String lcode : lcodes) {
            if (lcode.toLowerCase().contains(privateMID)) {
                String[] lccodes = lcode.split(":");
                long lexpired = 0;

                try {
                    lexpired = VariantConvertor.toLong(lccodes[1]);
                } catch (Throwable t) {
                    // 无法解析时视为不限期
                }
                if (lexpired > 0) {
                    if (lexpired < System.currentTimeMillis()) {
                        throw LicenseUtil12.dongleExpiredError();
                    }
                }
                break;
            }
        }
    }

    /**
     * 检查授权码
     *
     * @param billContext
     * @return 授权级别；找不到授权文件时写出机器码信息并返回 0
     */
    @SneakyThrows
    public int verifyLicense(MBillContext billContext) {
        String serviceName = billContext.getServiceName();
        int serverPort = billContext.getServerPort();
        String mid = billContext.getEnv().getDSNWithNoPrefix();

        backupLicenseFile(mid, serverPort);
        // 读取文件内容
        File authCode = new File(SPM.getServerPath() + File.separator + "yigo_" + mid + "_" + serverPort + Base34Codec13.decodeString("206937287011"));
        // The code is loaded here only when the constructor did not load it; later calls reuse the
        // stored code and type without reading the files again.
        if (StringUtil.isBlankOrNull(this.licenseCode)) {
            String mcode = null;
            // The port-specific copy is tried first, then the default file; each is used only if
            // it exists and its last line is not blank.
            if (!authCode.exists() || StringUtil.isBlankOrNull((mcode = LicenseChecker38.readLastLine(authCode)))) {
                File defaultAuthCode = new File(SPM.getServerPath() + File.separator + Base34Codec13.decodeString("3489552420725090659"));
                if (!defaultAuthCode.exists() || StringUtil.isBlankOrNull((mcode = LicenseChecker38.readLastLine(defaultAuthCode)))) {
                    // With no code in either file, a report holding the first machine code plus
                    // the service, port and data source is written into the port-specific file,
                    // and 0 is returned. The report ends with blank lines, so its last line is
                    // empty: a later call does not read the report as a code and searches again.
                    List<String> machineCodeList = LicenseUtil12.getMachineCodes();
                    StringBuffer mcodes = new StringBuffer();
                    String lcode = machineCodeList.get(0);
                    mcodes.append(Base34Codec13.decodeString("1199044838464428400261640757505278410780779163370580683066") + lcode + "\n");
                    mcodes.append(Base34Codec13.decodeString("4683438383984153288297962022328435080704609932389853498") + serviceName + ":" + serverPort + "-" + mid + "\n");
                    mcodes.append("\n\n");
                    FileUtil.String2File(mcodes.toString(), authCode);
                    return 0;
                }
            }

            BigInteger ucode = ModularExponent.modPow(new BigInteger(mcode));

            this.licenseCode = Base34Codec13.bigIntegerToString(ucode);
            int pos = this.licenseCode.indexOf("-");
            if (pos < 0) {
                throw LicenseUtil12.licenseCorruptError();
            }
            this.licenseType = this.licenseCode.substring(0, pos);
        }

        // password and the match strings below only go into error details; the checks themselves
        // use startsWith on licenseCode.
        String password = "=s=" + this.licenseCode + "--";

        if (StringUtil.isBlankOrNull(this.licenseType)) {
            String decodeInfo = "::" + password;
            throw LicenseUtil12.decryptFailedError(decodeInfo);
        }
        // U类型：授权码中须包含服务器名
        if (this.licenseType.startsWith("U")) {
            String serverName = billContext.getServerName();
            if (licenseCode.contains(serverName)) {
                return getLicenseLevel(this.licenseType);
            }
            throw LicenseUtil12.decryptFailedError(serverName);
        }

        List<String> machineCodeList = LicenseUtil12.getMachineCodes();
        // Only the first machine code is compared, and an empty list makes get(0) throw.
        String lcode = machineCodeList.get(0);

        String info = "machinecode:" + lcode + "-others:" + LicenseUtil12.getMachineInfo();

        // 先检查时间限制
        checkExpiry();

        // D类型
        if (this.licenseType.startsWith("D")) {
            // D and Y codes must begin with type, dash, machine code, dash; for example, type D12
            // with machine code M1 requires the code to start with D12-M1-.
            String match = password + this.licenseType + "-" + lcode + "-";
            if (!this.licenseCode.startsWith(this.licenseType + "-" + lcode + "-")) {
                throw LicenseUtil12.decryptFailedError(info + "::" + match);
            }

            //Y类型
        } else if (this.licenseType.startsWith("Y")) {
            // The suffix is tested before the machine-code prefix, so a Y code failing both
            // reports the configuration error.
            if (!this.licenseCode.endsWith("-Yigo")) {
                throw LicenseUtil12.configMismatchError("not Y");
            }

            String match = password + this.licenseType + "-" + lcode + "-";
            if (!this.licenseCode.startsWith(this.licenseType + "-" + lcode + "-")) {
                throw LicenseUtil12.decryptFailedError(info + "::" + match);
            }

            // E类型
        } else if (this.licenseType.startsWith("E")) {
            // An E code also binds the service name, port and data source, each followed by a
            // dash, in that fixed order.
            String match = password + this.licenseType + "-" + lcode + "-" + serviceName + "-" + serverPort + "-" + mid + "-";
            if (!this.licenseCode.startsWith(this.licenseType + "-" + lcode + "-" + serviceName + "-" + serverPort + "-" + mid + "-")) {
                throw LicenseUtil12.decryptFailedError(info + "::" + match);
            }

            // G类型
        } else if (this.licenseType.startsWith("G")) {
            // Table keys are always read from the port-specific file, even when the code came from
            // the default file. They are encoded into the expected prefix, so changing the listed
            // keys breaks the match; the table count runs only after the prefix matched.
            String tablekeys = LicenseChecker38.readTableKeys(authCode);
            String keysCode = Base34Codec13.toSecurityHex(tablekeys);

            String match = password + this.licenseType + "-" + lcode + "-" + serviceName + "-" + serverPort + "-" + mid + "-" + keysCode + "-";
            if (!this.licenseCode.startsWith(this.licenseType + "-" + lcode + "-" + serviceName + "-" + serverPort + "-" + mid + "-" + keysCode + "-")) {
                throw LicenseUtil12.decryptFailedError(info + "::" + match);
            }
            // G类型还要检查未授权的表数
            LicenseChecker38.checkTableCount(billContext, tablekeys);

        } else {// 不支持的授权类型
            throw LicenseUtil12.decryptFailedError("not find.");
        }

        // Once all checks pass, the level depends on the type alone: D gives 2, and the other
        // accepted types give their decoded level.
        return getLicenseLevel(this.licenseType);
    }

    private static void checkTableCount(MBillContext billContext, String tablekeys) throws Throwable {

        int totalIllegal = 0;
        String illegalTables = "";

        BillMetaTableCollection tables = billContext.getBillMetaData().MetaTables;
        for (BillMetaTable table : tables.values()) {
            if (table.TableType == EBillTableType.ebttBill || table.TableType == EBillTableType.ebttDictionary) {
                // Keys are matched with semicolons on both sides, so tablekeys needs leading and
                // trailing semicolons: in ;A;B; the key A is found but AB is not.
                if (StringUtil.instr(tablekeys, ";" + table.Key + ";") == -1) {// 未列入授权表键的单据或字典表
                    ++totalIllegal;
                    illegalTables += table.Key + ",";
                }
            }
        }
        // Up to 10 unlisted bill or dictionary tables are tolerated; an 11th throws an error
        // carrying the comma-joined keys.
        if (totalIllegal > 10) {
            throw LicenseUtil12.licenseDataError(illegalTables);
        }

    }

    // 返回文件的最后一行
    @SneakyThrows
    public static String readLastLine(File licensePath) {

        // 使用BufferedReader读取txt文件

        BufferedReader br = null;
        // An empty file yields an empty string rather than null.
        String mcode = "";

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(licensePath), "UTF8"));
            String line;// 接收读到的内容

            while ((line = br.readLine()) != null) {// 逐行循环读取内容

                mcode = line;
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return mcode;

    }

    private static String readTableKeys(File licensePath) throws IOException {

        // 使用BufferedReader读取txt文件

        BufferedReader br = null;
        String tableKeys = "";

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(licensePath), "UTF8"));
            String line;// 接收读到的内容

            while ((line = br.readLine()) != null) {// 逐行循环读取内容

                // Only the first line with this prefix counts. The rest of that line after the
                // prefix is returned, and an empty string is returned when no line matches.
                if (line.startsWith("TableKeys(TableKeys):")) {
                    tableKeys = StringUtil.mid(line, "TableKeys(TableKeys):".length(), line.length() - "TableKeys(TableKeys):".length());
                    return tableKeys;
                }
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return tableKeys;
    }
}
