/*
 * Checks a license stored in the database behind an MBillContext and reports a product level.
 * checkLicense reads a license code and an encrypted license from the first row of a run-time
 * decoded query, and it returns 0 when there is no row or the license is blank. Otherwise it lists
 * every database table and throws once more than 30 are missing from an allowed list chosen by the
 * first letter of a value from a second query. It then builds a key from the license code, a tax
 * code, the first MAC address and connection details, and throws unless that key equals the value
 * derived from the stored license; on a match it returns levelOf(licenseCode). isAllowed adds to
 * the parent's check a limit of three periods between the start and current period.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import lombok.SneakyThrows;

import java.math.BigInteger;

public final class LicenseChecker16 extends LicenseChecker68 {
	@Override
	@SneakyThrows
	public final int checkLicense(MBillContext context) {
		// The query text is decoded at run time; column 1 of its first row is the license code and
		// column 2 the encrypted license.
		String sql = RadixCodec.decodeText(
				"137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
		BKRowSet resultSet = context.getDBM().getResultSet(sql);

		if (resultSet.bkFirst()) {
			String licenseCode = resultSet.bkGetString(1);
			String encryptedLicense = resultSet.bkGetString(2);
			if (StringUtil.isBlankOrNull(encryptedLicense)) {
				// A blank license gives level 0 without any table or key checks.
				return 0;
			}

			// limit all tables
			DBManager dbManager = context.getDBM();
			String sysSql = dbManager.getAllTablesSQL();
			// Built from the same encoded text as the first query; column 1 of its first row
			// decides which table list applies.
			String billSql = RadixCodec.decodeText(
					"137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");

			BKRowSet billRS = context.getDBM().getResultSet(billSql);
			String billFiled = "";
			// With no row, billFiled stays empty, which selects the fuller list below.
			if (billRS.bkSize() > 0) {
				billRS.bkFirst();
				billFiled = billRS.bkGetString(1);
			}
			// The list starts with a comma and separates names with commas, so each entry can be
			// found as ",name,".
			String tabs = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
			String Output = billFiled;
			String scmTabs = "";

			// An empty value or one starting with F adds the extra list; C adds only a closing
			// comma; any other first letter leaves scmTabs empty, so every table counts as
			// unlisted.
			if (Output.length() == 0 || Output.startsWith("F")) {
				scmTabs = tabs
						+ ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
			} else if (Output.startsWith("C")) {
				scmTabs = tabs + ",";
			}

			// Both sides are lowercased, so table names match regardless of case.
			scmTabs = scmTabs.toLowerCase();
			resultSet = dbManager.getResultSet(sysSql);
			resultSet.bkFirst();

			int errCount = 0;
			String errTabs = "";
			while (!resultSet.bkIsAfterLast()) {
				String tableName = resultSet.bkGetString(1).toLowerCase();
				// Wrapping the name in commas matches whole entries only, so "scm_sorder" is not
				// found inside ",scm_sorderhook,".
				if (StringUtil.instr(scmTabs, "," + tableName + ",") == -1) {
					errCount++;
					errTabs += tableName + ",";
				}

				// Checked inside the loop, so the error is thrown at the 31st unlisted table and
				// names only those collected so far; its wording depends on the first letter of
				// Output.
				if (errCount > 30) {
					if (Output.startsWith("C")) {

						throw new BKError(-999, "", "不符合财税通产品使用环境请和ACME公司联系 " + errTabs);
					} else if (Output.startsWith("F")) {
						throw new BKError(-999, "", "不符合myERP产品使用环境请和ACME公司联系 " + errTabs);
					} else {
						throw new BKError(-999, "", "不符合本产品使用环境请和ACME公司联系 " + errTabs);
					}
				}
				resultSet.bkNext();
			}
			// check crypto
			DBManager dbm = context.getDBM();
			// The tax code column below is read by a name decoded at run time.
			BKRowSet rowSet = dbm.getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
			rowSet.bkFirst();
			String corporationCode = rowSet
					.bkGetString(RadixCodec.decodeText("3482515581019579493"));

			String serviceName = context.getServiceName();
			int servicePort = context.getServerPort();
			String dsn = context.getEnv().getDSNWithNoPrefix();
			// The last character of the stored license, decoded as base58, is the product type;
			// the characters before it are the encrypted value.
			int productType = RadixCodec.decodeBase58(
					encryptedLicense.substring(encryptedLicense.length() - 1)).intValue();
			// Only the first MAC address in HostIdentity2's list takes part in the key.
			String serverMac = (String) HostIdentity2.getMacList().get(0);

			BigInteger serverKey = HostIdentity2.buildKey(licenseCode, corporationCode, serverMac,
					serviceName, servicePort, dsn, productType);
			// The decoded body passes through RsaEncryptor5.encrypt and must equal the key built
			// from this server's details.
			BigInteger encryptedServerKey = RsaEncryptor5.encrypt(RadixCodec.decodeBase58(encryptedLicense.substring(0,
					encryptedLicense.length() - 1)));
			if (!serverKey.equals(encryptedServerKey)) {
				// The error comes from HostIdentity2.cryptoError with its code set to -999, the
				// code used by the table check above.
				BKError error = HostIdentity2.cryptoError();
				error.setErrCode(-999);
				throw error;
			}
			// The level is returned only after both the table check and the key check pass.
			return levelOf(licenseCode);
		}
		return 0;
	}

	public LicenseChecker16() {
		super(null);
	}

	@Override
	public final int levelOf(String licenseCode) {
		// Only codes starting with C or F carry a level, read from the two characters after the
		// prefix as base 34; a code such as "C7" with fewer than three characters throws here.
		if (licenseCode.startsWith("C") || licenseCode.startsWith("F")) {
			String piece = licenseCode.substring(1, 3);
			int level = RadixCodec.decodeBase34(piece);
			return level;
		}
		return 0;
	}

	@Override
	@SneakyThrows
	public final boolean isAllowed(MBillContext context) {
		// The parent's check must pass first; this only adds a further limit.
		if (!super.isAllowed(context)) {
			return false;
		}
		DBManager dbm = context.getDBM();
		String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
		BKRowSet rs = null;
		try {
			rs = context.getDBM().getResultSetNoBuildDB(sql);
		} catch (Throwable e2) {
			// If the query fails, the check passes.
			return true;
		}
		// No system info row means no limit applies.
		if (rs.bkSize() == 0) {
			return true;
		} else {
			rs.bkFirst();
			// A zero in the column named by this run-time decoded text means no limit applies.
			if (rs.bkGetInt(RadixCodec.decodeText("228028510187082794234484")) == 0) {
				return true;
			}
			int sp = rs.bkGetInt("StartPeriodID");
			int cp = rs.bkGetInt("CurrentPeriodID");
			// Counts the period IDs from the start period to the current one, both ends included.
			rs = dbm.getResultSet("Select ID From CP_Period where " + sp + "<=ID And ID <=" + cp);
			if (rs.bkSize() == 0) {
				return true;
			}
			rs.bkFirst();
			// More than three periods fail: start 1 and current 4, with IDs 1 to 4 present, give 4
			// rows and false, while current 3 gives 3 rows and true.
			if (rs.bkSize() > 3) {
				return false;
			} else {
				return true;
			}
		}
	}
}
