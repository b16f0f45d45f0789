/*
 * Checks whether the current database and server fit the licensed product edition, as a final
 * subclass of LicenseChecker62. checkUsage adds a test on top of the parent's: it passes when the
 * accounting period range in the system info spans at most three periods. verifyLicense reads the
 * product and license codes, counts database tables outside an edition-specific allow list, and
 * then matches the license against a code built from the tax code, first MAC address, service
 * name, port and DSN. It returns the level that parseLicenseLevel takes from the product code.
 * Every checked exception is passed on unwrapped through rethrowUnchecked.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * 检测工具
 */
public final class UsageEnvironmentCheck
        extends LicenseChecker62 {
    /**
     * Reads the level only from codes starting with "C" or "F", using the two characters after the
     * prefix; for example "C05X" passes "05" to LicenseCodec.parseLevel. Any other prefix gives 0.
     * A "C" or "F" code shorter than three characters makes substring throw, and a null code
     * throws on startsWith.
     */
    @Override
    public final int parseLicenseLevel(String dbKeyCode) {
        String lv = "";
        //声明一个字符串lv，用于存储后续处理后的字符串
        if (dbKeyCode.startsWith("C") ||
                dbKeyCode.startsWith("F")) {
            //取传入的字符串的第2、3个字符赋值给lv字符串
            lv = dbKeyCode.substring(1, 3);
            //将lv字符串传递给LicenseCodec.parseLevel
            return LicenseCodec.parseLevel(lv);
        }
        return 0;
    }

    /**
     * Returns false only when the parent check fails or the period span exceeds three. A failed
     * query, an empty system info table or a zero in the decoded column all return true.
     */
    @Override
    public final boolean checkUsage(MBillContext oc) {
        try {
            // The parent check runs first, so this check can only narrow what the parent allows.
            if (!super.checkUsage(oc)) {
                return false;
            }

            String sql = "";
            BKRowSet rst = null;

            DBManager dbm = oc.getDBM();
            sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            // Any error while reading the system info, such as a missing table, is treated as a
            // pass instead of being rethrown.
            try {
                rst = oc.getDBM().getResultSetNoBuildDB(sql);
            } catch (Throwable t) {
                return true;
            }

            if (rst.bkSize() == 0) {
                return true;
            }
            rst.bkFirst();
            // The column name comes from LicenseCodec.decode; when that flag is 0 the period range
            // is not checked.
            if (rst.bkGetInt(LicenseCodec.decode("228028510187082794234484")) == 0) {
                return true;
            }
            int startPeriodID = rst.bkGetInt("StartPeriodID");
            int currentPeriodID = rst.bkGetInt("CurrentPeriodID");
            // Counts the CP_Period rows whose ID lies in the inclusive range start to current.
            // With StartPeriodID 5 and CurrentPeriodID 8 and all four IDs present, four rows come
            // back and the method returns false.
            sql = "Select ID From CP_Period where " + startPeriodID + "<=ID And ID <=" + currentPeriodID;
            rst = dbm.getResultSet(sql);
            // No period rows in the range counts as a pass.
            if (rst.bkSize() == 0) {
                return true;
            }
            rst.bkFirst();
            // 超过3个期间即视为不符合
            return rst.bkSize() <= 3;
        } catch (Throwable t) {
            // Rethrows the caught throwable unchanged, checked ones included, without wrapping it.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Returns 0 when the license query has no row or the license code is blank; otherwise it
     * throws on a bad environment or license, or returns the level from parseLicenseLevel.
     */
    @Override
    public final int verifyLicense(MBillContext ctx) {
        try {
            String sql = LicenseCodec.decode("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            BKRowSet rst = null;
            rst = ctx.getDBM().getResultSet(sql);
            if (rst.bkFirst()) {
                // Column 1 holds the product code and column 2 the license code.
                String productCode = rst.bkGetString(1);
                String licenseCode = rst.bkGetString(2);
                if (StringUtil.isBlankOrNull(licenseCode)) {
                    return 0;//使用试用版 没有license的情况 默认按0处理
                }
                DBManager dbm = ctx.getDBM();
                String allTablesSQL = dbm.getAllTablesSQL();
                // This decodes the same encoded text as the first query, so the edition comes from
                // column 1 of the same query's first row.
                String editionSql = LicenseCodec.decode("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
                BKRowSet editionRst = ctx.getDBM().getResultSet(editionSql);
                String edition = "";
                if (editionRst.bkSize() > 0) {
                    editionRst.bkFirst();
                    edition = editionRst.bkGetString(1);
                }
                // 允许存在的表
                String baseTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
                // Each list entry is wrapped in commas so that a table name matches only as a
                // whole entry. baseTables starts with a comma but has no trailing one, so each
                // branch that uses it must end the list with a comma.
                String allowedTables;
                // A "C" edition gets only the base list. An empty or "F" edition gets the base
                // list plus the extra SCM tables and views. Any other edition gets an empty list,
                // so every table counts as extra.
                if (edition.length() != 0 && !edition.startsWith("F")) {
                    if (edition.startsWith("C")) {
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
                // Both sides are lower-cased, so the match ignores case.
                String allowedLower = allowedTables.toLowerCase();
                BKRowSet tableRst = dbm.getResultSet(allTablesSQL);
                tableRst.bkFirst();
                int extraCount = 0;
                String extraTables = "";
                // 统计不在允许列表中的表，超过30个即报错
                while (!tableRst.bkIsAfterLast()) {
                    String tableName = tableRst.bkGetString(1).toLowerCase();
                    // For a table named CP_Period, the search text is ",cp_period,", which is
                    // found in the lower-cased list, so the count stays unchanged.
                    if (StringUtil.instr(allowedLower, "," + tableName + ",") == -1) {
                        extraCount++;
                        extraTables = extraTables + tableName + ",";
                    }
                    // Checked after every row, so the error is raised as soon as the 31st unlisted
                    // table is found, without reading the rest. The message names every unlisted
                    // table found so far.
                    if (extraCount > 30) {
                        // The message depends on the edition prefix: one for "C", one for "F" and
                        // a general one for everything else.
                        if (edition.startsWith("C")) {
                            throw new BKError(-999, "",
                                    "\u4e0d\u7b26\u5408\u8d22\u7a0e\u901a\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
                                    + extraTables);
                        }
                        if (edition.startsWith("F")) {
                            throw new BKError(-999, "",
                                    "\u4e0d\u7b26\u5408myERP\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
                                    + extraTables);
                        }
                        throw new BKError(-999, "",
                                "\u4e0d\u7b26\u5408\u672c\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
                                + extraTables);
                    }
                    tableRst.bkNext();
                }
                // Reads the tax code from the first system info row; the column name is decoded by
                // LicenseCodec.
                BKRowSet taxRst = ctx.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
                taxRst.bkFirst();
                String taxCode = taxRst.bkGetString(LicenseCodec.decode("3482515581019579493"));
                String serviceName = ctx.getServiceName();
                int serverPort = ctx.getServerPort();
                String dsnWithNoPrefix = ctx.getEnv().getDSNWithNoPrefix();
                // license最后一位为校验参数，其余部分为密钥
                int checkDigit = LicenseCodec.parseInteger(licenseCode.substring(licenseCode.length() - 1)).intValue();
                // The expected code depends on the product code, tax code, first MAC address,
                // service name, server port and DSN. A license therefore matches only on the same
                // database settings and machine.
                if (!HardwareIdUtil.computeLicenseCode(productCode, taxCode, (String) HardwareIdUtil.getMacAddresses().get(0), serviceName,
                        serverPort, dsnWithNoPrefix, checkDigit)
                        .equals(KeyEncoder.encode(LicenseCodec.parseInteger(licenseCode.substring(0, licenseCode.length() - 1))))) {
                    // The error from HardwareIdUtil gets code -999, matching the errors raised for
                    // unlisted tables.
                    BKError err = HardwareIdUtil.invalidLicenseError();
                    err.setErrCode(-999);
                    throw err;
                }
                // The level comes from the product code, not the license code, so a valid license
                // on a product code without a "C" or "F" prefix still returns 0.
                return this.parseLicenseLevel(productCode);
            }
            return 0;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }


    /**
     * Passes null to the LicenseChecker62 constructor.
     */
    public UsageEnvironmentCheck() {
        super(null);
    }


    /**
     * Because T is erased, the cast at runtime is unchecked and the original throwable is thrown
     * as it is. This lets checked exceptions leave methods that do not declare them. The return
     * type lets callers write "throw rethrowUnchecked(t)", so the compiler sees that the branch
     * ends. It never actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        throw (T) exception;
    }


}
