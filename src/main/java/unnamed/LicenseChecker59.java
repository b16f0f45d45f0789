/*
 * Enforces registration checks on top of LicenseCheck4 against the ERP database. parseLicenseLevel
 * turns a registered code into a numeric level. isWithinLimit adds a period-count limit after the
 * base check passes. checkLicense reads the registration row and rejects databases holding too
 * many tables outside a product-specific list. It then rebuilds a license number from server,
 * database and machine factors and compares it with the stored key, returning the level on a
 * match. Every method rethrows failures unchanged through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

public final class LicenseChecker59 extends LicenseCheck4 {
  public LicenseChecker59() {
    super(null);
  }

  @Override
  public final int parseLicenseLevel(String encryptedCode) {
    // Only codes starting with C or F carry a level; anything else yields level 0.
    if (!(encryptedCode.startsWith("C") || encryptedCode.startsWith("F"))) {
      return 0;
    } else {
      // Takes the two characters after the prefix, so such a code needs at least three characters;
      // for a code "Cxy…", "xy" is decoded with base 34.
      String base34Code = encryptedCode.substring(1, 3);
      return Base34Codec4.base34ToInt(base34Code);
    }
  }

  @Override
  public final boolean isWithinLimit(MBillContext billContext) {
    try {
      if (!super.isWithinLimit(billContext)) {
        return false;
      }
      DBManager dbmgr = billContext.getDBM();
      // Every break out of this block ends in returning true, so a failed query, an empty
      // system-info table or a zero flag column all pass the limit.
      periodCheck:
      {
        final String PERIOD_RANGE_TABLE =
            "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
        String sql = PERIOD_RANGE_TABLE;
        BKRowSet rowSet;
        try {
          rowSet = billContext.getDBM().getResultSetNoBuildDB(sql);
        } catch (Throwable ignor) {
          break periodCheck;
        }
        if (rowSet.bkSize() == 0) {
          break periodCheck;
        }
        rowSet.bkFirst();
        if (rowSet.bkGetInt(Base34Codec4.decodeDecimalText("228028510187082794234484")) == 0) {
          break periodCheck;
        }
        final String FIELD_START_PERIOD_ID = "StartPeriodID";
        int startPeriodID = rowSet.bkGetInt(FIELD_START_PERIOD_ID);
        final String FIELD_CURRENT_PERIOD_ID = "CurrentPeriodID";
        int currentPeriodID = rowSet.bkGetInt(FIELD_CURRENT_PERIOD_ID);
        final String PERIOD_BOUNDS_TABLE = "CP_Period";
        sql =
            "Select ID From "
                + PERIOD_BOUNDS_TABLE
                + " where "
                + startPeriodID
                + "<=ID And ID <="
                + currentPeriodID;
        // Counts CP_Period rows whose ID lies between the start and current period IDs, inclusive.
        rowSet = dbmgr.getResultSet(sql);
        if (rowSet.bkSize() == 0) {
          break periodCheck;
        }
        rowSet.bkFirst();
        // More than three periods fails the limit. With start 5, current 9 and IDs 5 through 9 all
        // present, five rows come back and the method returns false.
        if (rowSet.bkSize() > 3) {
          return false;
        }
        break periodCheck;
      }
      return true;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public final int checkLicense(MBillContext billContext) {
    try {
      String sql = Base34Codec4.decodeDecimalText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
      BKRowSet rowSet = billContext.getDBM().getResultSet(sql);
      // No registration row means level 0 rather than an error.
      if (!rowSet.bkFirst()) {
        return 0;
      }
      String registeredLevel = rowSet.bkGetString(1);
      String registeredKey = rowSet.bkGetString(2);
      // A blank registered key is also level 0, before any table or key check runs.
      if (StringUtil.isBlankOrNull(registeredKey)) {
        return 0;
      }
      DBManager dbmgr = billContext.getDBM();
      final String allTablesQuery = dbmgr.getAllTablesSQL();
      // This query decodes the same text as the first one, so productType comes from the same
      // first column as registeredLevel.
      final String querySql = Base34Codec4.decodeDecimalText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
      BKRowSet queryRs = billContext.getDBM().getResultSet(querySql);
      String productType = "";
      if (queryRs.bkSize() > 0) {
        queryRs.bkFirst();
        productType = queryRs.bkGetString(1);
      }
      final String knownTables =
          ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
      final String Type_Full_Cai = "C";
      final String Type_Full_F = "F";
      final String allowedTables;
      // An empty type or one starting with F allows the shared list plus the extra SCM tables and
      // views. C allows only the shared list. Any other type allows nothing, so every table counts
      // as unlisted.
      if ((productType.length() == 0) || productType.startsWith(Type_Full_F)) {
        allowedTables =
            knownTables
                + ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
      } else if (productType.startsWith(Type_Full_Cai)) {
        allowedTables = knownTables + ",";
      } else {
        allowedTables = "";
      }

      // Matching is case-insensitive and wraps each name in commas. For example, table "CP_MTL"
      // becomes ",cp_mtl,", which is found inside the lowered list because the list starts and
      // ends with a comma.
      String allowedTablesLower = allowedTables.toLowerCase();
      rowSet = dbmgr.getResultSet(allTablesQuery);
      rowSet.bkFirst();
      int tableCount = 0;
      String errTables = "";
      while (!rowSet.bkIsAfterLast()) {
        String tableName = rowSet.bkGetString(1).toLowerCase();
        // Each table missing from the list is counted and appended to the text shown in the error.
        if (StringUtil.instr(allowedTablesLower, "," + tableName + ",") == -1) {
          tableCount += 1;
          errTables = errTables + tableName + ",";
        }
        // The check throws on the 31st unlisted table, so up to 30 foreign tables are tolerated.
        // An empty product type uses the F list but falls through to the generic message, because
        // "" starts with neither C nor F.
        if (tableCount > 30) {
          if (productType.startsWith(Type_Full_Cai)) {
            throw new BKError(
                -999,
                "",
                "不符合财税通产品使用环境请和ACME公司联系 " + errTables);
          }
          if (productType.startsWith(Type_Full_F)) {
            throw new BKError(
                -999,
                "",
                "不符合myERP产品使用环境请和ACME公司联系 " + errTables);
          }
          throw new BKError(
              -999, "", "不符合本产品使用环境请和ACME公司联系 " + errTables);
        }
        rowSet.bkNext();
      }
      BKRowSet resultSet =
          billContext.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
      resultSet.bkFirst();
      String TaxCode = resultSet.bkGetString(Base34Codec4.decodeDecimalText("3482515581019579493"));
      final String computerFactors = TaxCode;
      String phoneFactors = billContext.getServiceName();
      int portFactors = billContext.getServerPort();
      String dbmsDSNFactors = billContext.getEnv().getDSNWithNoPrefix();
      // The key's last character is a separate level factor, decoded from base 58 to an int.
      String licenseCheckLevel = registeredKey.substring(registeredKey.length() - 1);
      int licenseCheckLevelFactors =
          Base34Codec4.base58ToBigInteger(licenseCheckLevel).intValue();
      // The expected number combines the registered level, the tax code, the first machine code,
      // the service name, the server port, the DSN without prefix and that level factor.
      BigInteger computedLicenseKey =
          MachineIdentifier2.computeLicenseNumber(
              registeredLevel,
              computerFactors,
              (String) MachineIdentifier2.getMachineCodeList().get(0),
              phoneFactors,
              portFactors,
              dbmsDSNFactors,
              licenseCheckLevelFactors);
      // The stored key without its last character is decoded from base 58 and passed through the
      // cipher, so it can be compared with the rebuilt number.
      BigInteger encryptedLicenseKey =
          ModPowCipher13.encrypt(
              Base34Codec4.base58ToBigInteger(
                  registeredKey.substring(0, registeredKey.length() - 1)));
      // A mismatch raises the registration error with code -999; a match returns the level parsed
      // from the registered level text.
      if (!computedLicenseKey.equals(encryptedLicenseKey)) {
        BKError error = MachineIdentifier2.createRegistrationError();
        error.setErrCode(-999);
        throw error;
      } else {
        return parseLicenseLevel(registeredLevel);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
