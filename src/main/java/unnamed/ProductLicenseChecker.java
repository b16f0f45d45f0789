/*
 * Enforces product licensing against the connected database. validateLicense reads a stored
 * license key and signature and rejects a database holding more than 30 tables outside the
 * product's allowed list. It then recomputes a hash from the key, tax code, first MAC address,
 * service name, port and DSN, and compares it with the signature after RSA processing; on a match
 * the key's limit is returned. isWithinLimit adds a bound on how many period rows lie between the
 * start and current period, applied once a system-info flag is nonzero. Both methods pass any
 * throwable on unchanged through rethrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

public final class ProductLicenseChecker extends BaseLicenseChecker {
	public ProductLicenseChecker() {
		super(null);
	}

	/**
	 * The first character selects the product, C or F, and any other prefix allows 0. Characters 1
	 * and 2 are decoded as a base-34 number, so a key "Cxy…" yields the decoded value of "xy". The
	 * key needs at least three characters or substring throws.
	 */
	@Override
	public final int getLicenseLimit(String paramString) {
		if ((!paramString.startsWith("C")) && (!paramString.startsWith("F")))
			return 0;
		return Base34Codec2.decodeBase34(paramString.substring(1, 3));
	}

	@Override
	public final boolean isWithinLimit(MBillContext paramMBillContext) {
		try {
			// The base class check runs first, and its refusal ends the method before any query.
			if (!super.isWithinLimit(paramMBillContext))
				return false;
			DBManager localDBManager = paramMBillContext.getDBM();
			BKRowSet localBKRowSet;
			try {
				localBKRowSet = paramMBillContext.getDBM().getResultSetNoBuildDB(
						"Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ");
			} catch (Throwable localThrowable1) {
				return true;
			}
			// With no system-info row, no period bound applies.
			if (localBKRowSet.bkSize() == 0)
				return true;
			localBKRowSet.bkFirst();
			String str = Base34Codec2.decodeBigString("228028510187082794234484");

			// The column name is decoded at runtime; a zero value skips the period count entirely.
			int i = localBKRowSet.bkGetInt(str);
			if (i == 0)
				return true;
			int j = localBKRowSet.bkGetInt("StartPeriodID");
			int k = localBKRowSet.bkGetInt("CurrentPeriodID");
			// Both IDs are inlined as integers, and the query keeps CP_Period rows whose ID lies
			// in the inclusive range. Start 5 and current 9 with rows 5 to 9 present gives 5 rows,
			// more than 3, so false; rows 5 to 7 give 3, so true.
			String str2 = "Select ID From CP_Period where " + j + "<=ID And ID <=" + k;
			BKRowSet localBKRowSet2 = localDBManager.getResultSet(str2);
			if (localBKRowSet2.bkSize() == 0)
				return true;
			localBKRowSet2.bkFirst();
			if (localBKRowSet2.bkSize() > 3)
				return false;
			return true;
		} catch (Throwable localThrowable) {
			throw rethrow(localThrowable);
		}
	}

	@Override
	public final int validateLicense(MBillContext paramMBillContext) {
		try {
			// Only the first row is used: column 1 is the key, whose prefix picks product and
			// limit, and column 2 is the signature. Without a row the method returns 0 at the end.
			BKRowSet localBKRowSet = paramMBillContext.getDBM().getResultSet(
					Base34Codec2.decodeBigString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926"));
			if (localBKRowSet.bkFirst()) {
				String str1 = localBKRowSet.bkGetString(1);
				String str2 = localBKRowSet.bkGetString(2);
				// A blank signature yields 0 before any environment or signature check.
				if (StringUtil.isBlankOrNull(str2))
					return 0;
				DBManager localDBManager = paramMBillContext.getDBM();
				String allTablesSQL = localDBManager.getAllTablesSQL();
				String str3 = "";
				// The same query runs again and column 1 is taken, so str3 holds the key; it stays
				// empty only if this second query finds no rows.
				BKRowSet localBKRowSet2 = paramMBillContext.getDBM().getResultSet(
						Base34Codec2.decodeBigString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926"));
				if (localBKRowSet2.bkSize() > 0) {
					localBKRowSet2.bkFirst();
					str3 = localBKRowSet2.bkGetString(1);
				}
				// Names are matched as ",name," in lowercase, so the leading comma lets the first
				// entry match whole names only, and "CP_MTL" is found as ",cp_mtl," but not inside
				// ",cp_mtldtl,".
				String str4 = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
				String str5 = "";
				// An empty or F prefix adds supply-chain tables, whose list ends with a comma. A C
				// prefix only adds the closing comma. Any other prefix leaves str5 empty, so every
				// table counts as unknown.
				if ((str3.length() == 0) || (str3.startsWith("F"))) {
					str5 = str4
							+ ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
				} else {
					if (str3.startsWith("C"))
						str5 = str4 + ",";
				}
				str5 = str5.toLowerCase();

				BKRowSet localBKRowSet3 = localDBManager.getResultSet(allTablesSQL);

				int k = 0;
				String str6 = "";

				// Collect tables not in the allowed list; more than 30 means a foreign environment
				for (localBKRowSet3.bkFirst(); !(localBKRowSet3.bkIsAfterLast()); localBKRowSet3.bkNext()) {
					String str7 = localBKRowSet3.bkGetString(1).toLowerCase();
					if (StringUtil.instr(str5, "," + str7 + ",") == -1) {
						k++;
						str6 = str6 + str7 + ",";
					}
					// The test runs after every row, so the error is thrown on the 31st unknown
					// table, listing all 31 names; at most 30 unknown tables pass. The message
					// text is chosen by the key prefix.
					if (k > 30)
						if (str3.startsWith("C")) {
							throw new BKError(-999, "",
									"不符合财税通产品使用环境请和ACME公司联系 " + str6);
						} else if (str3.startsWith("F")) {
							throw new BKError(-999, "",
									"不符合myERP产品使用环境请和ACME公司联系 " + str6);
						} else {
							throw new BKError(-999, "",
									"不符合本产品使用环境请和ACME公司联系 " + str6);
						}
				}

				BKRowSet localBKRowSet4 = paramMBillContext.getDBM().getResultSet(
						"select TaxCode from ERA_SysInfo where id<>-1 ");
				localBKRowSet4.bkFirst();
				// The TaxCode column read here is named by a runtime-decoded string.
				String str8 = localBKRowSet4.bkGetString(Base34Codec2.decodeBigString("3482515581019579493"));
				String str9 = paramMBillContext.getServiceName();
				int l = paramMBillContext.getServerPort();
				String str10 = paramMBillContext.getEnv().getDSNWithNoPrefix();
				// The signature's last character is split off and decoded base-58 into an integer
				// that joins the hash inputs. The remaining characters, decoded base-58, form the
				// signed value.
				String str11 = str2.substring(str2.length() - 1);

				int i2 = Base34Codec2.decodeBase58Big(str11).intValue();
				str2 = str2.substring(0, str2.length() - 1);
				// The hash ties the key to tax code, the first MAC address from HostIdentifier2,
				// service name, port and DSN without prefix, so changing any of these changes it.
				// At least one MAC address must be found.
				BigInteger str12 = HostIdentifier2.computeLicenseHash(str1,
						str8, (String) HostIdentifier2.getMacAddresses().get(0),
						str9, l, str10, i2);
				BigInteger localBigInteger2 = Base34Codec2.decodeBase58Big(str2);
				// The decoded signature is passed through RsaEncryptor8.encrypt and must equal the
				// hash by BigInteger value.
				BigInteger str13 = RsaEncryptor8.encrypt(localBigInteger2);
				if (!(str12.equals(str13))) {
					// A mismatch gets error code -999, the same code as the environment errors
					// above.
					BKError localBKError = HostIdentifier2.createLicenseError6();
					localBKError.setErrCode(-999);
					throw localBKError;
				}
				// A valid signature returns the limit encoded in the key, via getLicenseLimit.
				return getLicenseLimit(str1);
			}

			return 0;
		} catch (Throwable localThrowable) {
			throw rethrow(localThrowable);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates unchanged while callers
		// infer T as RuntimeException and need no throws clause. The RuntimeException return type
		// lets call sites write "throw rethrow(x)", which ends the branch for the compiler.
		throw (T) thrown;
	}

}
