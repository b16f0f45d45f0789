/*
 * Licence checker that adds database checks on top of its parent's. getKeyLevel reads a level from
 * the two characters after a leading C or F in a registration code. isWithinLimit first defers to
 * the parent, then fails when more than three CP_Period rows lie between the start and current
 * period ids in Era_SysInfo. checkLicense reads a registration code and key, throws once the
 * database holds more than 30 tables outside an allowed list chosen by product code, then compares
 * a hash of the code, a customer value, host, service, port and data source with the decoded key.
 * On a match it returns the code's level; a missing registration row or a blank key gives 0.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import lombok.SneakyThrows;

import java.math.BigInteger;

public final class ProductCodeCheck extends LicenseChecker7
{
    /**
     * Passes null to the parent; every check below takes its data from the MBillContext argument
     * instead.
     */
    public ProductCodeCheck()
    {
        super( null );
    }

    @Override
    public final int getKeyLevel( String code )
    {
        // Codes starting with neither C nor F have level 0. The code must be non-null, or
        // startsWith throws.
        if ( (!code.startsWith( "C" )) && (!code.startsWith( "F" )) )
        {
            return 0;
        }

        // Characters 1 and 2 are decoded as base-34; for example "F0A..." decodes "0A". A C or F
        // code shorter than three characters makes substring throw.
        code = code.substring( 1, 3 );
        return Base34Codec5.decodeBase34( code );
    }

    /**
     * SneakyThrows lets checked exceptions from the later database calls escape without a throws
     * clause; only the first read is caught.
     */
    @Override
    @SneakyThrows
    public final boolean isWithinLimit( MBillContext billContext )
    {

        // The parent's limit is checked first, and a failure there ends the check before any query
        // runs.
        if ( super.isWithinLimit( billContext ) == false )
        {
            return false;
        }

        // -- 启用期间到当前期间的期间数超过3个则不通过
        DBManager dbm = billContext.getDBM();
        // Rows with id -1 are excluded, and only the first remaining row is read.
        String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";

        BKRowSet sysRS;

        try
        {
            sysRS = billContext.getDBM().getResultSetNoBuildDB( sql );
        }
        catch ( Throwable e )
        {
            // Any failure reading the system info, such as a missing table, counts as within the
            // limit rather than as an error.
            return true;
        }

        if ( sysRS.bkSize() == 0 )
        {
            // No system info row also passes.
            return true;
        }
        sysRS.bkFirst();
        // A zero in this flag column passes without counting periods. The column name is decoded
        // at run time.
        if ( sysRS.bkGetInt( Base34Codec5.decodeBigIntegerText( "228028510187082794234484" ) ) == 0 )
        {
            return true;
        }

        int glStartPeriod = sysRS.bkGetInt( "StartPeriodID" );
        int currentPeriod = sysRS.bkGetInt( "CurrentPeriodID" );

        // Both ids are ints concatenated into the SQL, and the range is inclusive. For example,
        // start 5 and current 8 select ids 5 to 8, which is four rows if all exist and fails the
        // test below.
        BKRowSet pRowSet = dbm.getResultSet( "Select ID From CP_Period where " + glStartPeriod + "<=ID And ID <=" + currentPeriod );

        if ( pRowSet.bkSize() == 0 )
        {
            // No period in range passes.
            return true;
        }

        pRowSet.bkFirst();
        
        // More than three periods in range fails; exactly three passes.
        if( pRowSet.bkSize() >3){
            return false;
        }
        
        return true;
    }

    @Override
    @SneakyThrows
    public final int checkLicense( MBillContext billContext )
    {

        // The registration query text is decoded from a numeric constant at run time. Column 1 of
        // its first row is taken as the code and column 2 as the key.
        String sql = Base34Codec5
                .decodeBigIntegerText( "137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926" );

        BKRowSet allRegRS = billContext.getDBM().getResultSet( sql );

        if ( !allRegRS.bkFirst() )
        {
            // No registration row gives level 0 instead of an error.
            return 0;
        }

        String code = allRegRS.bkGetString( 1 );
        String key = allRegRS.bkGetString( 2 );

        if ( StringUtil.isBlankOrNull( key ) )
        {
            // A blank or null key also gives level 0, before any table scan.
            return 0;
        }

        ProductCodeCheck lkChker = this;
        MBillContext mInfo = billContext;

        // -- 当前所有表名
        DBManager dbm = mInfo.getDBM();
        // Each row of this query is read below for a table name in column 1.
        String allTableSql = dbm.getAllTablesSQL();

        // -- 产品code
        String productCode = "";
        // The same decoded query runs again, and its first column becomes productCode. productCode
        // stays empty when no row comes back, and it chooses both the allowed table list and the
        // error message.
        String proSQL = Base34Codec5
                .decodeBigIntegerText( "137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926" );
        BKRowSet proBK = mInfo.getDBM().getResultSet( proSQL );
        if(proBK.bkSize()>0){
            proBK.bkFirst();   
            productCode = proBK.bkGetString(1);   
        }

        int tableCount = 0;
        String noTables = "";

        // The count is compared with > below, so the thirty-first unlisted table is the first to
        // throw.
        int levels = 30; // 不在列表中的表允许的个数

        // 基础默认表
        String base = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,"
                + "CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,"
                + "CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,"
                + "CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,"
                + "CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,"
                + "ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,"
                + "CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,"
                + "CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_"
                + "DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_"
                + "DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_"
                + "DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,"
                + "CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,"
                + "CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,"
                + "ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,"
                + "ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,"
                + "S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier," + "GP_CORPORATION,"
                + "ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,"
                + "ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,"
                + "ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,"
                + "ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,"
                + "Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,"
                + "ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,"
                + "ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,"
                + "ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,"
                + "CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,"
                + "CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,"
                + "Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,"
                + "ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,"
                + "era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,"
                + "era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,"
                + "gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,"
                + "pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,"
                + "pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,"
                + "pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,"
                + ",scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,"
                + "scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,"
                + "scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,"
                + "scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,"
                + "cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,"
                + "scm_sorder,scm_stockbilldtl,SCM_StockBill,"
                + "cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,"
                + "dtproperties,scm_about_linkmanhead";

        // Names are matched with a comma on each side, as in ",cp_period,". base starts with a
        // comma, and each branch ends the list with one, so the first and last entries can match.
        String leastTbl = "";
        // An empty product code, or one starting with F, allows base plus the extra SCM_ tables
        // and v_ views below. One starting with C allows base alone. Any other product code leaves
        // the list empty, so every table counts as unlisted.
        if ( productCode.length() == 0 || productCode.startsWith( "F" ) )
        {
        	leastTbl = base + ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,"
        			+ "SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,"
                    + "SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,"
                    + "SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,"
                    + "SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,"
                    + "SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead," + "v_askprice,v_askprice_main,v_fin2morder,"
                    + "v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,"
                    + "v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,"
                    + "v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,"
                    + "v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,"
                    + "v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,"
                    + "v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
        }

        else if ( productCode.startsWith( "C" ) )
        {
            leastTbl = base + ",";
        }

        else
        {
            leastTbl = "";
        }

        // The list and each table name are both lowercased, so matching ignores case.
        leastTbl = leastTbl.toLowerCase();

        BKRowSet tableRS = dbm.getResultSet( allTableSql );

        tableRS.bkFirst();
        while ( !tableRS.bkIsAfterLast() )
        {

            String tableName = tableRS.bkGetString( 1 );

            tableName = tableName.toLowerCase();
            // A result of -1 is taken as not in the list. The table is then counted and appended
            // to noTables, which the error reports.
            if ( StringUtil.instr( leastTbl, "," + tableName + "," ) == -1 )
            {
                tableCount++;
                noTables += tableName + ",";
            }
            // The limit is tested after each row, so the loop throws as soon as the count passes
            // levels, without reading further tables. With 31 unlisted tables it stops on the
            // 31st, and noTables names all 31.
            if ( tableCount > levels )
            {
                // Only the first letter of productCode picks the message; all three errors use
                // code -999.
                if ( productCode.startsWith( "C" ) )
                {

                    throw new BKError( -999, "", "\u4e0d\u7b26\u5408\u8d22\u7a0e\u901a\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cExample\u516c\u53f8\u8054\u7cfb " + noTables );
                }
                else if ( productCode.startsWith( "F" ) )
                {

                    throw new BKError( -999, "", "\u4e0d\u7b26\u5408myERP\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cExample\u516c\u53f8\u8054\u7cfb " + noTables );
                }
                else
                {

                    throw new BKError( -999, "", "\u4e0d\u7b26\u5408\u672c\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cExample\u516c\u53f8\u8054\u7cfb " + noTables );

                }
            }
            tableRS.bkNext();
        }

        // 匹配客户信息
        BKRowSet allRegRS2 = mInfo.getDBM().getResultSet( "select TaxCode from ERA_SysInfo where id<>-1 " );
        allRegRS2.bkFirst();

        // Only the first row is read, with a column name decoded at run time, and the value is
        // hashed as the customer ID.
        String customID = allRegRS2.bkGetString( Base34Codec5.decodeBigIntegerText( "3482515581019579493" ) );

        String address = billContext.getServiceName();
        int port = billContext.getServerPort();
        // Service name, server port, this data source name and the first host ID all feed the
        // hash, so a change to any of them changes regCode.
        String bossCode = billContext.getEnv().getDSNWithNoPrefix();
        // The key's last character is decoded as base-58 into a control flag that also feeds the
        // hash; the characters before it form the licence key proper.
        int ctrlFlag = Base34Codec5.decodeBigBase58( key.substring( key.length() - 1 ) ).intValue();
        String licKey = key.substring( 0, key.length() - 1 );
        // getHostIdList must return at least one entry, or get(0) throws.
        BigInteger regCode = HardwareKeyUtil.computeKeyHash( code, customID, (String) HardwareKeyUtil.getHostIdList().get( 0 ), address, port, bossCode, ctrlFlag );

        // The licence key is decoded from base-58 and passed through powMod. The result must equal
        // the locally computed hash, or a licence error with code -999 is thrown.
        if ( !regCode.equals( KeyModPow.powMod( Base34Codec5.decodeBigBase58( licKey ) ) ) )
        {
            BKError bkErr = HardwareKeyUtil.createLicenseError();
            bkErr.setErrCode( -999 );
            throw bkErr;
        }

        // On a match the level comes from the registration code; for example, a code starting with
        // neither C nor F gives 0.
        return lkChker.getKeyLevel( code );
    }
}
