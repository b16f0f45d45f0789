/*
 * Enforces product licensing on top of the checks in LicenseChecker77. verifyLicense reads a
 * license type and key from the database. It then rejects databases that hold more than 30 tables
 * outside an allowed list chosen by the type. Next it recomputes a machine-bound key from the tax
 * code, first MAC address, service name, port and DSN, and compares it with the registration code
 * passed through RsaCipher6.encrypt. On a match it returns the limit that parseLicenseLimit
 * decodes from the type, and isWithinLimit adds a period-count rule after the base check.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

public final class ProductLicenseCheck2 extends LicenseChecker77 {
    public ProductLicenseCheck2() {
        super(null);
    }

    @Override
    public final int parseLicenseLimit(String key) {
        // Only types starting with C or F carry a limit. The characters at index 1 and 2 are
        // handed to RadixCodec2.parseBase34, so "F5Kxyz" parses "5K", and any other prefix yields
        // 0. A C or F type shorter than three characters makes substring throw, and a null key
        // throws NullPointerException.
        return !key.startsWith("C") && !key.startsWith("F")
                ? 0
                : RadixCodec2.parseBase34(key.substring(1, 3));
    }

    @Override
    public final boolean isWithinLimit(MBillContext context) {
        try {
            // The base check runs first, and its failure returns false before any query is issued.
            if (!super.isWithinLimit(context)) {
                return false;
            } else {
                DBManager dbm = context.getDBM();
                String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";

                BKRowSet rs;
                try {
                    rs = context.getDBM().getResultSetNoBuildDB(sql);
                } catch (Throwable e) {
                    return true;
                }

                // With no system-info row there is nothing to check against, so the limit passes.
                if (rs.bkSize() == 0) {
                    return true;
                } else {
                    rs.bkFirst();
                    // Reads an int column whose name is decoded at runtime; a zero there skips the
                    // period rule entirely.
                    if (rs.bkGetInt(RadixCodec2.fromDecimalText("228028510187082794234484")) == 0) {
                        return true;
                    } else {
                        int startPeriod = rs.bkGetInt("StartPeriodID");
                        int currentPeriod = rs.bkGetInt("CurrentPeriodID");
                        BKRowSet rs2;
                        // Selects period IDs from start to current inclusive, with both ints
                        // concatenated into the SQL. For example, start 3 and current 5 select IDs
                        // 3, 4 and 5 where they exist, and an empty result passes.
                        if ((rs2 = dbm.getResultSet("Select ID From CP_Period where "
                                + startPeriod + "<=ID And ID <=" + currentPeriod))
                                .bkSize() == 0) {
                            return true;
                        } else {
                            rs2.bkFirst();
                            // More than three periods in range fails the limit. A range of 1 to 4
                            // with every period present gives 4 rows and returns false, while 3 or
                            // fewer rows pass.
                            if (rs2.bkSize() > 3) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Errors outside the inner try, such as a failing period query, propagate unchanged
            // instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public final int verifyLicense(MBillContext context) {
        try {
            String query = RadixCodec2.fromDecimalText(
                    "137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            BKRowSet rs;
            // With no license row the method returns 0 and performs no environment or key check.
            if ((rs = context.getDBM().getResultSet(query)).bkFirst()) {
                String licenseType = rs.bkGetString(1);
                String key;
                // Column 1 holds the license type and column 2 the key. A blank key returns 0
                // before any table scan.
                if (StringUtil.isBlankOrNull(key = rs.bkGetString(2))) {
                    return 0;
                }

                ProductLicenseCheck2 self = this;

                DBManager dbm = context.getDBM();
                // This query's result is walked row by row below, with column 1 taken as a table
                // name.
                String allSql = dbm.getAllTablesSQL();
                String sql = RadixCodec2.fromDecimalText(
                        "137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
                // The same decoded query runs again; lictype takes column 1 of its first row, or
                // stays empty when there are no rows.
                BKRowSet rs1 = context.getDBM().getResultSet(sql);
                String lictype = "";
                if (rs1.bkSize() > 0) {
                    rs1.bkFirst();
                    lictype = rs1.bkGetString(1);
                }

                // Each table is matched as ",name,". The leading comma here and the comma appended
                // below let the first and last entries match whole names only.
                String strAllTable = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
                String scmAllTable = ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl";
                String strAllCheckTable = "";
                // An empty or F-prefixed type allows the base list plus the supply-chain list, and
                // C allows only the base list. Any other prefix leaves the allowed list empty, so
                // every table counts as unknown.
                if (lictype.length() != 0 && !lictype.startsWith("F")) {
                    if (lictype.startsWith("C")) {
                        strAllCheckTable = strAllTable + ",";
                    }
                } else {
                    strAllCheckTable = strAllTable + scmAllTable + ",";
                }

                // The list and each table name are both lowercased, so matching ignores case.
                String strAllTables = strAllCheckTable.toLowerCase();

                BKRowSet allTb;
                (allTb = dbm.getResultSet(allSql)).bkFirst();
                int chkCount = 0;
                String exceptTable = "";

                // Too many tables outside the known list means a foreign environment
                while (!allTb.bkIsAfterLast()) {
                    String tableName = allTb.bkGetString(1).toLowerCase();
                    // Each unknown table raises the count and is appended to exceptTable for the
                    // error message.
                    if (StringUtil.instr(strAllTables, "," + tableName + ",") == -1) {
                        ++chkCount;
                        exceptTable = exceptTable + tableName + ",";
                    }

                    // The test runs inside the loop, so the scan stops at the 31st unknown table.
                    // The message depends on a C, F or other prefix, and each case throws BKError
                    // with code -999.
                    if (chkCount > 30) {
                        if (lictype.startsWith("C")) {
                            throw new BKError(-999, "", "不符合财税通产品使用环境请和Example公司联系 " + exceptTable);
                        }

                        if (lictype.startsWith("F")) {
                            throw new BKError(-999, "", "不符合myERP产品使用环境请和Example公司联系 " + exceptTable);
                        }

                        throw new BKError(-999, "", "不符合本产品使用环境请和Example公司联系 " + exceptTable);
                    }

                    allTb.bkNext();
                }

                String sql_filecode = "select TaxCode from ERA_SysInfo where id<>-1 ";
                BKRowSet rs2;
                (rs2 = context.getDBM().getResultSet(sql_filecode)).bkFirst();
                // Takes the tax code from the first system-info row through a column name decoded
                // at runtime.
                String fileCode = rs2
                        .bkGetString(RadixCodec2.fromDecimalText("3482515581019579493"));
                String serviceName = context.getServiceName();
                int port = context.getServerPort();
                String dsDSNWithNoPrefix = context.getEnv().getDSNWithNoPrefix();
                // The key's last character is decoded as a base-58 offset and the rest as the
                // registration code. For example, "abcdX" gives offset from "X" and regCode
                // "abcd".
                String code = key.substring(key.length() - 1);
                int offset = RadixCodec2.parseBase58Big(code).intValue();
                String regCode = key.substring(0, key.length() - 1);
                BigInteger regKey = RsaCipher6.encrypt(RadixCodec2.parseBase58Big(regCode));
                // The expected key combines the license type, tax code, first MAC address, service
                // name, port, DSN without prefix and offset. Any mismatch throws the runtime error
                // with code -999.
                if (!MachineLicense.computeLicenseKey(
                        licenseType, fileCode, (String) MachineLicense.getMacAddresses().get(0),
                        serviceName, port, dsDSNWithNoPrefix, offset).equals(regKey)) {
                    BKError result;
                    (result = MachineLicense.createRuntimeError()).setErrCode(-999);
                    throw result;
                } else {
                    // The returned limit comes from the type in the first query's row, not from
                    // lictype.
                    int licensevalue = self.parseLicenseLimit(licenseType);

                    return licensevalue;
                }
            } else {
                return 0;
            }
        } catch (Throwable thrown) {
            // BKError and every other throwable leave the method as they were thrown.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
