/*
 * Adds usage limits on top of the inherited license checks. isAllowed first defers to the parent,
 * then refuses use once the range from the start period to the current period covers more than
 * three period rows. verifyLicense reads a stored license id and key and rejects databases with
 * more than 30 tables outside a version-specific whitelist. It then rebuilds a key from local
 * values and compares it with the value recovered from the license key, returning getLicenseLevel
 * for the id on a match. Failures in either method leave unwrapped through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * Passes null to the parent constructor; the shown methods read their data from the MBillContext
 * they are given, not from constructor state.
 */
public final class UsageLimitChecker extends LicenseChecker40 {
   public UsageLimitChecker() {
      super(null);
   }

   /**
    * Returns 0 for ids not starting with C or F; otherwise it reads the two characters after the
    * prefix as a base-34 number, e.g. "F05…" parses "05". A null id, or one shorter than three
    * characters, fails with a runtime exception from startsWith or substring.
    */
   @Override
   public final int getLicenseLevel(String licenseId) {
      if (!licenseId.startsWith("C") && !licenseId.startsWith("F")) {
         return 0;
      }
      return BigIntCodec2.parseBase34Int(licenseId.substring(1, 3));
   }

   /**
    * Returns true unless the parent refuses or the period range is too long. Missing system info
    * is treated permissively: a failed query, an empty result or a zero in the flag column each
    * return true.
    */
   @Override
   public final boolean isAllowed(MBillContext bctx) {
      try {
         // The parent's verdict comes first, so the period check never overrides a refusal there.
         if (!super.isAllowed(bctx)) {
            return false;
         }
         DBManager mdbm = bctx.getDBM();
         String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
         BKRowSet srs;
         // Only this query is guarded, so its failure allows use; failures later in the method
         // reach the outer catch and propagate.
         try {
            srs = bctx.getDBM().getResultSetNoBuildDB(sql);
         } catch (Throwable e) {
            return true;
         }
         // Only the first system-info row is examined, and rows with id -1 are excluded by the
         // query.
         if (srs.bkSize() == 0) {
            return true;
         }
         srs.bkFirst();
         // A zero in this column skips the period check entirely.
         if (srs.bkGetInt(BigIntCodec2.decodeText("228028510187082794234484")) == 0) {
            return true;
         }
         int fromID = srs.bkGetInt("StartPeriodID");
         int toID = srs.bkGetInt("CurrentPeriodID");
         // Counts period rows whose ID lies between StartPeriodID and CurrentPeriodID inclusive.
         // For example, start 5 and current 9 with IDs 5 through 9 present gives 5 rows. Both
         // bounds are ints, so only numbers are concatenated into the SQL.
         BKRowSet prs = mdbm.getResultSet("Select ID From CP_Period where " + fromID + "<=ID And ID <=" + toID);
         if (prs.bkSize() == 0) {
            return true;
         }
         prs.bkFirst();
         // 使用超过三个会计期间则不放行
         if (prs.bkSize() > 3) {
            // Continuing the example, 5 rows exceed 3 and use is refused; 3 rows would still be
            // allowed.
            return false;
         }
         return true;
      } catch (Throwable e) {
         // Rethrows the original throwable, checked or not, without wrapping.
         throw sneakyThrow(e);
      }
   }

   /**
    * Returns 0 when no license row exists or its key is blank. Otherwise it validates the table
    * set and the key and returns the level from getLicenseLevel. When either check fails it throws
    * a BKError with code -999.
    */
   @Override
   public final int verifyLicense(MBillContext bctx) {
      // 1.拼接客户序列号、税号、硬件信息、中间件服务名、中间件端口、DSN服务名等
      // 2.获取用户的许可证
      // 3.校验拼接结果与许可证解出的值是否一致
      try {
         String licenseSql = BigIntCodec2.decodeText(
            "137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926"
         );
         BKRowSet licenseRs = bctx.getDBM().getResultSet(licenseSql);
         // Only the first row is used: column 1 is taken as the license id and column 2 as the
         // key.
         if (licenseRs.bkFirst()) {
            String licenseId = licenseRs.bkGetString(1);
            String licenseKey = licenseRs.bkGetString(2);
            if (StringUtil.isBlankOrNull(licenseKey)) {
               return 0;
            }
            DBManager dbm = bctx.getDBM();
            String allTablesSql = dbm.getAllTablesSQL();
            String versionSql = BigIntCodec2.decodeText(
               "137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926"
            );
            BKRowSet versionRs = bctx.getDBM().getResultSet(versionSql);
            // An empty result leaves the flag empty, which selects the widest whitelist below.
            String versionFlag = "";
            if (versionRs.bkSize() > 0) {
               versionRs.bkFirst();
               versionFlag = versionRs.bkGetString(1);
            }

            // 不同产品在此对应于各自的白名单表
            String baseTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
            String whitelist;
            // The flag picks the whitelist. An empty or F-prefixed flag gets the base tables plus
            // the extra tables, and a C-prefixed flag gets the base tables alone. Any other flag
            // gets an empty whitelist, so every table counts as unlisted.
            if (versionFlag.length() != 0 && !versionFlag.startsWith("F")) {
               if (versionFlag.startsWith("C")) {
                  // The trailing comma closes the last base entry so that it can match the
                  // comma-wrapped probe below.
                  whitelist = baseTables + ",";
               } else {
                  whitelist = "";
               }
            } else {
               // baseTables already begins with a comma and the appended list ends with one, so
               // each entry sits between commas.
               whitelist = baseTables
                  + ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,"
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

            // Table names are lowercased as well, which makes the match case-insensitive.
            whitelist = whitelist.toLowerCase();
            BKRowSet tablesRs = dbm.getResultSet(allTablesSql);
            tablesRs.bkFirst();
            int count = 0;
            String unlisted = "";
            // 白名单以外的表超过30个则视为不符合使用环境
            while (!tablesRs.bkIsAfterLast()) {
               String tableName = tablesRs.bkGetString(1).toLowerCase();
               // Wrapping the name in commas demands an exact entry match, so cp_mtl is not found
               // inside ,cp_mtldtl,.
               if (StringUtil.instr(whitelist, "," + tableName + ",") == -1) {
                  count++;
                  unlisted = unlisted + tableName + ",";
               }

               // The limit is checked after each row, so the 31st unlisted table throws at once
               // and later tables are not read. With an empty whitelist, any database holding 31
               // or more tables fails.
               if (count > 30) {
                  // The message text depends on the flag prefix (C, F, or neither), and each
                  // variant ends with the comma-separated unlisted names collected so far.
                  if (versionFlag.startsWith("C")) {
                     throw new BKError(
                        -999,
                        "",
                        "\u4e0d\u7b26\u5408\u8d22\u7a0e\u901a\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
                           + unlisted
                     );
                  }

                  if (versionFlag.startsWith("F")) {
                     throw new BKError(
                        -999,
                        "",
                        "\u4e0d\u7b26\u5408myERP\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
                           + unlisted
                     );
                  }

                  throw new BKError(
                     -999,
                     "",
                     "\u4e0d\u7b26\u5408\u672c\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
                        + unlisted
                  );
               }

               tablesRs.bkNext();
            }

            // Reads the tax field from the first system-info row. With the service name, port and
            // DSN below, and the license id, first hardware id and level, it makes up the expected
            // key.
            BKRowSet taxRs = bctx.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
            taxRs.bkFirst();
            String taxCode = taxRs.bkGetString(BigIntCodec2.decodeText("3482515581019579493"));
            String serviceName = bctx.getServiceName();
            int serverPort = bctx.getServerPort();
            String dsnName = bctx.getEnv().getDSNWithNoPrefix();
            // 许可证的最后一位为版本级别
            int levelId = BigIntCodec2.parseBase58BigInt(licenseKey.substring(licenseKey.length() - 1)).intValue();
            // The key body, parsed as a base-58 number and passed through modPow, must equal the
            // key built from the local values. Any difference in tax code, hardware id, service,
            // port, DSN or level fails the check.
            if (!HardwareFingerprint.buildKey(licenseId, taxCode, (String) HardwareFingerprint.listHardwareIds().get(0), serviceName, serverPort, dsnName, levelId)
                  .equals(ModularExponentiation4.modPow(BigIntCodec2.parseBase58BigInt(licenseKey.substring(0, licenseKey.length() - 1))))) {
               // The error object comes from HardwareFingerprint; only its code is forced to -999
               // here.
               BKError error = HardwareFingerprint.codedMessageError();
               error.setErrCode(-999);
               throw error;
            }
            // The level returned comes from the license id, not from the levelId parsed from the
            // key.
            return this.getLicenseLevel(licenseId);
         }
         return 0;
      } catch (Throwable e) {
         // Rethrows the BKErrors above and any other failure unchanged.
         throw sneakyThrow(e);
      }
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as an unchecked type at each call, so the compiler accepts rethrowing a
      // checked exception here. The return type lets callers write throw sneakyThrow(e), though
      // the method never actually returns.
      throw (T) thrown;
   }
}
