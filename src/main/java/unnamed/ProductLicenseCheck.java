/*
 * Enforces product licensing rules against an ERP database through a bill context. verifyLicense
 * reads a license code and a check code, then rejects a database that holds more than 30 tables
 * outside an allowed list chosen by the product prefix. Next it compares a host key built from the
 * tax code, MAC key, service, port and DSN against the decoded check code, and on success returns
 * getLicenseCount of the license code. isWithinLimit adds, on top of the parent's check, a cap on
 * how many accounting periods the ledger may span. Both methods pass any failure through
 * sneakyThrow, so checked exceptions leave without being declared.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public final class ProductLicenseCheck extends LicenseChecker47
{
    public ProductLicenseCheck()
    {
        super( null );
    }

    /**
     * Returns 0 for a code that does not start with C or F; otherwise it decodes the two
     * characters after the prefix as base 34, so for a code "CXY..." only "XY" counts. A code
     * shorter than three characters makes substring throw.
     */
    @Override
    public final int getLicenseCount( String code )
    {
        String digits;
        if( ( !code.startsWith( "C" )) && ( !code.startsWith( "F" ) ) )
        {
            return 0;
        }
        digits = code.substring( 1, 3 );
        return NumberCodec.decodeBase34( digits );
    }

    /**
     * True means usage is within limits. The parent check runs first and can end with false. After
     * it, an unreadable or empty system info table, a zero in the flag column or an empty period
     * range all give true; only a span of more than three periods gives false.
     */
    @Override
    public final boolean isWithinLimit( MBillContext context )
    {
        try
        {
            if( !super.isWithinLimit( context ) )
            {
                return false;
            }
            else
            {
                DBManager dBManager;
                int i;
                int j;
                BKRowSet bKRowSet;
                dBManager           = context.getDBM();
                String sysInfoSql   = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
                try
                {
                    bKRowSet        = context.getDBM().getResultSetNoBuildDB( sysInfoSql );
                }
                catch( Throwable ignored )
                {
                    // If the system info query fails, the check is skipped instead of blocking.
                    return true;
                }
                if ( bKRowSet.bkSize() != 0 )//没记录跳过检查
                {
                    bKRowSet.bkFirst();

                    // The column name is held encoded; a zero in that column ends the check with
                    // true.
                    i = bKRowSet.bkGetInt( NumberCodec.decodeEncodedText( "228028510187082794234484" ) );
                    if( i == 0 )
                    {
                        return true;
                    }
                    j = bKRowSet.bkGetInt( "StartPeriodID" );
                    // 取总账当前期间
                    int k = bKRowSet.bkGetInt( "CurrentPeriodID" );

                    // 在当前账期范围中获取期间数
                    String   periodSql = "Select ID From CP_Period where " + j + "<=ID And ID <=" + k;
                    // Both bounds are inclusive and come from the same system info row; with
                    // StartPeriodID 5 and CurrentPeriodID 9 and periods 5 to 9 all present, five
                    // rows come back and the check fails because five exceeds three.
                    BKRowSet bKRowSet1 = dBManager.getResultSet( periodSql );
                    if( bKRowSet1.bkSize() == 0 )
                    {
                        return true;
                    }
                    else
                    {
                        bKRowSet1.bkFirst();
                        // A span of up to three periods passes.
                        if( bKRowSet1.bkSize() > 3 )
                        {
                            return false;
                        }
                        else
                        {
                            return true;
                        }
                    }
                }
                else
                {
                    return true;
                }
            }
        }
        catch( Throwable throwable )
        {
            // Rethrows the original throwable unchanged, so callers may see checked exceptions
            // even though the method has no throws clause.
            throw sneakyThrow( throwable );
        }
    }

    /**
     * Returns 0 when no license row exists or the check code is blank, and otherwise the licensed
     * count from getLicenseCount. Environment and key mismatches are reported by throwing BKError
     * with code -999, not by a return value.
     */
    @Override
    public final int verifyLicense( MBillContext context )
    {
        try
        {
            String querySql;
            querySql                  = NumberCodec.decodeEncodedText( "137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926" );
            BKRowSet   rowSet         = context.getDBM().getResultSet( querySql );
            // Only the first row is used: column 1 is the license code and column 2 the check
            // code.
            if( rowSet.bkFirst() )
            {
                String licenseCode = rowSet.bkGetString( 1 );
                String checkCode   = rowSet.bkGetString( 2 );
                if( StringUtil.isBlankOrNull( checkCode ) )
                {
                    return 0;
                }

                //1.检查database里是否有不允许的database信息
                DBManager    dbm  = context.getDBM();
                // This SQL text is run further down to list every table in the database.
                String allTablesSQL   = dbm.getAllTablesSQL();

                // This runs the same encoded query text as querySql again and takes column 1 of
                // its first row as the product number; with no row it stays empty, which selects
                // the widest allowed list.
                String productSql = NumberCodec.decodeEncodedText( "137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926" );
                BKRowSet productRowSet = context.getDBM().getResultSet( productSql );
                String productNo  = "";
                if( productRowSet.bkSize() > 0 )
                {
                    productRowSet.bkFirst();
                    productNo = productRowSet.bkGetString( 1 );
                }

                // 公共边界
                String tables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";

                // 产品边界
                if( productNo.length() == 0 || productNo.startsWith( "F" ) )
                {
                    // Prefix F or an empty product number extends the common list with further SCM
                    // tables and views. The added text ends with a comma so its last name can
                    // still be matched as ",name,".
                    tables += ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,"
                            + "SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,"
                            + "SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,"
                            + "SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,"
                            + "SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,"
                            + "SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,"
                            + "SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,"
                            + "v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,"
                            + "v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,"
                            + "v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,"
                            + "v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,"
                            + "v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,"
                            + "v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,"
                            + "v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,"
                            + "v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
                }
                // 核心边界
                else if( productNo.startsWith( "C" ) )
                {
                    // Prefix C keeps only the common list and adds a closing comma, so its last
                    // entry is enclosed by commas like every other entry.
                    tables += ",";
                }
                else
                {
                    // Any other prefix clears the allowed list, so every table counts as unlisted
                    // and a database with more than 30 tables triggers the error.
                    tables = "";
                }

                // Matching ignores case because both the allowed list and each table name are
                // lowercased.
                String uptoTables = tables.toLowerCase();
                BKRowSet tableRowSet = dbm.getResultSet( allTablesSQL );
                tableRowSet.bkFirst();
                int tablec = 0;
                String tableNames = "";
                while( !tableRowSet.bkIsAfterLast() )
                {
                    String dsn = tableRowSet.bkGetString( 1 ).toLowerCase();
                    // Searching for the name wrapped in commas prevents partial matches; for
                    // example "scm_stock" would not match inside ",scm_stockbill,".
                    if( StringUtil.instr( uptoTables, "," + dsn + "," ) == -1 )
                    {
                        tablec ++;
                        tableNames     += dsn + ",";
                    }

                    // The limit is tested on every row, so the error is raised as soon as the 31st
                    // unlisted table is seen, without scanning the rest; its message lists the
                    // names collected so far.
                    if( tablec > 30 )
                    {
                        // The message text depends only on whether the product number starts with
                        // C, with F, or with anything else.
                        if( productNo.startsWith( "C" ) )
                        {
                            throw new BKError( -999, "", "不符合财税通产品使用环境请和ACME公司联系 " + tableNames );
                        }
                        else if( productNo.startsWith( "F" ) )
                        {
                            throw new BKError( -999, "", "不符合myERP产品使用环境请和ACME公司联系 " + tableNames );
                        }
                        else
                        {
                            throw new BKError( -999, "", "不符合本产品使用环境请和ACME公司联系 " + tableNames );
                        }

                    }

                    tableRowSet.bkNext();
                }

                // 校验授权码
                BKRowSet taxRowSet = context.getDBM().getResultSet( "select TaxCode from ERA_SysInfo where id<>-1 " );
                taxRowSet.bkFirst();
                // The column name is held encoded; the first row of ERA_SysInfo supplies the tax
                // code that goes into the key.
                String taxCode = taxRowSet.bkGetString( NumberCodec.decodeEncodedText( "3482515581019579493" ) );
                String serviceName = context.getServiceName();
                int serverPort = context.getServerPort();
                String dsnWithNoPrefix = context.getEnv().getDSNWithNoPrefix();
                // The check code's last character, parsed as base 58, is the key index. The rest
                // is parsed as base 58 and passed through LicenseCipher.decode, and it must equal
                // the key built from the license code, tax code, first MAC key, service name, port
                // and DSN. For check code "ABCD", "D" gives the index and "ABC" the payload.
                int keyIndex = NumberCodec.parseBigBase58( checkCode.substring( ( checkCode.length() - 1 ) ) ).intValue();
                if( !HostKeyUtil.buildKey( licenseCode, taxCode, (String)HostKeyUtil.getMacKeys().get( 0 ), serviceName, serverPort, dsnWithNoPrefix, keyIndex )
                        .equals( LicenseCipher.decode( NumberCodec.parseBigBase58( checkCode.substring( 0, ( checkCode.length() - 1 ) ) ) ) ) )
                {
                    // A mismatch throws the helper's decode error with its code forced to -999,
                    // the same code as the environment errors above.
                    BKError error = HostKeyUtil.keyDecodeError();
                    error.setErrCode( -999 );
                    throw error;
                }
                // The count comes from the license code alone, not from the tables or the key just
                // checked.
                return this.getLicenseCount( licenseCode );
            }
            else
            {
                // A missing license row means a count of zero, not an error.
                return 0;
            }
        }
        catch( Throwable throwable )
        {
            // As in isWithinLimit, every failure, including the BKErrors raised above, passes
            // through unchanged.
            throw sneakyThrow( throwable );
        }
    }

    // 不经声明地重新抛出受检异常
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // T is inferred as RuntimeException at the call sites and the cast is erased at run time,
        // so the exact throwable given is thrown. The method never returns; its RuntimeException
        // return type only lets callers write throw, so the compiler sees no missing return.
        throw (T)thrown;
    }
}
