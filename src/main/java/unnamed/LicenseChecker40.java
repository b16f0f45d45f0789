/*
 * Reads an encrypted license line from a file in the server path, decrypts it to text and checks
 * it against this machine, service and data source to give a numeric license level. The
 * constructor, isTypeU and verifyLicense each first copy an older-named file to the current name,
 * then decode the last line of the current file. The text before the first '-' becomes
 * licenseType, and its first letter (D, Y, E, G or U) picks the check verifyLicense applies.
 * licenseCode and licenseType are cached on the instance, so once set, the file is not read again.
 * isAllowed combines the license level with a row count over bill tables.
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
import lombok.SneakyThrows;

/**
 * 判断是否是许可版本
 */
public class LicenseChecker40 {
    /**
     * Y/U 类许可标志
     */
    boolean restricted = false;

    /** 许可正文 */
    private String licenseCode = null;

    /** 产品 */
    private String licenseType = null;

    /**
     * 许可类型是否以 U 开头
     * 
     * @param ctx
     * @return 是否为 U 类许可
     */
    public final boolean isTypeU(MBillContext ctx) {
        // The file is read only while no type is cached; a missing file or a blank last line gives
        // false without caching anything.
        if (StringUtil.isBlankOrNull(this.licenseType)) {
            int port = ctx.getServerPort();
            String dsn = ctx.getEnv().getDSNWithNoPrefix();
            backupLicenseFile(dsn, port);

            // The current file name is yigo_, then the data source name, '_', the port and a
            // decoded suffix; the constructor and verifyLicense build the same name.
            File licenseFile = new File(
                    SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + LicenseCodec.decodeText("206937287011"));
            String licenseCode;
            if (licenseFile.exists() && !StringUtil.isBlankOrNull(licenseCode = readLastLine(licenseFile))) {
                // The last line must be a decimal integer; the BigInteger constructor throws
                // NumberFormatException on any other text, and that exception reaches the caller.
                this.licenseCode = LicenseCodec.bigIntToText(LicenseCipher.decrypt(new BigInteger(licenseCode)));
                int id1;
                // The type is the text before the first dash, so decoded text 'U1AB-...' gives
                // type 'U1AB'; text with no dash is rejected with a mismatch error.
                if ((id1 = this.licenseCode.indexOf("-")) < 0) {
                    throw LicenseEnv.licenseMismatchError();
                }
                this.licenseType = this.licenseCode.substring(0, id1);
                return this.licenseType.startsWith("U");
            }
            return false;
        }
        return this.licenseType.startsWith("U");
    }

    /** 码值 */
    public int getLicenseLevel(String licenseType) {
        // restricted is set as a side effect and is never reset to false here, so one Y or U type
        // leaves it true for the rest of this instance's life.
        if (licenseType.startsWith("Y") || licenseType.startsWith("U")) {
            this.restricted = true;
        }

        // For E, G, Y and U types, the three characters after the leading letter go to
        // LicenseCodec.parseBase34Int, so type 'E1AB' passes '1AB'; a type shorter than four
        // characters makes substring throw. D always gives level 2 and any other letter gives 0.
        if (licenseType.startsWith("E") || licenseType.startsWith("G") || licenseType.startsWith("Y")
                || licenseType.startsWith("U")) {
            String str = licenseType.substring(1, 4);
            return LicenseCodec.parseBase34Int(str);
        } else if (licenseType.startsWith("D")) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * @param ctx
     * @return 是否允许
     */
    public boolean isAllowed(MBillContext ctx) {

        // Any failure in verifyLicense, including a license error, is swallowed here, and the
        // decision then falls to the row count below.
        try {
            // A positive level returns false at once, so the row limit is applied only when the
            // level is zero or verification threw.
            if (this.verifyLicense(ctx) > 0) {
                return false;
            }
        } catch (Throwable t) {
        }

        // More than 666 counted rows gives false; countBillRows stops summing once that bound is
        // passed, so the limit test still works.
        int rows = countBillRows(ctx);
        // 666 个单据行数限制
        if (rows > 666) {
            return false;
        }
        return true;
    }

    @SneakyThrows
    private static int countBillRows(MBillContext ctx) {
        // Sums row counts over bill-type metadata tables, skipping the TargetDataSet and
        // VchTemplate keys in any letter case.
        int rows = 0;
        BillMetaTableCollection billTables = ctx.getBillMetaData().MetaTables;
        for (BillMetaTable meta : billTables.values()) {
            if (meta.TableType != EBillTableType.ebttBill) {
                continue;
            }

            if (meta.Key.equalsIgnoreCase("TargetDataSet") || meta.Key.equalsIgnoreCase("VchTemplate")) {
                // 不需要统计这两张表
                continue;
            }
            BillMetaLinkedTable table = meta.getLinkedTable();
            // Sub-tables are numbered from 1 up to GetTableCount inclusive; only the first one
            // marked ForUpdateDB is queried, and the break below ends the scan whether the query
            // works or fails.
            for (int i = 1; i <= table.GetTableCount(); i++) {
                if (table.getTablePropItem(i).ForUpdateDB) {
                    BillMetaField primaryField = table.getTablePropItem(i).GetPrimaryField();

                    String sql = null;
                    if (primaryField != null) {
                        sql = "*";
                        sql = primaryField.DBColumnName;
                    } else {
                        sql = "*";
                    }
                    // The query counts the primary column when one exists and otherwise uses
                    // count(*).
                    sql = "select count(" + sql + ") from " + table.getTableName(i);
                    BKRowSet rs = null;
                    try {
                        rs = ctx.getDBM().getResultSetNoBuildDB(sql);
                        rs.bkFirst();
                        int count = rs.bkGetInt(1);
                        rows += count;
                        break;
                    } catch (Throwable t) {
                        break;
                    }
                }
            }
            // Once the total passes 666, the remaining tables are not queried, so the result is
            // exact only up to that bound.
            if (rows > 666) {
                break;
            }
        }
        return rows;
    }

    /**
     * 备份文件
     * 
     * @param dsn
     * @param port
     */
    private static void backupLicenseFile(String dsn, int port) {
        // The older file name is built from two decoded texts around the data source name, without
        // the port; when it exists, it is copied to the current per-port name and copy failures
        // are ignored.
        File oldLicenseFile = new File(
                SPM.getServerPath() + File.separator + LicenseCodec.decodeText("207993532511") + dsn + LicenseCodec.decodeText("206937287011"));
        if (!oldLicenseFile.exists()) {
            return;
        }
        try {
            FileUtil.CopyFile(
                    SPM.getServerPath() + File.separator + LicenseCodec.decodeText("207993532511") + dsn + LicenseCodec.decodeText("206937287011"),
                    SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + LicenseCodec.decodeText("206937287011"));
        } catch (IOException e) {
        }
    }

    /** 构造函数 */
    public LicenseChecker40(MBillContext billContext) {
        // With a null context, both fields stay null, so isTypeU and verifyLicense later read the
        // file themselves.
        if (billContext == null) {
            return;
        }

        int port = billContext.getServerPort();
        String dsn = billContext.getEnv().getDSNWithNoPrefix();
        // 1、判断老版本
        backupLicenseFile(dsn, port);
        
        File licenseFile = null;
        // 1、优先加载 yigo_${dsn}_${port} 许可文件
        licenseFile = new File(
                        SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + LicenseCodec.decodeText("206937287011"));

        // 2、查询许可码，并不解码
        String licenseCode;
        // A missing file or a blank last line leaves both fields null; a decoded text with no dash
        // makes the constructor itself throw.
        if (licenseFile.exists() && !StringUtil.isBlankOrNull(licenseCode = readLastLine(licenseFile))) {
            // 解码
            this.licenseCode = LicenseCodec.bigIntToText(LicenseCipher.decrypt(new BigInteger(licenseCode)));
            int id1;
            if ((id1 = this.licenseCode.indexOf("-")) >= 0) {
                this.licenseType = this.licenseCode.substring(0, id1);
            } else {
                throw LicenseEnv.licenseMismatchError();
            }
        }
    }

    /**
     * Finds the first '-'-separated part of the decoded text that contains 'validdate' in any
     * case, and reads the number after its first ':' as epoch milliseconds.
     */
    private void checkValidDate() {
        long validDate = 0;
        String[] split = this.licenseCode.split("-");
        for (String part : split) {
            String lowerCase = part.toLowerCase();
            if (lowerCase.contains("validdate")) {
                try {
                    String[] split2 = part.split(":");
                    validDate = VariantConvertor.toLong(split2[1]);
                } catch (Throwable e) {
                }
                break;
            }
        }
        // A missing part, a missing ':' or a parse failure leaves 0, which skips the check;
        // 'validdate:5000' is already in the past, so it throws the expired error.
        if (validDate > 0) {
            if (validDate < System.currentTimeMillis()) {
                throw LicenseEnv.dogExpiredError();
            }
        }
    }

    /**
     * 验证码
     * 
     * @param ctx
     * @return 许可码值
     */
    public int verifyLicense(MBillContext ctx) {
        // Any Throwable raised below, checked or not, leaves through sneakyThrow unchanged and
        // undeclared.
        try {
            // 服务名称
            String serviceName = ctx.getServiceName();
            // 服务端口号
            int port = ctx.getServerPort();
            // 数据源名字
            String dsn = ctx.getEnv().getDSNWithNoPrefix();

            // 1、判断老版本
            backupLicenseFile(dsn, port);

            File licenseFile = null;
            // 1、优先加载 yigo_${dsn}_${port} 许可文件
            licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + LicenseCodec.decodeText("206937287011"));

            File newLicenseFile = null;
            // 2、查询许可码，并不解码
            String licenseCode;
            // The files are read only when no decoded code is cached; the per-port file is tried
            // first and the fallback file, whose name comes from a decoded text, second.
            if (StringUtil.isBlankOrNull(this.licenseCode)) {
                if (!licenseFile.exists() || StringUtil.isBlankOrNull(licenseCode = readLastLine(licenseFile))) {
                    newLicenseFile = new File(SPM.getServerPath() + File.separator + LicenseCodec.decodeText("3489552420725090659"));
                    if (!newLicenseFile.exists() || StringUtil.isBlankOrNull(licenseCode = readLastLine(newLicenseFile))) {
                        // When neither file has a line, the first hardware id and
                        // 'service:port-dsn' are written to the per-port file path and level 0 is
                        // returned.
                        String str = (String) LicenseEnv.listHardwareIds().get(0);
                        // 无许可码时写出机器信息
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(LicenseCodec.decodeText("1199044838464428400261640757505278410780779163370580683066")).append(str)
                                .append("\n");
                        buffer.append(LicenseCodec.decodeText("4683438383984153288297962022328435080704609932389853498"))
                                .append(serviceName + ":" + port + "-" + dsn).append("\n");
                        buffer.append("\n\n");
                        FileUtil.String2File(buffer.toString(), licenseFile);
                        return 0;
                    }
                }
                // 解码
                this.licenseCode = LicenseCodec.bigIntToText(LicenseCipher.decrypt(new BigInteger(licenseCode)));
                int id1;
                if ((id1 = this.licenseCode.indexOf("-")) >= 0) {
                    this.licenseType = this.licenseCode.substring(0, id1);
                } else {
                    throw LicenseEnv.licenseMismatchError();
                }
            }

            // str2, str4 and the expected prefixes are used only to build error messages.
            String str2 = "=s=" + this.licenseCode + "--";
            /** 机器码,验证 */
            String machineCode;
            if (StringUtil.isBlankOrNull(this.licenseType)) {
                throw LicenseEnv.keyDecodeError("::" + str2);
            }
            // A U type is checked only for containing the server name from getServerName; it skips
            // the machine, expiry and prefix checks below.
            if (this.licenseType.startsWith("U")) {
                // 服务名称
                serviceName = ctx.getServerName();
                if (this.licenseCode.contains(serviceName)) {
                    return getLicenseLevel(this.licenseType);
                } else {
                    throw LicenseEnv.keyDecodeError(serviceName);
                }

            }

            machineCode = (String) LicenseEnv.listHardwareIds().get(0);
            String str4 = "machinecode:" + machineCode + "-others:" + LicenseEnv.getHardwareInfo();

            // 3、证书过期检查
            this.checkValidDate();

            // The decoded text must start with 'type-machineId-'; the E type extends that to
            // 'type-machine-service-port-dsn-', e.g. 'E1AB-M1-svc-8080-ds-'.
            if (this.licenseType.startsWith("D")) {
                if (!this.licenseCode.startsWith(
                        this.licenseType + "-" + machineCode + "-")) {
                    throw LicenseEnv.keyDecodeError(str4 + "::" + str2 + this.licenseType + "-" + machineCode + "-");
                }
            } else if (this.licenseType.startsWith("Y")) {
                // A Y code must also end with '-Yigo'.
                if (!this.licenseCode.endsWith("-Yigo")) {
                    throw LicenseEnv.environmentMismatchError("not Y");
                }
                if (!this.licenseCode.startsWith(
                        this.licenseType + "-" + machineCode + "-")) {
                    throw LicenseEnv.keyDecodeError(str4 + "::" + str2 + this.licenseType + "-" + machineCode + "-");
                }
            } else if (this.licenseType.startsWith("E")) {
                if (!this.licenseCode.startsWith(
                        this.licenseType + "-" + machineCode + "-" + serviceName + "-" + port + "-" + dsn + "-")) {
                    throw LicenseEnv.keyDecodeError(str4 + "::" + str2 + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + port + "-" + dsn
                            + "-");
                }
            } else if (this.licenseType.startsWith("G")) {
                // The table-key line is read from the per-port file, not from the fallback file;
                // its secure hex form must appear in the prefix, and the raw key text is then
                // checked against the metadata.
                String readTableKeys = readTableKeys(licenseFile);
                String tableKeys = LicenseCodec.toSecureHexString(readTableKeys);

                if (!this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-" + serviceName + "-" + port + "-" + dsn + "-" + tableKeys
                        + "-")) {
                    throw LicenseEnv.keyDecodeError(str4 + "::" + str2 + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + port + "-" + dsn + "-"
                            + tableKeys + "-");
                }

                // 校验桌面同步数据
                checkExcessTables(ctx, readTableKeys);

            } else {
                // A type whose first letter is not D, Y, E, G or U is rejected.
                throw LicenseEnv.keyDecodeError("not find.");
            }
            return getLicenseLevel(this.licenseType);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Counts dictionary and bill tables whose key is not found as ';key;' in the table-key text;
     * with ';A;B;', a table keyed C counts. More than 10 such tables throws, listing their keys
     * joined by commas.
     */
    private static void checkExcessTables(MBillContext ctx, String readTableKeys) throws Throwable {
        int count = 0;
        String excessTables = "";

        BillMetaTableCollection billTables = ctx.getBillMetaData().MetaTables;
        for (BillMetaTable meta : billTables.values()) {
            if (meta.TableType != EBillTableType.ebttDictionary && meta.TableType != EBillTableType.ebttBill) {
                continue;
            }

            // 是否含有
            if (StringUtil.instr(readTableKeys, ";" + meta.Key + ";") == -1) {
                count++;
                excessTables += meta.Key + ",";
            }
        }
        if (count > 10) {
            throw LicenseEnv.keyErrorWithDetail(excessTables);
        }
    }

    /**
     * 读取文件最后一行
     * 
     * @param licenseFile
     * @return 最后一行内容
     */
    public static String readLastLine(File licenseFile) {
        // The file is read as UTF-8 and the last line read is kept, so an empty file gives "" and
        // callers treat that as blank; I/O errors reach the caller unchecked.
        try {
            BufferedReader br = null;
            String str = "";

            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(licenseFile), "UTF8"));
                String tmp;
                while ((tmp = br.readLine()) != null) {
                    str = tmp;
                }
            } finally {
                if (br != null) {
                    br.close();
                }
            }
            return str;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the rest of the first line that starts with the TableKeys prefix, passing the prefix
     * length as the start and the remaining length; with no such line it returns "".
     */
    private static String readTableKeys(File licenseFile) throws IOException {
        BufferedReader br = null;
        String str = "";
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(licenseFile), "UTF8"));
            String tmp;
            while ((tmp = br.readLine()) != null) {
                if (tmp.startsWith("TableKeys(TableKeys):")) {
                    str = StringUtil.mid(tmp, "TableKeys(TableKeys):".length(), tmp.length() - "TableKeys(TableKeys):".length());
                    break;
                }
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return str;
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
