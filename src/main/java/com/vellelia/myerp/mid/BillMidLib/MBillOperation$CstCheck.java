/*
 * Checks this installation against a stored license and limits how many accounting periods may be
 * open. verifyLicense reads a key and a code through a query decoded at runtime. It stops with an
 * error once more than 30 existing tables are missing from an edition-dependent allow-list. It
 * then compares a number built from the key, tax code, first MAC address, service name, port and
 * DSN with the transformed code, and returns the level that parseLicenseLevel reads from the key.
 * isTableCountAllowed adds a period-count limit to the parent's check.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;

import unnamed.RsaCipher4;

/**
 * The constructor passes null to the MBillOperation$MapCheck constructor; all the checks here read
 * their data through the MBillContext given to each call.
 */
public final class MBillOperation$CstCheck extends MBillOperation$MapCheck {
   public MBillOperation$CstCheck() {
      super(null);
   }

   @Override
   public final int parseLicenseLevel(String license) {
      // Keys that start with neither "C" nor "F" get level 0. For the others, the second and third
      // characters are read as a base-34 number, so such a key needs at least three characters or
      // substring throws.
      if(!license.startsWith("C") && !license.startsWith("F")) {
         return 0;
      }
      return MBillOperation$IntStringConvertor.parseBase34(license.substring(1, 3));
   }

   @Override
   public final boolean isTableCountAllowed(MBillContext context) {
      // Gives false when the parent check fails or too many periods lie in the open range. Any
      // missing or unreadable data gives true.
      try {
         if(!super.isTableCountAllowed(context)) {
            return false;
         } else {
            DBManager dbm = context.getDBM();
            String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            BKRowSet sysInfo;

            try {
               // A failure while reading system info counts as allowed rather than as an error, so
               // a database without this table passes.
               sysInfo = context.getDBM().getResultSetNoBuildDB(sql);
            } catch (Throwable e) {
               return true;
            }

            if(sysInfo.bkSize() == 0) {
               return true;
            } else {
               sysInfo.bkFirst();
               // The column name is decoded at runtime. A value of zero there means no period
               // limit applies.
               if(sysInfo.bkGetInt(MBillOperation$IntStringConvertor.decodeNumericString("228028510187082794234484")) == 0) {
                  return true;
               } else {
                  int startPeriodId = sysInfo.bkGetInt("StartPeriodID");
                  int currentPeriodId = sysInfo.bkGetInt("CurrentPeriodID");
                  BKRowSet periods;
                  // The IDs are pasted into the SQL as plain ints, and both ends of the range
                  // count. With start 5 and current 7, IDs 5, 6 and 7 give three rows and pass,
                  // while a current of 8 gives four and fails. A start above current finds no rows
                  // and passes.
                  if((periods = dbm.getResultSet("Select ID From CP_Period where " + startPeriodId + "<=ID And ID <=" + currentPeriodId)).bkSize() == 0) {
                     return true;
                  } else {
                     periods.bkFirst();
                     // Only a limited number of opened periods is allowed
                     return periods.bkSize() <= 3;
                  }
               }
            }
         }
      } catch (Throwable thrown) {
         // The rethrow helper passes the original throwable on unchanged, checked ones included.
         throw rethrow(thrown);
      }
   }

   @Override
   public final int verifyLicense(MBillContext context) {
      try {
         // The query text is decoded at runtime. Column 1 of its first row is the key and column 2
         // is the code.
         String licenseQuery = MBillOperation$IntStringConvertor.decodeNumericString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
         BKRowSet licenseRow;
         if((licenseRow = context.getDBM().getResultSet(licenseQuery)).bkFirst()) {
            String licenseKey = licenseRow.bkGetString(1);
            String licenseCode;
            if(StringUtil.isBlankOrNull(licenseCode = licenseRow.bkGetString(2))) {
               return 0;
            }

            DBManager dbm;
            // Only the SQL text is fetched here. It runs later to list every table in the
            // database.
            String allTablesSQL = (dbm = context.getDBM()).getAllTablesSQL();
            String editionQuery = MBillOperation$IntStringConvertor.decodeNumericString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
            // The edition comes from column 1 of the first row. It stays empty when no row comes
            // back, and an empty edition gets the widest list below.
            BKRowSet editionRow = context.getDBM().getResultSet(editionQuery);
            String edition = "";
            if(editionRow.bkSize() > 0) {
               editionRow.bkFirst();
               edition = editionRow.bkGetString(1);
            }

            // Tables that may exist in the database for the licensed edition
            String knownTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
            String allowedTables;
            // An empty or "F" edition gets the known tables plus the extra supply-chain tables and
            // views. A "C" edition gets just the known tables. Any other edition gets an empty
            // list, so every table counts as unknown.
            if(edition.length() != 0 && !edition.startsWith("F")) {
               if(edition.startsWith("C")) {
                  // A comma is added at the end so the last known name can match the ",name,"
                  // pattern used below.
                  allowedTables = knownTables + ",";
               } else {
                  allowedTables = "";
               }
            } else {
               allowedTables = knownTables + ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
            }

            // Both sides are lowercased, so matching ignores case. Each name is searched with a
            // comma on each side, so a table never matches just part of a longer name.
            allowedTables = allowedTables.toLowerCase();
            BKRowSet tableRows;
            (tableRows = dbm.getResultSet(allTablesSQL)).bkFirst();
            int unknownCount = 0;
            String unknownTables = "";

            // Walks every row from the all-tables query, collecting unknown names into a
            // comma-separated string for the error message.
            while(!tableRows.bkIsAfterLast()) {
               String tableName = tableRows.bkGetString(1).toLowerCase();
               if(StringUtil.instr(allowedTables, "," + tableName + ",") == -1) {
                  ++unknownCount;
                  unknownTables = unknownTables + tableName + ",";
               }

               // This is checked after each row, so the error comes as soon as the 31st unknown
               // table is seen. The message is picked by edition prefix and lists the unknown
               // names found so far.
               if(unknownCount > 30) {
                  if(edition.startsWith("C")) {
                     throw new BKError(-999, "", "不符合财税通产品使用环境请和ACME公司联系 " + unknownTables);
                  }

                  if(edition.startsWith("F")) {
                     throw new BKError(-999, "", "不符合myERP产品使用环境请和ACME公司联系 " + unknownTables);
                  }

                  throw new BKError(-999, "", "不符合本产品使用环境请和ACME公司联系 " + unknownTables);
               }

               // Advancing only at the end of the loop keeps the current row valid for the name
               // read and the limit check.
               tableRows.bkNext();
            }

            BKRowSet taxRow;
            (taxRow = context.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ")).bkFirst();
            // The tax code is read from the first ERA_SysInfo row by a column name decoded at
            // runtime. It is one input to the license number.
            String taxCode = taxRow.bkGetString(MBillOperation$IntStringConvertor.decodeNumericString("3482515581019579493"));
            String serviceName = context.getServiceName();
            int serverPort = context.getServerPort();
            String dsnWithNoPrefix = context.getEnv().getDSNWithNoPrefix();
            // The last character of the license code is a separate parameter of the check
            int checkDigit = MBillOperation$IntStringConvertor.parseBase58Big(licenseCode.substring(licenseCode.length() - 1)).intValue();
            // The number built from the key and this machine's details must equal the RsaCipher4
            // transform of the code without its last character. Only the first MAC address in the
            // list is used, so a different first adapter or a different service, port or DSN fails
            // the check.
            if(!MBillOperation$LicenseUtil.buildLicenseNumber(licenseKey, taxCode, (String)MBillOperation$LicenseUtil.getMacAddresses().get(0), serviceName, serverPort, dsnWithNoPrefix, checkDigit).equals(RsaCipher4.transform(MBillOperation$IntStringConvertor.parseBase58Big(licenseCode.substring(0, licenseCode.length() - 1))))) {
               BKError error;
               (error = MBillOperation$LicenseUtil.createSoftKeyError()).setErrCode(-999);
               throw error;
            }

            // Reached only after both the table check and the license number match. Keys with
            // other prefixes still pass and get level 0.
            return parseLicenseLevel(licenseKey);
         } else {
            // No license row means level 0 and no table or machine checks.
            return 0;
         }
      } catch (Throwable thrown) {
         // Checked exceptions from the database layer leave as they are, without being wrapped.
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable, checked ones included, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so the same object is thrown. The RuntimeException return
      // type lets callers write throw rethrow(thrown) so the compiler sees that path end.
      throw (T)thrown;
   }
}
