/*
 * Enforces license limits on a bill database by extending a base checker. checkLicense first
 * defers to the superclass, then reads the first system-info row and counts the period rows
 * between the start and current period IDs; it passes when three or fewer periods exist, and also
 * when the data is missing or the query fails. verifyLicense reads a stored license key and
 * signature and rejects a database holding more than 30 tables outside a product-specific list. It
 * then builds a machine-bound value from the key, tax code, first MAC address, service name, port
 * and DSN, and compares it with a value derived from the signature; on a match it returns the
 * limit parsed from the key. Every throwable is rethrown unchecked through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public final class BillUsageChecker extends LicenseChecker31 {
   public BillUsageChecker() {
      super(null);
   }

   @Override
   public final int parseLicenseLimit(String licenseKey) {
      int limit;
      if (!licenseKey.startsWith("C") && !licenseKey.startsWith("F")) {
         limit = 0;
      } else {
         String code = licenseKey.substring(1, 3);
         limit = Base34Codec11.parseBase34(code);
      }

      return limit;
   }

   @Override
   public final boolean checkLicense(MBillContext context) {
      try {
         boolean result = false;
         // The superclass check must pass first; if it fails, the method returns false without
         // touching the database.
         if (!super.checkLicense(context)) {
            return false;
         } else {
            DBManager dbm = context.getDBM();
            String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            BKRowSet rowSet = null;

            // If this query throws, for example because the table is absent, the check passes
            // instead of failing.
            try {
               rowSet = context.getDBM().getResultSetNoBuildDB(sql);
            } catch (Throwable e) {
               return true;
            }

            // With no system-info row there is nothing to limit, so the check passes.
            if (rowSet.bkSize() == 0) {
               return true;
            } else {
               // Only the first row is considered.
               rowSet.bkFirst();
               // A zero in this column ends the check as passing; periods are counted only when it
               // is nonzero.
               if (rowSet.bkGetInt(Base34Codec11.decodeText("228028510187082794234484")) == 0) {
                  return true;
               } else {
                  int startPeriodId = rowSet.bkGetInt("StartPeriodID");
                  int currentPeriodId = rowSet.bkGetInt("CurrentPeriodID");
                  // The two int IDs are concatenated into an inclusive range. For example, start 5
                  // and current 8 select IDs 5 through 8, at most four rows.
                  rowSet = dbm.getResultSet("Select ID From CP_Period where " + startPeriodId + "<=ID And ID <=" + currentPeriodId);
                  // No period rows in the range means the check passes.
                  if (rowSet.bkSize() == 0) {
                     return true;
                  }

                  rowSet.bkFirst();
                  // Three or fewer periods pass. Using the example above, IDs 5..7 give 3 rows and
                  // return true, while 5..8 give 4 rows and leave result false.
                  if (rowSet.bkSize() <= 3) {
                     result = true;
                  }
               }
            }
         }

         return result;
      } catch (Throwable e) {
         // Checked and unchecked throwables alike leave the method unwrapped.
         throw sneakyThrow(e);
      }
   }

   @Override
   public final int verifyLicense(MBillContext context) {
      try {
         String sql = Base34Codec11.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
         BKRowSet rowSet = null;
         // Column 1 holds the key and column 2 the signature; if there is no row, the method
         // returns 0.
         if ((rowSet = context.getDBM().getResultSet(sql)).bkFirst()) {
            String licenseKey = rowSet.bkGetString(1);
            String signature = rowSet.bkGetString(2);
            // A blank signature returns 0 without raising an error.
            if (StringUtil.isBlankOrNull(signature)) {
               return 0;
            } else {
               DBManager dbm = context.getDBM();
               String allTablesSql = dbm.getAllTablesSQL();
               // The same query is issued again, and the first column of its first row becomes the
               // product code; the code stays empty when there are no rows.
               sql = Base34Codec11.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
               rowSet = context.getDBM().getResultSet(sql);
               String productCode = "";
               if (rowSet.bkSize() > 0) {
                  rowSet.bkFirst();
                  productCode = rowSet.bkGetString(1);
               }

               // Each name is matched as ",name,", so the leading comma lets the first entry
               // match. The list's last entry matches only once a trailing comma is appended
               // below.
               String knownTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
               String tableName = "";
               // An empty or "F" code appends extra SCM tables and views, ending with a comma. A
               // "C" code appends only that trailing comma. Any other code clears the list, so
               // every table counts as unknown.
               if (productCode.length() == 0 || productCode.startsWith("F")) {
                  knownTables = knownTables + "," + "scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
               } else if (productCode.startsWith("C")) {
                  knownTables = knownTables + ",";
               } else {
                  knownTables = "";
               }

               // The list and each table name are both lowercased, which makes the match
               // case-insensitive.
               knownTables = knownTables.toLowerCase();
               rowSet = dbm.getResultSet(allTablesSql);
               rowSet.bkFirst();
               // unknownCount counts tables missing from the list, and unknownTables collects
               // their names for the error message.
               int unknownCount = 0;
               String unknownTables = "";

               // Too many tables outside the product's list means the database belongs to another product.
               while(!rowSet.bkIsAfterLast()) {
                  tableName = rowSet.bkGetString(1);
                  tableName = tableName.toLowerCase();
                  // instr returns -1 when the ",name," form is absent.
                  if (StringUtil.instr(knownTables, "," + tableName + ",") == -1) {
                     ++unknownCount;
                     unknownTables = unknownTables + tableName + ",";
                  }

                  // The check runs inside the loop, so the error is thrown as soon as the 31st
                  // unknown table is read, before the rest are scanned. Its message is chosen by
                  // the product-code prefix and lists the unknown names gathered so far.
                  if (unknownCount > 30) {
                     BKError error;
                     if (productCode.startsWith("C")) {
                        error = new BKError(-999, "", "不符合财税通产品使用环境请和Acme公司联系 " + unknownTables);
                        throw error;
                     }

                     if (productCode.startsWith("F")) {
                        error = new BKError(-999, "", "不符合myERP产品使用环境请和Acme公司联系 " + unknownTables);
                        throw error;
                     }

                     error = new BKError(-999, "", "不符合本产品使用环境请和Acme公司联系 " + unknownTables);
                     throw error;
                  }

                  rowSet.bkNext();
               }

               // The tax code is taken from the first system-info row.
               rowSet = context.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
               rowSet.bkFirst();
               String value = rowSet.bkGetString(Base34Codec11.decodeText("3482515581019579493"));
               String taxCode = value;
               String serviceName = context.getServiceName();
               int serverPort = context.getServerPort();
               String dsn = context.getEnv().getDSNWithNoPrefix();
               // The signature's last character is a key variant parsed as base 58. The characters
               // before it form the number passed to modPow.
               value = signature.substring(signature.length() - 1);
               int keyVariant = Base34Codec11.parseBase58Big(value).intValue();
               // Only the first MAC address is used, so an empty address list makes get(0) throw
               // IndexOutOfBoundsException.
               value = MachineLicenseUtil2.buildLicenseKey(licenseKey, taxCode, (String)MachineLicenseUtil2.listMacAddresses().get(0), serviceName, serverPort, dsn, keyVariant).toString();
               String expected = ModPowUtil2.modPow(Base34Codec11.parseBase58Big(signature.substring(0, signature.length() - 1))).toString();
               // The license is accepted only when the rebuilt value equals the modPow result
               // exactly as strings; a mismatch throws a dongle error recoded to -999.
               if (!value.equals(expected)) {
                  BKError error = MachineLicenseUtil2.dongleError();
                  error.setErrCode(-999);
                  throw error;
               } else {
                  return this.parseLicenseLimit(licenseKey);
               }
            }
         } else {
            // No license row means no limit, so 0 is returned.
            return 0;
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
      // method never returns, and the RuntimeException return type only lets callers write "throw
      // sneakyThrow(e)".
      throw (T) thrown;
   }
}
