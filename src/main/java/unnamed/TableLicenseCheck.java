/*
 * Checks a database against a product license. checkLicenseLimit reads a product short name and
 * license number, rejects a database holding more than 30 tables outside a product-specific list,
 * and then compares a key computed from server and hardware details with one derived from the
 * license number. A match returns the level from parseLicenseLevel, and a mismatch throws a
 * BKError with code -999. isLicenseValid runs the base check and then limits the number of
 * accounting periods once the general ledger has started. Both public methods pass any throwable
 * out through rethrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

public final class TableLicenseCheck extends LicenseChecker25 {
	public TableLicenseCheck() {
		super(null);
	}

	@Override
	public final int checkLicenseLimit(MBillContext bctx) {
		try {
			// taxRate is returned only when the first query yields no row, so that case gives 0;
			// every path inside the if returns or throws.
			int taxRate = 0;
			DBManager dbm = bctx.getDBM();
			// Column 1 of the first row is the product short name and column 2 is the license
			// number.
			String sql = Base34Codec10.decodeBigString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
			BKRowSet rs = dbm.getResultSet(sql);

			if (rs.bkFirst()) {

				String productShortName = rs.bkGetString(1);
				String licenseNumber = rs.bkGetString(2);
				// A blank license number returns 0 before any table or key check runs.
				if (StringUtil.isBlankOrNull(licenseNumber)) {
					return 0;
				}

				// 检查表数量
				String sqlTableNum = dbm.getAllTablesSQL();
				// Runs the same query text again; its first column picks the extra allowed tables
				// and the error message wording.
				sql = Base34Codec10.decodeBigString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
				rs = bctx.getDBM().getResultSet(sql);
				String production = "";
				// With no row, production stays empty, which the branch below treats like an F
				// product.
				if (rs.bkSize() > 0) {
					rs.bkFirst();
					production = rs.bkGetString(1);
				}
				// Names sit between commas so that searching for ",name," matches whole names
				// only; the list starts with a comma but has none after its last name until a
				// branch below appends one.
				String tables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit"
						+ ",CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend"
						+ ",CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period"
						+ ",GP_CURRENCY,GP_EXCHRDATAt"
						+ ",ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume"
						+ ",CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE"
						+ ",CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl"
						+ ",SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE"
						+ ",CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem"
						+ ",CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup"
						+ ",CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType"
						+ ",GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole"
						+ ",SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl"
						+ ",SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef"
						+ ",CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier"
						+ ",GP_CORPORATION"
						+ ",ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep"
						+ ",Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl"
						+ ",ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl"
						+ ",ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead"
						+ ",SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl"
						+ ",ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE"
						+ ",CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm"
						+ ",Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants"
						+ ",era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype"
						+ ",gp_exchrdata,gp_optright"
						+ ",pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice"
						+ ",pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget"
						+ ",boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop"
						+ ",era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his"
						+ ",scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";

				// Empty or F products allow this list plus the F tables, and C products allow only
				// this list. Any other prefix clears the list, so every table counts as unlisted
				// and a database with 31 or more tables fails.
				if (production.length() == 0 || production.startsWith("F")) {
					tables += ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,";
					tables += "SCM_AskPriceBillHead,SCM_AskPriceBillDtl,";
					tables += "SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,";
					tables += "SCM_PurAnnounce,SCM_PurAnnounceDtl,";
					tables += "SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,";
					tables += "SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,";
					tables += "SCM_SReturn,SCM_SReturnDtl,";
					tables += "SCM_SalAnnounceHead,SCM_SalAnnounce3,";
					tables += "SCM_StockTakingList,SCM_StockTakingListDtl,";
					tables += "SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,";
					tables += "SCM_MRPParameter,";
					tables += "SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,";
					tables += "SCM_MainProductPlanHead,SCM_MainProductPlanDtl,";
					tables += "SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,";
					tables += "SCM_ToManage,SCM_About_LinkManHead,";
					tables += "v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,";
					tables += "v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,";
					tables += "v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,";
					tables += "v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,";
					tables += "v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,";
					tables += "v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,";
					tables += "v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,";
					tables += "v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,";
					tables += "v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
				} else {
					if (production.startsWith("C")) {
						// The trailing comma lets the last name of the base list match.
						tables += ",";
					} else
						tables = "";
				}

				// Table names are lowercased too, so the match ignores case.
				tables = tables.toLowerCase();
				// Runs the table-listing SQL taken from the DBManager earlier.
				rs = dbm.getResultSet(sqlTableNum);
				rs.bkFirst();
				int errNum = 0;
				String errTables = "";
				while (!rs.bkIsAfterLast()) {
					String tableName = rs.bkGetString(1).toLowerCase();
					// instr returns -1 for a name not in the list; that table is counted and
					// appended to the error text.
					if (StringUtil.instr(tables, ","
							+ tableName + ",") == -1) {
						errNum++;
						errTables += tableName + ",";
					}
					// Tested after each table, so the error fires on the 31st unlisted table and
					// names only the ones found so far; with 30 or fewer the loop ends and the key
					// check runs.
					if (errNum > 30) {
						// The message wording follows the production prefix: C, F or any other.
						if (production.startsWith("C")) {
							throw new BKError(-999, "",
									"不符合财税通产品使用环境请和Examplesoft公司联系 "
											+ errTables);
						} else if (production.startsWith("F")) {
							throw new BKError(-999, "",
									"不符合myERP产品使用环境请和Examplesoft公司联系 "
											+ errTables);
						} else {
							throw new BKError(-999, "",
									"不符合本产品使用环境请和Examplesoft公司联系 "
											+ errTables);
						}
					}
					rs.bkNext();
				}
				{
					// The first system-info row whose id is not -1 supplies strKey.
					BKRowSet brs = bctx.getDBM().getResultSet(
							"select TaxCode from ERA_SysInfo where id<>-1 ");
					brs.bkFirst();
					String strKey = brs.bkGetString(Base34Codec10.decodeBigString("3482515581019579493"));

					String serverName = bctx.getServiceName();
					int servicePort = bctx.getServerPort();
					String dsn = bctx.getEnv().getDSNWithNoPrefix();

					// The last character of the license number is parsed into len for computeKey,
					// and the characters before it form nlicense.
					String s = licenseNumber.substring(licenseNumber.length() - 1);
					int len = Base34Codec10.parseWideBigInteger(s).intValue();

					// The expected key is computed from the product name, strKey, the first MAC
					// address, the service name, the port and the DSN.
					BigInteger key = HardwareIdUtil3.computeKey(productShortName, strKey,
							(String) HardwareIdUtil3.getMacAddresses().get(0),
							serverName, servicePort, dsn, len);

					String nlicense = licenseNumber.substring(0, licenseNumber.length() - 1);
					// The license body is parsed to a BigInteger and passed through modPow; the
					// license passes only when the result equals the computed key.
					BigInteger nlicenseKey = ModularExponentiator.modPow(Base34Codec10.parseWideBigInteger(nlicense));
					if (key.equals(nlicenseKey)) {
						return parseLicenseLevel(productShortName);
					} else {
						// The error code is set to -999, the same code as the table-count errors.
						BKError error = HardwareIdUtil3.newKeyError();
						error.setErrCode(-999);
						throw error;
					}
				}
			}

			return taxRate;
		} catch (Throwable thrown) {
			// Every throwable, including the BKErrors thrown above, leaves unchanged.
			throw rethrow(thrown);
		}
	}

	@Override
	public final int parseLicenseLevel(String licenseNumber) {
		// Only arguments starting with C or F carry a level, parsed by parseBase34 from the
		// characters at indexes 1 and 2; for example, "C0A..." parses "0A". Any other first letter
		// gives 0, and an argument shorter than three characters makes substring throw.
		if (licenseNumber.startsWith("C")
				|| licenseNumber.startsWith("F")) {
			return Base34Codec10.parseBase34(licenseNumber.substring(1, 3));
		}
		return 0;
	}

	@Override
	public final boolean isLicenseValid(MBillContext bctx) {
		try {
			// The base check must pass first; a false result from it ends the check.
			if (!super.isLicenseValid(bctx))
				return false;
			DBManager dbm = bctx.getDBM();
			BKRowSet rs = null;
			String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
			try {
				// If the system-info query fails or returns no row, the license counts as valid.
				rs = bctx.getDBM().getResultSetNoBuildDB(sql);
			} catch (Throwable e) {
				return true;
			}

			if (rs.bkSize() == 0) {
				return true;
			}
			rs.bkFirst();

			int IsGlStart = rs.bkGetInt(Base34Codec10.decodeBigString("228028510187082794234484"));
			// Zero means the ledger has not started, so no period limit applies.
			if (IsGlStart == 0) {
				return true;
			}
			int startPeriodid = rs.bkGetInt("StartPeriodID");
			int CurrentPeriodID = rs.bkGetInt("CurrentPeriodID");

			// Selects the period IDs between the start and current period, both included. For
			// example, start 5 and current 8 selects up to four rows (IDs 5 to 8); four is more
			// than 3, so that check fails.
			sql = "Select ID From CP_Period where " + startPeriodid
					+ "<=ID And ID <=" + CurrentPeriodID;
			rs = dbm.getResultSet(sql);
			if (rs.bkSize() == 0) {
				return true;
			}
			rs.bkFirst();
			if (rs.bkSize() > 3) {
				return false;
			}
			return true;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// 不声明受检异常地原样重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
		// return type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}

}
