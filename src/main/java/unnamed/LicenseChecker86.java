/*
 * Enforces a license by checking three things against the database: how many accounting periods
 * are open once a ledger flag is set, whether the database holds too many tables outside an
 * allowed list for the product line, and whether the stored signature matches a number built from
 * the license key, tax code, machine code and server settings. isWithinLimit first defers to the
 * superclass check and then counts periods. verifyLicense reads the key and signature, runs the
 * table check and then the signature check, and on success returns the limit that licenseLimit
 * decodes from the key.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import lombok.SneakyThrows;

import java.math.BigInteger;

/**
 * Final subclass of LicenseGuard16 that overrides its three license hooks; it keeps no fields of
 * its own, so each call reads everything afresh from the database and the context.
 */
public final class LicenseChecker86
  extends LicenseGuard16
{
  public LicenseChecker86()
  {
    super(null);
  }
  
  @Override
  public final int licenseLimit(String paramString)
  {
    // Only keys whose first character is C or F carry a limit, and any other key yields 0. A null
    // key throws here, and a key shorter than three characters throws at the substring below.
    if ((!paramString.startsWith("C")) && (!paramString.startsWith("F"))) {
      return 0;
    }
    // The characters at index 1 and 2 are the encoded limit handed to decodeBase; for a key
    // "Cxy..." that is "xy".
    String str = paramString.substring(1, 3);
    return RadixCodec3.decodeBase(str);
  }
  
  @Override
  @SneakyThrows
  public final boolean isWithinLimit(MBillContext pCtx)
  {
    // The superclass check runs first, and a failure there ends the check without touching the
    // system tables.
    if (!super.isWithinLimit(pCtx)) {
      return false;
    }
    String sql = null;
    DBManager db = pCtx.getDBM();
    
    sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
    BKRowSet rs;
    try
    {
      rs = pCtx.getDBM().getResultSetNoBuildDB(sql);
    }
    catch (Throwable e)
    {
      // Any failure while reading the system info is treated as within limit rather than passed
      // on.
      return true;
    }
    // An empty system info table passes, and so does a zero flag below.
    if (rs.bkSize() == 0) {
      return true;
    }
    rs.bkFirst();
    
    // The column name is decoded at run time, and the integer read from it switches the period
    // count on: only a non-zero value goes on to the count.
    int isGlstart = rs.bkGetInt(RadixCodec3.decodeText("228028510187082794234484"));
    if (isGlstart == 0) {
      return true;
    }
    int startPeriodID = rs.bkGetInt("StartPeriodID");
    int currentPeriodID = rs.bkGetInt("CurrentPeriodID");
    
    // Selects the period rows whose ID lies between the start and current period, with both ends
    // included; for start 5 and current 9, with all five IDs present, the count is 5.
    sql = "Select ID From CP_Period where " + startPeriodID + "<=ID And ID <=" + currentPeriodID;
    rs = db.getResultSet(sql);
    if (rs.bkSize() == 0) {
      return true;
    }
    rs.bkFirst();
    
    int size = rs.bkSize();
    // At most three periods pass. In the example above, 5 > 3 returns false, while IDs 5 to 7
    // would give 3 and return true.
    if (size > 3) {
      return false;
    }
    return true;
  }
  
  @Override
  @SneakyThrows
  public final int verifyLicense(MBillContext pCtx)
  {
    // Decoded at run time; the first two columns of the first row are taken as the license key and
    // the signature. No row, or a blank signature, returns 0 without further checks.
    String sql = RadixCodec3.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
    BKRowSet rs = pCtx.getDBM().getResultSet(sql);
    String licensekey = null;
    String signature = null;
    int licenseNum2 = 0;
    if (rs.bkFirst())
    {
      licensekey = rs.bkGetString(1);
      signature = rs.bkGetString(2);
      if (StringUtil.isBlankOrNull(signature)) {
        return 0;
      }
      MBillContext date = pCtx;
      LicenseChecker86 lic = this;
      MBillContext lvCtx = date;
      DBManager db = date.getDBM();
      String sql1 = db.getAllTablesSQL();
      
      // Built from the same encoded text as sql, so its first column is the same license key, used
      // here as the product-line code that picks the allowed table list.
      String sql2 = RadixCodec3.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
      
      BKRowSet rs2 = lvCtx.getDBM().getResultSet(sql2);
      String lvCode = "";
      if (rs2.bkSize() > 0)
      {
        rs2.bkFirst();
        lvCode = rs2.bkGetString(1);
      }
      String bokeTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
      
      // Tables allowed for the licensed product line
      String otherTables = "";
      // An empty code, or one starting with F, allows the shared list plus the extra supply-chain
      // tables, while C allows only the shared list. Any other code leaves the list empty, so
      // every table counts as unlisted. Both lists begin and end with a comma so that the lookup
      // below can match whole names.
      if ((lvCode.length() == 0) || (lvCode.startsWith("F")))
      {
        otherTables = bokeTables + ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
      }
      else if (lvCode.startsWith("C"))
      {
        otherTables = bokeTables + ",";
      }
      // Lower-casing both the list and each table name makes the match case-insensitive.
      otherTables = otherTables.toLowerCase();
      BKRowSet rs1 = db.getResultSet(sql1);
      rs1.bkFirst();
      // Fail once more than 30 database tables are not in the allowed list
      int i = 0;
      String value = "";
      while (!rs1.bkIsAfterLast())
      {
        String tableName = rs1.bkGetString(1).toLowerCase();
        // Wrapping the name in commas keeps one name from matching inside a longer one; for
        // example, ",cp_mtl," is not found in ",cp_mtldtl,".
        if (StringUtil.instr(otherTables, "," + tableName + ",") == -1)
        {
          i++;
          value = value + tableName + ",";
        }
        // This is checked after each row, so the error fires at the 31st unlisted table, and its
        // message carries all 31 names collected so far; the prefix of the product-line code
        // chooses the wording.
        if (i > 30)
        {
          if (lvCode.startsWith("C")) {
            throw new BKError(-999, "", "不符合财税通产品使用环境请和ACME公司联系 " + value);
          }
          if (lvCode.startsWith("F")) {
            throw new BKError(-999, "", "不符合myERP产品使用环境请和ACME公司联系 " + value);
          }
          throw new BKError(-999, "", "不符合本产品使用环境请和ACME公司联系 " + value);
        }
        rs1.bkNext();
      }
      String taxRegisterNum = "";
      sql = "select TaxCode from ERA_SysInfo where id<>-1 ";
      
      rs = date.getDBM().getResultSet(sql);
      rs.bkFirst();
      // Only the first row's value is read, and it is passed on as the tax register number when
      // the license number is built.
      taxRegisterNum = rs.bkGetString(RadixCodec3.decodeText("3482515581019579493"));
      
      String metaService = pCtx.getServiceName();
      int metaPort = pCtx.getServerPort();
      // The service name, port and data source name tie the license to this server and database,
      // together with the machine code below.
      String dbName = pCtx.getEnv().getDSNWithNoPrefix();
      // The last character of the signature encodes a number used in the license number
      String startMark = signature.substring(signature.length() - 1);
      // The last character of the signature is decoded to a BigInteger and cut to its low 32 bits
      // by intValue.
      BigInteger startNum = RadixCodec3.decodeAltBigBase(startMark);
      licenseNum2 = startNum.intValue();
      // Only the first machine code returned is used.
      String currentMark = (String) HardwareIdUtil2.getMachineCodes().get(0);
      
      BigInteger licenseNumber = HardwareIdUtil2.buildLicenseNumber(licensekey, taxRegisterNum, currentMark, metaService, metaPort, dbName, licenseNum2);
      String randomMark = signature.substring(0, signature.length() - 1);
      // The rest of the signature is decoded and passed through AltRsaEncryptor, and the result
      // must equal the number rebuilt from local data. Any difference in key, tax code, machine,
      // service, port or database name throws the signature error with code -999.
      BigInteger correctLicenseNumber = AltRsaEncryptor.encrypt(RadixCodec3.decodeAltBigBase(randomMark));
      if (!licenseNumber.equals(correctLicenseNumber))
      {
        BKError error = HardwareIdUtil2.createSignatureError();
        error.setErrCode(-999);
        throw error;
      }
      // On success the limit still comes from the license key, so a valid signature on a key that
      // does not start with C or F returns 0.
      return licenseLimit(licensekey);
    }
    return 0;
  }
}
