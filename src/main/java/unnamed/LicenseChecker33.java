/*
 * Checks a stored license against the database environment and this machine, and reports a license
 * level. parseLicenseLevel turns a license string into a level. isWithinTableLimit adds a limit on
 * the number of periods to the parent's check. verifyLicense validates the set of tables in the
 * database, rebuilds a number from the license, tax code, MAC address and connection details,
 * compares it with the stored number, and then returns the level. Any Throwable raised in the two
 * database methods is rethrown unchanged through rethrow, so checked exceptions escape without
 * being declared or wrapped.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

final class LicenseChecker33 extends LicenseChecker5 {
    public LicenseChecker33() {
        // The parent is built with a null argument.
        super(null);
    }

    @Override
    public final int parseLicenseLevel(String licenseString) {
        // Only strings starting with C or F carry a level, read from characters 1 and 2 as a
        // base-34 number; any other prefix gives 0. The string must be non-null, and a C or F
        // string shorter than 3 characters makes substring throw.
        return (!licenseString.startsWith("C") && !licenseString.startsWith("F")) ? 0 :
            LicenseCodec.parseBase34Int(licenseString.substring(1, 3));
    }

    @Override
    public final boolean isWithinTableLimit(MBillContext ctx) {
        // the data access calls throw checked exceptions that are passed on unchecked
        try {
            // The parent's limit is checked first; failing it ends the check with false before any
            // query is run here.
            if (!super.isWithinTableLimit(ctx)) {
                return false;
            }
            final DBManager dbm = ctx.getDBM();
            String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            BKRowSet rs;
            try {
                // A failure of this first query counts as within the limit, not as an error.
                rs = ctx.getDBM().getResultSetNoBuildDB(sql);
            } catch (Throwable e) {
                return true;
            }

            // No system-info row means there is nothing to limit.
            if (rs.bkSize() == 0) {
                return true;
            }
            rs.bkFirst();
            // The column name is decoded at run time; a value of 0 in that column of the first row
            // ends the check with true.
            final int isGlStart = rs.bkGetInt(LicenseCodec.decodeBigString("228028510187082794234484"));
            if (isGlStart == 0) {
                return true;
            }

            final int startPeriodId = rs.bkGetInt("StartPeriodID");
            final int currentPeriodId = rs.bkGetInt("CurrentPeriodID");
            // The two period IDs are inlined as an inclusive range, so the next query returns
            // every CP_Period row with an ID from the start period up to the current one.
            sql = "Select ID From CP_Period where " + startPeriodId + "<=ID And ID <=" + currentPeriodId;
            rs = dbm.getResultSet(sql);
            if (rs.bkSize() == 0) {
                return true;
            } else {
                rs.bkFirst();
                // At most 3 periods in range passes. For example, with start 5 and current 9 and
                // all of IDs 5 to 9 present, 5 rows come back and the result is false.
                return rs.bkSize() <= 3;
            }
        } catch (Throwable thrown) {
            // Unlike the first query, a failure here, including one from the parent check, is
            // propagated rather than answered with true.
            throw rethrow(thrown);
        }
    }

    @Override
    public final int verifyLicense(MBillContext ctx) {
        try {
            final String sql = LicenseCodec.decodeBigString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            BKRowSet result = ctx.getDBM().getResultSet(sql);
            if (result.bkFirst()) {
                String actualLicense = result.bkGetString(1);
                String licenseNumber = result.bkGetString(2);
                if (StringUtil.isBlankOrNull(licenseNumber)) {
                    return 0;
                }

                final DBManager dbm = ctx.getDBM();
                String SQL = dbm.getAllTablesSQL();
                // The same decoded query is run again, and column 1 of its first row becomes prod;
                // with no rows, prod stays empty.
                final String SQL_PROD = LicenseCodec.decodeBigString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
                BKRowSet rs_prod = ctx.getDBM().getResultSet(SQL_PROD);
                String prod = "";
                if (rs_prod.bkSize() > 0) {
                    rs_prod.bkFirst();
                    prod = rs_prod.bkGetString(1);
                }

                // The list starts with a comma so that its first name can also match the ",name,"
                // pattern used below.
                String TABLE_LIST = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
                String MYERP_ONLY_TABLES = "scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
                // tables allowed for the installed product; an unknown product allows none
                String allowedTables;
                // An empty prod or one starting with F allows both lists, a C prefix allows only
                // the base list, and any other prefix allows nothing, so every table would count
                // as unexpected.
                if (prod.length() != 0 && !prod.startsWith("F")) {
                    if (prod.startsWith("C")) {
                        allowedTables = TABLE_LIST + ",";
                    } else {
                        allowedTables = "";
                    }
                } else {
                    allowedTables = TABLE_LIST + "," + MYERP_ONLY_TABLES;
                }
                // Both the allowed list and each table name are lowercased, so matching ignores
                // case.
                allowedTables = allowedTables.toLowerCase();
                BKRowSet rsTable = dbm.getResultSet(SQL);
                rsTable.bkFirst();
                int i = 0;
                String errorTable = "";
                while (!rsTable.bkIsAfterLast()) {
                    final String tableName = rsTable.bkGetString(1).toLowerCase();
                    // A table counts as unexpected unless ",name," occurs in the allowed list. For
                    // example, scm_porder appears only in the second list, so it is allowed for an
                    // empty or F product but counted for a C product.
                    if (StringUtil.instr(allowedTables, "," + tableName + ",") == -1) {
                        ++i;
                        errorTable += tableName + ",";
                    }
                    // Scanning stops once 31 unexpected tables have been seen, so errorTable lists
                    // at most 31 names.
                    if (i > 30) {
                        break;
                    }
                    rsTable.bkNext();
                }
                // more than 30 unexpected tables: not a supported environment
                if (i > 30) {
                    if (prod.startsWith("C")) {
                        throw new BKError(-999, "", "不符合财税通产品使用环境请和ACME公司联系 " + errorTable);
                    }
                    if (prod.startsWith("F")) {
                        throw new BKError(-999, "", "不符合myERP产品使用环境请和ACME公司联系 " + errorTable);
                    }
                    throw new BKError(-999, "", "不符合本产品使用环境请和ACME公司联系 " + errorTable);
                }

                BKRowSet rs = ctx.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
                rs.bkFirst();
                // The tax code is read from the first row, using a column name decoded at run
                // time.
                final String taxCode = rs.bkGetString(LicenseCodec.decodeBigString("3482515581019579493"));
                final String dbUrl = ctx.getServiceName();
                final int dbPort = ctx.getServerPort();
                String dbName = ctx.getEnv().getDSNWithNoPrefix();
                // the last character of the stored number selects the modulus
                final String buildLicenseNumber = licenseNumber.substring(licenseNumber.length() - 1);
                int modulus = LicenseCodec.parseBase58(buildLicenseNumber).intValue();
                // Only the first MAC address is used; an empty address list makes this throw, and
                // the exception is rethrown.
                String mac = (String) MachineCode2.getMacAddresses().get(0);
                final BigInteger verifyNumber = MachineCode2.buildLicenseNumber(actualLicense, taxCode, mac, dbUrl, dbPort, dbName, modulus);
                // The rebuilt number must equal modExp of the base-58 value of the stored number
                // without its last character; on a mismatch the dongle error is thrown with its
                // code set to -999.
                if (!verifyNumber.equals(ModularExponentiation.modExp(LicenseCodec.parseBase58(licenseNumber.substring(0, licenseNumber.length() - 1))))) {
                    BKError error = MachineCode2.dongleError();
                    error.setErrCode(-999);
                    throw error;
                }
                return parseLicenseLevel(actualLicense);
            } else {
                return 0;
            }
        } catch (Throwable thrown) {
            // Every Throwable is rethrown unchanged, including the BKErrors thrown above.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
