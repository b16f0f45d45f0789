/*
 * Exports one corporation's ledger data for a range of periods into tab-separated UTF-8 text
 * files. SplitMCurrency must run first: it fills the static fields (corp, periods, currency,
 * output folder and selected items) and rebuilds three work tables, an account copy plus voucher
 * head and detail copies. When item 1 is selected it also fills the assist map from
 * DataInterface.ini and from which assist tables hold rows. The writer methods (GSSMTxtFile,
 * DZZBTxtFile, KJKMTxtFile, KMYETxtFile, JZPZTxtFile, AssistTxtFile) then read that static state,
 * the work tables and the sections of DataInterface.ini, and each writes one file under
 * msFilePath. All state is static and shared by every caller, and the cached dictionaries and
 * viewer persist between exports.
 */
package com.vellelia.myerp.tools.FinanceInterface;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds only static members; every method reads or writes the shared static fields below, so the
 * values left by one export stay in place until the next SplitMCurrency call.
 */
public class modOutput {

    /**
     * Organisation code written by DZZBTxtFile for the key "组织机构代码"; it is set from
     * modFunction.getCorpUnitCode just before that file is built and stays empty until then.
     */
    private static String sUnitCode = "";
    /**
     * Current corporation, copied from env.getCorpID() in SplitMCurrency; it is the CorpID filter
     * in most queries and one of the two keys that decide whether a cached cDict must be rebuilt.
     * It stays -1 until the first export starts.
     */
    private static int mlCorpID = -1;
    /**
     * Corporation name, written by DZZBTxtFile for both the book-name key and the accounting-unit
     * key.
     */
    private static String msCorpName = "";
    /**
     * 会计期间
     */
    private static int mlFromPeriod = -1, mlToPeriod = -1, mlCurrentPeriod = -1;
    /**
     * 账套ID,目前电子账簿中账套ID与账套表中账套ID相同
     */
    private static int mlAccountSetID = -1;
    /**
     * 选择查询显示的币种
     */
    private static int mlCurrencyID = -1;
    /**
     * 上面币种的的编码
     */
    private static String msCurrencyCode = "";
    /**
     * 用户选择导出的币种名称
     */
    private static String msCurrencyName = "";
    /**
     * Industry text passed in by the caller and written verbatim for the key "行业" when the INI
     * gives no value.
     */
    private static String msIndustry = "";
    /**
     * Output folder; every file name is appended to it with File.separator.
     */
    private static String msFilePath = "";
    /**
     * Database dialect code taken from env.getDBType(): 0, 2 or 5, and 3 each select their own
     * catalog and DDL syntax, and table creation throws BKError for any other code.
     */
    private static int mDBType = -1;
    /**
     * Selected item numbers wrapped in semicolons so a search for ";n;" matches whole numbers
     * only: "0;1;13" becomes ";0;1;13;", which contains ";1;" and ";13;" but not ";3;". Items 0-3
     * pick the blocks of GSSMTxtFile, and ";1;" also turns on SetAssist.
     */
    private static String msOutputItems = "";
    /**
     * 辅助核算字典辅助核算类型与表名（存放在DataInterface.ini，用于保存核算类型与第几个目录后面的字典对应关系）
     */
    private static HashMap<String, String> g_colAnaTabName = new HashMap<String, String>();
    /**
     * 辅助核算字典辅助核算类型与字典（目录）对应关系
     */
    private static HashMap<Integer, Integer> g_colAssist = new HashMap<Integer, Integer>();
    /**
     * 制定文件DataInterface.ini的相对路径
     */
    private static String g_InterfaceFile = null;
    /**
     * 字典目录操作对象
     */
    private static cDict[] g_cDict = null;
    /**
     * 电子帐簿主界面帐簿编码与名称是显示的内容
     */
    private static BillViewer ui = null;

    /**
     * Fills g_colAssist only when item 1 is selected. It first loads DataInterface.ini, whose
     * "Table" entries may register indices 1-6; each index still missing is then added as a key
     * mapped to itself when modFunction.CheckExistData reports rows in the matching default table
     * for this corp. Entries from earlier runs are kept, since the map is never cleared here.
     */
    private static void SetAssist(Env env) throws Throwable {
        // 设置出帐套目录（辅助核算档案与国标科目代码与名称）
        boolean bIncludeAccount = false;
        if (StringUtil.instr(modOutput.msOutputItems, ";1;") != -1) {
            bIncludeAccount = true;
        } else {
            bIncludeAccount = false;
        }
        if (bIncludeAccount) {
            // Must run before the default checks, because each containsKey test below skips an
            // index the INI already registered, so the INI table takes precedence.
            modOutput.ReadDataInterface(env);
            // Restricts each existence check to rows of the current corporation.
            String sWhere = "CorpID=" + modOutput.mlCorpID;

            if ((g_colAssist.containsKey(1) == false)
                    && (modFunction.CheckExistData(modConst.STR_TABNAME_DEPARTMENT, sWhere, modOutput.mDBType, env))) {
                g_colAssist.put(1, 1);
            }
            if ((g_colAssist.containsKey(2) == false)
                    && (modFunction.CheckExistData(modConst.STR_TABNAME_DEALER, sWhere, modOutput.mDBType, env))) {
                g_colAssist.put(2, 2);
            }
            if ((g_colAssist.containsKey(3) == false)
                    && (modFunction.CheckExistData(modConst.STR_TABNAME_ITEM, sWhere, modOutput.mDBType, env))) {
                g_colAssist.put(3, 3);
            }
            if ((g_colAssist.containsKey(4) == false)
                    && (modFunction.CheckExistData(modConst.STR_TABNAME_EMPLOYEE, sWhere, modOutput.mDBType, env))) {
                g_colAssist.put(4, 4);
            }
            if ((g_colAssist.containsKey(5) == false)
                    && (modFunction.CheckExistData(modConst.STR_TABNAME_MATERIAL, sWhere, modOutput.mDBType, env))) {
                g_colAssist.put(5, 5);
            }
            if ((g_colAssist.containsKey(6) == false)
                    && (modFunction.CheckExistData(modConst.STR_TABNAME_WAREHOUSE, sWhere, modOutput.mDBType, env))) {
                g_colAssist.put(6, 6);
            }
        }
    }

    /**
     * 更新辅助核算辅助核算字典信息（辅助核算在用字典类中关系）
     */
    private static void UpdateAssist(int lDictIndex, String sTabName, Env env) {
        modFunction.SetDictTable(lDictIndex, sTabName);
        String sWhere = "CorpID=" + modOutput.mlCorpID;
        try {
            if ((modFunction.CheckExistData(sTabName, sWhere, modOutput.mDBType, env))) {
                // Removing before the put gives the same result as a plain put; the key ends up
                // mapped to itself either way.
                if (g_colAssist.containsKey(lDictIndex)) {
                    g_colAssist.remove(lDictIndex);
                }
                g_colAssist.put(lDictIndex, lDictIndex);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a cDict for a dictionary index, lazily cached in a nine-slot array, so lDictIndex
     * must lie between 0 and 8. It returns null without caching when modFunction.GetDictTable
     * gives an empty table name. A cached entry is rebuilt when the env DSN differs, compared
     * without regard to case, and also when the corp differs, except for the operator and
     * settle-mode indices.
     */
    public static cDict DictInf(int lDictIndex, Env env) throws Throwable {
        String sDSN = "";
        String sDictTable = "";
        sDSN = env.getDSN();
        sDictTable = modFunction.GetDictTable(lDictIndex);
        if (sDictTable.length() == 0) {
            return null;
        }
        // The cache array is created once and then reused across exports; a slot is filled only
        // when its index is first requested.
        if (modOutput.g_cDict == null) {
            modOutput.g_cDict = new cDict[9];
            System.out.println("g_cDict is null");
        }
        if (modOutput.g_cDict[lDictIndex] == null) {
            modOutput.g_cDict[lDictIndex] = new cDict(sDSN, modOutput.mlCorpID, sDictTable, env);
        } else {
            if ((lDictIndex == modConst.LNG_DICTINDEX_OPERATOR) || (lDictIndex == modConst.LNG_DICTINDEX_SETTLEMODE)) {
                if (!(modOutput.g_cDict[lDictIndex].getDSN().equalsIgnoreCase(sDSN))) {
                    modOutput.g_cDict[lDictIndex] = null;
                    modOutput.g_cDict[lDictIndex] = new cDict(sDSN, modOutput.mlCorpID, sDictTable, env);
                }
                // 操作员和结算方式,只要服务器一样，就不影响
            } else {
                // Every other dictionary is tied to one corporation, so a change of corp forces a
                // fresh cDict even on the same server.
                if (!(modOutput.g_cDict[lDictIndex].getDSN().equalsIgnoreCase(sDSN))
                        || modOutput.g_cDict[lDictIndex].getCorpID() != modOutput.mlCorpID) {
                    modOutput.g_cDict[lDictIndex] = null;
                    modOutput.g_cDict[lDictIndex] = new cDict(sDSN, modOutput.mlCorpID, sDictTable, env);
                }
            }
        }
        return modOutput.g_cDict[lDictIndex];
    }

    /**
     * Builds a single BillViewer from the linked table of the first meta table in the bill meta
     * data, then returns that cached instance on later calls whatever env or viewerMgr is passed.
     * Errors from the meta lookup and from viewer construction are printed; if construction fails,
     * ui stays null and the next call tries again.
     */
    public static BillViewer getBillViewer(Env env, IBillViewerMgr viewerMgr) {
        if (modOutput.ui == null) {
            BillMetaTable oTable = null;
            // 获取单据配置对应的元数据表
            try {
                oTable = BillUIHelp.getBillMetaData().MetaTables.Item(1);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            BillDocument oNewDoc = new BillDocument(env, oTable.getLinkedTable());

            try {
                modOutput.ui = new BillViewer(viewerMgr, oNewDoc);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return modOutput.ui;
    }

    /**
     * Resolves DataInterface.ini under the server config path in Module/SCM through
     * BKMSysBase.getFileDownloadPath. Any failure is passed to BKException.dealEx and rethrown as
     * the exception it returns.
     */
    public static File getIniFile() {
        Env env = App.getGlobalEnv();
        File ofile = null;
        String serverPath = App.getConfigPath(env);
        String path = serverPath + File.separator + "Module" + File.separator + "SCM" + File.separator
                + "DataInterface.ini";
        try {
            ofile = BKMSysBase.getFileDownloadPath(path, env, null, false);
            return ofile;
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * Entry point of an export and the call that must precede every writer method. It snapshots
     * corp, currency and period settings into the static fields, then rebuilds the account and
     * voucher work tables and the assist map in that order. Any failure in those three steps is
     * printed and not rethrown, so the caller gets no signal and later writers work with whatever
     * the tables hold.
     */
    public static void SplitMCurrency(int lFormPeriod, int lToPeriod, String sIndustry, String sFilePath,
            String sCheckedItems, Env env, IBillViewerMgr viewerMgr) {
        // 切分导出账套,
        // 1.将本位币的金融相关表数据,切分表中提取出来
        // 2.按照金融导出数据提取相应的数据,将相关基础档案保存在表中
        modOutput.mlCorpID = env.getCorpID();
        // Calling getBillViewer here sets modOutput.ui, which the next four lines read directly,
        // so this call has to come first.
        modOutput.msCorpName = modFunction.getCorpName(getBillViewer(env, viewerMgr));
        modOutput.mlCurrentPeriod = modFunction.getCurrentPeriod(modOutput.ui);
        // The currency ID, code and name all come from the viewer's current selection; later
        // writers compare currency names with msCurrencyName to decide whether a line carries
        // foreign amounts.
        modOutput.mlCurrencyID = modFunction.getCurrentCurrencyID(modOutput.ui);
        modOutput.msCurrencyCode = modFunction.getCurrencyCodeByID(modOutput.ui, modOutput.mlCurrencyID);
        modOutput.msCurrencyName = modFunction.getCurrencyNameByID(modOutput.ui, modOutput.mlCurrencyID);
        modOutput.mDBType = env.getDBType();

        modOutput.mlFromPeriod = lFormPeriod;
        modOutput.mlToPeriod = lToPeriod;
        modOutput.msIndustry = sIndustry;
        modOutput.msFilePath = sFilePath;
        modOutput.msOutputItems = ";" + sCheckedItems + ";";
        // JZPZTxtFile and OutputAssist filter on mlAccountSetID, so in practice they filter on the
        // current corp ID.
        modOutput.mlAccountSetID = modOutput.mlCorpID;

        // Relative path, with backslash separators, that every reader passes to
        // FileDownload.instance.downloadFile.
        modOutput.g_InterfaceFile = "\\Module\\SCM\\DataInterface.ini";
        try {
            // 建立或者清空导出账套要使用的科目表
            pAutoCreateTable(env);
            // 抽取凭证头与凭证明细数据到导出表
            pSplitVoucher(env);
            // 辅助设置核算项目的相应辅助核算信息
            SetAssist(env);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Ensures the account work table exists, checking the dialect's catalog, and creates it with a
     * CORPID index if missing. It then empties the table and reloads it from era_account, skipping
     * rows with status 2. Both the delete and the insert have no corp filter, so the table holds
     * accounts of every corporation. Assist_HS is built as a six-character flag string from the
     * first character of IsDepartment, IsDealer, IsItem, IsEmployee, IsMaterial and IsWarehouse in
     * that order; for example, flags 1,1,0,0,0,0 give "110000".
     */
    private static void pAutoCreateTable(Env env) throws Throwable {
        String sSQL = "";
        // 检测表是否存在，不存在就创建
        if (modOutput.mDBType == 0) {
            sSQL = "select tabname from syscat.tables where lcase(tabname)='" + modConst.STR_TABNAME_ACCOUNT.toLowerCase() + "'";
        } else if ((modOutput.mDBType == 2) || (modOutput.mDBType == 5)) {
            sSQL = "select name from sysobjects where lower(name) ='" + modConst.STR_TABNAME_ACCOUNT.toLowerCase() + "'";
        } else if (modOutput.mDBType == 3) {
            sSQL = "select `TABLE_NAME` from `INFORMATION_SCHEMA`.`TABLES` where lcase(`TABLE_NAME`)='" + modConst.STR_TABNAME_ACCOUNT.toLowerCase()
            + "' and `TABLE_SCHEMA`=database()";
        }

        // An existence query that throws is treated the same as an empty result, so creation is
        // attempted in both cases.
        boolean bCreate = false;
        try {
            BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
            if (rst != null) {
                if (rst.bkSize() == 0) {
                    bCreate = true;
                }
            }
        } catch (Exception e) {
            bCreate = true;
        }
        if (bCreate) {
            if (modOutput.mDBType == 0) {
                sSQL = "CREATE TABLE " + modConst.STR_TABNAME_ACCOUNT
                + " ( "
                + "ID                   INT                            not null with default -1, "
                + "CORPID               INT                            not null with default -1, "
                + "CODE                 VARCHAR(30)                    not null with default '', "
                + "NAME                 VARCHAR(100)                   not null with default '', "
                + "FOREIGNNAME          VARCHAR(100)                   not null with default '', "
                + "CREATEBYID           INT                            not null with default -1, "
                + "CREATETIME           TIMESTAMP                      not null with default  Current TimeStamp , "
                + "UPDATEBYID           INT                            not null with default -1,"
                + "UPDATETIME           TIMESTAMP                      not null with default  Current TimeStamp , "
                + "STATUS               SMALLINT                       not null with default -1, "
                + "NODETYPE             SMALLINT                       not null with default 0,  "
                + "NOTES                VARCHAR(255)                   not null with default '', "
                + "FOREIGNNOTES         VARCHAR(255)                   not null with default '', "
                + "SHORTNAME            VARCHAR(50)                    not null with default '', "
                + "AccountTypeID        INT                            not null with default -1, "
                + "TYPE                 CHAR(1)                        not null with default 'A',"
                + "DIRECTION            CHAR(1)                        not null with default 'D',"
                + "TYPEFC_HS            CHAR(1)                        not null with default 'N',"
                + "DFTCURRENCYID        INT                            not null with default -1, "
                + "ISQUANTITY           CHAR(1)                        not null with default 'N',"
                + "ASSIST_HS            VARCHAR(20)                    not null with default '', "
                + // 辅助核算标志
                "ASSISTINF            VARCHAR(20)                    not null with default '', "
                + "ISCONTROL            CHAR(1)                        not null with default 'N',"
                + "constraint P_Key_5 primary key (ID) );";
            } else if ((modOutput.mDBType == 2) || (modOutput.mDBType == 5)) {
                sSQL = "CREATE TABLE " + modConst.STR_TABNAME_ACCOUNT
                + " ( "
                + "ID                   INT                            not null default -1, "
                + "CORPID               INT                            not null default -1, "
                + "CODE                 VARCHAR(30)                    not null default '', "
                + "NAME                 VARCHAR(100)                   not null default '', "
                + "FOREIGNNAME          VARCHAR(100)                   not null default '', "
                + "CREATEBYID           INT                            not null default -1, "
                + "CREATETIME           DateTime                       not null default  (GETDATE()), "
                + "UPDATEBYID           INT                            not null default -1,"
                + "UPDATETIME           DateTime                       not null default  (GETDATE()), "
                + "STATUS               SMALLINT                       not null default -1, "
                + "NODETYPE             SMALLINT                       not null default 0,  "
                + "NOTES                VARCHAR(255)                   not null default '', "
                + "FOREIGNNOTES         VARCHAR(255)                   not null default '', "
                + "AccountType          INT                            not null default 1,"
                + "DIRECTION            INT                            not null default 1,"
                + "DefaultCurrencyId    INT                            not null default -1, "
                + "IsAmount             INT                            not null default 0,"
                + "LEVEL                INT                            not null default 0,"
                + "Assist_HS            VARCHAR(50)                    not null default '',"
                + "primary key (ID) );";
            } else if (modOutput.mDBType == 3) {
                sSQL = "CREATE TABLE `" + modConst.STR_TABNAME_ACCOUNT
                + "` ( "
                + "`ID`                   INT                            not null default -1, "
                + "`CORPID`               INT                            not null default -1, "
                + "`CODE`                 VARCHAR(30)                    not null default '', "
                + "`NAME`                 VARCHAR(100)                   not null default '', "
                + "`FOREIGNNAME`          VARCHAR(100)                   not null default '', "
                + "`CREATEBYID`           INT                            not null default -1, "
                + "`CREATETIME`           timestamp                      not null default Now(), "
                + "`UPDATEBYID`           INT                            not null default -1,"
                + "`UPDATETIME`           timestamp                      null,"
                + "`STATUS`               SMALLINT                       not null default -1, "
                + "`NODETYPE`             SMALLINT                       not null default 0,  "
                + "`NOTES`                VARCHAR(255)                   not null default '', "
                + "`FOREIGNNOTES`         VARCHAR(255)                   not null default '', "
                + "`AccountType`          INT                            not null default 1,"
                + "`DIRECTION`            INT                            not null default 1,"
                + "`DefaultCurrencyId`    INT                            not null default -1, "
                + "`IsAmount`             INT                            not null default 0,"
                + "`LEVEL`                INT                            not null default 0,"
                + "`Assist_HS`            VARCHAR(50)                    not null default '',"
                + "primary key (`ID`) );";
            } else {
                throw new BKError("目前不支持该数据库类型");
            }

            // DDL goes through the same query call as selects; the index below is created only
            // together with a new table.
            BillMidLib.MBillContext_DBQuery(sSQL, env);

            sSQL = "CREATE INDEX IDX_CORPID_ACCOUT ON " + modConst.STR_TABNAME_ACCOUNT + "(CORPID)";
            BillMidLib.MBillContext_DBQuery(sSQL, env);
        }
        // The table is cleared on every run so each export starts from the current contents of
        // era_account.
        sSQL = "delete from " + modConst.STR_TABNAME_ACCOUNT;
        BillMidLib.MBillContext_DBQuery(sSQL, env);
        if (modOutput.mDBType == 0) {
            sSQL = "insert into "
                + modConst.STR_TABNAME_ACCOUNT
                + " select ID,CORPID,CODE,NAME,FOREIGNNAME,CREATEBYID,CREATETIME,"
                + " UPDATEBYID,UPDATETIME,STATUS,NODETYPE,NOTES,FOREIGNNOTES,AccountType,DIRECTION,"
                + " DefaultCurrencyId,IsAmount,Level,(SubStr(IsDepartment,1,1)||SubStr(IsDealer,1,1)||SubStr(IsItem,1,1)||SubStr(IsEmployee,1,1)||SubStr(IsMaterial,1,1)||SubStr(IsWarehouse,1,1)) as Assist_HS from era_account where status<>2";
        } else if ((modOutput.mDBType == 2) || (modOutput.mDBType == 5)) {
            // On the 2/5 dialect the flags are numeric, so Str(x,1,0) turns each one into a single
            // character; the other dialects take the first character of the stored value.
            sSQL = "insert into "
                + modConst.STR_TABNAME_ACCOUNT
                + " select ID,CORPID,CODE,NAME,FOREIGNNAME,CREATEBYID,CREATETIME,"
                + " UPDATEBYID,UPDATETIME,STATUS,NODETYPE,NOTES,FOREIGNNOTES,AccountType,DIRECTION,"
                + " DefaultCurrencyId,IsAmount,Level,Str(IsDepartment,1,0)+Str(IsDealer,1,0)+Str(IsItem,1,0)+Str(IsEmployee,1,0)+Str(IsMaterial,1,0)+Str(IsWarehouse,1,0) as Assist_HS from era_account where status<>2";
        } else if ((modOutput.mDBType == 3)) {
            sSQL = "insert into "
                + modConst.STR_TABNAME_ACCOUNT
                + " select ID,CORPID,CODE,NAME,FOREIGNNAME,CREATEBYID,CREATETIME,"
                + " UPDATEBYID,UPDATETIME,STATUS,NODETYPE,NOTES,FOREIGNNOTES,AccountType,DIRECTION,"
                + " DefaultCurrencyId,IsAmount,Level,concat(substring(IsDepartment,1,1),substring(IsDealer,1,1),substring(IsItem,1,1),substring(IsEmployee,1,1),substring(IsMaterial,1,1),substring(IsWarehouse,1,1)) as Assist_HS from era_account where status<>2";
        }

        BillMidLib.MBillContext_DBQuery(sSQL, env);
    }

    /**
     * Ensures the voucher head and detail work tables exist, using the same check-then-create
     * pattern as pAutoCreateTable. It then clears both and copies every voucher of the current
     * corp with Status>=0 whose PeriodID lies in the chosen range. Period IDs are compared as
     * integers, so for example 202401 to 202403 takes periods 202401, 202402 and 202403.
     */
    private static void pSplitVoucher(Env env) throws Throwable {
        String sSQL = "";

        // 检测表是否存在，不存在就创建
        if (modOutput.mDBType == 0) {
            sSQL = "select tabname from syscat.tables where lcase(tabname)='" + "GL_VoucherHead_OutPut".toLowerCase() + "'";
        } else if ((modOutput.mDBType == 2) || (modOutput.mDBType == 5)) {
            sSQL = "select name from sysobjects where lower(name) ='" + "GL_VoucherHead_OutPut".toLowerCase() + "'";
        } else if (modOutput.mDBType == 3) {
            sSQL = "select `TABLE_NAME` from `INFORMATION_SCHEMA`.`TABLES` where lcase(`TABLE_NAME`)='"
                + "GL_VoucherHead_OutPut".toLowerCase() + "' and `TABLE_SCHEMA`=database()";
        }

        boolean bCreate = false;
        try {
            BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
            if (rst != null) {
                if (rst.bkSize() == 0) {
                    bCreate = true;
                }
            }
        } catch (Exception e) {
            bCreate = true;
        }
        if (bCreate) {
            if (modOutput.mDBType == 0) {
                sSQL = "create table " + "GL_VoucherHead_OutPut" + " ( "
                + "BillID               INT                            not null default -1, "
                + "CORPID               INT                            not null default -1, "
                + "STATUS               INT                            not null default -1, "
                + "VOUCHERTYPEID        INT                            not null default -1, "
                + "VoucherTypeNo        INT                            not null default -1, "
                + "TOTALNO              INT                            not null default -1, "
                + "BillDate             TIMESTAMP                      not null with default  Current TimeStamp, "
                + "PERIODID             INT                            not null default -1, " + "Attachment           INT                            not null default 0, "
                + "SOURCE               INT                            not null default 0, " + "IsRvsVoucher         INT                            not null default 0, "
                + "MakerID              INT                            not null default -1, " + "MenderID             INT                            not null default -1, "
                + "CheckerID            INT                            not null default -1, " + "AuditorID            INT                            not null default -1, "
                + "ManagerId            INT                            not null default -1, "
                + "MakeDate             TIMESTAMP                      not null with default  Current TimeStamp, "
                + "EditDate             TIMESTAMP                      not null with default  Current TimeStamp, "
                + "CheckDate            TIMESTAMP                      not null with default  Current TimeStamp, "
                + "AuditDate            TIMESTAMP                      not null with default  Current TimeStamp )";
            } else if ((modOutput.mDBType == 2) || (modOutput.mDBType == 5)) {
                sSQL = "create table " + "GL_VoucherHead_OutPut" + " ( "
                + "BillID                   INT                            not null default -1, "
                + "CORPID               INT                            not null default -1, "
                + "STATUS               INT                            not null default -1, "
                + "VOUCHERTYPEID        INT                            not null default -1, "
                + "VoucherTypeNo        INT                            not null default -1, "
                + "TOTALNO              INT                            not null default -1, "
                + "BillDate             DateTime                       not null default (GETDATE()), " + "PERIODID             INT                            not null default -1, "
                + "Attachment           INT                            not null default 0, " + "SOURCE               INT                            not null default 0, "
                + "IsRvsVoucher         INT                            not null default 0, " + "MakerID              INT                            not null default -1, "
                + "MenderID             INT                            not null default -1, " + "CheckerID            INT                            not null default -1, "
                + "AuditorID            INT                            not null default -1, " + "ManagerId            INT                            not null default -1, "
                + "MakeDate             DateTime                       not null default (GETDATE()), "
                + "EditDate             DateTime                       not null default (GETDATE()), "
                + "CheckDate            DateTime                       not null default (GETDATE()), "
                + "AuditDate            DateTime                       not null default (GETDATE()) )";
            } else if (modOutput.mDBType == 3) {
                sSQL = "create table " + "GL_VoucherHead_OutPut" + " ( "
                + "BillID                   INT                            not null default -1, "
                + "CORPID               INT                            not null default -1, "
                + "STATUS               INT                            not null default -1, "
                + "VOUCHERTYPEID        INT                            not null default -1, "
                + "VoucherTypeNo        INT                            not null default -1, "
                + "TOTALNO              INT                            not null default -1, "
                + "BillDate             timestamp                      not null default Now(), " + "PERIODID             INT                            not null default -1, "
                + "Attachment           INT                            not null default 0, " + "SOURCE               INT                            not null default 0, "
                + "IsRvsVoucher         INT                            not null default 0, " + "MakerID              INT                            not null default -1, "
                + "MenderID             INT                            not null default -1, " + "CheckerID            INT                            not null default -1, "
                + "AuditorID            INT                            not null default -1, " + "ManagerId            INT                            not null default -1, "
                + "MakeDate             DateTime                       null, " + "EditDate             DateTime                       null, "
                + "CheckDate            DateTime                       null, " + "AuditDate            DateTime                       null )";
            } else {
                throw new BKError("目前不支持该数据库类型");
            }
            BillMidLib.MBillContext_DBQuery(sSQL, env);
        }

        // Reset so the result of the head-table check does not carry over into the detail-table
        // decision.
        bCreate = false;
        if (modOutput.mDBType == 0) {
            sSQL = "select tabname from syscat.tables where lcase(tabname)='" + "GL_VoucherDtl_OutPut".toLowerCase() + "'";
        } else if (modOutput.mDBType == 2) {
            sSQL = "select name from sysobjects where lower(name) ='" + "GL_VoucherDtl_OutPut".toLowerCase() + "'";
        } else if (modOutput.mDBType == 3) {
            sSQL = "select `TABLE_NAME` from `INFORMATION_SCHEMA`.`TABLES` where lcase(`TABLE_NAME`)='"
                + "GL_VoucherDtl_OutPut".toLowerCase() + "' and `TABLE_SCHEMA`=database()";
        }

        try {
            BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
            if (rst != null) {
                if (rst.bkSize() == 0) {
                    bCreate = true;
                }
            }
        } catch (Exception e) {
            bCreate = true;
        }
        if (bCreate) {
            if (modOutput.mDBType == 0) {
                sSQL = "create table " + "GL_VoucherDtl_OutPut" + " ( " + "BillDtlID   INT   not null default -1, "
                + "BillID               INT                            not null default -1, " + "RowNo                INT                            not null default -1, "
                + "VDIRECTION           INT                            not null default 0, " + "IsExchange           INT                            not null default 0, "
                + "Accountid            INT                            not null default -1, " + "Departmentid         INT                            not null default -1, "
                + "Dealerid             INT                            not null default -1, " + "ItemID               INT                            not null default -1, "
                + "Employeeid           INT                            not null default -1, " + "Materialid           INT                            not null default -1, "
                + "Warehouseid          INT                            not null default -1, " + "Cashitemid           INT                            not null default -1, "
                + "Currencyid           INT                            not null default -1, " + "Resume               VARCHAR(255)                   not null default '', "
                + "Settlemodeid         INT                            not null default -1, " + "BizDate              TIMESTAMP                      \t\t\t\t   , "
                + // 业务日期，结算栏位
                "BizCode              VARCHAR(30)                    not null default '', " + "NativeMoney          DECIMAL(20,4)                  not null default 0, "
                + "ExchangeRate         DECIMAL(20,10)                 not null default 0, " + "ForeignMoney         DECIMAL(20,4)                  not null default 0, "
                + "UnContraMoney        DECIMAL(20,4)                  not null default 0, " + "Price                DECIMAL(20,6)                  not null default 0, "
                + "Amount               DECIMAL(20,6)                  not null default 0, " + "IsProfit             INT  not null default -1, "
                + "Contraflag           INT  NOT NULL DEFAULT 0)";
            } else if (modOutput.mDBType == 2 || modOutput.mDBType == 5) {
                sSQL = "create table " + "GL_VoucherDtl_OutPut" + " ( " + "BillDtlID   INT   not null default -1, "
                + "BillID               INT                            not null default -1, " + "RowNo                INT                            not null default -1, "
                + "VDIRECTION           INT                            not null default 0, " + "IsExchange           INT                            not null default 0, "
                + "Accountid            INT                            not null default -1, " + "Departmentid         INT                            not null default -1, "
                + "Dealerid             INT                            not null default -1, " + "ItemID               INT                            not null default -1, "
                + "Employeeid           INT                            not null default -1, " + "Materialid           INT                            not null default -1, "
                + "Warehouseid          INT                            not null default -1, " + "Cashitemid           INT                            not null default -1, "
                + "Currencyid           INT                            not null default -1, " + "Resume               VARCHAR(255)                   not null default '', "
                + "Settlemodeid         INT                            not null default -1, " + "BizDate              DateTime                        \t\t\t\t   , "
                + // 业务日期，结算栏位
                "BizCode              VARCHAR(30)                    not null default '', " + "NativeMoney          DECIMAL(20,4)                  not null default 0, "
                + "ExchangeRate         DECIMAL(20,10)                 not null default 0, " + "ForeignMoney         DECIMAL(20,4)                  not null default 0, "
                + "UnContraMoney        DECIMAL(20,4)                  not null default 0, " + "Price                DECIMAL(20,6)                  not null default 0, "
                + "Amount               DECIMAL(20,6)                  not null default 0, " + "IsProfit             INT  not null default -1, "
                + "Contraflag           INT  NOT NULL DEFAULT 0)";
            } else if (modOutput.mDBType == 3) {
                sSQL = "create table " + "GL_VoucherDtl_OutPut" + " ( " + "BillDtlID   INT   not null default -1, "
                + "BillID               INT                            not null default -1, " + "RowNo                INT                            not null default -1, "
                + "VDIRECTION           INT                            not null default 0, " + "IsExchange           INT                            not null default 0, "
                + "Accountid            INT                            not null default -1, " + "Departmentid         INT                            not null default -1, "
                + "Dealerid             INT                            not null default -1, " + "ItemID               INT                            not null default -1, "
                + "Employeeid           INT                            not null default -1, " + "Materialid           INT                            not null default -1, "
                + "Warehouseid          INT                            not null default -1, " + "Cashitemid           INT                            not null default -1, "
                + "Currencyid           INT                            not null default -1, " + "Resume               VARCHAR(255)                   not null default '', "
                + "Settlemodeid         INT                            not null default -1, " + "BizDate              DateTime                       , "
                + // 业务日期，结算栏位
                "BizCode              VARCHAR(30)                    not null default '', " + "NativeMoney          DECIMAL(20,4)                  not null default 0, "
                + "ExchangeRate         DECIMAL(20,10)                 not null default 0, " + "ForeignMoney         DECIMAL(20,4)                  not null default 0, "
                + "UnContraMoney        DECIMAL(20,4)                  not null default 0, " + "Price                DECIMAL(20,6)                  not null default 0, "
                + "Amount               DECIMAL(20,6)                  not null default 0, " + "IsProfit             INT  not null default -1, "
                + "Contraflag           INT  NOT NULL DEFAULT 0)";
            } else {
                throw new BKError("目前不支持该数据库类型");
            }
            BillMidLib.MBillContext_DBQuery(sSQL, env);
        }

        // Both tables are emptied on every run, so they hold only the range and corp of the latest
        // export.
        sSQL = "delete from " + "GL_VoucherHead_OutPut";
        BillMidLib.MBillContext_DBQuery(sSQL, env);
        sSQL = "delete from " + "GL_VoucherDtl_OutPut";
        BillMidLib.MBillContext_DBQuery(sSQL, env);

        sSQL = String
        .format(
                "insert into GL_VoucherHead_OutPut select BillID,CorpID,Status,VoucherTypeID,VoucherTypeNo,TotalNo,BillDate,PeriodID,Attachment,Source,IsRvsVoucher,MakerID,MenderID,CheckerID,AuditorID,ManagerID,MakeDate,EditDate,CheckDate,AuditDate from era_voucherhead where periodid>=%s and periodid<=%s and  CorpID=%s and Status>=0",
                Integer.valueOf(modOutput.mlFromPeriod), Integer.valueOf(modOutput.mlToPeriod),
                Integer.valueOf(modOutput.mlCorpID));
        BillMidLib.MBillContext_DBQuery(sSQL, env);

        // Details are selected with the same head filter through a subquery, so every detail row
        // in the work table belongs to a head row in the work table.
        sSQL = String
        .format(
                "insert into GL_VoucherDtl_OutPut select BillDtlID,BillID,RowNo,VDirection,IsExchange,Accountid,Departmentid, Dealerid,ItemID,Employeeid, Materialid,Warehouseid,Cashitemid,Currencyid,Resume,Settlemodeid,BizDate, BizCode,NativeMoney,ExchangeRate,ForeignMoney,UnContraMoney,Price,Amount,IsProfit,Contraflag from era_voucherdtl where BillID in "
                + "(select BillID from era_voucherhead where periodid>=%s and periodid<=%s and CorpID=%s and Status>=0) ",
                Integer.valueOf(modOutput.mlFromPeriod), Integer.valueOf(modOutput.mlToPeriod), Integer.valueOf(modOutput.mlCorpID));
        BillMidLib.MBillContext_DBQuery(sSQL, env);
    }

    /**
     * Removes any earlier file at the path and creates missing parent folders so the writers can
     * append to a fresh file. It returns true on every path, and the results of delete and mkdirs
     * do not affect the return value.
     */
    public static Boolean deleteFileAndCreatePath(String sFile) {
        File ofile = new File(sFile);
        if (ofile.exists()) {
            ofile.delete();
        }
        if (!ofile.getParentFile().exists()) {
            ofile.getParentFile().mkdirs();
        }
        return true;
    }

    /**
     * Reads every section of DataInterface.ini and records each section's "Table" value in
     * g_colAnaTabName under the section name. The six assist sections, department, dealer, item,
     * personnel, material and warehouse, also go through UpdateAssist with indices 1 to 6. A
     * failed download throws BKError before anything is recorded.
     */
    private static void ReadDataInterface(Env env) throws Throwable {
        String sKey = "";
        String sTabName = "";
        byte[] bytes = FileDownload.instance.downloadFile(modOutput.g_InterfaceFile);
        IniReader oInterface = null;
        if (bytes != null) {
            oInterface = new IniReader(bytes);
            ArrayList<String> aKeys = null;
            Set<String> sections = oInterface.keySet();
            for (String s : sections) {
                aKeys = oInterface.getKeys(s);
                for (int i = 0; i < aKeys.size(); i++) {
                    sKey = aKeys.get(i);
                    if (sKey.equalsIgnoreCase("Table")) {
                        sTabName = oInterface.getValue(s, sKey);
                        modOutput.g_colAnaTabName.put(s, sTabName);
                        if (s.equalsIgnoreCase("部门")) {
                            UpdateAssist(1, sTabName, env);
                        } else if (s.equalsIgnoreCase("往来户")) {
                            UpdateAssist(2, sTabName, env);
                        } else if (s.equalsIgnoreCase("项目")) {
                            UpdateAssist(3, sTabName, env);
                        } else if (s.equalsIgnoreCase("人员")) {
                            UpdateAssist(4, sTabName, env);
                        } else if (s.equalsIgnoreCase("物料")) {
                            UpdateAssist(5, sTabName, env);
                        } else if (s.equalsIgnoreCase("仓库")) {
                            UpdateAssist(6, sTabName, env);
                        }
                    }
                }
            }
        } else {
            throw new BKError("下载读取" + modOutput.g_InterfaceFile + "文件出错!");
        }

    }

    /**
     * Becomes true once ReadDataInterface has stored at least one "Table" entry; the map is never
     * cleared within the code shown.
     */
    public static boolean HasTabName() {
        return (!modOutput.g_colAnaTabName.isEmpty());
    }

    /**
     * Returns "" while the map is empty, but null when the map has entries and the section is not
     * among them.
     */
    public static String getTableName(String section) {
        String sTabname = "";
        if (!modOutput.g_colAnaTabName.isEmpty()) {
            sTabname = modOutput.g_colAnaTabName.get(section);
        }
        return sTabname;
    }

    /**
     * Writes GSSM.TXT, the description file that lists each output file and its field layout. For
     * each selected item 0-3 it appends "[section]", the file name, and every non-comment key of
     * that INI section. After item 1 it appends, for each entry in g_colAssist, an assist-archive
     * header plus the keys of the matching assist section. Everything is appended to a file
     * deleted at the start, so block order follows the loop.
     */
    public static Boolean GSSMTxtFile() throws Throwable {

        Boolean bReturn = true;
        // Every export file is placed in msFilePath, joined with the file separator.
        String sFile = modOutput.msFilePath + File.separator + "GSSM.TXT";
        String sSection = "";
        String sKey = "";
        String sTxtFile = "";
        String sOutStream = "";
        ArrayList<String> aKeys = null;
        if (deleteFileAndCreatePath(sFile) == false) {
            throw new BKError("删除文件" + sFile + "出错");
        }
        byte[] bytes = FileDownload.instance.downloadFile(modOutput.g_InterfaceFile);
        IniReader oInterface = null;
        if (bytes != null) {
            oInterface = new IniReader(bytes);
            // The loop counter doubles as the item number searched for in msOutputItems, so items
            // 0-3 map to the book, subject, balance and voucher sections.
            for (int i = 0; i < 4; i++) {
                switch (i) {
                    case 0:
                        sSection = "电子账簿";
                        sTxtFile = "DZZB.TXT";
                        break;
                    case 1:
                        sSection = "会计科目";
                        sTxtFile = "KJKM.TXT";
                        break;
                    case 2:
                        sSection = "科目余额及发生额";
                        sTxtFile = "KMYE.TXT";
                        break;
                    case 3:
                        sSection = "记账凭证";
                        sTxtFile = "JZPZ.TXT";
                        break;
                }
                if (StringUtil.instr(modOutput.msOutputItems, ";" + i + ";") != -1) {
                    sOutStream = "[" + sSection + "]" + "\r\n" + sTxtFile + "\r\n";
                    aKeys = oInterface.getKeys(sSection);
                    // A missing section yields null keys, and the error box asks for the file to
                    // be checked for UTF-8 encoding.
                    if (aKeys == null) {
                        App.showErrorBox(new BKError("请检查文件" + modOutput.g_InterfaceFile + "是否保存为UTF-8格式!"));
                    }
                    for (int j = 0; j < aKeys.size(); j++) {
                        sKey = aKeys.get(j);
                        if (sKey.trim().length() <= 0 || !sKey.trim().substring(0, 1).equalsIgnoreCase(";"))// 用于忽略以";"为开头的行，有注释功能
                        {
                            // Blank keys also pass the test above and are written as empty lines;
                            // only keys whose trimmed text starts with ";" are dropped.
                            sOutStream = sOutStream + sKey + "\r\n";
                        }
                    }
                    aKeys = null;
                    sOutStream = sOutStream + "\r\n";
                    FileUtil.String2File(sOutStream, sFile, "UTF-8", true);
                    // Assist sections are described only directly after the accounting-subject
                    // block, item 1.
                    if (i == 1) {
                        for (Integer j : modOutput.g_colAssist.keySet()) {
                            if (modOutput.g_colAssist.get(j) != null && StringUtil.isNumeric(modOutput.g_colAssist.get(j))) {
                                // Values 1-6 choose the assist section and its data file name, in
                                // the same numbering that SetAssist and ReadDataInterface use.
                                switch (modOutput.g_colAssist.get(j)) {
                                    case 1:
                                        sSection = "部门";
                                        sTxtFile = "BM.TXT";
                                        break;
                                    case 2:
                                        sSection = "往来户";
                                        sTxtFile = "WLDW.TXT";
                                        break;
                                    case 3:
                                        sSection = "项目";
                                        sTxtFile = "XM.TXT";
                                        break;
                                    case 4:
                                        sSection = "人员";
                                        sTxtFile = "RY.TXT";
                                        break;
                                    case 5:
                                        sSection = "物料";
                                        sTxtFile = "WL.TXT";
                                        break;
                                    case 6:
                                        sSection = "仓库";
                                        sTxtFile = "CK.TXT";
                                        break;
                                }
                                // Each assist entry gets a header block naming its section,
                                // followed by a block for that section with its file name and
                                // field keys.
                                sOutStream = "[辅助核算项档案]" + "\r\n" + sSection + "\r\n\r\n";
                                sOutStream = sOutStream + "[" + sSection + "]" + "\r\n" + sTxtFile + "\r\n";
                                FileUtil.String2File(sOutStream, sFile, "UTF-8", true);
                                aKeys = oInterface.getKeys(sSection);
                                sOutStream = "";
                                for (int k = 0; k < aKeys.size(); k++) {
                                    sKey = aKeys.get(k);
                                    if (sKey.trim().length() <= 0 || !sKey.trim().substring(0, 1).equalsIgnoreCase(";"))// 用于忽略以";"为开头的行，有注释功能
                                    {
                                        // "Table" holds a database table name, not an output
                                        // field, so it is left out of the layout.
                                        if (!sKey.equalsIgnoreCase("Table")) {
                                            sOutStream = sOutStream + sKey + "\r\n";
                                        }
                                    }
                                }
                                sOutStream = sOutStream + "\r\n";
                                FileUtil.String2File(sOutStream, sFile, "UTF-8", true);
                            }
                        }

                    }
                    // This test sits inside the block for each selected item, so with items 0 and
                    // 1 selected and no assist entries, the empty assist header is appended twice.
                    if (modOutput.g_colAssist.size() == 0) {
                        sOutStream = "[辅助核算项档案]" + "\r\n\r\n\r\n";
                        FileUtil.String2File(sOutStream, sFile, "UTF-8", true);
                    }
                }
            }
        } else {
            throw new BKError("下载读取" + modOutput.g_InterfaceFile + "文件出错!");
        }
        return bReturn;
    }

    /**
     * Writes DZZB.TXT as a single line with one quoted value per non-comment key of the "电子账簿"
     * section, in key order and separated by tabs. A value set in the INI is written as given; a
     * blank value is filled from the export state according to the key name before the first
     * comma. A key with a blank value that matches none of the names adds nothing, and the
     * subject-structure value is written without a trailing tab.
     */
    public static Boolean DZZBTxtFile(Env env, IBillViewerMgr viewerMgr) throws Throwable {
        // 按接口文件中电子账簿段的键输出账簿信息
        String sFile = modOutput.msFilePath + File.separator + "DZZB.TXT";
        String sKey = "";
        String sValue = "";
        String sOutStream = "";
        String sYear = "";
        String[] aTempKeys = null;
        ArrayList<String> aKeys = null;
        if (deleteFileAndCreatePath(sFile) == false) {
            throw new BKError("删除文件" + sFile + "出错");
        }
        // The year is the first four characters of the start period, so a start period of 202403
        // gives "2024"; a period with fewer than four characters would make substring throw.
        sYear = VariantConvertor.toString(Integer.valueOf(modOutput.mlFromPeriod)).substring(0, 4);
        // getBillViewer is called again so the unit code is read from the cached viewer; 10000 is
        // passed through to modFunction.getCorpUnitCode unchanged.
        modOutput.sUnitCode = modFunction.getCorpUnitCode(getBillViewer(env, viewerMgr), 10000);
        byte[] bytes = FileDownload.instance.downloadFile(modOutput.g_InterfaceFile);
        IniReader oInterface = null;
        if (bytes != null) {
            oInterface = new IniReader(bytes);
            aKeys = oInterface.getKeys("电子账簿");
            for (int i = 0; i < aKeys.size(); i++) {
                sKey = aKeys.get(i);
                if (sKey.trim().length() <= 0 || !sKey.trim().substring(0, 1).equalsIgnoreCase(";"))// 用于忽略以";"为开头的行，有注释功能
                {
                    // Only the part before the first comma is compared: a key such as "年度,4" is
                    // matched as "年度".
                    aTempKeys = sKey.split(",");
                    sValue = oInterface.getValue("电子账簿", sKey);
                    if (StringUtil.isBlankOrNull(sValue) == true) {
                        if (aTempKeys[0].equalsIgnoreCase("电子账簿编号")) {
                            sOutStream = sOutStream + "\"" + modOutput.mlAccountSetID + "\"" + "\t";
                        } else if (aTempKeys[0].equalsIgnoreCase("电子账簿名称")) {
                            sOutStream = sOutStream + "\"" + modOutput.msCorpName + "\"" + "\t";
                        } else if (aTempKeys[0].equalsIgnoreCase("会计核算单位")) {
                            sOutStream = sOutStream + "\"" + modOutput.msCorpName + "\"" + "\t";
                        } else if (aTempKeys[0].equalsIgnoreCase("组织机构代码")) {
                            sOutStream = sOutStream + "\"" + modOutput.sUnitCode + "\"" + "\t";
                        } else if (aTempKeys[0].equalsIgnoreCase("单位性质")) {
                            sOutStream = sOutStream + "\"" + "企业单位" + "\"" + "\t";
                        } else if (aTempKeys[0].equalsIgnoreCase("行业")) {
                            sOutStream = sOutStream + "\"" + modOutput.msIndustry + "\"" + "\t";
                        } else if (aTempKeys[0].equalsIgnoreCase("开发单位")) {
                            sOutStream = sOutStream + "\"" + "示例开发商" + "\"" + "\t";
                        } else if (aTempKeys[0].equalsIgnoreCase("版本号")) {
                            sOutStream = sOutStream + "\"" + "V7.3.5" + "\"" + "\t";
                        } else if (aTempKeys[0].equalsIgnoreCase("年度")) {
                            sOutStream = sOutStream + "\"" + sYear + "\"" + "\t";
                        } else if (aTempKeys[0].equalsIgnoreCase("本位币")) {
                            sOutStream = sOutStream + "\"" + modOutput.msCurrencyName + "\"" + "\t";
                        } else if (aTempKeys[0].equalsIgnoreCase("科目结构")) {
                            // The subject structure comes from the dictionary at index 0, the same
                            // dictionary KJKMTxtFile exports, and DictInf returns null when no
                            // table is registered for that index.
                            sOutStream = sOutStream + "\"" + DictInf(0, env).getDictStructure() + "\"";
                        }
                    } else {
                        sOutStream = sOutStream + "\"" + sValue + "\"" + "\t";
                    }
                }
            }
            FileUtil.String2File(sOutStream, sFile, "UTF-8", true);
        } else {
            throw new BKError("下载读取" + modOutput.g_InterfaceFile + "文件出错!");
        }
        return true;
    }

    /**
     * Writes KJKM.TXT with one line per row of the index-0 dictionary after UpdateCodeName
     * refreshes it. Each line holds the quoted subject code and name, the level, a 0/1 assist
     * flag, the assist description, the account type text, an empty quoted field, and the balance
     * direction. Each line is appended as soon as it is built; with no rows, an empty file is
     * written instead.
     */
    public static Boolean KJKMTxtFile(Env env) throws Throwable {
        String sFile = modOutput.msFilePath + File.separator + "KJKM.TXT";
        String sOutStream = "";
        String sAccName = "";
        String sAssist_HS = "";
        String sAssist_HS_Out = "";
        String sAssistInfo = "";
        String sAccType = "";
        cDict odict = null;
        BKRowSet rst = null;
        if (deleteFileAndCreatePath(sFile) == false) {
            throw new BKError("删除文件" + sFile + "出错");
        }
        odict = DictInf(0, env);
        odict.UpdateCodeName();
        rst = odict.getDictRst();
        if ((rst != null) && (rst.bkSize() > 0)) {
            rst.bkBeforeFirst();
            while (rst.bkNext()) {
                sAccName = rst.bkGetString("SubName");
                sAssist_HS = rst.bkGetString("Assist_HS").trim();
                // "000000" means none of the six assist flags is set, so the flag is "0"; any
                // other value, a trimmed empty string included, gives "1".
                if (sAssist_HS.equalsIgnoreCase("000000")) {
                    sAssist_HS_Out = "\"0\"";
                } else {
                    sAssist_HS_Out = "\"1\"";
                }
                sAssistInfo = modFunction.GetAccAssistInf(sAssist_HS);
                sAccType = modFunction.GetAccType(rst.bkGetString("AccountType"));
                sOutStream = sOutStream + "\"" + rst.bkGetString("SubCode") + "\"" + "\t" + "\"" + sAccName + "\"" + "\t"
                + rst.bkGetInt("Level") + "\t" + sAssist_HS_Out + "\t" + "\"" + sAssistInfo + "\"" + "\t" + "\"" + sAccType + "\"" + "\t" + "\"" + "\"" + "\t"
                + ((rst.bkGetInt("Direction") == 1) ? ("\"借\"" + "\r\n") : ("\"贷\"" + "\r\n"));
                FileUtil.String2File(sOutStream, sFile, "UTF-8", true);
                sOutStream = "";
            }
        } else {
            FileUtil.String2File(sOutStream, sFile, "UTF-8"); // 创建一个空文件
        }
        return true;
    }

    /**
     * Writes KMYE.TXT with balance and movement lines for each period from mlFromPeriod to
     * mlToPeriod, stepping the period ID by 1. It first runs one query per period and keeps each
     * result, or null when empty, in aRst, then walks aRst in the same order to write the lines.
     * Each line holds the account code, currency, assist codes, then native, quantity and foreign
     * figures for opening, debit movement, credit movement and closing, and finally the period
     * suffix.
     */
    public static Boolean KMYETxtFile(Env env) throws Throwable {
        String sFile = modOutput.msFilePath + File.separator + "KMYE.TXT";
        String sOutStream = "";
        String sSQL = "";
        BKRowSet rst = null;
        ArrayList<BKRowSet> aRst = new ArrayList<BKRowSet>();
        int lrstCount = 0;
        if (deleteFileAndCreatePath(sFile) == false) {
            throw new BKError("删除文件" + sFile + "出错");
        }
        int lAccountID = 0;
        int iDirection = 0;
        String sAccCode = "";
        String sTmpCurName = "";
        String sTempAssCode = "";
        String sTemp = "";
        String sAssist_HS = "";
        Integer[] aAssistIDS = null;
        ArrayList<Integer> IDS = null;
        double cAmount_C = 0.0, cAmount_I = 0.0, cAmount_O = 0.0, cAmount_E = 0.0;
        double cNMoney_C = 0.0, cNMoney_I = 0.0, cNMoney_O = 0.0, cNMoney_E = 0.0;
        double cFMoney_C = 0.0, cFMoney_I = 0.0, cFMoney_O = 0.0, cFMoney_E = 0.0;
        cDict oAccount = null;
        oAccount = DictInf(0, env);

        sSQL = "select count(*) from ERA_NBalance where corpid=" + modOutput.mlCorpID + " and PeriodID>=" + modOutput.mlFromPeriod + " and PeriodID<="
        + modOutput.mlToPeriod;
        rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        if ((rst != null) && (rst.bkSize() > 0)) {
            // 按期间逐个查询余额及发生额
            for (int lIndex = modOutput.mlFromPeriod; lIndex <= modOutput.mlToPeriod; lIndex++) {
                // Per account, currency and assist-property group in the period, takes opening
                // values only from rows of that period (the CASE on periodid) and sums the inflow
                // and outflow columns. Groups where every movement and the native opening are zero
                // are dropped. The outer join to ERA_BalAssProperty brings back the six assist IDs
                // of the group.
                sSQL = "SELECT AccountId,CurrencyID,TLeft,A_C,FM_C,NM_C,NM_I,NM_O,A_I,FM_I,A_O,FM_O,TNM_I,TNM_O,TA_I,TFM_I,TA_O,TFM_O,DepartmentId,DealerId,EmployeeId,MaterialId,WarehouseId,ItemId FROM ("
                + "Select v.AccountId,CurrencyID,TLeft,A_C,FM_C,NM_C,NM_I,NM_O,A_I,FM_I,A_O,FM_O,TNM_I,TNM_O,TA_I,TFM_I,TA_O,TFM_O,DepartmentId,DealerId,EmployeeId,MaterialId,WarehouseId,ItemId "
                + "From (select b.AccountId,b.CurrencyID,b.AssProperty,TLeft,sum(case when periodid="
                + "%s"
                + " then NativeMoney_C else 0 end) NM_C,sum(NativeMoney_I) NM_I,sum(NativeMoney_O) NM_O,0 TNM_I,0 TNM_O,sum(case when periodid="
                + "%s"
                + " then ForeignMoney_C else 0 end) FM_C,sum(ForeignMoney_I) FM_I,sum(ForeignMoney_O) FM_O,0 TFM_I,0 TFM_O,sum(case when periodid="
                + "%s"
                + " then Amount_C else 0 end) A_C,sum(Amount_I) A_I,sum(Amount_O) A_O,0 TA_I,0 TA_O from ERA_NBalance  b  join ERA_BalAssProperty c on b.AccountID=c.AccountID and b.AssProperty=c.AssProperty join ERA_Account da on da.Id=b.AccountId where periodid = "
                + "%s"
                + " and b.corpid= "
                + "%s"
                + " group by b.AccountId,b.CurrencyID,b.AssProperty,TLeft)v left join ERA_BalAssProperty w on v.AccountID=w.AccountID and v.AssProperty=w.AssProperty "
                + "Where NM_I<>0 or NM_O<>0 or FM_I<>0 or FM_O<>0 or A_I<>0 or A_O<>0 or NM_C<>0" + ") t";
                // The period number fills the first four placeholders and the corp ID the fifth.
                sSQL = String.format(sSQL, Integer.valueOf(lIndex), Integer.valueOf(lIndex), Integer.valueOf(lIndex), Integer.valueOf(lIndex),
                        Integer.valueOf(modOutput.mlCorpID));
                rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
                lrstCount = rst.bkSize();
                // The position in aRst is the offset from the start period: with a start of
                // 202401, period 202403 goes to index 2. Storing null for an empty result keeps
                // the positions aligned.
                aRst.add(lIndex - modOutput.mlFromPeriod, (lrstCount > 0) ? rst : null);
                rst = null;
            }

            for (int lIndex = modOutput.mlFromPeriod; lIndex <= modOutput.mlToPeriod; lIndex++) {
                rst = aRst.get(lIndex - modOutput.mlFromPeriod);
                if (rst != null) {
                    rst.bkBeforeFirst();
                    while (rst.bkNext()) {
                        lAccountID = rst.bkGetInt("AccountID");
                        sTemp = oAccount.GetFieldeValueByID(lAccountID, "Direction");
                        // A direction that is not numeric falls back to 1, which adds movements
                        // the same way a debit-side account does.
                        if (StringUtil.isNumeric(sTemp) == true) {
                            iDirection = VariantConvertor.toInt(sTemp);
                        } else {
                            iDirection = 1;
                        }
                        sAccCode = oAccount.GetCodeByID(lAccountID);
                        // The currency column is written with this fixed name on every line,
                        // whatever CurrencyID the row has.
                        sTmpCurName = "人民币";
                        // 辅助核算代码
                        sAssist_HS = oAccount.GetFieldeValueByID(lAccountID, "Assist_HS");
                        aAssistIDS = null;
                        IDS = new ArrayList<Integer>();
                        // The six IDs go in the same order as the Assist_HS flags built in
                        // pAutoCreateTable (department, dealer, item, employee, material,
                        // warehouse), which GetAccAssistCodes receives alongside the flags.
                        IDS.add(Integer.valueOf(rst.bkGetInt("DepartmentID")));
                        IDS.add(Integer.valueOf(rst.bkGetInt("DealerID")));
                        IDS.add(Integer.valueOf(rst.bkGetInt("ItemID")));
                        IDS.add(Integer.valueOf(rst.bkGetInt("EmployeeID")));
                        IDS.add(Integer.valueOf(rst.bkGetInt("MaterialID")));
                        IDS.add(Integer.valueOf(rst.bkGetInt("WarehouseID")));
                        aAssistIDS = IDS.toArray(new Integer[IDS.size()]);
                        sTempAssCode = modFunction.GetAccAssistCodes(sAssist_HS, aAssistIDS, env);
                        cAmount_C = rst.bkGetDouble("A_C");
                        cAmount_I = rst.bkGetDouble("A_I");
                        cAmount_O = rst.bkGetDouble("A_O");
                        // Closing = opening + (debit movement - credit movement) x direction. With
                        // opening 100, debit 30, credit 10: direction 1 gives 120, direction -1
                        // gives 80. The native and foreign closing values below use the same rule.
                        cAmount_E = cAmount_C + (cAmount_I - cAmount_O) * iDirection;
                        cNMoney_C = rst.bkGetDouble("NM_C");
                        cNMoney_I = rst.bkGetDouble("NM_I");
                        cNMoney_O = rst.bkGetDouble("NM_O");
                        cNMoney_E = cNMoney_C + (cNMoney_I - cNMoney_O) * iDirection;
                        cFMoney_C = rst.bkGetDouble("FM_C");
                        cFMoney_I = rst.bkGetDouble("FM_I");
                        cFMoney_O = rst.bkGetDouble("FM_O");
                        cFMoney_E = cFMoney_C + (cFMoney_I - cFMoney_O) * iDirection;
                        sOutStream = "\"" + sAccCode + "\"" + "\t" + "\"" + sTmpCurName + "\"" + "\t" + "\"" + sTempAssCode + "\"" + "\t";
                        sOutStream = sOutStream + StringUtil.formatNum(Double.valueOf(cNMoney_C), "0.00") + "\t" + StringUtil.formatNum(Double.valueOf(cAmount_C), "0.00") + "\t"
                        + StringUtil.formatNum(Double.valueOf(cFMoney_C), "0.00") + "\t";
                        sOutStream = sOutStream + StringUtil.formatNum(Double.valueOf(cNMoney_I), "0.00") + "\t" + StringUtil.formatNum(Double.valueOf(cAmount_I), "0.00") + "\t"
                        + StringUtil.formatNum(Double.valueOf(cFMoney_I), "0.00") + "\t";
                        sOutStream = sOutStream + StringUtil.formatNum(Double.valueOf(cNMoney_O), "0.00") + "\t" + StringUtil.formatNum(Double.valueOf(cAmount_O), "0.00") + "\t"
                        + StringUtil.formatNum(Double.valueOf(cFMoney_O), "0.00") + "\t";
                        sOutStream = sOutStream + StringUtil.formatNum(Double.valueOf(cNMoney_E), "0.00") + "\t" + StringUtil.formatNum(Double.valueOf(cAmount_E), "0.00") + "\t"
                        + StringUtil.formatNum(Double.valueOf(cFMoney_E), "0.00") + "\t" + "\""
                        + VariantConvertor.toString(Integer.valueOf(lIndex)).substring(4) + "\"";
                        // trim strips the trailing whitespace before the line break is added.
                        sOutStream = sOutStream.trim() + "\r\n";
                        FileUtil.String2File(sOutStream, sFile, "UTF-8", true);
                    }
                }
            }
        } else {
            FileUtil.String2File(sOutStream, sFile, "UTF-8"); // 创建一个空文件
        }
        return true;
    }

    /**
     * Writes JZPZ.TXT with one line per voucher detail in the range, but first refuses the export
     * when a voucher has several debits and several credits on cash or bank accounts. Offending
     * vouchers are collected and reported in one BKError before any line is written. The main
     * query then reads the work tables, and each line is built from the detail row plus the
     * account, operator and settle-mode dictionaries.
     */
    public static Boolean JZPZTxtFile(Env env) throws Throwable {
        String sFile = modOutput.msFilePath + File.separator + "JZPZ.TXT";
        String sOutStream = "";
        String sSQL = "";
        String sTable = "";
        String sWhere = "";
        String sResult = "";
        BKRowSet rst = null;
        BKRowSet rst1 = null;
        BKRowSet rst2 = null;
        int lrstCount = 0;
        boolean br = true;
        if (deleteFileAndCreatePath(sFile) == false) {
            throw new BKError("删除文件" + sFile + "出错");
        }
        // 现金或者银行存款存在多借多贷时不能导出
        sTable = "GL_VoucherHead_OutPut" + " Head," + "GL_VoucherDtl_OutPut" + " Dtl," + modConst.STR_TABNAME_ACCOUNT
        + " Acc";
        sWhere = " where Head.BillID=Dtl.BillID and Head.CorpID=" + modOutput.mlAccountSetID + " and " + " Head.PeriodID>=" + modOutput.mlFromPeriod
        + " and Head.PeriodID<=" + modOutput.mlToPeriod + " and Acc.ID=DTL.AccountID " + " and (Acc.code like '1001%' or Acc.code like '1002%')"
        + " and Head.billid in (select billid from " + "GL_VoucherDtl_OutPut" + " where VDirection=1 group by billid"
        + "  having Count(VDirection)>1)" + " and Head.billid in (select billid from " + "GL_VoucherDtl_OutPut" + " where VDirection=-1 group by billid"
        + "  having Count(VDirection)>1)";

        sSQL = "select distinct Head.BillID from " + sTable + sWhere + " order by Head.BillID";
        rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        lrstCount = rst.bkSize();
        if (lrstCount > 0) {
            rst.bkBeforeFirst();
        }
        while (rst.bkNext()) {
            // 现金和银行科目多借多贷总数大于1
            sSQL = "select Dtl.VDirection,Dtl.AccountID,Count(*) from " + sTable + sWhere + " and Dtl.BillID =" + rst.bkGetInt("BillID")
            + " Group By Dtl.VDirection,Dtl.AccountID having Count(*)>=2";
            rst1 = BillMidLib.MBillContext_DBQuery(sSQL, env);
            if (rst1.bkSize() >= 2) {
                // Date and total number are looked up only to identify the voucher in the error
                // text.
                sSQL = "Select BillDate,TotalNo from GL_VoucherHead_OutPut where billID=" + rst.bkGetInt("BillID");
                rst2 = BillMidLib.MBillContext_DBQuery(sSQL, env);
                br = false;
                if (sResult.length() > 0) {
                    sResult = sResult + "\r\n" + "凭证日期:" + (rst2.bkGetDate("BillDate")) + ",凭证总号:" + (rst2.bkGetInt("TotalNo"));
                } else {
                    sResult = "凭证日期:" + (rst2.bkGetDate("BillDate")) + ",凭证总号:" + (rst2.bkGetInt("TotalNo"));
                }
            }
        }
        // All offending vouchers are listed in one BKError; the output file has already been
        // deleted, so nothing is written for this export.
        if (sResult.length() > 0) {
            throw new BKError("存在现金和银行多借多贷情况,将会导致导入数据失败,请检查!" + "\r\n" + "凭证信息如下:" + "\r\n" + sResult);
        }

        double cDMoney = 0.0;
        double cCMoney = 0.0;
        double cDFMoney = 0.0;
        double cCFMoney = 0.0;
        double lRate = 0.0;
        String sRate = "";
        String sAssistCodes = "";
        String sKeepAccount = "";
        int lAccountID = 0;
        int iDirection = 0;
        String sAssist_HS = "";
        String sResume = "";
        String sCurName = "";
        cDict oAccount = null;
        cDict oOperator = null;
        cDict oSettleMode = null;
        // Indices 0, 7 and 8 are the account, operator and settle-mode dictionaries. The last two
        // are cached across corps as long as the DSN is unchanged.
        oAccount = DictInf(0, env);
        oOperator = DictInf(7, env);
        oSettleMode = DictInf(8, env);
        Integer[] aAssistIDS = null;
        ArrayList<Integer> IDS = null;

        // Joins the work tables with the voucher-type, currency and account tables for this
        // account set and period range, ordered by date, voucher type, type number and row, which
        // is also the order of the output lines.
        sSQL = "select Head.BillDate,head.VoucherTypeID VchTypeID," + "VchType.Name VchTypeName,Head.VoucherTypeNo,Dtl.RowNo"
        + ",Dtl.Resume,Dtl.AccountID,Cur.ID CurID," + "Cur.Name CurName," + "Dtl.VDirection,"
                + "Dtl.NativeMoney as Money,Dtl.ForeignMoney,Dtl.ExchangeRate,Dtl.Amount as Quantity,"
                + "Dtl.Price as QuantityPrice," + // 数量金额
                "Dtl.DepartmentID,Dtl.DealerID,Dtl.ItemID,Dtl.EmployeeID,Dtl.MaterialID,Dtl.WarehouseID,Dtl.SettleModeID,"
                + "Head.Attachment as AttpCount," + // 附件张数
                "Head.MakerId as INPOperatorID,Head.CheckerId as CNFOperatorID,"
                + "Head.AuditorId as KAOperatorID,"
                + "Head.Status,0 as TYPEFC_HS" + " from " + "GL_VoucherHead_OutPut" + " Head," + "GL_VoucherDtl_OutPut"
                + " Dtl," + modConst.STR_TABNAME_VOUCHERTYPE + " VchType," + modConst.STR_TABNAME_CURRENCY + " Cur, " + modConst.STR_TABNAME_ACCOUNT + " Acc"
                + " where Head.BillID=Dtl.BillID" + " and Head.CorpID=" + modOutput.mlAccountSetID + " and " + "VchType.ID=Head.VoucherTypeID and "
                + "Cur.ID=Dtl.CurrencyID" + " and Head.PeriodID>=" + modOutput.mlFromPeriod + " and Head.PeriodID<=" + modOutput.mlToPeriod + " and Acc.ID=DTL.AccountID"
                + " order by Head.BillDate,Head.VoucherTypeID,Head.VoucherTypeNo,Dtl.RowNo";
        rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        if (rst != null && rst.bkSize() > 0) {
            rst.bkBeforeFirst();
            while (rst.bkNext()) {
                lAccountID = rst.bkGetInt("AccountID");
                iDirection = rst.bkGetInt("VDirection");// 1借方；-1贷方
                // VDirection 1 is a debit and -1 a credit; only the amounts on the line's own side
                // are filled, and foreign amounts are zeroed when the line's currency name equals
                // the chosen currency name.
                if (iDirection == 1) {
                    cDMoney = rst.bkGetDouble("Money");
                    cCFMoney = 0;
                    cCMoney = 0;
                    cDFMoney = rst.bkGetString("CurName").equalsIgnoreCase(modOutput.msCurrencyName) ? 0 : rst.bkGetDouble("ForeignMoney");
                } else {
                    cDFMoney = 0;
                    cDMoney = 0;
                    cCMoney = rst.bkGetDouble("Money");
                    cCFMoney = rst.bkGetString("CurName").equalsIgnoreCase(modOutput.msCurrencyName) ? 0 : rst.bkGetDouble("ForeignMoney");
                }
                // 辅助核算代码
                sAssist_HS = oAccount.GetFieldeValueByID(lAccountID, "Assist_HS");
                aAssistIDS = null;
                IDS = new ArrayList<Integer>();
                IDS.add(Integer.valueOf(rst.bkGetInt("DepartmentID")));
                IDS.add(Integer.valueOf(rst.bkGetInt("DealerID")));
                IDS.add(Integer.valueOf(rst.bkGetInt("ItemID")));
                IDS.add(Integer.valueOf(rst.bkGetInt("EmployeeID")));
                IDS.add(Integer.valueOf(rst.bkGetInt("MaterialID")));
                IDS.add(Integer.valueOf(rst.bkGetInt("WarehouseID")));
                aAssistIDS = IDS.toArray(new Integer[IDS.size()]);
                sAssistCodes = modFunction.GetAccAssistCodes(sAssist_HS, aAssistIDS, env);

                // 状态为10的凭证标记为已记账
                if (rst.bkGetInt("Status") == 10) {
                    sKeepAccount = "1";
                } else {
                    // Any status other than 10 leaves the posted flag empty.
                    sKeepAccount = "";
                }

                // 去掉摘要中的回车换行
                sResume = rst.bkGetString("Resume");
                // Only CR-LF pairs are removed; a lone CR or LF stays in the summary.
                sResume = sResume.replaceAll("\r\n", "");
                sCurName = rst.bkGetString("CurName");
                // The rate is 0 for the chosen currency. Otherwise it is native / foreign on the
                // line's side, for example 700 / 100 = 7, and it is 1 when the foreign amount is
                // zero, so the division never divides by zero.
                if (sCurName.equalsIgnoreCase(modOutput.msCurrencyName)) {
                    lRate = 0;
                } else {
                    if (iDirection == 1) {
                        if (cDFMoney == 0) {
                            lRate = 1;
                        } else {
                            lRate = cDMoney / cDFMoney;
                        }
                    } else {
                        if (cCFMoney == 0) {
                            lRate = 1;
                        } else {
                            lRate = cCMoney / cCFMoney;
                        }
                    }
                }

                // 汇率不是0也不是1时才按小数格式输出
                if (lRate != 0 && lRate != 1) {
                    // A rate such as 7 is formatted with the six-decimal pattern "0.000000"; 0 and
                    // 1 go through VariantConvertor.toString instead.
                    sRate = StringUtil.formatNum(lRate, "0.000000");
                } else {
                    sRate = VariantConvertor.toString(Double.valueOf(lRate));
                }

                sOutStream = "\"" + DateUtil.format(rst.bkGetDate("BillDate"), "yyyymmdd") + "\"" + "\t" + "\"" + rst.bkGetString("VchTypeName") + "\""
                + "\t" + "\"" + rst.bkGetString("VoucherTypeNo") + "\"" + "\t" + rst.bkGetInt("RowNo") + "\t" + "\"" + sResume + "\"" + "\t";

                // The account is written by sub-code from the index-0 dictionary, followed by
                // debit, credit, currency, foreign debit, foreign credit and rate.
                sOutStream = sOutStream + "\"" + oAccount.GetSubCodeByID(lAccountID) + "\"" + "\t" + cDMoney + "\t" + cCMoney + "\t" + "\""
                + sCurName + "\"" + "\t" + cDFMoney + "\t" + cCFMoney + "\t" + sRate + "\t";
                sOutStream = sOutStream + rst.bkGetDouble("Quantity") + "\t" + rst.bkGetDouble("QuantityPrice") + "\t" + "\"" + sAssistCodes + "\"" + "\t"
                + "\"" + oSettleMode.GetCodeByID(rst.bkGetInt("SettleModeID")) + "\"" + "\t";
                // Three fields are always written as empty quoted strings, followed by the
                // attachment count from the head.
                sOutStream = sOutStream + "\"\"" + "\t" + "\"\"" + "\t" + "\"\"" + "\t" + rst.bkGetInt("AttpCount") + "\t";

                // Maker, checker and auditor IDs are converted to operator codes with the extra
                // true argument; an empty quoted field and the posted flag end the line.
                sOutStream = sOutStream + "\"" + oOperator.GetCodeByID(rst.bkGetInt("INPOperatorID"), true) + "\"" + "\t" + "\""
                + oOperator.GetCodeByID(rst.bkGetInt("CNFOperatorID"), true) + "\"" + "\t" + "\""
                + oOperator.GetCodeByID(rst.bkGetInt("KAOperatorID"), true) + "\"" + "\t" + "\"" + "\"" + "\t" + "\"" + sKeepAccount + "\"" + "\r\n";

                FileUtil.String2File(sOutStream, sFile, "UTF-8", true);
            }
        } else {
            FileUtil.String2File(sOutStream, sFile, "UTF-8"); // 创建一个空文件
        }
        return br;
    }

    /**
     * Writes one data file per entry in g_colAssist, so it relies on SetAssist having run; with an
     * empty map it writes nothing and still returns true. For each index, modFunction.GetAssistInf
     * fills the assist name, table, file name and INI section through RefParameter holders, and
     * OutputAssist writes the file.
     */
    public static Boolean AssistTxtFile(Env env) throws Throwable {
        RefParameter<String> sAssistName = null;
        RefParameter<String> sTabName = null;
        RefParameter<String> sFileName = null;
        RefParameter<String> sSection = null;
        String sFile = "";

        for (Integer lIndex : modOutput.g_colAssist.keySet()) {
            // New holders are made on every pass so values filled for one index cannot carry over
            // to the next.
            sAssistName = new RefParameter<String>();
            sTabName = new RefParameter<String>();
            sFileName = new RefParameter<String>();
            sSection = new RefParameter<String>();
            modFunction.GetAssistInf(modOutput.g_colAssist.get(lIndex).intValue(), sAssistName, sTabName, sFileName, sSection);
            sFile = modOutput.msFilePath + File.separator + sFileName.refValue;
            OutputAssist(sAssistName.refValue, sSection.refValue, lIndex, sFile, sTabName.refValue, env);
        }
        return true;

    }

    /**
     * 导出核算项数据TXT文件
     */
    private static Boolean OutputAssist(String sAssistName, String sSection, int lDictIndex, String sFile
            , String sTabName, Env env) throws Throwable {
        if (StringUtil.isBlankOrNull(sAssistName)) {
            throw new BKError("AssistTxtFile:缺失导出的辅助核算项名");
        }
        if (StringUtil.isBlankOrNull(sFile)) {
            throw new BKError("AssistTxtFile:缺失导出辅助核算项的数据文件路径");
        }
        // 建立文件
        if (deleteFileAndCreatePath(sFile) == false) {
            throw new BKError("删除文件" + sFile + "出错");
        }
        String sSQL = "";
        String sOutStream = "";
        String sKey = "";
        String sValue = "";
        String sFldName = "";

        BKRowSet rstAssist = null;
        ArrayList<String> aKeys = null;
        byte[] bytes = FileDownload.instance.downloadFile(modOutput.g_InterfaceFile);
        IniReader oInterface = null;
        if (bytes != null) {
            oInterface = new IniReader(bytes);
            // The keys are read once and reused for every row, so all lines share the same field
            // layout.
            aKeys = oInterface.getKeys(sSection);

            sSQL = "Select * from " + sTabName + " where Corpid=" + modOutput.mlAccountSetID + " order by Code";
            rstAssist = BillMidLib.MBillContext_DBQuery(sSQL, env);
            if ((rstAssist != null) && (rstAssist.bkSize() > 0)) {
                rstAssist.bkBeforeFirst();
                while (rstAssist.bkNext()) {
                    sOutStream = "";
                    for (int lIndex = 0; lIndex < aKeys.size(); lIndex++) {
                        sKey = aKeys.get(lIndex);
                        if (sKey.trim().length() <= 0 || !sKey.trim().substring(0, 1).equalsIgnoreCase(";"))// 用于忽略以";"为开头的行，有注释功能
                        {
                            if (!sKey.equalsIgnoreCase("Table")) {
                                sValue = oInterface.getValue(sSection, sKey);
                                // A tab is added before every field except the first, so lines
                                // have no leading or trailing separator.
                                if (sOutStream.length() > 0) {
                                    sOutStream = sOutStream + "\t";
                                }
                                // The length check keeps substring(0, 6) in range; for
                                // "FIELD:Code" the column name is "Code", and that row's Code
                                // value is written in quotes.
                                if (sValue.length() > 5 && sValue.substring(0, 6).equalsIgnoreCase("FIELD:")) {
                                    sFldName = sValue.substring(6);
                                    // 去掉字段的回车换行符
                                    sOutStream = sOutStream + "\"" + rstAssist.bkGetString(sFldName).replaceAll("\r\n", "") + "\"";
                                } else {
                                    // Literal values are written without quotes, unlike column
                                    // values.
                                    sOutStream = sOutStream + sValue.replaceAll("\r\n", "");
                                }
                            }
                        }
                    }
                    sOutStream = sOutStream + "\r\n";
                    FileUtil.String2File(sOutStream, sFile, "UTF-8", true);
                }

            } else {
                // With no rows the file is still created, so the description file never points at
                // a missing file.
                FileUtil.String2File(sOutStream, sFile, "UTF-8"); // 创建一个空文件
            }
        } else {
            throw new BKError("下载读取" + modOutput.g_InterfaceFile + "文件出错!");
        }
        return true;
    }
}
