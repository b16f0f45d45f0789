/*
 * Checks a product license against the database and the running server. isWithinLimit first
 * requires the base checker to pass, then refuses when a flag in the system-info row is nonzero
 * and more than three period rows lie between its start and current period IDs. verifyLicense
 * reads an account code and key, refuses once more than 30 database tables are missing from the
 * allowed list chosen by product code, then requires RsaCoder.encrypt of the decoded key body to
 * equal a hash of account, tax code, first MAC address, service name, port and DSN, and returns
 * the limit encoded in the account code.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

public final class TaxUsageLicenseChecker extends LicenseChecker63
{
    /**
     * Passes null to the LicenseChecker63 constructor; this class keeps no state of its own.
     */
    public TaxUsageLicenseChecker()
    {
        super(null);
    }

    @Override
    public final int limitForType(String s)
    {
        if((s.startsWith("C") || s.startsWith("F")))
        {
            String s1 = s.substring(1, 3);
            return NumericCodec.decodeBase34(s1);
        }
        return 0;
    }

    @Override
    public final boolean isWithinLimit(MBillContext mbillcontext)
    {
        try
        {
            // A refusal from the base check is final; the database checks below can only refuse
            // further, never overturn it.
            if(!super.isWithinLimit(mbillcontext))
                return false;
            int i;
            BKRowSet bkrowset;
            DBManager dbmanager = mbillcontext.getDBM();
            // Reads the system-info rows other than the one with id -1; only the first row
            // returned is used below.
            String s = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            try
            {
                bkrowset = mbillcontext.getDBM().getResultSetNoBuildDB(s);
            }
            catch(Throwable throwable)
            {
                // If this query fails for any reason, the check passes rather than refusing.
                return true;
            }
            // An empty system-info table also passes the check.
            if(bkrowset.bkSize() == 0)
                return true;
            bkrowset.bkFirst();
            // The column name is produced by NumericCodec.decodeString; a value of 0 in that
            // column ends the check with success before the periods are counted.
            i = bkrowset.bkGetInt(NumericCodec.decodeString("228028510187082794234484"));
            if(i == 0)
                return true;
            // The two period IDs bound an inclusive range, so start 5 and current 8 build "5<=ID
            // And ID <=8", which can match up to four period rows.
            int j = bkrowset.bkGetInt("StartPeriodID");
            int k = bkrowset.bkGetInt("CurrentPeriodID");
            String sql = "Select ID From CP_Period where " + j + "<=ID And ID <=" + k; 
            bkrowset = dbmanager.getResultSet(sql);
            if(bkrowset.bkSize() == 0)
                return true;
            bkrowset.bkFirst(); 
            // More than three period rows fails the check: in the example, four existing periods 5
            // to 8 refuse while three pass. A start after the current ID matches no rows and
            // passes above.
            if(bkrowset.bkSize() > 3)
                return false;
            return true;
        }
        catch(Throwable thrown)
        {
            // Any throwable, including BKError and checked database exceptions, is rethrown
            // unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int verifyLicense(MBillContext mbillcontext)
    {
        try
        {
            BKRowSet rs;
            String s;
            // The query text comes from NumericCodec.decodeString; its first row supplies the
            // account code in column 1 and the key in column 2.
            s = NumericCodec.decodeString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");

            rs = mbillcontext.getDBM().getResultSet(s); 
            // With no row here, or a blank key just below, 0 is returned instead of an error.
            if(!rs.bkFirst())
                return 0;

            String acctCode = rs.bkGetString(1);
            String acctKey = rs.bkGetString(2);
            if( StringUtil.isBlankOrNull(acctKey) )
                return 0;

            DBManager dbmanager = mbillcontext.getDBM();
            // Database-specific SQL that lists every table, used for the scan against the allowed
            // list further down.
            String allTablesSql = dbmanager.getAllTablesSQL();
            String sql = NumericCodec.decodeString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            String prod_code = "";
            // The same decoded query runs again and column 1 of its first row becomes the product
            // code; with no rows the code stays empty, which selects the largest allowed list
            // below.
            BKRowSet TBL_SET = mbillcontext.getDBM().getResultSet(sql);
            if( TBL_SET.bkSize() > 0 ){
                TBL_SET.bkFirst();
                prod_code = TBL_SET.bkGetString(1);
            }

            // 允许存在的表
            String allowed_tables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";

            // An empty or F-prefixed product code gets the base list plus the extra SCM tables and
            // views; a C prefix gets the base list alone; any other prefix gets an empty list, so
            // every table counts as unlisted.
            String table_list = "";
            if( prod_code.length() == 0 ||  prod_code.startsWith("F") )
                table_list = new StringBuilder()
                              .append(allowed_tables)
                              .append(",").append("scm_mrpsupplyanddemanddetailvirtual").append(",")
                              .append("SCM_RouteHead").append(",")
                              .append("SCM_RouteDtl").append(",")
                              .append("SCM_BegOrderHead").append(",")
                              .append("SCM_BegOrderDtl").append(",")
                              .append("SCM_AskPriceBillHead").append(",")
                              .append("SCM_AskPriceBillDtl").append(",")
                              .append("SCM_POrder").append(",")
                              .append("SCM_POrderDTL").append(",")
                              .append("V_PurchasePriceInfo").append(",")
                              .append("SCM_POrderHook").append(",")
                              .append("SCM_PurAnnounce").append(",")
                              .append("SCM_PurAnnounceDtl").append(",")
                              .append("SCM_Invoice").append(",")
                              .append("SCM_InvoiceDtl").append(",")
                              .append("SCM_PayApplication").append(",")
                              .append("SCM_QuotedPriceHead").append(",")
                              .append("SCM_QuotedPriceDtl").append(",")
                              .append("SCM_SOrderHook").append(",")
                              .append("SCM_SReturn").append(",")
                              .append("SCM_SReturnDtl").append(",")
                              .append("SCM_SalAnnounceHead").append(",")
                              .append("SCM_SalAnnounce3").append(",")
                              .append("SCM_StockTakingList").append(",")
                              .append("SCM_StockTakingListDtl").append(",")
                              .append("SCM_ReceiveConfirm").append(",")
                              .append("SCM_ReceiveConfirmDtl").append(",")
                              .append("SCM_MRPParameter").append(",")
                              .append("SCM_MOrder").append(",")
                              .append("SCM_MOrderDtl").append(",")
                              .append("SCM_MOrderBom").append(",")
                              .append("SCM_MOrderProcess").append(",")
                              .append("SCM_MainProductPlanHead").append(",")
                              .append("SCM_MainProductPlanDtl").append(",")
                              .append("SCM_WorkStatHead").append(",")
                              .append("SCM_WorkStatDtl").append(",")
                              .append("SCM_WOrder").append(",")
                              .append("SCM_WOrderDtl").append(",")
                              .append("SCM_WOrderBom").append(",")
                              .append("SCM_ToManage").append(",")
                              .append("SCM_About_LinkManHead").append(",")
                              .append("v_askprice").append(",")
                              .append("v_askprice_main").append(",")
                              .append("v_fin2morder").append(",")
                              .append("v_getmrpplanpmw").append(",")
                              .append("v_getnotsendmorderqty").append(",")
                              .append("v_getnotsendmorderqty_a").append(",")
                              .append("v_getnotsendmorderqty_b").append(",")
                              .append("v_getnotsendmorderqty_c").append(",")
                              .append("v_getnotsendworderqty").append(",")
                              .append("v_getnotsendworderqty_a").append(",")
                              .append("v_getnotsendworderqty_b").append(",")
                              .append("v_getnotsendworderqty_c").append(",")
                              .append("v_imp_invoice").append(",")
                              .append("v_imp_invoice_sum").append(",")
                              .append("v_imp_invoicedtl").append(",")
                              .append("v_imp_invoicedtl_sum").append(",")
                              .append("v_inventoryhookquery").append(",")
                              .append("v_inventoryhookquery_sum").append(",")
                              .append("v_invoice2order").append(",")
                              .append("v_invoice2stock").append(",")
                              .append("v_itembom").append(",")
                              .append("v_iteminfo").append(",")
                              .append("v_iteminfo_sum").append(",")
                              .append("v_materialaw").append(",")
                              .append("v_morder2sorder").append(",")
                              .append("v_purchaseinvoicedtl").append(",")
                              .append("v_purchasepriceinfo_insum").append(",")
                              .append("v_purchasepriceinfo_inunion").append(",")
                              .append("v_purchasepriceinfo_outsum").append(",")
                              .append("v_purchasepriceinfo_sum").append(",")
                              .append("v_purchaserecentprice1").append(",")
                              .append("v_purchaserecentprice2").append(",")
                              .append("v_stock2order").append(",")
                              .append("v_stock2source").append(",")
                              .append("v_stockbill").append(",")
                              .append("v_storagedtl").append(",")
                              .append("v_storagedtl_flag").append(",")
                              .append("v_transfunds2invoice").append(",")
                              .append("v_transfunds2invoicedtl").append(",")
                              .append("SCM_SOrderDtl").append(",")
                              .toString();
            else if( prod_code.startsWith("C") )// TAX 产品
                table_list = new StringBuilder()
                                .append(allowed_tables)
                                .append(",")
                                .toString();
            else
                table_list = "";

            // Both the list and each table name are lowercased, so membership ignores case.
            table_list = table_list.toLowerCase();

            // Each row of this result holds one table name in column 1.
            rs = dbmanager.getResultSet(allTablesSql);//这里获得的是数据库中所有的表
            rs.bkFirst();
            // Counts tables absent from the allowed list and collects their names,
            // comma-terminated, for the error message.
            int errCount = 0;
            String errTableList = "";
            for( ;; ) {
                if( rs.bkIsAfterLast() )
                    break;
                String tableCode = rs.bkGetString(1).toLowerCase();

                // A table matches only as ",name,", so the leading comma of the base list and the
                // comma appended after it are needed; "cp_item" is found through ",cp_item," while
                // "cp_it" is not.
                if( StringUtil.instr( table_list, "," + tableCode + "," ) == -1 ) {
                    errCount ++;
                    errTableList = new StringBuilder().append(errTableList).append(tableCode).append(",").toString();
                }
                // The limit is tested inside the loop, so the error is thrown as soon as the 31st
                // unlisted table is seen, carrying the names gathered so far; only the message
                // text differs by product code prefix.
                if( errCount > 30 ) {
                    if(prod_code.startsWith("C"))
                        throw new BKError(-999, "", new StringBuilder().append("不符合财税通产品使用环境请和ACME公司联系 ").append(errTableList).toString());
                    else if( prod_code.startsWith("F") )
                        throw new BKError(-999, "", new StringBuilder().append("不符合myERP产品使用环境请和ACME公司联系 ").append(errTableList).toString());
                    else
                        throw new BKError(-999, "", new StringBuilder().append("不符合本产品使用环境请和ACME公司联系 ").append(errTableList).toString());
                }

                rs.bkNext();
            }

            // 检查 当前 注册的纳税人识别号 和 当前服务信息 是否和 注册信息一致
            sql = "select TaxCode from ERA_SysInfo where id<>-1 ";
            // Only the first system-info row other than id -1 supplies the registered tax code.
            rs = mbillcontext.getDBM().getResultSet(sql);
            rs.bkFirst();
            // As above, the column name comes from NumericCodec.decodeString.
            String SysCode = rs.bkGetString(NumericCodec.decodeString("3482515581019579493"));
            String licCode = SysCode; // 这个是注册的纳税人识别号

            // The service name, the server port and the DSN without prefix are all inputs to the
            // identifier hash below.
            String licIP = mbillcontext.getServiceName(); // 这个是当前服务名 也是注册码的一部分
            int licBits = mbillcontext.getServerPort(); // 这个是当前 服务器的 端口号
            String licKey = mbillcontext.getEnv().getDSNWithNoPrefix();

            // The key's last character is decoded on its own by decodeBigBase58 and passed as r0,
            // the final hash argument; the rest is the key body, so a key "XYZq" splits into body
            // "XYZ" and r0 from "q". A blank key was already refused.
            String lastChar = acctKey.substring(acctKey.length() - 1);
            int r0 = NumericCodec.decodeBigBase58(lastChar).intValue();
            // Only the first address in the list from getMacAddresses takes part in the hash.
            BigInteger hid = HostIdentifier.hashIdentifier(acctCode,
                    licCode, (String) HostIdentifier.getMacAddresses()
                            .get(0), licIP, licBits, licKey, r0);
            String keyBody = acctKey.substring(0, acctKey.length() - 1);
            // The body, decoded by decodeBigBase58 and passed through RsaCoder.encrypt, must equal
            // the hash exactly; otherwise the error from licenseLimitError is thrown with its code
            // set to -999.
            if (!hid.equals(RsaCoder.encrypt(NumericCodec.decodeBigBase58(keyBody)))) {
                BKError m_err = HostIdentifier.licenseLimitError();
                m_err.setErrCode(-999);
                throw m_err;
            }

            // On success the limit comes from the account code, so an account code not starting
            // with C or F yields 0.
            return limitForType(acctCode);
        }
        catch(Throwable thrown)
        {
            // Errors raised above, such as BKError, reach the caller unchanged through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original throwable is thrown as it is; the
        // method never returns normally, and its RuntimeException return type only lets callers
        // write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
