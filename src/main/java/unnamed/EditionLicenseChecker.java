/*
 * Checks an installed product's license against its database and the host machine, and rejects
 * databases that do not match the expected table layout. verifyLicense reads the product and
 * license codes, then lists the database tables. More than 30 tables absent from the allowed list,
 * chosen by edition prefix, is an error. The license code is split into a value and a key digit,
 * and the value after RsaUtil2.powMod must equal a key computed by MachineIdentity from product,
 * tax code, machine, service, port and data source. On success the product code is reduced to a
 * level by parseLicenseType. passesChecks adds an accounting-period limit on top of the parent's
 * checks. Both public checks rethrow any failure unchanged through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

final public class EditionLicenseChecker extends LicenseChecker53 {

    public EditionLicenseChecker() {
        // The parent receives null; every check used here gets its context from the MBillContext
        // argument instead.
        super(null);
    }

    /**
     * Returns 0 for any code not starting with "C" or "F". Otherwise characters 1 and 2 are read
     * as a base-34 number, so for "F12…" the text parsed is "12". A non-null code of at least
     * three characters is required, or substring throws.
     */
    @Override
    final public int parseLicenseType(String licenseCode) {
        if (!licenseCode.startsWith("C") && !licenseCode.startsWith("F")) {
            return 0;
        }

        String licenseLevelCode;
        int taxSupportLevel;
        licenseLevelCode = licenseCode.substring(1,3);
        taxSupportLevel = NumericCodec2.parseBase34(licenseLevelCode);
        return taxSupportLevel;
    }

    /**
     * Returns false if the parent rejects, or if the period span checked below is too long. An
     * unreadable system-info query, an empty result or a zero flag column all count as passing.
     */
    @Override
    final public boolean passesChecks(MBillContext mbc) {
        try {
            int startPeriodID;
            int currentPeriodID;
            BKRowSet bkrs = null;

            if (!super.passesChecks(mbc)) {
                return false;
            }
            DBManager dbm = mbc.getDBM();

            String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";

            try {
                bkrs = mbc.getDBM().getResultSetNoBuildDB(sql);
            } catch (Throwable e) {
                return true;
            }

            if (bkrs.bkSize() == 0)
                return true;

            bkrs.bkFirst();
            // A zero in this flag column ends the check with a pass before any period is counted.
            if (bkrs.bkGetInt(NumericCodec2.decodeNumericString("228028510187082794234484")) == 0)
                return true;

            startPeriodID = bkrs.bkGetInt("StartPeriodID");
            currentPeriodID = bkrs.bkGetInt("CurrentPeriodID");
            // Counts CP_Period rows whose ID lies between the start and current period IDs, both
            // ends included. For start 5 and current 9 that is up to five rows.
            sql = "Select ID From CP_Period where " + startPeriodID + "<=ID And ID <=" + currentPeriodID;
            bkrs = dbm.getResultSet(sql);
            if (bkrs.bkSize() == 0) return true;
            bkrs.bkFirst();
            // More than three periods fails. Start 5 and current 7 gives three rows and passes,
            // while five rows fails. An empty range passes by the check just above.
            if (bkrs.bkSize() > 3) {   return false;    } else{
                return true;
            }
        } catch (Throwable thrown) {
            // Passes the original throwable on unchanged, checked exceptions included, so the
            // overriding signature needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    final public int verifyLicense(MBillContext mbc) {
        try {
            String productCode;
            String licenseCode;

            BKRowSet bkrs;
            String sql ;
            sql = NumericCodec2.decodeNumericString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            bkrs = mbc.getDBM().getResultSet(sql);
            if (!bkrs.bkFirst()) {
                return 0;
            }
            // Column 1 is the product code and column 2 the license code of the first row.
            productCode = bkrs.bkGetString(1);
            licenseCode = bkrs.bkGetString(2);
            if (StringUtil.isBlankOrNull(licenseCode))
                return 0;

            DBManager dbm;
            String strSQL;
            String strSQLTables, userTable;
            dbm = mbc.getDBM();
            // Text of a query that lists every table in the current database, run later at the
            // table scan.
            strSQLTables = dbm.getAllTablesSQL();
            // Runs the same decoded query as sql. editionCode therefore takes the same column 1
            // value as productCode, or stays empty when there are no rows.
            userTable = NumericCodec2.decodeNumericString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            bkrs = mbc.getDBM().getResultSet(userTable);
            String editionCode = "";
            if (bkrs.bkSize() > 0) {
                bkrs.bkFirst();
                editionCode = bkrs.bkGetString(1);
            }
            // comma-separated whitelist of tables allowed in the database
            strSQL =
                    ",ERA_SysInfo," +
                            "CP_CorporationAccountWrap," +
                            "CP_CAWAdr," +
                            "cp_dealer," +
                            "CP_CAWManager," +
                            "CP_ObjectRule," +
                            "CP_ObjectRuleDtl," +
                            "CP_CheckRule," +
                            "GP_FormulaRule," +
                            "CP_BillType," +
                            "CP_BillTypeRule," +
                            "CP_BillTypeEdit," +
                            "CP_ExtendRelation," +
                            "CP_BillTypeGridSort," +
                            "CP_BillTypeCaseTrg," +
                            "CP_BillTypeQuote," +
                            "CP_CaseGroup," +
                            "CP_BatchCodeGroup," +
                            "CP_DictionaryExtend," +
                            "CP_Department," +
                            "CP_PostInfo," +
                            "CP_Post," +
                            "CP_EMPLOYEE," +
                            "CP_EmployeeInfo," +
                            "CP_EmployeeBank," +
                            "CP_Nation," +
                            "CP_Health," +
                            "CP_RecruitSrc," +
                            "CP_Polity," +
                            "CP_Degree," +
                            "CP_Specialty," +
                            "CP_WorkType," +
                            "CP_period," +
                            "GP_CURRENCY," +
                            "GP_EXCHRDATAt," +
                            "ERA_Account," +
                            "ERA_AccountAna," +
                            "ERA_YEControl_," +
                            "ERA_VoucherType," +
                            "ERA_VoucherTypeCheck," +
                            "ERA_CashItem," +
                            "ERA_CashAccount," +
                            "GP_SETTLEMODE," +
                            "CP_VoucherResume," +
                            "CP_ITEM," +
                            "CP_ITEMTYPE," +
                            "ERA_FundDic," +
                            "CP_StockState," +
                            "CP_WAREHOUSE," +
                            "CP_WareHouseStock," +
                            "CP_MEASUREUNIT," +
                            "CP_MSUNITEXCHANGE," +
                            "CP_MATERIALTYPE," +
                            "CP_StatisticalGroup," +
                            "CP_MTL," +
                            "CP_MTLDTL," +
                            "CP_MaterialAW," +
                            "CP_MUNIT," +
                            "CP_MtlABCClassification," +
                            "CP_BatchNoRule," +
                            "CP_BatchNoRuleDtl," +
                            "SCM_ItemBomHead," +
                            "SCM_ItemBomDtl," +
                            "CP_DLR," +
                            "CP_DLRDTL," +
                            "CP_DLRADR," +
                            "CP_DLRBANK," +
                            "CP_DLRExtend," +
                            "CP_DLRInterrelatedCompany," +
                            "CP_CreditDealer," +
                            "CP_DEALERTYPE," +
                            "CP_StatisticalGroup," +
                            "CP_Credit," +
                            "GP_PriceType," +
                            "GP_PriceBook," +
                            "GP_PriceBookDtl," +
                            "CP_DealerItem," +
                            "CP_IndustrialClassification," +
                            "CP_GeographicClassification," +
                            "CP_Nationality," +
                            "CP_SupplierABCClassification," +
                            "CP_StatisticalGroup," +
                            "CP_JobCenter," +
                            "CP_StandardProcess," +
                            "CP_TaxRegulation," +
                            "CP_TaxGrade," +
                            "GP_TAX," +
                            "ERA_TaxSeed," +
                            "Era_TaxItem," +
                            "CP_PayCondition," +
                            "CP_CostType," +
                            "GP_Operator," +
                            "GP_OptGrpOpt," +
                            "GP_OptRole," +
                            "GP_OptDidian," +
                            "GP_Roles," +
                            "GP_RoleRole," +
                            "SCM_LockNum," +
                            "ERA_VoucherHead," +
                            "ERA_VoucherDtl," +
                            "ERA_TVoucherHead," +
                            "ERA_TVoucherDtl," +
                            "ERA_ModelVoucherHead," +
                            "ERA_ModelVoucherDtl," +
                            "ERA_WageVchModelHead," +
                            "ERA_WageVchModelDtl," +
                            "SCM_TransFunds," +
                            "SCM_TransFundsDtl," +
                            "ERA_TempVoucher," +
                            "ERA_TempVoucherDtl," +
                            "S_ChartDef," +
                            "S_ChartFieldDef," +
                            "CP_MaterialAWStdCost," +
                            "CP_DicLinkMan," +
                            "SCM_About_SupplierHead," +
                            "SCM_About_Supplier," +
                            "GP_CORPORATION," +
                            "ERA_AssetCard," +
                            "ERA_AssetDepInfo," +
                            "ERA_AssetEquipment," +
                            "ERA_AssetRepair," +
                            "Era_AssetCardHistory," +
                            "era_assetdisposition," +
                            "ERA_AssetType," +
                            "ERA_AssetAddMinus," +
                            "ERA_AssetUseStatus," +
                            "ERA_AssetDisposition," +
                            "Era_AssetCardHisDep," +
                            "Era_AssetUnitHead," +
                            "Era_AssetUnitDtl," +
                            "ERA_AssetUse," +
                            "CP_AssetPlace," +
                            "ERA_AssetSplitHead," +
                            "ERA_AssetSplitDtl," +
                            "ERA_CashCheckBillHead," +
                            "ERA_CashCheckBillDtl," +
                            "ERA_Balance," +
                            "ERA_NBalance," +
                            "Era_BankAccountSet," +
                            "ERA_BankBillInputHead," +
                            "ERA_BankBillInputDtl," +
                            "ERA_BankBookOfAccountHead," +
                            "ERA_BankBookOfAccountDtl," +
                            "ERA_BankEmpBillHead," +
                            "Era_BankInitData," +
                            "Era_BankInitData_Corp," +
                            "Era_BankInitData_BankOfAccount," +
                            "Era_BankInitData_Bank," +
                            "ERA_BillManageHead," +
                            "SCM_BillModuleHead," +
                            "SCM_BillModuleWithoutViewHead," +
                            "ERA_CashBillSet," +
                            "ERA_CashBookOfAccountHead," +
                            "ERA_CashBookOfAccountDtl," +
                            "ERA_CashEmpBillHead," +
                            "ERA_DelVoucher," +
                            "ERA_DelVoucherDtl," +
                            "ERA_GLInitHead," +
                            "ERA_GLInitDtl," +
                            "ERA_TaxSaleCancelStatisticsHead," +
                            "ERA_TaxSaleCancelStatistics," +
                            "ERA_WageBegOrderMoneyHead," +
                            "ERA_WageBegOrderMoneyDtl," +
                            "ERA_WageInput," +
                            "ERA_AccountBase," +
                            "CP_ACCOUNTTYPE," +
                            "ERA_BillSet," +
                            "ERA_BillTicket," +
                            "ERA_BillUse," +
                            "GS_BUSINESS," +
                            "GS_BUSINESSTYPE," +
                            "CP_DicModule," +
                            "CP_DiskFormatSet," +
                            "CP_DiskFormatSetDtl," +
                            "CP_DiskFormatSetDtl2," +
                            "CP_DiskFormatSetDtl3," +
                            "Era_EnrolType," +
                            "ERA_Formula," +
                            "ERA_FormulaDtl," +
                            "CP_IndentPolicy," +
                            "CP_ObjectRuleApplication," +
                            "CP_StandardRoute," +
                            "CP_StandardRouteDtl," +
                            "ERA_Tax_BusinessReItem," +
                            "Era_Tax_ColItem," +
                            "Era_Tax_InComeItem," +
                            "ERA_Tax_IndustryConfirm," +
                            "Era_Tax_SaleItem," +
                            "Era_Tax_SaleType," +
                            "ERA_TaxBillType," +
                            "ERA_TaxCollectionType," +
                            "ERA_VoucherTypeBase," +
                            "ERA_WageItem," +
                            "ERA_WagesTaxRate," +
                            "ERA_WagesTaxRateDtl," +
                            "Era_WageType," +
                            "era_zhanglingvariants," +
                            "era_assetcardhistory2," +
                            "era_balance_p," +
                            "era_balassproperty," +
                            "era_glinithead_temp," +
                            "era_industry," +
                            "era_modelvoucherdtlbase," +
                            "era_modelvoucherheadbase," +
                            "era_nbalance_p," +
                            "era_taxfilelog," +
                            "era_taxinv_colitemtaxrate," +
                            "era_taxsaleitem_colitemtaxrate," +
                            "era_voucherhook," +
                            "era_wagegenvchrelation," +
                            "era_wageitem_his," +
                            "era_yy_deitemtaxbilltype," +
                            "gp_exchrdata," +
                            "gp_optright," +
                            "pp_calendar.22," +
                            "pp_dataprovider," +
                            "pp_hintlistener," +
                            "pp_planaddin," +
                            "pp_planbomdetail," +
                            "pp_planbomlog," +
                            "pp_planbomyyyymm," +
                            "pp_planconfig," +

                            "pp_planlog," +
                            "pp_planmpsdetail," +
                            "pp_planmpshead," +
                            "pp_planmpslog," +
                            "pp_planmpsyyyymm," +
                            "pp_planmrpdetail," +
                            "pp_planmrphead," +
                            "pp_planmrplog," +
                            "pp_planmrpyyyymm," +
                            "pp_planreqdetail," +
                            "pp_planreqhead," +
                            "pp_planreqyyyymm," +
                            "pp_timeslice," +
                            "pp_autocoding," +
                            "s_autonumber," +
                            "s_autonumberpool," +
                            "s_log," +
                            "s_login," +
                            "s_registration," +
                            "s_usesoftinfo," +
                            "," +
                            "scm_assign," +
                            "scm_attachment," +
                            "scm_attachments," +
                            "scm_auditnotes," +
                            "scm_billconfig," +
                            "scm_checkstatusclosed," +
                            "scm_costbalance," +
                            "scm_costpricebackup," +
                            "scm_dataprocesshistory," +
                            "scm_dbrights," +
                            "scm_dbrightscache," +
                            "scm_inventoryhook," +
                            "scm_itemmaintain," +
                            "scm_keytoid," +
                            "scm_mail," +
                            "scm_maptree," +
                            "scm_messagedtl," +
                            "scm_messagehead," +
                            "scm_metarights," +
                            "scm_sequence," +
                            "scm_voucherex," +
                            "v_era_vouchertarget," +
                            "boke_registration," +
                            "cp_baseinf," +
                            "cp_billprinttimes," +
                            "cp_material," +
                            "cp_materialmode," +
                            "cp_objectrulepoint," +
                            "gp_externalvoucher," +
                            "era_coderule," +
                            "gs_lock," +
                            "cp_mtlprop," +
                            "era_taxinit_stockdata," +
                            "cp_diskformatset_his," +
                            "cp_diskformatsetdtl2_his," +
                            "scm_sorder," +
                            "scm_stockbilldtl," +
                            "SCM_StockBill," +
                            "cp_account_output," +
                            "gl_voucherdtl_output," +
                            "gl_voucherhead_output," +
                            "GL_Balance_OutPut," +
                            "PP_Calendar," +
                            "PP_CalendarDay," +
                            "CP_BankDebitFormat," +
                            "scm_logfile," +
                            "scm_logConfig," +
                            "dtproperties," +
                            "scm_about_linkmanhead" +
                            "";
            // Chooses the final allowed list from the edition prefix. Empty or "F" appends the
            // supply-chain tables and views, starting with a comma because the base list ends
            // without one. "C" appends only that comma, so the last base name can still match as
            // ",name,". Any other prefix empties the list, so every table in the database counts
            // as not listed.
            if (editionCode.length() != 0 && !editionCode.startsWith("F")) {
                if (editionCode.startsWith("C")) {
                    strSQL = strSQL + ",";       //补个逗号
                } else
                    strSQL = "";
            } else {
                strSQL = strSQL + ",scm_mrpsupplyanddemanddetailvirtual," +
                        "SCM_RouteHead," +
                        "SCM_RouteDtl," +
                        "SCM_BegOrderHead," +
                        "SCM_BegOrderDtl," +
                        "SCM_AskPriceBillHead," +
                        "SCM_AskPriceBillDtl," +
                        "SCM_POrder," +
                        "SCM_POrderDTL," +
                        "V_PurchasePriceInfo," +
                        "SCM_POrderHook," +
                        "SCM_PurAnnounce," +
                        "SCM_PurAnnounceDtl," +
                        "SCM_Invoice," +
                        "SCM_InvoiceDtl," +
                        "SCM_PayApplication," +
                        "SCM_QuotedPriceHead," +
                        "SCM_QuotedPriceDtl," +
                        "SCM_SOrderHook," +
                        "SCM_SReturn," +
                        "SCM_SReturnDtl," +
                        "SCM_SalAnnounceHead," +
                        "SCM_SalAnnounce3," +
                        "SCM_StockTakingList," +
                        "SCM_StockTakingListDtl," +
                        "SCM_ReceiveConfirm," +
                        "SCM_ReceiveConfirmDtl," +
                        "SCM_MRPParameter," +
                        "SCM_MOrder," +
                        "SCM_MOrderDtl," +
                        "SCM_MOrderBom," +
                        "SCM_MOrderProcess," +
                        "SCM_MainProductPlanHead," +
                        "SCM_MainProductPlanDtl," +
                        "SCM_WorkStatHead," +
                        "SCM_WorkStatDtl," +
                        "SCM_WOrder," +
                        "SCM_WOrderDtl," +
                        "SCM_WOrderBom," +
                        "SCM_ToManage," +
                        "SCM_About_LinkManHead," +
                        "v_askprice," +
                        "v_askprice_main," +
                        "v_fin2morder," +
                        "v_getmrpplanpmw," +
                        "v_getnotsendmorderqty," +
                        "v_getnotsendmorderqty_a," +
                        "v_getnotsendmorderqty_b," +
                        "v_getnotsendmorderqty_c," +
                        "v_getnotsendworderqty," +
                        "v_getnotsendworderqty_a," +
                        "v_getnotsendworderqty_b," +
                        "v_getnotsendworderqty_c," +
                        "v_imp_invoice," +
                        "v_imp_invoice_sum," +
                        "v_imp_invoicedtl," +
                        "v_imp_invoicedtl_sum," +
                        "v_inventoryhookquery," +
                        "v_inventoryhookquery_sum," +
                        "v_invoice2order," +
                        "v_invoice2stock," +
                        "v_itembom," +
                        "v_iteminfo," +
                        "v_iteminfo_sum," +
                        "v_materialaw," +
                        "v_morder2sorder," +
                        "v_purchaseinvoicedtl," +
                        "v_purchasepriceinfo_insum," +
                        "v_purchasepriceinfo_inunion," +
                        "v_purchasepriceinfo_outsum," +
                        "v_purchasepriceinfo_sum," +
                        "v_purchaserecentprice1," +
                        "v_purchaserecentprice2," +
                        "v_stock2order," +
                        "v_stock2source," +
                        "v_stockbill," +
                        "v_storagedtl," +
                        "v_storagedtl_flag," +
                        "v_transfunds2invoice," +
                        "v_transfunds2invoicedtl," +
                        "SCM_SOrderDtl," +
                        "";
            }
            // Lower-casing both the list and each table name (below) makes the lookup
            // case-insensitive. This means duplicate entries that differ only in case act as one.
            strSQL = strSQL.toLowerCase();
            bkrs = dbm.getResultSet(strSQLTables);
            bkrs.bkFirst();
            int cnt = 0;
            String strEditTable = "";
            while (!bkrs.bkIsAfterLast()) {
                String strTableName = bkrs.bkGetString(1).toLowerCase();
                // The comma on each side of the name stops partial matches, so "cp_mtl" is not
                // found inside ",cp_mtldtl,". This relies on the list starting with a comma and
                // ending with one after the edition step.
                int pos = StringUtil.instr(strSQL, "," + strTableName + ",");
                if (pos == -1) {
                    cnt++;
                    strEditTable += strTableName + ",";
                }
                // Checked inside the loop, so the 31st unlisted table throws at once with the
                // names collected so far. Thirty unlisted tables still pass. The message text
                // depends only on the "C" or "F" edition prefix.
                if (cnt > 30) {
                    if (editionCode.startsWith("C")) {
                        throw new BKError(-999, "", "不符合财税通产品使用环境请和Acme公司联系 " + strEditTable);
                    } else if (editionCode.startsWith("F")) {
                        throw new BKError(-999, "", "不符合myERP产品使用环境请和Acme公司联系 " + strEditTable);
                    } else {
                        throw new BKError(-999, "", "不符合本产品使用环境请和Acme公司联系 " + strEditTable);
                    }
                }
                bkrs.bkNext();
            }
            // The tax code from the first system-info row is one input to the machine key.
            bkrs = mbc.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
            bkrs.bkFirst();
            String taxCode = bkrs.bkGetString(NumericCodec2.decodeNumericString("3482515581019579493"));
            String serviceName = mbc.getServiceName();
            int serverPort = mbc.getServerPort();
            String dataSourceName = mbc.getEnv().getDSNWithNoPrefix();
            // The last character of the license code is a key number read in base 58. All
            // characters before it form the signed value checked below. For a code "XYZ7", the key
            // number comes from "7" and the value from "XYZ".
            String keyNumberText = licenseCode.substring(licenseCode.length() - 1);
            int keyNumber = NumericCodec2.parseBigBase58(keyNumberText).intValue();
            // Only the first machine key in the list is used.
            String machineKeys = (String) MachineIdentity.getMachineKeys().get(0);
            // Binds the license to this product, tax code, machine, service name, port and data
            // source. A change in any of them gives a different expected value.
            BigInteger message = MachineIdentity.computeKey(productCode, taxCode, machineKeys, serviceName, serverPort, dataSourceName, keyNumber);
            {
                BigInteger temp = NumericCodec2.parseBigBase58(licenseCode.substring(0, licenseCode.length() - 1));
                // The license value after powMod must equal the computed key exactly. Any
                // difference raises the library's license-data error, re-coded to -999 to match
                // the table check.
                BigInteger cryptedMessage = RsaUtil2.powMod(temp);
                BigInteger cryptedMessage2 = cryptedMessage;
                if (!message.equals(cryptedMessage2)) {
                    BKError err = MachineIdentity.licenseDataError();
                    err.setErrCode(-999);
                    throw err;
                }
            }
            return parseLicenseType(productCode);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable itself is thrown and
        // never wrapped. The RuntimeException return type is never produced; it only lets callers
        // write "throw sneakyThrow(…)" so the compiler sees the method end.
        throw (T) thrown;
    }

}
