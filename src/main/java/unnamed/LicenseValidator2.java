/*
 * Checks whether the current database is licensed for this product by combining three tests.
 * verifyLicense reads a stored license code and key, then rejects the database if it holds more
 * than 30 tables outside an edition-specific list of known tables. It then recomputes a
 * machine-bound value from the license code, tax code, first MAC address, service name, port and
 * DSN, and compares it with the decoded key. isWithinRowLimit adds a cap on the span of accounting
 * periods to the superclass limit, and getLicenseLevel turns a license code's prefix and next two
 * characters into a numeric level.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public final class LicenseValidator2 extends LicenseVerifier5
{
    @Override
    public final int getLicenseLevel(final String s) {
        if (s.startsWith("C") || s.startsWith("F")) {
            return CodeEncoder.parseBase34(s.substring(1, 3));
        }
        return 0;
    }
    
    @Override
    public final int verifyLicense(final MBillContext mBillContext) {
        try {
            String s = CodeEncoder.decodeAlphabet("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            final BKRowSet resultSet;
            // No row from the license query counts as unlicensed and is reported as 0 rather than
            // as an error.
            if (!(resultSet = mBillContext.getDBM().getResultSet(s)).bkFirst()) {
                return 0;
            }
            // Column 1 is the license code that is later fed to computeKey and getLicenseLevel;
            // column 2, stored back into s, is the encoded key.
            final String string = resultSet.bkGetString(1);
            if (StringUtil.isBlankOrNull(s = resultSet.bkGetString(2))) {
                return 0;
            }
            final DBManager dbm = mBillContext.getDBM();
            final String allTablesSQL = dbm.getAllTablesSQL();
            // Runs the same encoded query a second time and takes column 1 of its first row as the
            // edition code; an empty result leaves the edition empty.
            final BKRowSet editionRowSet = mBillContext.getDBM().getResultSet(CodeEncoder.decodeAlphabet("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926"));
            String editionCode = "";
            if (editionRowSet.bkSize() > 0) {
                editionRowSet.bkFirst();
                editionCode = editionRowSet.bkGetString(1);
            }
            // Every name sits between commas, starting with a leading comma, so a table is matched
            // by searching for ",name," and a short name cannot match inside a longer one.
            final String s2 = "," + "ERA_SysInfo" + "," + "CP_CorporationAccountWrap" + "," + "CP_CAWAdr" + "," + "cp_dealer" + "," + "CP_CAWManager" + "," + "CP_ObjectRule" + "," + "CP_ObjectRuleDtl" + "," + "CP_CheckRule" + "," + "GP_FormulaRule" + "," + "CP_BillType" + "," + "CP_BillTypeRule" + "," + "CP_BillTypeEdit" + "," + "CP_ExtendRelation" + "," + "CP_BillTypeGridSort" + "," + "CP_BillTypeCaseTrg" + "," + "CP_BillTypeQuote" + "," + "CP_CaseGroup" + "," + "CP_BatchCodeGroup" + "," + "CP_DictionaryExtend" + "," + "CP_Department" + "," + "CP_PostInfo" + "," + "CP_Post" + "," + "CP_EMPLOYEE" + "," + "CP_EmployeeInfo" + "," + "CP_EmployeeBank" + "," + "CP_Nation" + "," + "CP_Health" + "," + "CP_RecruitSrc" + "," + "CP_Polity" + "," + "CP_Degree" + "," + "CP_Specialty" + "," + "CP_WorkType" + "," + "CP_period" + "," + "GP_CURRENCY" + "," + "GP_EXCHRDATAt" + "," + "ERA_Account" + "," + "ERA_AccountAna" + "," + "ERA_YEControl_" + "," + "ERA_VoucherType" + "," + "ERA_VoucherTypeCheck" + "," + "ERA_CashItem" + "," + "ERA_CashAccount" + "," + "GP_SETTLEMODE" + "," + "CP_VoucherResume" + "," + "CP_ITEM" + "," + "CP_ITEMTYPE" + "," + "ERA_FundDic" + "," + "CP_StockState" + "," + "CP_WAREHOUSE" + "," + "CP_WareHouseStock" + "," + "CP_MEASUREUNIT" + "," + "CP_MSUNITEXCHANGE" + "," + "CP_MATERIALTYPE" + "," + "CP_StatisticalGroup" + "," + "CP_MTL" + "," + "CP_MTLDTL" + "," + "CP_MaterialAW" + "," + "CP_MUNIT" + "," + "CP_MtlABCClassification" + "," + "CP_BatchNoRule" + "," + "CP_BatchNoRuleDtl" + "," + "SCM_ItemBomHead" + "," + "SCM_ItemBomDtl" + "," + "CP_DLR" + "," + "CP_DLRDTL" + "," + "CP_DLRADR" + "," + "CP_DLRBANK" + "," + "CP_DLRExtend" + "," + "CP_DLRInterrelatedCompany" + "," + "CP_CreditDealer" + "," + "CP_DEALERTYPE" + "," + "CP_StatisticalGroup" + "," + "CP_Credit" + "," + "GP_PriceType" + "," + "GP_PriceBook" + "," + "GP_PriceBookDtl" + "," + "CP_DealerItem" + "," + "CP_IndustrialClassification" + "," + "CP_GeographicClassification" + "," + "CP_Nationality" + "," + "CP_SupplierABCClassification" + "," + "CP_StatisticalGroup" + "," + "CP_JobCenter" + "," + "CP_StandardProcess" + "," + "CP_TaxRegulation" + "," + "CP_TaxGrade" + "," + "GP_TAX" + "," + "ERA_TaxSeed" + "," + "Era_TaxItem" + "," + "CP_PayCondition" + "," + "CP_CostType" + "," + "GP_Operator" + "," + "GP_OptGrpOpt" + "," + "GP_OptRole" + "," + "GP_OptDidian" + "," + "GP_Roles" + "," + "GP_RoleRole" + "," + "SCM_LockNum" + "," + "ERA_VoucherHead" + "," + "ERA_VoucherDtl" + "," + "ERA_TVoucherHead" + "," + "ERA_TVoucherDtl" + "," + "ERA_ModelVoucherHead" + "," + "ERA_ModelVoucherDtl" + "," + "ERA_WageVchModelHead" + "," + "ERA_WageVchModelDtl" + "," + "SCM_TransFunds" + "," + "SCM_TransFundsDtl" + "," + "ERA_TempVoucher" + "," + "ERA_TempVoucherDtl" + "," + "S_ChartDef" + "," + "S_ChartFieldDef" + "," + "CP_MaterialAWStdCost" + "," + "CP_DicLinkMan" + "," + "SCM_About_SupplierHead" + "," + "SCM_About_Supplier" + "," + "GP_CORPORATION" + "," + "ERA_AssetCard" + "," + "ERA_AssetDepInfo" + "," + "ERA_AssetEquipment" + "," + "ERA_AssetRepair" + "," + "Era_AssetCardHistory" + "," + "era_assetdisposition" + "," + "ERA_AssetType" + "," + "ERA_AssetAddMinus" + "," + "ERA_AssetUseStatus" + "," + "ERA_AssetDisposition" + "," + "Era_AssetCardHisDep" + "," + "Era_AssetUnitHead" + "," + "Era_AssetUnitDtl" + "," + "ERA_AssetUse" + "," + "CP_AssetPlace" + "," + "ERA_AssetSplitHead" + "," + "ERA_AssetSplitDtl" + "," + "ERA_CashCheckBillHead" + "," + "ERA_CashCheckBillDtl" + "," + "ERA_Balance" + "," + "ERA_NBalance" + "," + "Era_BankAccountSet" + "," + "ERA_BankBillInputHead" + "," + "ERA_BankBillInputDtl" + "," + "ERA_BankBookOfAccountHead" + "," + "ERA_BankBookOfAccountDtl" + "," + "ERA_BankEmpBillHead" + "," + "Era_BankInitData" + "," + "Era_BankInitData_Corp" + "," + "Era_BankInitData_BankOfAccount" + "," + "Era_BankInitData_Bank" + "," + "ERA_BillManageHead" + "," + "SCM_BillModuleHead" + "," + "SCM_BillModuleWithoutViewHead" + "," + "ERA_CashBillSet" + "," + "ERA_CashBookOfAccountHead" + "," + "ERA_CashBookOfAccountDtl" + "," + "ERA_CashEmpBillHead" + "," + "ERA_DelVoucher" + "," + "ERA_DelVoucherDtl" + "," + "ERA_GLInitHead" + "," + "ERA_GLInitDtl" + "," + "ERA_TaxSaleCancelStatisticsHead" + "," + "ERA_TaxSaleCancelStatistics" + "," + "ERA_WageBegOrderMoneyHead" + "," + "ERA_WageBegOrderMoneyDtl" + "," + "ERA_WageInput" + "," + "ERA_AccountBase" + "," + "CP_ACCOUNTTYPE" + "," + "ERA_BillSet" + "," + "ERA_BillTicket" + "," + "ERA_BillUse" + "," + "GS_BUSINESS" + "," + "GS_BUSINESSTYPE" + "," + "CP_DicModule" + "," + "CP_DiskFormatSet" + "," + "CP_DiskFormatSetDtl" + "," + "CP_DiskFormatSetDtl2" + "," + "CP_DiskFormatSetDtl3" + "," + "Era_EnrolType" + "," + "ERA_Formula" + "," + "ERA_FormulaDtl" + "," + "CP_IndentPolicy" + "," + "CP_ObjectRuleApplication" + "," + "CP_StandardRoute" + "," + "CP_StandardRouteDtl" + "," + "ERA_Tax_BusinessReItem" + "," + "Era_Tax_ColItem" + "," + "Era_Tax_InComeItem" + "," + "ERA_Tax_IndustryConfirm" + "," + "Era_Tax_SaleItem" + "," + "Era_Tax_SaleType" + "," + "ERA_TaxBillType" + "," + "ERA_TaxCollectionType" + "," + "ERA_VoucherTypeBase" + "," + "ERA_WageItem" + "," + "ERA_WagesTaxRate" + "," + "ERA_WagesTaxRateDtl" + "," + "Era_WageType" + "," + "era_zhanglingvariants" + "," + "era_assetcardhistory2" + "," + "era_balance_p" + "," + "era_balassproperty" + "," + "era_glinithead_temp" + "," + "era_industry" + "," + "era_modelvoucherdtlbase" + "," + "era_modelvoucherheadbase" + "," + "era_nbalance_p" + "," + "era_taxfilelog" + "," + "era_taxinv_colitemtaxrate" + "," + "era_taxsaleitem_colitemtaxrate" + "," + "era_voucherhook" + "," + "era_wagegenvchrelation" + "," + "era_wageitem_his" + "," + "era_yy_deitemtaxbilltype" + "," + "gp_exchrdata" + "," + "gp_optright" + "," + "pp_calendar.22" + "," + "pp_dataprovider" + "," + "pp_hintlistener" + "," + "pp_planaddin" + "," + "pp_planbomdetail" + "," + "pp_planbomlog" + "," + "pp_planbomyyyymm" + "," + "pp_planconfig" + "," + "pp_planlog" + "," + "pp_planmpsdetail" + "," + "pp_planmpshead" + "," + "pp_planmpslog" + "," + "pp_planmpsyyyymm" + "," + "pp_planmrpdetail" + "," + "pp_planmrphead" + "," + "pp_planmrplog" + "," + "pp_planmrpyyyymm" + "," + "pp_planreqdetail" + "," + "pp_planreqhead" + "," + "pp_planreqyyyymm" + "," + "pp_timeslice" + "," + "pp_autocoding" + "," + "s_autonumber" + "," + "s_autonumberpool" + "," + "s_log" + "," + "s_login" + "," + "s_registration" + "," + "s_usesoftinfo" + "," + "" + "," + "scm_assign" + "," + "scm_attachment" + "," + "scm_attachments" + "," + "scm_auditnotes" + "," + "scm_billconfig" + "," + "scm_checkstatusclosed" + "," + "scm_costbalance" + "," + "scm_costpricebackup" + "," + "scm_dataprocesshistory" + "," + "scm_dbrights" + "," + "scm_dbrightscache" + "," + "scm_inventoryhook" + "," + "scm_itemmaintain" + "," + "scm_keytoid" + "," + "scm_mail" + "," + "scm_maptree" + "," + "scm_messagedtl" + "," + "scm_messagehead" + "," + "scm_metarights" + "," + "scm_sequence" + "," + "scm_voucherex" + "," + "v_era_vouchertarget" + "," + "boke_registration" + "," + "cp_baseinf" + "," + "cp_billprinttimes" + "," + "cp_material" + "," + "cp_materialmode" + "," + "cp_objectrulepoint" + "," + "gp_externalvoucher" + "," + "era_coderule" + "," + "gs_lock" + "," + "cp_mtlprop" + "," + "era_taxinit_stockdata" + "," + "cp_diskformatset_his" + "," + "cp_diskformatsetdtl2_his" + "," + "scm_sorder" + "," + "scm_stockbilldtl" + "," + "SCM_StockBill" + "," + "cp_account_output" + "," + "gl_voucherdtl_output" + "," + "gl_voucherhead_output" + "," + "GL_Balance_OutPut" + "," + "PP_Calendar" + "," + "PP_CalendarDay" + "," + "CP_BankDebitFormat" + "," + "scm_logfile" + "," + "scm_logConfig" + "," + "dtproperties" + "," + "scm_about_linkmanhead";
            String string2;
            // The edition picks the accepted list. An empty edition or an F prefix gets the base
            // list plus the extra SCM tables and views below, and a C prefix gets the base list
            // alone. Any other prefix gets an empty list, so every table counts as unknown.
            if (editionCode.length() != 0 && !editionCode.startsWith("F")) {
                if (editionCode.startsWith("C")) {
                    // The added comma closes the last base name, which would otherwise fail the
                    // ",name," search.
                    string2 = s2 + ",";
                }
                else {
                    string2 = "";
                }
            }
            else {
                string2 = s2 + "," + "scm_mrpsupplyanddemanddetailvirtual" + "," + "SCM_RouteHead" + "," + "SCM_RouteDtl" + "," + "SCM_BegOrderHead" + "," + "SCM_BegOrderDtl" + "," + "SCM_AskPriceBillHead" + "," + "SCM_AskPriceBillDtl" + "," + "SCM_POrder" + "," + "SCM_POrderDTL" + "," + "V_PurchasePriceInfo" + "," + "SCM_POrderHook" + "," + "SCM_PurAnnounce" + "," + "SCM_PurAnnounceDtl" + "," + "SCM_Invoice" + "," + "SCM_InvoiceDtl" + "," + "SCM_PayApplication" + "," + "SCM_QuotedPriceHead" + "," + "SCM_QuotedPriceDtl" + "," + "SCM_SOrderHook" + "," + "SCM_SReturn" + "," + "SCM_SReturnDtl" + "," + "SCM_SalAnnounceHead" + "," + "SCM_SalAnnounce3" + "," + "SCM_StockTakingList" + "," + "SCM_StockTakingListDtl" + "," + "SCM_ReceiveConfirm" + "," + "SCM_ReceiveConfirmDtl" + "," + "SCM_MRPParameter" + "," + "SCM_MOrder" + "," + "SCM_MOrderDtl" + "," + "SCM_MOrderBom" + "," + "SCM_MOrderProcess" + "," + "SCM_MainProductPlanHead" + "," + "SCM_MainProductPlanDtl" + "," + "SCM_WorkStatHead" + "," + "SCM_WorkStatDtl" + "," + "SCM_WOrder" + "," + "SCM_WOrderDtl" + "," + "SCM_WOrderBom" + "," + "SCM_ToManage" + "," + "SCM_About_LinkManHead" + "," + "v_askprice" + "," + "v_askprice_main" + "," + "v_fin2morder" + "," + "v_getmrpplanpmw" + "," + "v_getnotsendmorderqty" + "," + "v_getnotsendmorderqty_a" + "," + "v_getnotsendmorderqty_b" + "," + "v_getnotsendmorderqty_c" + "," + "v_getnotsendworderqty" + "," + "v_getnotsendworderqty_a" + "," + "v_getnotsendworderqty_b" + "," + "v_getnotsendworderqty_c" + "," + "v_imp_invoice" + "," + "v_imp_invoice_sum" + "," + "v_imp_invoicedtl" + "," + "v_imp_invoicedtl_sum" + "," + "v_inventoryhookquery" + "," + "v_inventoryhookquery_sum" + "," + "v_invoice2order" + "," + "v_invoice2stock" + "," + "v_itembom" + "," + "v_iteminfo" + "," + "v_iteminfo_sum" + "," + "v_materialaw" + "," + "v_morder2sorder" + "," + "v_purchaseinvoicedtl" + "," + "v_purchasepriceinfo_insum" + "," + "v_purchasepriceinfo_inunion" + "," + "v_purchasepriceinfo_outsum" + "," + "v_purchasepriceinfo_sum" + "," + "v_purchaserecentprice1" + "," + "v_purchaserecentprice2" + "," + "v_stock2order" + "," + "v_stock2source" + "," + "v_stockbill" + "," + "v_storagedtl" + "," + "v_storagedtl_flag" + "," + "v_transfunds2invoice" + "," + "v_transfunds2invoicedtl" + "," + "SCM_SOrderDtl" + ",";
            }
            // Both the list and each table name are lower-cased, so the match ignores case.
            final String lowerCase = string2.toLowerCase();
            final BKRowSet resultSet2;
            (resultSet2 = dbm.getResultSet(allTablesSQL)).bkFirst();
            String str = "";
            // more than 30 tables outside the known product tables reject the database
            for (int n = 0; !resultSet2.bkIsAfterLast(); resultSet2.bkNext()) {
                // string2 is reused here for the current table name; the accepted list survives in
                // lowerCase.
                string2 = resultSet2.bkGetString(1).toLowerCase();
                if (StringUtil.instr(lowerCase, "," + string2 + ",") == -1) {
                    str = str + string2 + ",";
                    ++n;
                }
                // The check runs after every row, so the error fires on the 31st unknown table.
                // With 40 unknown tables, only the first 31 are listed in the message.
                if (n > 30) {
                    // The message text depends on the edition prefix (C, F or any other) and ends
                    // with the unknown names found so far.
                    if (editionCode.startsWith("C")) {
                        throw new BKError(-999, "", "\u4e0d\u7b26\u5408\u8d22\u7a0e\u901a\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb " + str);
                    }
                    if (editionCode.startsWith("F")) {
                        throw new BKError(-999, "", "\u4e0d\u7b26\u5408myERP\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb " + str);
                    }
                    throw new BKError(-999, "", "\u4e0d\u7b26\u5408\u672c\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb " + str);
                }
            }
            final BKRowSet taxRowSet;
            (taxRowSet = mBillContext.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ")).bkFirst();
            final String bkGetString = taxRowSet.bkGetString(CodeEncoder.decodeAlphabet("3482515581019579493"));
            final String serviceName = mBillContext.getServiceName();
            final int serverPort = mBillContext.getServerPort();
            final String dsnWithNoPrefix = mBillContext.getEnv().getDSNWithNoPrefix();
            // The key's last character is parsed as a version number for computeKey. The remaining
            // characters form a big number that EncodedKeyRsaEncryptor.encrypt turns into the
            // value computeKey must reproduce.
            final int keyVersion = CodeEncoder.parseBigBase58(s.substring(s.length() - 1)).intValue();
            // Only the first entry of MachineCode3.getMacAddresses is used, so the key is tied to
            // that address plus this tax code, service name, port and DSN. A change in any of them
            // makes the comparison fail.
            if (!MachineCode3.computeKey(string, bkGetString, (String)MachineCode3.getMacAddresses().get(0), serviceName, serverPort, dsnWithNoPrefix, keyVersion).equals(EncodedKeyRsaEncryptor.encrypt(CodeEncoder.parseBigBase58(s.substring(0, s.length() - 1))))) {
                final BKError error;
                (error = MachineCode3.newLicenseError()).setErrCode(-999);
                throw error;
            }
            // Reached only when the recomputed value matches the key.
            return this.getLicenseLevel(string);
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Override
    public final boolean isWithinRowLimit(final MBillContext mBillContext) {
        try {
            if (!super.isWithinRowLimit(mBillContext)) {
                return false;
            }
            final DBManager dbm = mBillContext.getDBM();
            final String s = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            BKRowSet resultSetNoBuildDB;
            try {
                // getResultSetNoBuildDB is used here, and any failure counts as passing, so a
                // database where this query cannot run is not limited.
                resultSetNoBuildDB = mBillContext.getDBM().getResultSetNoBuildDB(s);
            }
            catch (Throwable t) {
                return true;
            }
            if (resultSetNoBuildDB.bkSize() == 0) {
                return true;
            }
            resultSetNoBuildDB.bkFirst();
            if (resultSetNoBuildDB.bkGetInt(CodeEncoder.decodeAlphabet("228028510187082794234484")) == 0) {
                return true;
            }
            final int bkGetInt = resultSetNoBuildDB.bkGetInt("StartPeriodID");
            final BKRowSet resultSet;
            // Counts period rows with IDs from StartPeriodID to CurrentPeriodID inclusive. With
            // periods 5 to 9 all present this returns 5 rows and the check fails, while 5 to 7
            // gives 3 rows and passes.
            if ((resultSet = dbm.getResultSet("Select ID From CP_Period where " + bkGetInt + "<=ID" + " And" + " ID <=" + resultSetNoBuildDB.bkGetInt("CurrentPeriodID"))).bkSize() == 0) {
                return true;
            }
            resultSet.bkFirst();
            // The limit is inclusive: up to three periods in range still pass.
            if (resultSet.bkSize() > 3) {
                return false;
            }
            return true;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public LicenseValidator2() {
        super(null);
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
