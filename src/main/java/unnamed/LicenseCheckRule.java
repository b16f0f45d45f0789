/*
 * Decides whether the installation may run, using database reads made through the bill context.
 * parseLicenseLevel turns a key's leading letter and the next two characters into a level.
 * isAllowed first requires the parent's approval and then limits how many accounting periods an
 * installation with the flag set may span. verifyLicense reads a stored key, checks that the
 * database tables mostly match an expected list picked by the key's first letter, and then
 * compares a key built from machine and service data with a value computed from the stored key. It
 * returns the level, or 0 when no key is stored. Every Throwable is rethrown unchecked.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public final class LicenseCheckRule
  extends LicenseVerifier
{
  public LicenseCheckRule()
  {
    // Passes null to the parent constructor. What the parent does with that is outside this class.
    super(null);
  }
  
  @Override
  public final int parseLicenseLevel(String key)
  {
    int level = 0;
    // Only keys starting with C or F carry a level. Any other key gives 0. A C or F key shorter
    // than three characters makes substring throw.
    if ((key.startsWith("C")) || (key.startsWith("F"))) {
      // Reads the two characters at positions 1 and 2 as a base-34 number.
      level = RadixCodec4.parseBase34(key.substring(1, 1 + 2));
    }
    return level;
  }
  
  @Override
  public final boolean isAllowed(MBillContext paramMBillContext)
  {
    try
    {
      if (!super.isAllowed(paramMBillContext)) {
        return false;
      }
      DBManager localDBManager = paramMBillContext.getDBM();
      String str = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
      BKRowSet periodInfoRowSet;
      try
      {
        periodInfoRowSet = paramMBillContext.getDBM().getResultSetNoBuildDB(str);
      }
      catch (Throwable localThrowable)
      {
        // A failing query means the installation is allowed, not refused.
        return true;
      }
      if (periodInfoRowSet.bkSize() == 0) {
        return true;
      }
      periodInfoRowSet.bkFirst();
      // Reads the first row's value from a column whose name is decoded at run time. A zero value
      // skips the period limit.
      if (periodInfoRowSet.bkGetInt(RadixCodec4.decodeText("228028510187082794234484")) == 0) {
        return true;
      }
      int startPeriodID = periodInfoRowSet.bkGetInt("StartPeriodID");
      int currentPeriodID = periodInfoRowSet.bkGetInt("CurrentPeriodID");
      BKRowSet gpCpPeriodRowSet;
      // Counts the CP_Period rows whose ID lies between the start and current period IDs,
      // inclusive. The IDs are ints joined into the SQL text.
      if ((gpCpPeriodRowSet = localDBManager.getResultSet("Select ID From CP_Period where " + startPeriodID + "<=ID And ID <=" + currentPeriodID)).bkSize() == 0) {
        return true;
      }
      gpCpPeriodRowSet.bkFirst();
      // More than three periods refuses the installation. With IDs 1 to 5 all present, five rows
      // come back and the result is false. With IDs 1 to 3, the result is true.
      if (gpCpPeriodRowSet.bkSize() > 3) {
        return false;
      }
      return true;
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }
  
  @Override
  public final int verifyLicense(MBillContext paramMBillContext)
  {
    try
    {
      String str1 = RadixCodec4.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
      BKRowSet localBKRowSet;
      if ((localBKRowSet = paramMBillContext.getDBM().getResultSet(str1)).bkFirst()) {
        // Column 1 is the key text whose first letter picks the table list and the level. Column 2
        // is the encoded key that is checked below.
        String str2 = localBKRowSet.bkGetString(1);
        String str3;
        if (StringUtil.isBlankOrNull(str3 = localBKRowSet.bkGetString(2))) {
          return 0;
        }
        MBillContext paramMBillContext2 = paramMBillContext;
        LicenseVerifier localLicenseVerifier = this;
        DBManager localDBManager;
        // str1 is reused here to hold the query that lists every table in the database.
        str1 = (localDBManager = paramMBillContext2.getDBM()).getAllTablesSQL();
        // Runs the same encoded query again. str5 ends up as column 1 of its first row, or empty
        // when there are no rows.
        String str4 = RadixCodec4.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
        BKRowSet localBKRowSet2 = paramMBillContext2.getDBM().getResultSet(str4);
        String str5 = "";
        if (localBKRowSet2.bkSize() > 0)
        {
          localBKRowSet2.bkFirst();
          str5 = localBKRowSet2.bkGetString(1);
        }
        String str6 = 
        
          ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
        String str7;
        // An empty key, or one starting with F, gets the base list plus the extra list. C gets
        // only the base list, given a closing comma. Any other letter gets an empty list, so every
        // table counts as unexpected.
        if ((str5.length() == 0) || (str5.startsWith("F"))) {
          str7 = str6 + ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
        } else {
          if (str5.startsWith("C")) {
            str7 = str6 + ",";
          } else {
            str7 = "";
          }
        }
        // Lower-cased so table names match however they were spelled here or reported by the
        // database.
        str7 = str7.toLowerCase();
        (localBKRowSet2 = localDBManager.getResultSet(str1)).bkFirst();

        int i = 0;
        String str8 = "";
        while (!localBKRowSet2.bkIsAfterLast())
        {
          String str9 = localBKRowSet2.bkGetString(1).toLowerCase();
          // Searches for ",name," so only whole entries match. The leading comma of the base list
          // and the closing comma added above let the first and last entries match too. The code
          // treats -1 as not found.
          if (StringUtil.instr(str7, "," + str9 + ",") == -1)
          {
            i++;
            str8 = str8 + str9 + ",";
          }
          // The check runs after each table, so the 31st unexpected table stops the scan. The
          // error carries code -999 and the comma-separated names gathered so far, and its message
          // depends on the key's first letter.
          if (i > 30) {
            if (str5.startsWith("C")) {
              throw new BKError(-999, "", "不符合财税通产品使用环境请和ACME公司联系 " + str8);
            }
            if (str5.startsWith("F")) {
              throw new BKError(-999, "", "不符合myERP产品使用环境请和ACME公司联系 " + str8);
            }
            throw new BKError(-999, "", "不符合本产品使用环境请和ACME公司联系 " + str8);
          }
          localBKRowSet2.bkNext();
        }
        (localBKRowSet2 = paramMBillContext2.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ")).bkFirst();
        // Reads the first row under a column name decoded at run time. That value becomes one
        // input of the built key.
        String str10 = localBKRowSet2.bkGetString(RadixCodec4.decodeText("3482515581019579493"));
        String str11 = paramMBillContext2.getServiceName();
        int j = paramMBillContext2.getServerPort();
        String str12 = paramMBillContext2.getEnv().getDSNWithNoPrefix();
        String str13;
        // The last character of the encoded key is parsed as a base-58 number and passed as the
        // final argument when the key is built.
        int k = RadixCodec4.parseBase58Big(str13 = str3.substring(str3.length() - 1)).intValue();
        // The built key joins the key text, the value read above, the first listed MAC address,
        // the service name, the port and the DSN. It must equal the modular power of the rest of
        // the encoded key read as base-58, or a missing-key error with code -999 is thrown.
        if (!MachineCode4.buildLicenseKey(str2, str10, (String)MachineCode4.listMacAddresses().get(0), str11, j, str12, k).equals(ModularExponentiator2.modularPower(RadixCodec4.parseBase58Big(str3.substring(0, str3.length() - 1)))))
        {
          BKError localBKError;
          (localBKError = MachineCode4.keyMissingError()).setErrCode(-999);
          throw localBKError;
        }
        return parseLicenseLevel(str2);
      }
      // No stored row means level 0, with no table or key check.
      return 0;
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }
  
  // Passes checked throwables on unchanged, since the overridden methods declare none
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
    throws T
  {
    // The type argument is inferred as RuntimeException at each call site. The cast is unchecked,
    // so the original Throwable escapes unwrapped.
    throw (T)paramThrowable;
  }
}
