/*
 * Enforces a product license against the database that a bill context is connected to.
 * parseLicenseCount reads a count from a license code whose first letter selects the edition.
 * isWithinLimit first runs the superclass check, then counts the accounting periods between the
 * start and current period IDs. verifyLicense reads a stored license row and picks an
 * allowed-table list by edition. It rejects a database with more than thirty tables outside that
 * list, then compares a key built from the license code, tax code, first MAC address, service
 * name, port and DSN with a value decoded from the stored signature.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

public final class ProductCodeChecker extends LicenseChecker14 {
    public ProductCodeChecker() {
        super(null);
    }

    @Override
    public final int parseLicenseCount(String str) {
        if (str.startsWith("C")) {
            return StringDecryptor.parseBase34(str.substring(1, 3));
        }
        if (str.startsWith("F")) {
            return StringDecryptor.parseBase34(str.substring(1, 3));
        }
        return 0;
    }

    @Override
    public final boolean isWithinLimit(MBillContext mBillContext) {
        try {
            // The superclass check comes first, so a failure there ends the method before any
            // query runs.
            if (!super.isWithinLimit(mBillContext)) {
                return false;
            }
            DBManager dbm = mBillContext.getDBM();
            String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            BKRowSet bKRowSet;
            try {
                // A failing query, such as one against a missing table, is read as within the
                // limit rather than reported.
                bKRowSet = mBillContext.getDBM().getResultSetNoBuildDB(sql);
            } catch (Throwable th) {
                return true;
            }
            if (bKRowSet.bkSize() == 0) {
                return true;
            }
            bKRowSet.bkFirst();
            // The column name is decoded at run time. A zero in it ends the check as passing
            // before the period IDs are read.
            if (bKRowSet.bkGetInt(StringDecryptor.decodeText("228028510187082794234484")) == 0) {
                return true;
            }
            int bkGetInt = bKRowSet.bkGetInt("StartPeriodID");
            int bkGetInt2 = bKRowSet.bkGetInt("CurrentPeriodID");
            BKRowSet periodRows;
            // The two IDs are concatenated straight into the SQL as an inclusive range. For
            // example, start 5 and current 9 give "5<=ID And ID <=9", which matches up to five
            // rows.
            if ((periodRows = dbm.getResultSet("Select ID From CP_Period where " + bkGetInt + "<=ID And ID <="
                    + bkGetInt2)).bkSize() == 0) {
                return true;
            }
            periodRows.bkFirst();
            // more than three periods between start and current exceeds the limit
            if (periodRows.bkSize() > 3) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            // Any throwable, checked or not, leaves the method unchanged and undeclared.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final int verifyLicense(MBillContext mBillContext) {
        try {
            // The query text is decoded at run time. Column 1 is used as the license code and
            // column 2 as the signature.
            String licenseSql = StringDecryptor.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            BKRowSet resultSet;
            if ((resultSet = mBillContext.getDBM().getResultSet(licenseSql)).bkFirst()) {
                String bkGetString = resultSet.bkGetString(1);
                String bkGetString2;
                // A blank signature returns 0 before the table check or key comparison runs.
                if (StringUtil.isBlankOrNull(bkGetString2 = resultSet.bkGetString(2))) {
                    return 0;
                }
                ProductCodeChecker productCodeChecker = this;
                DBManager dbm = mBillContext.getDBM();
                String allTablesSQL = dbm.getAllTablesSQL();
                // Runs the same decoded query a second time. The first column of its first row
                // becomes the edition string, and it stays empty when there are no rows.
                String editionSql = StringDecryptor.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
                BKRowSet editionRows = mBillContext.getDBM().getResultSet(editionSql);
                String str = "";
                if (editionRows.bkSize() > 0) {
                    editionRows.bkFirst();
                    str = editionRows.bkGetString(1);
                }
                // The list starts with a comma so every name can be matched as ",name,", and the
                // match ignores case.
                String commonTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
                String allowedTables;
                // An empty edition or one starting with "F" allows the common tables plus the
                // supply-chain tables and views. "C" allows only the common tables, with a
                // trailing comma added so the last name can match. Any other prefix leaves the
                // allowed list empty, so every table counts as unknown.
                if (str.length() != 0 && !str.startsWith("F")) {
                    if (str.startsWith("C")) {
                        allowedTables = commonTables + ",";
                    } else {
                        allowedTables = "";
                    }
                } else {
                    allowedTables = new StringBuilder().append(commonTables)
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
                String allowedLower = allowedTables.toLowerCase();
                BKRowSet resultSet2;
                (resultSet2 = dbm.getResultSet(allTablesSQL)).bkFirst();
                // collect database tables that are not part of the allowed list
                int unknownCount = 0;
                String unknownTables = "";
                while (!resultSet2.bkIsAfterLast()) {
                    String tableName = resultSet2.bkGetString(1).toLowerCase();
                    // Wrapping the name in commas stops partial matches. For example, "cp_mtl"
                    // matches only ",cp_mtl," and not inside ",cp_mtldtl,".
                    if (StringUtil.instr(allowedLower, "," + tableName + ",") == -1) {
                        unknownCount++;
                        unknownTables = unknownTables + tableName + ",";
                    }
                    // Because the test sits inside the loop, the error is thrown as soon as the
                    // 31st unknown table is seen, and its message lists those names. The edition
                    // prefix picks the message text: "C", "F", or the generic message for an empty
                    // or other edition.
                    if (unknownCount > 30) {
                        if (str.startsWith("C")) {
                            throw new BKError(-999, "",
                                    "\u4e0d\u7b26\u5408\u8d22\u7a0e\u901a\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cNorthwind\u516c\u53f8\u8054\u7cfb "
                                    + unknownTables);
                        }
                        if (str.startsWith("F")) {
                            throw new BKError(-999, "",
                                    "\u4e0d\u7b26\u5408myERP\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cNorthwind\u516c\u53f8\u8054\u7cfb "
                                    + unknownTables);
                        }
                        throw new BKError(-999, "",
                                "\u4e0d\u7b26\u5408\u672c\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cNorthwind\u516c\u53f8\u8054\u7cfb "
                                + unknownTables);
                    }
                    // Without this advance the loop would never reach after-last.
                    resultSet2.bkNext();
                }
                BKRowSet resultSet3;
                (resultSet3 = mBillContext.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ")).bkFirst();
                // The column name is decoded at run time. Its value is the tax code passed into
                // the key computation.
                String bkGetString3 = resultSet3.bkGetString(StringDecryptor.decodeText("3482515581019579493"));
                String serviceName = mBillContext.getServiceName();
                int serverPort = mBillContext.getServerPort();
                String dsnWithNoPrefix = mBillContext.getEnv().getDSNWithNoPrefix();
                // The last character of the signature is parsed in base 58 and becomes the final
                // argument of computeKey. The remaining characters are decoded on the next lines.
                int intValue = StringDecryptor.parseBase58Big(bkGetString2.substring(bkGetString2.length() - 1)).intValue();
                // Uses the first element of the MAC address list, so it relies on the host
                // reporting at least one address.
                BigInteger computeKey = LicenseUtil11.computeKey(bkGetString, bkGetString3, (String) LicenseUtil11.getMacAddresses().get(0), serviceName, serverPort, dsnWithNoPrefix, intValue);
                // The signature without its last character is decoded in base 58 and passed
                // through powMod. The result must equal the computed key exactly.
                if (!computeKey.equals(ModPowCodec.powMod(StringDecryptor.parseBase58Big(bkGetString2.substring(0, bkGetString2.length() - 1))))) {
                    BKError error;
                    (error = LicenseUtil11.createDogError()).setErrCode(-999);
                    throw error;
                }
                // A "C" or "F" code yields its parsed count. Any other prefix passes the checks
                // yet still returns 0.
                return parseLicenseCount(bkGetString);
            }
            return 0;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable leaves unchanged. The
        // declared RuntimeException return only lets callers write "throw sneakyThrow(t)" so the
        // compiler sees that path end.
        throw (T) thrown;
    }
}
