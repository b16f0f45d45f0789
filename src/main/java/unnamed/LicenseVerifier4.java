/*
 * Checks a stored license against this installation and reports its level. verifyLicense reads the
 * level and license string from the database and rejects databases holding more than 30 tables
 * outside an allowed list, which is chosen by the tax code's prefix. It then rebuilds a key from
 * the level, tax code, machine code and server settings, and compares it with the license decoded
 * through RadixCodec5 and ModularExponent3. isWithinLimit adds a cap on accounting periods on top
 * of the parent class's check. Failures in either method are rethrown unchecked through
 * sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public final class LicenseVerifier4 extends LicenseChecker80 {
    public LicenseVerifier4() {
        super(null);
    }

    @Override
    public final int parseLicenseLevel(String keyString) {
        // Only keys starting with C or F carry a level. It is read from the two characters after
        // the prefix (for "C0A..." that is "0A") and passed to RadixCodec5.decodeRadix34; every
        // other key gives level 0. A null key throws NullPointerException, and a C or F key
        // shorter than three characters throws StringIndexOutOfBoundsException.
        if (keyString.startsWith("C") || keyString.startsWith("F")) {
            return RadixCodec5.decodeRadix34(keyString.substring(1, 3));
        }
        return 0;
    }

    @Override
    public final boolean isWithinLimit(MBillContext billContext) {
        try {
            // The parent's limit is checked first, and failing it ends the check.
            if (!super.isWithinLimit(billContext)) {
                return false;
            }

            String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            DBManager dbManager = billContext.getDBM();
            BKRowSet rowset = null;
            try {
                rowset = billContext.getDBM().getResultSetNoBuildDB(
                    sql);
            } catch (Throwable e) {
                // If the system-info query fails for any reason, the limit is treated as met, just
                // as it is when that table has no rows.
                return true;
            }

            if (rowset.bkSize() == 0) {
                return true;
            }
            rowset.bkFirst();

            // Reads a flag column whose name comes from RadixCodec5.decodeNumericText; zero means
            // the period cap does not apply.
            int IsCrtSt1 = rowset.bkGetInt(RadixCodec5.decodeNumericText(
                "228028510187082794234484"));
            if (IsCrtSt1 == 0) { //总帐该启用吗
                return true;
            }

            int startPeriodID = rowset.bkGetInt("StartPeriodID");
            int currentPeriodID = rowset.bkGetInt("CurrentPeriodID");

            // Counts CP_Period rows with IDs from StartPeriodID to CurrentPeriodID inclusive; both
            // IDs are ints concatenated straight into the SQL.
            BKRowSet rsPeriod = dbManager.getResultSet(
                "Select ID From CP_Period where " + startPeriodID + "<=ID And ID <=" +
                currentPeriodID);
            if (rsPeriod.bkSize() == 0) {
                return true;
            }

            rsPeriod.bkFirst();
            int intPeriodCount = rsPeriod.bkSize();
            // More than three periods fails the limit. Start 5 and current 7 give at most IDs 5, 6
            // and 7, which passes; start 5 and current 8 with all four IDs present gives 4, which
            // fails. No matching periods also passes.
            if (intPeriodCount > 3) {
                return false;
            }
            return true;

        } catch (Throwable e) {
            // Any failure after the first query, including SQL errors from the period query,
            // propagates unchecked.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final int verifyLicense(MBillContext billContext) {
        try {
            // The query text comes from RadixCodec5.decodeNumericText. Its first row supplies the
            // level in column 1 and the license in column 2; an empty result or a blank license
            // gives level 0.
            String sql = RadixCodec5.decodeNumericText(
                "137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");

            DBManager dbManager = billContext.getDBM();

            BKRowSet rowset = dbManager.getResultSet(sql);

            if (rowset.bkFirst()) {
                String strLevel = rowset.bkGetString(1);
                String strLicense = rowset.bkGetString(2);
                String strTaxCode = "";

                if (StringUtil.isBlankOrNull(strLicense)) {
                    return 0;
                }

                MBillContext ctx = billContext;

                // 检查表的个数
                DBManager dbManager1 = ctx.getDBM();

                String strSqlAllTables = dbManager1.getAllTablesSQL();

                // The same decoded query is run again, and its first column becomes strTaxCode,
                // which selects the allowed table list below.
                final String strLicenseSql = RadixCodec5.decodeNumericText(
                    "137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");

                BKRowSet rowsetLicense = ctx.getDBM().getResultSet(strLicenseSql);
                if (rowsetLicense.bkSize() > 0) {
                    rowsetLicense.bkFirst();
                    strTaxCode = rowsetLicense.bkGetString(1);
                }

                // Allowed names are comma-separated and the list starts with a comma, so each
                // lowercased name can be matched as ",name," without partial hits.
                String baseTables =
                        ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";

                String allTables = "";

                // A tax code starting with C allows only the base list plus a closing comma. Any
                // other non-empty code not starting with F gets an empty list, so every table
                // counts as unexpected. An empty code or one starting with F adds the extra list,
                // which already ends in a comma.
                if ((strTaxCode.length() != 0) && !strTaxCode.startsWith("F")) {
                    if (strTaxCode.startsWith("C")) {
                        allTables = baseTables + ",";
                    } else {
                        allTables = "";
                    }
                } else {
                    allTables = baseTables + ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
                }
                allTables = allTables.toLowerCase();

                BKRowSet rsAllTables = dbManager1.getResultSet(strSqlAllTables);
                rsAllTables.bkFirst();
                int i = 0;
                String tableNames = "";

                // Walks every table name returned by getAllTablesSQL until the row set is past the
                // last row. Names missing from the allowed list are counted and collected in
                // tableNames.
                do {
                    if (rsAllTables.bkIsAfterLast()) {
                        break;
                    }

                    String currentTable = rsAllTables.bkGetString(1);
                    currentTable = currentTable.toLowerCase();

                    //判断表是否存在有
                    if (StringUtil.instr(allTables,
                        ("," + currentTable + ",")) == -1) {
                        i = i + 1;
                        tableNames = tableNames + currentTable + ",";
                    }

                    //如果出现多于30个表直接校验失败
                    if (i > 30) {
                        // The 31st unexpected table aborts the scan with BKError -999. The message
                        // is picked by the tax code's prefix and lists the collected names, each
                        // followed by a comma.
                        if (strTaxCode.startsWith("C")) {
                            throw new BKError(-999,
                                "", "不符合财税通产品使用环境请和XYZ公司联系 " + tableNames);
                        }

                        else if (strTaxCode.startsWith("F")) {
                            throw new BKError(-999, "",
                                "不符合myERP产品使用环境请和XYZ公司联系 " + tableNames);
                        } else {
                            throw new BKError(-999, "",
                                "不符合本产品使用环境请和XYZ公司联系 " + tableNames);
                        }
                    }
                    rsAllTables.bkNext();
                } while (true);

                DBManager dbManager22 = billContext.getDBM();

                BKRowSet rsTaxCode = dbManager22.getResultSet(
                    "select TaxCode from ERA_SysInfo where id<>-1 ");
                rsTaxCode.bkFirst();

                // strTaxCode is overwritten from ERA_SysInfo using the column named by decoded
                // text, and this value, not the earlier one, feeds the key.
                strTaxCode = rsTaxCode.bkGetString(RadixCodec5.decodeNumericText("3482515581019579493"));

                MBillContext context = billContext;
                String webServerPath = context.getServiceName();

                int port = context.getServerPort();

                String dcsnNoPrix = context.getEnv().getDSNWithNoPrefix();

                // 取得机器码
                String realMac = (String) MachineCodeUtil2.getMachineCodes().get(0);
                // Only the first machine code is used. The license's last character, decoded with
                // decodeBig58, gives a version number for the key; the characters before it are
                // decoded the same way and passed through ModularExponent3.encrypt before the
                // comparison.
                int VersionNumberTmp = RadixCodec5.decodeBig58(strLicense.substring(strLicense.length() -
                    1)).intValue();

                // The expected key combines level, tax code, machine code, service name, server
                // port, DSN without prefix and that version number, so a change to any of them
                // makes the stored license fail.
                String strEncrypt = MachineCodeUtil2.buildLicenseKey(strLevel,
                    strTaxCode, realMac, webServerPath, port, dcsnNoPrix, VersionNumberTmp);

                String strLicAft = ModularExponent3.encrypt(RadixCodec5.decodeBig58(strLicense.substring(
                    0, strLicense.length() - 1))).toString();

                // A match returns the level parsed from the level column; a mismatch throws the
                // invalid-license error with its code set to -999.
                if (strEncrypt.equals(strLicAft)) {
                    return parseLicenseLevel(strLevel);
                } else {
                    BKError e = MachineCodeUtil2.errInvalidLicenseD();
                    e.setErrCode(-999);
                    throw e;
                }
            } else {

                return 0;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call, so any Throwable leaves without a
        // throws clause. The method never returns; its RuntimeException return type lets callers
        // write throw sneakyThrow(e) so the compiler sees that the branch ends.
        throw (T) thrown;
    }
}
