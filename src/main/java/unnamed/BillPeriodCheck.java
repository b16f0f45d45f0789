/*
 * Decides whether the bill module may be used, based on license data and the state of the
 * database. getCodeLimit reads a limit from characters two and three of license codes that start
 * with "C" or "F". isUsageAllowed first applies the parent's check, then refuses use when more
 * than three period rows lie between the start and current accounting periods. checkLicense reads
 * the stored license and dongle codes and rejects a database with more than 30 tables outside an
 * allowed list picked by product flag. It then compares a key computed from the license, tax code,
 * first MAC address, service name, port and DSN with the decoded dongle code, and on a match
 * returns the code limit.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public final class BillPeriodCheck extends LicenseChecker75 {
   public BillPeriodCheck() {
      super(null);
   }

   @Override
   public final int getCodeLimit(String sLicenseCode) {
      // Any code not starting with "C" or "F" has no limit and gives 0. A null code throws
      // NullPointerException here, and a "C" or "F" code shorter than three characters throws at
      // the substring call.
      if(!sLicenseCode.startsWith("C") && !sLicenseCode.startsWith("F")) {
         return 0;
      } else {
         // Takes the two characters after the prefix, so for "CAB…" the text "AB" is decoded with
         // decodeBase34.
         String sCodeLimit = sLicenseCode.substring(1, 3);
         return Base34Codec3.decodeBase34(sCodeLimit);
      }
   }

   @Override
   public final boolean isUsageAllowed(MBillContext _context) {
      try {
         // The parent's verdict comes first; the database is only queried when the parent allows
         // use.
         if(!super.isUsageAllowed(_context)) {
            return false;
         } else {
            DBManager _dbm = _context.getDBM();
            String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
            BKRowSet rs = null;

            try {
               // A failed system-info query allows use instead of blocking it.
               rs = _context.getDBM().getResultSetNoBuildDB(sql);
            } catch (Throwable e) {
               return true;
            }

            // With no system-info row there is nothing to limit, so use is allowed.
            if(rs.bkSize() == 0) {
               return true;
            } else {
               rs.bkFirst();
               // The column is named by a decoded string; a value of 0 in the first row ends the
               // check and allows use.
               if(rs.bkGetInt(Base34Codec3.decodeBigIntString("228028510187082794234484")) == 0) {
                  return true;
               } else {
                  int startPeriod = rs.bkGetInt("StartPeriodID");
                  int endPeriod = rs.bkGetInt("CurrentPeriodID");
                  // Both bounds are inclusive integers read from the row. With start 5 and current
                  // 9, every CP_Period row with an ID from 5 to 9 is returned.
                  sql = "Select ID From CP_Period where " + startPeriod + "<=ID And ID <=" + endPeriod;
                  // Unlike the first query, this one uses getResultSet, and any failure reaches
                  // the outer catch and is rethrown.
                  rs = _dbm.getResultSet(sql);
                  if(rs.bkSize() == 0) {
                     return true;
                  } else {
                     rs.bkFirst();
                     // Exactly three periods is still allowed; a fourth row refuses use. In the
                     // example above, if IDs 5, 6, 7 and 8 exist, the result is false.
                     if(rs.bkSize() > 3) {
                        return false;
                     } else {
                        return true;
                     }
                  }
               }
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final int checkLicense(MBillContext _context) {
      try {
         // The first row supplies the license code in column 1 and the dongle code in column 2.
         String sql = Base34Codec3.decodeBigIntString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
         BKRowSet rs = _context.getDBM().getResultSet(sql);
         if(rs.bkFirst()) {
            String sLicenseCode = rs.bkGetString(1);
            String dongleEncodee = rs.bkGetString(2);
            // A blank or null dongle code returns 0 without checking tables or keys.
            if(StringUtil.isBlankOrNull(dongleEncodee)) {
               return 0;
            } else {
               // The SQL that lists every table is built here but only run after the allowed list
               // is ready.
               String sqltable = _context.getDBM().getAllTablesSQL();
               String sqlproductflag = Base34Codec3.decodeBigIntString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
               BKRowSet rsproductflag = _context.getDBM().getResultSet(sqlproductflag);
               // Stays empty when the flag query returns no rows, and an empty flag is treated
               // like "F" below.
               String sProductFlag = "";
               if(rsproductflag.bkSize() > 0) {
                  rsproductflag.bkFirst();
                  sProductFlag = rsproductflag.bkGetString(1);
               }

               // The list starts with a comma, so each name can be matched as ",name,".
               String array = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
               String arraySCM = ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
               // An empty or "F" flag allows base plus supply-chain tables. A "C" flag allows only
               // the base tables, and the comma added for it closes the last name. Any other flag
               // empties the list, so every table counts as unknown.
               if(sProductFlag.length() == 0 || sProductFlag.startsWith("F")) {
                  array = array + arraySCM;
               } else if(sProductFlag.startsWith("C")) {
                  array = array + ",";
               } else {
                  array = "";
               }

               // Table names are also lowercased when read, so the match ignores case.
               array = array.toLowerCase();
               BKRowSet rstable = _context.getDBM().getResultSet(sqltable);
               rstable.bkFirst();

               // more than 30 tables outside the known list means the database does not belong to this product
               String mytable;
               String missingTables = "";
               // errCount lives only in the loop. Each table not found in the list adds one and
               // has its name appended to missingTables with a trailing comma.
               for(int errCount = 0; !rstable.bkIsAfterLast(); rstable.bkNext()) {
                  mytable = rstable.bkGetString(1).toLowerCase();
                  if(StringUtil.instr(array, "," + mytable + ",") == -1) {
                     ++errCount;
                     missingTables = missingTables + mytable + ",";
                  }

                  // The check runs after each row, so the exception fires on the 31st unknown
                  // table, and the message shows only the tables seen so far.
                  if(errCount > 30) {
                     // The message is chosen by the same flag prefix: "C" first, then "F",
                     // otherwise a generic one.
                     if(sProductFlag.startsWith("C")) {
                        throw new BKError(-999, "", "不符合财税通产品使用环境请和ExampleSoft公司联系 " + missingTables);
                     }

                     if(sProductFlag.startsWith("F")) {
                        throw new BKError(-999, "", "不符合myERP产品使用环境请和ExampleSoft公司联系 " + missingTables);
                     }

                     throw new BKError(-999, "", "不符合本产品使用环境请和ExampleSoft公司联系 " + missingTables);
                  }
               }

               sql = "select TaxCode from ERA_SysInfo where id<>-1 ";
               rs = _context.getDBM().getResultSet(sql);
               rs.bkFirst();
               // Only the first system-info row is used; the tax-code column is named by a decoded
               // string.
               String sTaxCode = rs.bkGetString(Base34Codec3.decodeBigIntString("3482515581019579493"));
               String serviceName = _context.getServiceName();
               int serverPort = _context.getServerPort();
               String dsnWithNoPrefix = _context.getEnv().getDSNWithNoPrefix();
               // The last character of the dongle code holds the key version, and the remaining
               // characters are the encoded key. For "XYZ7", "7" gives the version and "XYZ" is
               // decoded and passed to KeyEncoder.
               int keyVersion = Base34Codec3.decodeBase34Big(dongleEncodee.substring(dongleEncodee.length() - 1)).intValue();
               // the stored dongle code must match the key computed for this installation
               if(!MachineIdUtil.computeKey(sLicenseCode, sTaxCode, (String)MachineIdUtil.getMacAddresses().get(0), serviceName, serverPort, dsnWithNoPrefix, keyVersion)
                     .equals(KeyEncoder.encode(Base34Codec3.decodeBase34Big(dongleEncodee.substring(0, dongleEncodee.length() - 1))))) {
                  // The registration error's code is set to -999, the same as the table-check
                  // errors, so callers get one code for both failures.
                  BKError error = MachineIdUtil.registrationError();
                  error.setErrCode(-999);
                  throw error;
               }
               // On a match the result is the limit from the license code, which is 0 for codes
               // not starting with "C" or "F".
               return this.getCodeLimit(sLicenseCode);
            }
         } else {
            return 0;
         }
      } catch (Throwable thrown) {
         // Checked exceptions from the queries leave through this call without being wrapped.
         throw sneakyThrow(thrown);
      }
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown as is and the method never
      // returns. The RuntimeException return type only lets callers write "throw sneakyThrow(...)"
      // so the compiler accepts that every path ends.
      throw (T) thrown;
   }
}
