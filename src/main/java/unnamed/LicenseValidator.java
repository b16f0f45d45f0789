/*
 * Checks the license stored in the database against the host and the database contents.
 * getLicenseLevel turns a license code into a level. isWithinLimit adds a period-count check on
 * top of the superclass. verifyLicense reads the license row and rejects a database with more than
 * 30 tables outside an expected list. It then compares a key built from host and database
 * identifiers with the stored license key, and on success returns the level of the license code.
 * Checked exceptions escape unwrapped through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public final class LicenseValidator extends LicenseBase {
    @Override
    public final int getLicenseLevel(String code) {
        // A null code throws. A code that starts with neither C nor F yields 0. Otherwise
        // characters 1–2 are parsed with parseBase34, so a code shorter than 3 characters throws
        // in substring.
        if (!code.startsWith("C") && !code.startsWith("F")) {
            return 0;
        }
        return Base34Codec8.parseBase34(code.substring(1, 3));
    }

    @Override
    public final boolean isWithinLimit(MBillContext context) {
        try {
            // A false result from the superclass ends the check before any query runs.
            if (!super.isWithinLimit(context)) {
                return false;
            }
            DBManager dbm = context.getDBM();
            BKRowSet sysInfoSet;
            try {
                // A failing query counts as within the limit, so it returns true instead of
                // propagating.
                sysInfoSet = context.getDBM().getResultSetNoBuildDB("Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ");
            } catch (Throwable unused) {
                return true;
            }
            if (sysInfoSet.bkSize() == 0) {
                return true;
            }
            sysInfoSet.bkFirst();
            // Only the first row is read. A zero in the column named by the decoded text means no
            // period limit applies.
            if (sysInfoSet.bkGetInt(Base34Codec8.decodeText("228028510187082794234484")) == 0) {
                return true;
            }
            int startPeriodId = sysInfoSet.bkGetInt("StartPeriodID");
            int currentPeriodId = sysInfoSet.bkGetInt("CurrentPeriodID");
            // Selects periods whose IDs fall in the inclusive range between the start and current
            // period IDs, with both ints concatenated into the SQL.
            BKRowSet periodSet = dbm.getResultSet("Select ID From CP_Period where " + startPeriodId + "<=ID And ID <=" + currentPeriodId);
            if (periodSet.bkSize() == 0) {
                return true;
            }
            periodSet.bkFirst();
            // For example, if start ID 1 and current ID 5 match five rows, the method returns
            // false, while three matching rows return true.
            if (periodSet.bkSize() > 3) {
                return false;
            }
            return true;
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw only satisfies the compiler, and the
            // original Throwable reaches the caller unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int verifyLicense(MBillContext context) {
        try {
            // The license query comes from decoded text. Its first row supplies the license code
            // in column 1 and the key in column 2, and a missing row or a blank key returns level
            // 0.
            String licenseQuery = Base34Codec8.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            BKRowSet licenseSet = context.getDBM().getResultSet(licenseQuery);
            if (!licenseSet.bkFirst()) {
                return 0;
            }
            String licenseCode = licenseSet.bkGetString(1);
            String licenseKey = licenseSet.bkGetString(2);
            if (StringUtil.isBlankOrNull(licenseKey)) {
                return 0;
            }
            DBManager dbm = context.getDBM();
            String allTablesSQL = dbm.getAllTablesSQL();
            String productCode = "";
            // Runs the same decoded query again. productCode is column 1 of its first row, or
            // stays empty when there are no rows.
            BKRowSet productSet = context.getDBM().getResultSet(Base34Codec8.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926"));
            if (productSet.bkSize() > 0) {
                productSet.bkFirst();
                productCode = productSet.bkGetString(1);
            }
            // Tables that may exist in the database of this product
            String tableList = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
            // An empty code or F prefix appends the extra tables. A C prefix only adds a trailing
            // comma. Any other prefix empties the list, so every table counts as unknown. The
            // leading and trailing commas let the ",name," search match the first and last entries
            // too.
            if (productCode.length() == 0 || productCode.startsWith("F")) {
                StringBuilder sb = new StringBuilder();
                sb.append(tableList);
                sb.append(",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,");
                tableList = sb.toString();
            } else if (productCode.startsWith("C")) {
                tableList = tableList + ",";
            } else {
                tableList = "";
            }
            // Both the list and each table name are lowercased, so the match ignores case.
            String lowerTableList = tableList.toLowerCase();
            BKRowSet tableSet = dbm.getResultSet(allTablesSQL);
            tableSet.bkFirst();
            int unknownCount = 0;
            String unknownTables = "";
            // More than 30 tables outside the expected list means a foreign database
            while (!tableSet.bkIsAfterLast()) {
                String tableName = tableSet.bkGetString(1).toLowerCase();
                // An instr result of -1 means the name is absent. Each unknown name is added to
                // unknownTables with a comma for the error message.
                if (StringUtil.instr(lowerTableList, "," + tableName + ",") == -1) {
                    unknownCount++;
                    unknownTables = unknownTables + tableName + ",";
                }
                // The count is tested after every row, so the 31st unknown table throws at once
                // with code -999. The message depends on the product code prefix.
                if (unknownCount > 30) {
                    if (productCode.startsWith("C")) {
                        throw new BKError(-999, "", "不符合财税通产品使用环境请和Example公司联系 " + unknownTables);
                    } else if (productCode.startsWith("F")) {
                        throw new BKError(-999, "", "不符合myERP产品使用环境请和Example公司联系 " + unknownTables);
                    } else {
                        throw new BKError(-999, "", "不符合本产品使用环境请和Example公司联系 " + unknownTables);
                    }
                } else {
                    tableSet.bkNext();
                }
            }
            // Only the first ERA_SysInfo row is used, and the tax code column is named by decoded
            // text.
            BKRowSet taxCodeSet = context.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
            taxCodeSet.bkFirst();
            String taxCode = taxCodeSet.bkGetString(Base34Codec8.decodeText("3482515581019579493"));
            // The last character of licenseKey goes through parseBase58 to give the int passed as
            // the final argument. The rest of the key is parsed the same way and passed through
            // powMod. That result must equal buildLicenseKey over the license code, tax code,
            // first hardware ID, service name, port and DSN, so a change to any of these causes a
            // mismatch.
            if (!HostIdentity.buildLicenseKey(licenseCode, taxCode, (String) HostIdentity.listHardwareIds().get(0), context.getServiceName(), context.getServerPort(), context.getEnv().getDSNWithNoPrefix(), Base34Codec8.parseBase58(licenseKey.substring(licenseKey.length() - 1)).intValue()).equals(ModularExponentiation3.powMod(Base34Codec8.parseBase58(licenseKey.substring(0, licenseKey.length() - 1))))) {
                BKError licenseTamperError = HostIdentity.licenseTamperError();
                // A mismatch is reported with the same code, -999, as an unexpected-table failure.
                licenseTamperError.setErrCode(-999);
                throw licenseTamperError;
            }
            return getLicenseLevel(licenseCode);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The superclass is built with null.
     */
    public LicenseValidator() {
        super(null);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
