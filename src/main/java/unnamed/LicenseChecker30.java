/*
 * Runs installation checks against the database of a bill context. levelOf reads a level from a
 * code that starts with C or F. isWithinLimit first requires LicenseChecker57's isWithinLimit to
 * pass, then reads the period range from Era_SysInfo and fails when more than three CP_Period rows
 * fall inside it. check reads a code and a user code, then counts database tables that are not in
 * an allowed list picked by the owner's prefix, and throws BKError once more than 30 are found. It
 * then compares a key computed from the code, tax code, first MAC address, service name, port and
 * DSN with a value derived from the user code, and returns levelOf(code). Every failure in
 * isWithinLimit and check goes out through sneakyThrow, so checked exceptions reach callers
 * undeclared.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;
import java.sql.SQLException;

public final class LicenseChecker30 extends LicenseChecker57 {

    public LicenseChecker30() {
        // The parent is constructed with null.
        super(null);
    }

    @Override
    public final int levelOf(String code) {
        // Codes with any other first letter have level 0. A null code throws NullPointerException.
        if (code.startsWith("C") || code.startsWith("F")) {
            // Characters at index 1 and 2 are parsed by BaseCodec3.parseBase34. For example,
            // "C05XYZ" gives s = "05". A C or F code shorter than three characters throws
            // StringIndexOutOfBoundsException.
            String s = code.substring(1, 3);
            return BaseCodec3.parseBase34(s);
        }
        return 0;
    }

    @Override
    public final boolean isWithinLimit(MBillContext instance) throws SQLException {
        // The outer catch passes every throwable, including BKError and SQLException, through
        // sneakyThrow unchanged.
        try {
            if (super.isWithinLimit(instance) == false) {
                return false;
            }

            DBManager dbm = instance.getDBM();

            String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";

            BKRowSet result = null;
            // If this query fails for any reason, the limit counts as met and true is returned.
            try {
                result = instance.getDBM().getResultSetNoBuildDB(sql);
            } catch (Throwable ex) {
                return true;
            }
            // An empty Era_SysInfo result also counts as within the limit.
            if (result.bkSize() == 0) {
                return true;
            }
            result.bkFirst();
            // The column name is decoded by BaseCodec3.decodeBigNumber. A zero value in that
            // column skips the period check.
            if (result.bkGetInt(BaseCodec3.decodeBigNumber("228028510187082794234484")) == 0) {
                return true;
            }
            int startPeriodID = result.bkGetInt("StartPeriodID");
            int currentPeriodID = result.bkGetInt("CurrentPeriodID");

            // Both IDs are ints concatenated into an inclusive range. For start 1 and current 5,
            // the query selects the CP_Period IDs from 1 to 5 that exist.
            sql = "Select ID From CP_Period where " + startPeriodID + "<=ID And ID <=" + currentPeriodID;
            BKRowSet result2 = null;
            result2 = dbm.getResultSet(sql);
            if (result2.bkSize() == 0) {
                return true;
            }
            result2.bkFirst();
            // Three rows pass. Four or more return false. For example, IDs 1 to 4 present in the
            // range 1..5 give 4 rows, so the result is false.
            if (result2.bkSize() > 3) {
                return false;
            }
            return true;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public final int check(MBillContext instance) {
        try {
            // The query text is decoded at runtime. Column 1 of its first row is taken as the code
            // and column 2 as the user code. With no row, the level is 0.
            String sql = BaseCodec3.decodeBigNumber("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            BKRowSet result = instance.getDBM().getResultSet(sql);
            if (!result.bkFirst()) {
                return 0;
            }
            String code = result.bkGetString(1);
            String userCode = result.bkGetString(2);
            // A blank or null user code also gives level 0, before any table scan.
            if (StringUtil.isBlankOrNull(userCode)) {
                return 0;
            }
            final String authCode = userCode;
            DBManager dbm = instance.getDBM();
            // This is the table-listing SQL from DBManager. It is executed later, after the
            // allowed list is built.
            String sqlDB = dbm.getAllTablesSQL();
            BKRowSet resultSet = null;
            // The same decoded query is run again. Here column 1 of its first row becomes owner,
            // and an empty result leaves owner as "".
            sql = BaseCodec3.decodeBigNumber("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            BKRowSet resultOwn = instance.getDBM().getResultSet(sql);
            String owner = "";
            if (resultOwn.bkSize() > 0) {
                resultOwn.bkFirst();
                owner = resultOwn.bkGetString(1);
            }
            // Allowed table names are joined by commas with a leading comma. The membership test
            // further down looks for ",name,", so each entry needs commas on both sides. The
            // closing comma after the last entry is added by the owner branches below.
            String funStr = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,"
                    + "CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,"
                    + "CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,"
                    + "CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,"
                    + "CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,"
                    + "CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,"
                    + "GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,"
                    + "ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,"
                    + "CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,"
                    + "CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,"
                    + "CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,"
                    + "CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,"
                    + "CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,"
                    + "CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,"
                    + "CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,"
                    + "CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,"
                    + "CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,"
                    + "CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,"
                    + "GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,"
                    + "ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,"
                    + "ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,"
                    + "ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,"
                    + "SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,"
                    + "ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,"
                    + "era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,"
                    + "ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,"
                    + "ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,"
                    + "ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,"
                    + "Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,"
                    + "ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,"
                    + "Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,"
                    + "Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,"
                    + "SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,"
                    + "ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,"
                    + "ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,"
                    + "ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,"
                    + "ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,"
                    + "ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,"
                    + "CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,"
                    + "ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,"
                    + "CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,"
                    + "Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,"
                    + "ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,"
                    + "ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,"
                    + "era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,"
                    + "era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,"
                    + "era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,"
                    + "era_voucherhook,era_wagegenvchrelation,era_wageitem_his,"
                    + "era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,"
                    + "pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,"
                    + "pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,"
                    + "pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,"
                    + "pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,"
                    + "s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,"
                    + ",scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,"
                    + "scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,"
                    + "scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,"
                    + "scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,"
                    + "scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,"
                    + "cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,"
                    + "gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,"
                    + "cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,"
                    + "cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,"
                    + "PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,"
                    + "dtproperties,scm_about_linkmanhead";
            // An empty owner or one starting with F adds the extra SCM tables and views, and that
            // added block ends with a comma. Owners starting with C get only the closing comma.
            // Any other owner empties the list, so every table counts as unlisted.
            if (owner.length() == 0 || owner.startsWith("F")) {
                funStr = funStr + ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,"
                        + "SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,"
                        + "SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,"
                        + "SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,"
                        + "SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,"
                        + "SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,"
                        + "SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,"
                        + "SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,"
                        + "SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,"
                        + "SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,"
                        + "SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,"
                        + "v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,"
                        + "v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,"
                        + "v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,"
                        + "v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,"
                        + "v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,"
                        + "v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,"
                        + "v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,"
                        + "v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,"
                        + "v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,"
                        + "v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,"
                        + "v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
            } else if (owner.startsWith("C")) {
                funStr += ",";
            } else {
                funStr = "";
            }
            // Both the list and each table name are lowercased, so the match ignores case.
            funStr = funStr.toLowerCase();
            resultSet = dbm.getResultSet(sqlDB);
            resultSet.bkFirst();
            // overFlowCount counts the tables not found in funStr, and unSuites collects their
            // names, each followed by a comma, for the error text.
            int overFlowCount = 0;
            String unSuites = "";
            while (!resultSet.bkIsAfterLast()) {
                String name = resultSet.bkGetString(1).toLowerCase();

                // StringUtil.instr returning -1 is treated as "not found".
                if (StringUtil.instr(funStr, "," + name + ",") == -1) {
                    overFlowCount = overFlowCount + 1;
                    unSuites = unSuites + name + ",";
                }

                // The throw happens as soon as the 31st unlisted table is seen, so at most 30 are
                // tolerated. The message is picked by owner prefix, and an empty owner falls to
                // the last branch. Every message ends with the unlisted names.
                if (overFlowCount > 30) {// 新增加的单据不能超过30个
                    if (owner.startsWith("C")) {
                        throw new BKError(-999, "", "不符合财税通产品使用环境请和ACME公司联系 "
                                + unSuites);
                    } else if (owner.startsWith("F")) {
                        throw new BKError(-999, "", "不符合myERP产品使用环境请和ACME公司联系 "
                                + unSuites);
                    } else {
                        throw new BKError(-999, "", "不符合本产品使用环境请和ACME公司联系 "
                                + unSuites);
                    }
                }

                // The loop moves forward until bkIsAfterLast, so every listed table is checked
                // unless the limit throws first.
                resultSet.bkNext();
            }

            sql = "select TaxCode from ERA_SysInfo where id<>-1 ";

            resultSet = instance.getDBM().getResultSet(sql);
            resultSet.bkFirst();
            // The column name here is decoded at runtime, and the value comes from the first
            // ERA_SysInfo row.
            String taxCode = resultSet.bkGetString(BaseCodec3.decodeBigNumber("3482515581019579493"));

            String dsn = instance.getServiceName();
            int appParam = instance.getServerPort();
            String erp = instance.getEnv().getDSNWithNoPrefix();
            // The last character of authCode is parsed by BaseCodec3.parseBase58Big and used as an
            // int. The remaining characters feed ModPowCalculator3.raiseToPower below. For
            // example, authCode "abcX" splits into "X" for random and "abc" for the power.
            int random = BaseCodec3.parseBase58Big(authCode.substring(authCode.length() - 1)).intValue();

            // Only the first entry returned by HardwareLicense.getMacAddresses is used, cast to
            // String.
            final BigInteger nc = HardwareLicense
                    .computeKey(code, taxCode, (String) HardwareLicense.getMacAddresses().get(0), dsn,
                            appParam, erp, random);

            final BigInteger ac = ModPowCalculator3.raiseToPower(BaseCodec3
                    .parseBase58Big(authCode.substring(0, authCode.length() - 1)));

            // Any mismatch throws HardwareLicense.licenseCorruptError with its error code set to
            // -999, so check never returns a level when the two values differ.
            if (!nc.equals(ac)) {
                BKError bkError = HardwareLicense.licenseCorruptError();
                bkError.setErrCode(-999);
                throw bkError;
            }

            return levelOf(code);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
