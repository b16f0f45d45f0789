/*
 * Checks product licensing against the connected database. isWithinLimit first defers to the
 * parent check, then reads the system info row and, when a flag column is nonzero, counts the
 * periods from the start period to the current period and refuses when there are more than three.
 * verifyLicense reads a license code and key and throws when more than thirty of the database's
 * tables fall outside an edition-dependent list. It then checks the key against a number built
 * from machine and connection details and returns the limit parsed from the license code. Every
 * failure is rethrown unchanged through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public final class SystemLicenseCheck
extends LicenseChecker82 {
    public SystemLicenseCheck() {
        super(null);
    }

    @Override
    public final boolean isWithinLimit(MBillContext context) {
        try {
            // A refusal from the parent check is final; the period checks below can only refuse
            // further.
            if(!super.isWithinLimit(context)) {
                return false;
            }
            DBManager dbm = context.getDBM();
            String sysInfoSql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            BKRowSet sysInfo;

            try {
                sysInfo = context.getDBM().getResultSetNoBuildDB(sysInfoSql);
            }
            catch(Throwable e) {
                // an unreadable system table does not restrict usage
                return true;
            }

            // With no system row there is nothing to limit, so usage is allowed.
            if(sysInfo.bkSize() == 0) {
                return true;
            }
            sysInfo.bkFirst();
            // A zero in the column whose name comes from decodeText means no period limit applies.
            if(sysInfo.bkGetInt(BaseCodec2.decodeText("228028510187082794234484")) == 0) {
                return true;
            }
            int startPeriodId = sysInfo.bkGetInt("StartPeriodID");
            int currentPeriodId = sysInfo.bkGetInt("CurrentPeriodID");
            // The bounds are inclusive, so start 5 and current 7 select IDs 5, 6 and 7, which is
            // three periods and still allowed, while current 8 would give four and return false.
            String periodSql = "Select ID From CP_Period where " + startPeriodId + "<=ID And ID <=" + currentPeriodId;
            BKRowSet periods = dbm.getResultSet(periodSql);
            // An empty period range counts as within the limit.
            if(periods.bkSize() == 0) {
                return true;
            }
            periods.bkFirst();
            // more than three periods in use exceeds the limit
            if(periods.bkSize() > 3) {
                return false;
            }
            return true;
        }
        catch(Throwable thrown) {
            // Any exception, checked or not, leaves this method as it is, without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int parseLicenseLimit(String license) {
        // Only codes beginning with C or F carry a limit; any other code yields 0, and a null code
        // throws.
        if(!license.startsWith("C") && !license.startsWith("F")) {
            return 0;
        }

        // The limit is the two characters after the prefix, read as base 34; a code shorter than
        // three characters throws.
        return BaseCodec2.parseBase34(license.substring(1, 3));
    }

    @Override
    public final int verifyLicense(MBillContext context) {
        try {
            // The query text is decoded at run time; the first result row supplies the license
            // code in column 1 and the key in column 2.
            String licenseSql = BaseCodec2.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            BKRowSet licenseInfo = context.getDBM().getResultSet(licenseSql);
            // Without a license row, or with a blank key, the result is 0 and the table and key
            // checks below never run.
            if(!licenseInfo.bkFirst()) {
                return 0;
            }

            String licenseCode = licenseInfo.bkGetString(1);
            String licenseKey = licenseInfo.bkGetString(2);
            if(StringUtil.isBlankOrNull(licenseKey)) {
                return 0;
            }

            DBManager dbm = context.getDBM();
            String allTablesSql = dbm.getAllTablesSQL();
            String editionSql = BaseCodec2.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            BKRowSet editionInfo = context.getDBM().getResultSet(editionSql);
            String edition = "";
            if(editionInfo.bkSize() > 0) {
                editionInfo.bkFirst();
                // The edition stays empty when the query returns no row, and an empty edition
                // takes the same branch as an F edition.
                edition = editionInfo.bkGetString(1);
            }

            // The list starts with a comma so that the ",name," lookup below can also match its
            // first entry.
            String knownTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
            String allowedTables;
            // An empty or F edition allows the known tables plus the extra SCM tables and views, a
            // C edition allows only the known tables, and any other edition allows none, so every
            // table counts as unknown.
            if(edition.length() != 0 && !edition.startsWith("F")) {
                if(edition.startsWith("C")) {
                    // The trailing comma lets the last known entry match the ",name," lookup.
                    allowedTables = knownTables + ",";
                }
                else {
                    allowedTables = "";
                }
            }
            else {
                allowedTables = new StringBuilder().append(knownTables)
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

            // Both sides are lowercased, so table names match regardless of case.
            String allowedLower = allowedTables.toLowerCase();
            BKRowSet tables = dbm.getResultSet(allTablesSql);
            tables.bkFirst();
            int unknownCount = 0;
            String unknownTables = "";
            // more than 30 tables outside the product's list means a foreign environment
            while(!tables.bkIsAfterLast()) {
                String tableName = tables.bkGetString(1).toLowerCase();
                // Wrapping the name in commas stops it from matching part of a longer entry; for
                // example "cp_mtl" does not match inside ",cp_mtldtl,".
                if(StringUtil.instr(allowedLower, "," + tableName + ",") == -1) {
                    ++unknownCount;
                    unknownTables = unknownTables + tableName + ",";
                }

                // The check sits inside the loop, so it throws at the 31st unknown table without
                // scanning the rest. The message wording depends on the edition and lists the
                // unknown names collected so far.
                if(unknownCount > 30) {
                    if(edition.startsWith("C")) {
                        throw new BKError(-999, "", "不符合财税通产品使用环境请和ACME公司联系 " + unknownTables);
                    }
                    if(edition.startsWith("F")) {
                        throw new BKError(-999, "", "不符合myERP产品使用环境请和ACME公司联系 " + unknownTables);
                    }
                    throw new BKError(-999, "", "不符合本产品使用环境请和ACME公司联系 " + unknownTables);
                }

                tables.bkNext();
            }

            BKRowSet taxInfo = context.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
            taxInfo.bkFirst();
            // The tax code is read from the first system row by a column name that comes from
            // decodeText, and it feeds the computed license number below.
            String taxCode = taxInfo.bkGetString(BaseCodec2.decodeText("3482515581019579493"));
            String serviceName = context.getServiceName();
            int serverPort = context.getServerPort();
            String dsn = context.getEnv().getDSNWithNoPrefix();
            // The last character of the key is a base-58 check digit that goes into the computed
            // number; the characters before it form the value that is compared.
            String checkSuffix = licenseKey.substring(licenseKey.length() - 1);
            int checkDigit = BaseCodec2.parseBase58(checkSuffix).intValue();
            // For a key "abcX", "abc" is parsed as base 58 and passed through powMod, and "X"
            // becomes the check digit. The result must equal the number computed from the license
            // code, tax code, first MAC address, service name, server port and DSN.
            if(!MachineId.computeLicenseNumber(licenseCode, taxCode, (String) MachineId.getMacAddresses().get(0), serviceName, serverPort, dsn, checkDigit).equals(ModPowHelper6.powMod(BaseCodec2.parseBase58(licenseKey.substring(0, licenseKey.length() - 1))))) {
                // The error code is set to -999, the same code as the environment errors above.
                BKError error = MachineId.dongleInvalidError();
                error.setErrCode(-999);
                throw error;
            }

            // On success the limit comes from the license code, so a matching key whose code
            // starts with neither C nor F still yields 0.
            return this.parseLicenseLimit(licenseCode);
        }
        catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at each call site, so checked exceptions pass through
     * without being declared. The method never returns, and its return type only lets callers
     * write "throw sneakyThrow(...)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
