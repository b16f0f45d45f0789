/*
 * Gates startup on license and database conditions, adding two checks on top of the inherited
 * ones. isLicenseValid first defers to the parent check. It then reads the system-info row and
 * fails only when a flag column is nonzero and more than three period rows lie between the start
 * and current period IDs. verifyLicense reads a license string and code from the database and
 * rejects the environment once more than 30 of its tables fall outside an allowed list chosen by
 * the license prefix. It then compares a number built from the tax code, host MAC, service, port
 * and DSN against a value derived from the code, and returns the level parsed from the license
 * string.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * Era 模块启动检测：继承 LicenseChecker3。
 * 在通用校验基础上，若总账已启用且起始期间到当前期间超过 3 个期间，则校验不通过；
 * verifyLicense 校验数据库中的表是否属于允许范围，并核对许可证号。
 */
public final class EraStartupCheck extends LicenseChecker78 {

    /**
     * Passes null to the parent constructor; this subclass keeps no state of its own.
     */
    public EraStartupCheck() {
        super(null);
    }

    @Override
    public final int parseLicenseLevel(String str) {
        String decNum;
        // Only strings starting with C or F carry a level, and anything else yields 0; a null
        // argument throws here because startsWith is called on it.
        if (!str.startsWith("C") && !str.startsWith("F")) {
            return 0;
        }
        // The two characters after the prefix hold the level in base 34; a string shorter than
        // three characters throws StringIndexOutOfBoundsException here.
        decNum = str.substring(1, 3);
        return BaseCodec.decodeBase34(decNum);
    }

    @Override
    public final boolean isLicenseValid(MBillContext context) {
        try {
            // A failed inherited check wins, so the checks below can only turn a pass into a fail.
            if (!super.isLicenseValid(context)) {
                return false;
            }

            String sql;
            BKRowSet rowSet;
            DBManager dbManager = context.getDBM();

            sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            // Any Throwable from the system-info query is swallowed and treated as a pass rather
            // than failing startup.
            try {
                rowSet = context.getDBM().getResultSetNoBuildDB(sql);
            } catch (Throwable ignored) {
                return true;
            }

            // No system-info row means there is nothing to restrict.
            if (rowSet.bkSize() == 0) {
                return true;
            }

            rowSet.bkFirst();
            // The flag column, named by a decoded string, equal to 0 means the period limit does
            // not apply.
            if (rowSet.bkGetInt(BaseCodec.decodeText("228028510187082794234484")) == 0) {
                return true;
            }

            int field1 = rowSet.bkGetInt("StartPeriodID");
            int field2 = rowSet.bkGetInt("CurrentPeriodID");
            // The IDs are concatenated into the SQL as integers, and the range is inclusive at
            // both ends, so start 4 and current 7 can match up to four rows.
            sql = "Select ID From CP_Period where " + field1 + "<=ID And ID <=" + field2;
            rowSet = dbManager.getResultSet(sql);
            if (rowSet.bkSize() == 0) {
                return true;
            }

            rowSet.bkFirst();
            // More than three matching periods fails: start 4 and current 7 with all four IDs
            // present gives size 4 > 3 and returns false, while start 4 and current 6 gives at
            // most 3 and passes.
            if (rowSet.bkSize() > 3) {
                return false;
            }
            return true;
        } catch (Throwable thrown) {
            // Errors with no local handler, such as a failure of the period query, leave unchanged
            // through sneakyThrow instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int verifyLicense(MBillContext context) {
        try {
            // Column 1 of the decoded query's first row is the license string and column 2 the
            // encoded license code; no row or a blank code returns level 0 without further checks.
            String sql = BaseCodec.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            BKRowSet rowSet = context.getDBM().getResultSet(sql);
            if (!rowSet.bkFirst()) {
                return 0;
            }
            String str = rowSet.bkGetString(1);
            String decNum = rowSet.bkGetString(2);
            if (StringUtil.isBlankOrNull(decNum)) {
                return 0;
            }

            // 获取数据库表名
            DBManager dbManager = context.getDBM();
            // The SQL that lists every table is fetched now but only run after the allowed list is
            // built.
            String allTablesSql = dbManager.getAllTablesSQL();

            // The same decoded query runs again, and column 1 of its first row, if there is one,
            // chooses the allowed table set below; str1 stays empty when there are no rows.
            sql = BaseCodec.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            String str1 = "";
            rowSet = context.getDBM().getResultSet(sql);
            if (rowSet.bkSize() > 0) {
                rowSet.bkFirst();
                str1 = rowSet.bkGetString(1);
            }

            // 获取允许表名
            String baseTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
            String allowedTables;
            // An empty or F-prefixed license gets the base list plus the extended list, a
            // C-prefixed license gets the base list only, and any other prefix gets an empty list,
            // so every table counts as not allowed. The base list's leading comma and the appended
            // trailing comma let the first and last names match the ",name," lookup.
            if (str1.length() != 0 && !str1.startsWith("F")) {
                if (str1.startsWith("C")) {
                    allowedTables = baseTables + ",";
                } else {
                    allowedTables = "";
                }
            } else {
                allowedTables = new StringBuilder().append(baseTables)
                        .append(",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,")
                        .append("SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,")
                        .append("SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,")
                        .append("SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,")
                        .append("SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,")
                        .append("SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,")
                        .append("SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,")
                        .append("v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,")
                        .append("v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,")
                        .append("v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,")
                        .append("v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,")
                        .append("v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,")
                        .append("v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,")
                        .append("v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,")
                        .append("v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,").toString();
            }
            // Matching is case-insensitive, because both this list and each table name are
            // lowercased.
            String lowerTables = allowedTables.toLowerCase();

            // 统计不在允许范围内的表，超过 30 个即报错
            rowSet = dbManager.getResultSet(allTablesSql);
            rowSet.bkFirst();
            // iOr counts tables missing from the allowed list, and str2 collects their names, each
            // followed by a comma, for the error message.
            int iOr = 0;
            String str2 = "";
            while (!rowSet.bkIsAfterLast()) {
                String tableName = rowSet.bkGetString(1).toLowerCase();
                // A table is allowed only as an exact comma-delimited entry, so "scm_mail" would
                // not match inside a longer name such as "scm_mailx".
                if (StringUtil.instr(lowerTables, "," + tableName + ",") == -1) {
                    iOr++;
                    str2 = str2 + tableName + ",";
                }
                // The test runs after each row, so the 31st unknown table aborts the scan at once,
                // while up to 30 are tolerated; the message text depends on whether the license
                // starts with C, F or anything else.
                if (iOr > 30) {
                    if (str1.startsWith("C")) {
                        throw new BKError(-999, "",
                                "\u4e0d\u7b26\u5408\u8d22\u7a0e\u901a\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
                                + str2);
                    }
                    if (str1.startsWith("F")) {
                        throw new BKError(-999, "",
                                "\u4e0d\u7b26\u5408myERP\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
                                + str2);
                    }
                    throw new BKError(-999, "",
                            "\u4e0d\u7b26\u5408\u672c\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
                            + str2);
                }
                rowSet.bkNext();
            }

            // 获取税号
            rowSet = context.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
            rowSet.bkFirst();
            String taxCode = rowSet.bkGetString(BaseCodec.decodeText("3482515581019579493"));
            String serviceName = context.getServiceName();
            int servicePort = context.getServerPort();
            String dsn = context.getEnv().getDSNWithNoPrefix();

            // 许可证判断
            int keyIndex = BaseCodec.decodeBigBase58(decNum.substring(decNum.length() - 1)).intValue();
            // The number built from the license string, tax code, first MAC address, service name,
            // port and DSN must equal modPow of the decoded code prefix, which ties the check to
            // this host and database; any mismatch throws the license error with code -999.
            if (!HostIdentity3.buildLicenseNumber(str, taxCode, (String) HostIdentity3.getMacAddresses().get(0),
                    serviceName, servicePort, dsn, keyIndex)
                    .equals(ModPowHelper.modPow(BaseCodec.decodeBigBase58(decNum.substring(0, decNum.length() - 1))))) {
                BKError bkError = HostIdentity3.createLicenseError();
                bkError.setErrCode(-999);
                throw bkError;
            }
            // On success the level comes from the license string's prefix and the two characters
            // after it.
            return this.parseLicenseLevel(str);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // 原样抛出受检异常，无需在签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site and the erased cast is never
        // checked, so the original Throwable propagates unchanged; the return type only lets
        // callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
