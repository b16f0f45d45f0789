/*
 * Adds two database-based checks on top of LicenseChecker73. isWithinLimit first calls the
 * inherited check, then reads the start and current period IDs from ERA_SysInfo and fails when
 * CP_Period holds more than three IDs between them. verifyLicense reads two keys through a query
 * decoded at run time. It rejects the database when more than 30 of its tables are missing from a
 * whitelist chosen by the product prefix. It then builds a value from key1, the tax code, the
 * first machine ID, the service name, the port and the DSN, and compares it with a value derived
 * from key2. Both methods rethrow any failure unwrapped through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

/**
 * 该类检查产品使用环境(期间数, 数据库中的表)并验证授权码.
 */
public final class ProductUsageChecker2 extends LicenseChecker73 {

    public ProductUsageChecker2() {
        super(null);
    }

    /**
     * 返回软件使用授权版本
     */
    @Override
    public final int getLicenseLevel(String key) {
        // Keys starting with C or F carry a level in the two characters at indexes 1 and 2; for
        // key C05X, NumberCodec.decodeBase34 receives 05. Other keys give 0, and a C or F key
        // shorter than three characters throws.
        if (key.startsWith("C") || key.startsWith("F")) {
            String levelString = key.substring(1, 3);
            return NumberCodec.decodeBase34(levelString);
        } else {
            return 0;
        }
    }

    /**
     * 判断起始期间到当前期间之间的期间数是否在限制内
     */
    @Override
    public final boolean isWithinLimit(MBillContext ctx) {
        try {
            // If the inherited check fails, the result is false and no query runs.
            if (super.isWithinLimit(ctx)) {

                DBManager dbm = ctx.getDBM();

                String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
                BKRowSet rs = null;
                try {
                    // If this first query fails, or returns no rows, the count counts as within
                    // the limit.
                    rs = ctx.getDBM().getResultSetNoBuildDB(sql);
                } catch (Throwable t) {
                    return true;
                }
                if (rs.bkSize() == 0) {
                    return true;
                }

                rs.bkFirst();
                // The column name is decoded at run time; a zero in it skips the period count and
                // returns true.
                if (rs.bkGetInt(NumberCodec.decodeEncodedText("228028510187082794234484")) == 0) {
                    return true;
                }
                int StartPeriodID = rs.bkGetInt("StartPeriodID");
                int CurrentPeriodID = rs.bkGetInt("CurrentPeriodID");

                // Both bounds are inclusive, so start 5 and current 7 selects IDs 5, 6 and 7 where
                // those rows exist.
                sql = "Select ID From CP_Period where " + StartPeriodID + "<=ID And ID <=" + CurrentPeriodID;
                rs = dbm.getResultSet(sql);

                if (rs.bkSize() == 0) {
                    return true;
                }
                rs.bkFirst();
                // 未结账期间
                int count = rs.bkSize();
                // Up to three periods pass. With start 5, current 8 and all four IDs present,
                // count is 4 and the result is false.
                if (count > 3) {
                    return false;
                }
                return true;
            }
            return false;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 验证Key
     */
    @Override
    public final int verifyLicense(MBillContext ctx) {
        try {
    // The query text is decoded at run time. Column 1 of the first row becomes key1 and column 2
    // becomes key2. With no row or a blank key2, the level is 0 and no error is thrown.
    String sqlkey = NumberCodec.decodeEncodedText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
    BKRowSet rs = ctx.getDBM().getResultSet(sqlkey);
    if (rs.bkFirst()) {
        String key1 = rs.bkGetString(1);
        String key2 = rs.bkGetString(2);
        if (StringUtil.isBlankOrNull(key2)) {
            return 0;
        }
        DBManager dbm = ctx.getDBM();
        // Only fetches the SQL text that lists the database's tables; it runs later, before the
        // table loop.
        String allTables = dbm.getAllTablesSQL();
        // Decoded from the same literal as sqlkey. Column 1 of its first row becomes productInfo,
        // which stays empty when no row comes back.
        String sq = NumberCodec.decodeEncodedText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");    
        rs = ctx.getDBM().getResultSet(sq);
        String productInfo = "";
        if (rs.bkSize() > 0) {
            rs.bkFirst();
            productInfo = rs.bkGetString(1);
        }

        // Each name is matched as ",name," in the loop below, so the list starts with a comma.
        // Each branch that uses it appends a comma after its last name.
        String defaultTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,"
                + "CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType," + "CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,"
                + "ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume," + "CP_ITEM,CP_ITEMTYPE,ERA_FundDic,"
                + "CP_StockState,CP_WAREHOUSE,CP_WareHouseStock," + "CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl," + "SCM_ItemBomHead,SCM_ItemBomDtl,"
                +

                "CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,"
                + "GP_PriceType,GP_PriceBook,GP_PriceBookDtl," + "CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,"
                + "CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,"
                + "ERA_VoucherHead,ERA_VoucherDtl," +

                "ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl," + "SCM_TransFunds,SCM_TransFundsDtl," + "ERA_TempVoucher,ERA_TempVoucherDtl," + "S_ChartDef,S_ChartFieldDef,"
                + "CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,"
                + "ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition," + "ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,"
                +

                "ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance," + "Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,"
                + "Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank," + "ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,"
                + "ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics," + "ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,"
                +

                "ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse," + "GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,"
                + "CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,"
                + "ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,"
                +

                "era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,"
                + "gp_exchrdata,gp_optright," + "pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,"
                + "pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,"
                + "pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,"
                + "scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,"
                + "scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,"
                + "boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,"
                + "scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
        // An empty productInfo or an F prefix allows the defaults plus the extra tables below. A C
        // prefix allows only the defaults. Any other prefix leaves tables empty, so every table
        // counts as not listed.
        String tables = "";
        // 根据产品标识, 再判断可用的表
        if (productInfo.length() == 0 || productInfo.startsWith("F")) {// 添加该产品额外的表
            tables = defaultTables
                    + ","
                    + "scm_mrpsupplyanddemanddetailvirtual,"
                    + "SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,"
                    + "SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,"
                    + "SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,"
                    + "SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,"
                    + "SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,"
                    + "SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,"
                    + "SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,"
                    + "SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,"
                    + "SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,"
                    + "SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,"
                    + "SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,"
                    + "SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,"
                    + "SCM_About_LinkManHead," + ""
                    + "v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,"
                    + "v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,"
                    + "v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,"
                    + "v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,"
                    + "v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,"
                    + "v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,"
                    + "v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
        } else {// 只使用默认的表
            if (productInfo.startsWith("C")) {
                tables = defaultTables + "," + "";
            }
        }
        // Both sides are lowercased, so a table reported as SCM_POrder is looked up as
        // ",scm_porder,".
        tables = tables.toLowerCase();
        rs = dbm.getResultSet(allTables);
        rs.bkFirst();
        int tableCount = 0;
        String tablesnames = "";
        while (!rs.bkIsAfterLast()) {
            String table = rs.bkGetString(1).toLowerCase();
            // Each table not in the list raises the count, and its name is collected for the error
            // message.
            if (StringUtil.instr(tables, "," + table + ",") == -1) {
                tableCount++;
                tablesnames = tablesnames + table + ",";
            }
            // Up to 30 unlisted tables are tolerated. The 31st throws a BKError with code -999,
            // whose message depends on the productInfo prefix and lists the names found so far.
            if (tableCount > 30) {
                if (productInfo.startsWith("C")) {
                    throw new BKError(-999, "", "不符合财税通产品使用环境请和ACME公司联系 " + tablesnames);
                } else if (productInfo.startsWith("F")) {
                    throw new BKError(-999, "", "不符合myERP产品使用环境请和ACME公司联系 " + tablesnames);
                } else {
                    throw new BKError(-999, "", "不符合本产品使用环境请和ACME公司联系 " + tablesnames);
                }
            }
            rs.bkNext();
        }

        String strAccounts = "select TaxCode from ERA_SysInfo where id<>-1 ";
        rs = ctx.getDBM().getResultSet(strAccounts);
        rs.bkFirst();
        // The tax code is read from the first ERA_SysInfo row, under a column name decoded at run
        // time.
        String sTaxCode = rs.bkGetString(NumberCodec.decodeEncodedText("3482515581019579493"));
        String taxCode = sTaxCode;
        String className = ctx.getServiceName();
        int postNum = ctx.getServerPort();
        // The service name, the server port and the DSN, together with the first machine ID, tie
        // the computed key to this server.
        String dsn = ctx.getEnv().getDSNWithNoPrefix();

        // The last character of key2 is parsed as base 58 into checkCode. The characters before it
        // are parsed the same way and passed to RsaEncoder.encrypt. For key2 abcZ, Z gives
        // checkCode and abc is encrypted.
        int checkCode = NumberCodec.parseBigBase58(key2.substring(key2.length() - 1)).intValue();
        BigInteger endKey = MachineIdUtil2.computeKey(key1, taxCode, (String) MachineIdUtil2.getMachineIds().get(0), className, postNum, dsn, checkCode);
        BigInteger endKey1 = RsaEncoder.encrypt(NumberCodec.parseBigBase58(key2.substring(0, key2.length() - 1)));
        // Any difference throws the validation error with its code set to -999.
        if (!endKey.equals(endKey1)) {
            BKError err = MachineIdUtil2.validationError();
            err.setErrCode(-999);
            throw err;
        }
        // Only a key1 starting with C or F can yield a non-zero level here.
        int level = this.getLicenseLevel(key1);
        return level;
    } else {
        return 0;
    }
} catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 不经包装地重新抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
