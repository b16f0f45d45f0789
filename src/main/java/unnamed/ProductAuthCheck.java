/*
 * Product license check with three hooks: a level parsed from a product code, a test on the number
 * of accounting periods in use, and a full key check. checkLicense reads a product code and key
 * from the database. It rejects databases holding more than 30 tables outside its edition's list,
 * then builds a value from the tax code and the host and connection details and compares it with
 * the stored key after a modular power. On a match the level comes from parseLicenseLevel. Every
 * Throwable leaves isAllowed and checkLicense unchanged through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public final class ProductAuthCheck extends LicenseChecker88 {
   public ProductAuthCheck() {
      super(null);
   }

   /**
    * Only codes starting with C or F carry a level, taken from characters 1 and 2 and decoded by
    * Base34Codec; any other code gives 0. A C or F code shorter than three characters makes
    * substring throw StringIndexOutOfBoundsException, and a null code throws NullPointerException.
    */
   @Override
   public final int parseLicenseLevel(String code) {
      String s = "";
      if (code.startsWith("C") || code.startsWith("F")) {
         s = code.substring(1, 3);
         return Base34Codec.decodeToInt(s);
      } else {
         return 0;
      }
   }

   @Override
   public final boolean isAllowed(MBillContext context) {
      try {
         // The parent's check runs first, and a refusal there ends the test.
         if (!super.isAllowed(context)) {
            return false;
         } else {
            DBManager dbm = context.getDBM();
            String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            BKRowSet sysInfo;
            int startPeriodId;
            int currentPeriodId;
            BKRowSet periods;
            try {
               sysInfo = context.getDBM().getResultSetNoBuildDB(sql);
            } catch (Throwable e) {
               // A failing system-info query allows use instead of throwing.
               return true;
            }

            // An empty system-info table allows use.
            if (sysInfo.bkSize() == 0) {
               return true;
            } else {
               sysInfo.bkFirst();
               // A zero in this flag column allows use without counting periods.
               if (sysInfo.bkGetInt(Base34Codec.decodeText("228028510187082794234484")) == 0) {
                  return true;
               } else {
                  startPeriodId = sysInfo.bkGetInt("StartPeriodID");
                  currentPeriodId = sysInfo.bkGetInt("CurrentPeriodID");
                  // Counts period IDs from the start period to the current one, both ends
                  // inclusive.
                  sql = "Select ID From CP_Period where " + startPeriodId + "<=ID And ID <=" + currentPeriodId;
                  periods = dbm.getResultSet(sql);
                  if (periods.bkSize() == 0) {
                     return true;
                  } else {
                     periods.bkFirst();
                     // At most three periods are allowed. For start 10 and current 14 with every
                     // ID present, five rows come back and the check fails; an empty range allows
                     // use.
                     return periods.bkSize() > 3 ? false : true;
                  }
               }
            }
         }
      } catch (Throwable t) {
         // Database exceptions, checked ones included, reach the caller unchanged.
         throw sneakyThrow(t);
      }
   }

   @Override
   public final int checkLicense(MBillContext context) {
      try {
         String sql = Base34Codec.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
         BKRowSet licenseInfo;
         // The first row of this query holds the product code in column 1 and the key in column 2.
         // With no row there is no license and the level is 0.
         if ((licenseInfo = context.getDBM().getResultSet(sql)).bkFirst()) {
            String productCode = licenseInfo.bkGetString(1);
            String licenseKey = licenseInfo.bkGetString(2);
            // A blank or null key also gives level 0, before any table or machine check runs.
            if (StringUtil.isBlankOrNull(licenseKey)) {
               return 0;
            } else {
               DBManager dbm = context.getDBM();
               String allTablesSQL = dbm.getAllTablesSQL();
               sql = Base34Codec.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
               // The same query text runs again and its column 1 is taken as the edition; with no
               // row the edition stays empty.
               BKRowSet editionInfo = context.getDBM().getResultSet(sql);
               String edition = "";
               if (editionInfo.bkSize() > 0) {
                  editionInfo.bkFirst();
                  edition = editionInfo.bkGetString(1);
               }

               // Comma-separated table names shared by the editions. The leading comma lets the
               // first name match the ",name," lookup below.
               String baseTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
               String allowedTables = "";
               // An empty or F edition adds a second set of table and view names that ends in a
               // comma, so the last name matches. A C edition adds only the closing comma. Any
               // other edition leaves the list empty.
               if (edition.length() == 0 || edition.startsWith("F")) {
                  allowedTables = baseTables + ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
               } else if (edition.startsWith("C")) {
                  allowedTables = baseTables + ",";
               }

               // Both the list and each table name are lowercased, so matching ignores case.
               String knownTables = allowedTables.toLowerCase();
               BKRowSet tables;
               (tables = dbm.getResultSet(allTablesSQL)).bkFirst();
               String unknownTables = "";

               String tableName;
               int unknownCount;
               // More than 30 tables outside the edition's known set means the database is not a supported environment
               for(unknownCount = 0; !tables.bkIsAfterLast(); tables.bkNext()) {
                  tableName = tables.bkGetString(1).toLowerCase();
                  // Wrapping the name in commas matches whole entries only, so a table named mtl
                  // is not counted as known just because cp_mtl is listed.
                  if (StringUtil.instr(knownTables, "," + tableName + ",") == -1) {
                     ++unknownCount;
                     unknownTables = unknownTables + tableName + ",";
                  }

                  // The error is thrown as soon as the 31st unknown table is seen, with the
                  // unknown names collected so far appended to the message. The message differs
                  // for C, F and other editions, and the error code is -999 in each case.
                  if (unknownCount > 30) {
                     if (edition.startsWith("C")) {
                        throw new BKError(-999, "", "不符合财税通产品使用环境请和ACME公司联系 " + unknownTables);
                     }

                     if (edition.startsWith("F")) {
                        throw new BKError(-999, "", "不符合myERP产品使用环境请和ACME公司联系 " + unknownTables);
                     }

                     throw new BKError(-999, "", "不符合本产品使用环境请和ACME公司联系 " + unknownTables);
                  }
               }

               BKRowSet taxInfo;
               (taxInfo = context.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ")).bkFirst();
               // The tax code is read from the first system-info row by a column name that
               // Base34Codec decodes at run time.
               String taxCode = taxInfo.bkGetString(Base34Codec.decodeText("3482515581019579493"));
               String serviceName = context.getServiceName();
               int serverPort = context.getServerPort();
               String dsnWithNoPrefix = context.getEnv().getDSNWithNoPrefix();
               // The key's last character is decoded to a suffix for the key computation. The
               // remaining characters are decoded to a BigInteger and passed through
               // ModPowWithKeyA.modPow. For a key ABCDE, the suffix comes from E and the body from
               // ABCD.
               int keySuffix = Base34Codec.decodeExtendedToBigInteger(licenseKey.substring(licenseKey.length() - 1)).intValue();
               // The expected value is built from the product code, the tax code, the first MAC
               // address reported, the service name, the server port and the DSN without prefix,
               // and the result must equal the transformed key body. A mismatch throws an
               // invalid-key BKError whose code is set to -999.
               if (!MachineLicenseUtil.computeLicenseKey(productCode, taxCode, (String)MachineLicenseUtil.getMacAddresses().get(0), serviceName, serverPort, dsnWithNoPrefix, keySuffix).equals(ModPowWithKeyA.modPow(Base34Codec.decodeExtendedToBigInteger(licenseKey.substring(0, licenseKey.length() - 1))))) {
                  BKError error;
                  (error = MachineLicenseUtil.createInvalidKeyError()).setErrCode(-999);
                  throw error;
               } else {
                  // On a match the level comes from the product code, for example 0 for a code
                  // that does not start with C or F.
                  return this.parseLicenseLevel(productCode);
               }
            }
         } else {
            return 0;
         }
      } catch (Throwable t) {
         // BKError thrown above and database exceptions leave through sneakyThrow unchanged, as in
         // isAllowed.
         throw sneakyThrow(t);
      }
   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
      // return type only lets callers write throw sneakyThrow(t).
      throw (T) thrown;
   }
}
