/*
 * Checks a product license on top of LicenseChecker72. parseLevel reads a level from the license
 * code. isWithinLimits adds a limit on the number of accounting periods after the base check
 * passes. verify reads the license code and key from the database and makes sure the database's
 * tables fit the product's allowed list. It then compares a key computed from machine and server
 * details with the transformed stored key, and returns the code's level on success. Any throwable
 * raised in isWithinLimits or verify leaves through rethrowUnchecked unchanged.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

public final class TaxLicenseCheck extends LicenseChecker72 {
	public TaxLicenseCheck() {
		super(null);
	}

	@Override
	public final int parseLevel(String code) {
		// Codes starting with "C" or "F" carry the level in their second and third characters,
		// read as base 34; any other code gives 0. A "C" or "F" code shorter than three characters
		// throws from substring, and a null code throws NullPointerException.
		return !(code.startsWith("C"))
				&& (!code.startsWith("F"))
						? 0
						: SerialCodec.parseBase34(code.substring(1, 3));
	}

	@Override
	public final boolean isWithinLimits(MBillContext context) {
		try {
			if (!super.isWithinLimits(context)) {
				return false;
			}
			DBManager dbm = context.getDBM();
			String sysInfoSql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
			BKRowSet sysInfo = null;
			// A failing system-info query counts as within limits.
			try {
				sysInfo = context.getDBM().getResultSetNoBuildDB(sysInfoSql);
			} catch (Throwable e) {
				return true;
			}
			if (sysInfo.bkSize() == 0) {
				return true;
			}
			sysInfo.bkFirst();
			// The column name is decoded at runtime. A value of 0 in it ends the check as within
			// limits.
			if (sysInfo.bkGetInt(SerialCodec.decodeSecret("228028510187082794234484")) == 0) {
				return true;
			}
			int startPeriodId = sysInfo.bkGetInt("StartPeriodID");
			int currentPeriodId = sysInfo.bkGetInt("CurrentPeriodID");
			// Selects existing period IDs from start to current, inclusive. For example, start 5
			// and current 9 can give up to five rows, which is over the limit of three.
			BKRowSet periods = dbm.getResultSet("Select ID From CP_Period where " + startPeriodId
					+ "<=ID And ID <=" + currentPeriodId);
			if (periods.bkSize() == 0) {
				return true;
			}
			periods.bkFirst();
			// more than three used periods exceed the limit
			return periods.bkSize() <= 3;
		} catch (Throwable t) {
			// Checked and unchecked throwables both leave unchanged, even though the method
			// declares none.
			throw rethrowUnchecked(t);
		}
	}

	@Override
	public final int verify(MBillContext context) {
		try {
			String licenseSql = SerialCodec.decodeSecret(
					"137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
			BKRowSet licenseRows = context.getDBM().getResultSet(licenseSql);
			if (!(licenseRows.bkFirst())) {
				return 0;
			}
			String licenseCode = licenseRows.bkGetString(1);
			String licenseKey = licenseRows.bkGetString(2);
			if (StringUtil.isBlankOrNull(licenseKey)) {
				return 0;
			}
			DBManager dbm = context.getDBM();
			String allTablesSql = dbm.getAllTablesSQL();
			// The encoded text is the same as for licenseSql. Column 1 of its first row becomes
			// the product type, which stays empty when there is no row.
			String productSql = SerialCodec.decodeSecret(
					"137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
			BKRowSet productRows = context.getDBM().getResultSet(productSql);
			String productType = "";
			if (productRows.bkSize() > 0) {
				productRows.bkFirst();
				productType = productRows.bkGetString(1);
			}
			// tables every product may contain
			String baseTableNames = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
			String allowTableNamesStr;
			// An empty or "F" type allows the base tables plus the supply-chain tables. "C" allows
			// only the base list, closed with a comma. Any other type allows nothing, so every
			// table counts as unknown; for example, type "X" throws the generic error at the 31st
			// table.
			if (productType.length() != 0 && !productType.startsWith("F")) {
				if (productType.startsWith("C")) {
					allowTableNamesStr = baseTableNames + ",";
				} else {
					allowTableNamesStr = "";
				}
			} else {
				// products of type "F" or without a type also have the supply chain tables
				allowTableNamesStr = new StringBuilder().append(baseTableNames)
						.append(",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,")
						.append("SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,")
						.append("SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,")
						.append("SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,")
						.append("SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,")
						.append("SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,")
						.append("SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,")
						.append("v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,")
						.append("v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,")
						.append("v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,")
						.append("v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,")
						.append("v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,")
						.append("v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,")
						.append("v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,")
						.append("v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,").toString();
			}
			// Both the allowed list and each table name are lowercased, so matching ignores case.
			allowTableNamesStr = allowTableNamesStr.toLowerCase();
			BKRowSet tableRows = dbm.getResultSet(allTablesSql);
			tableRows.bkFirst();
			int unknownCount = 0;
			String errorTables = "";
			while (true) {
				if (tableRows.bkIsAfterLast()) {
					break;
				}
				String tableName = tableRows.bkGetString(1).toLowerCase();
				// Searching for the name wrapped in commas only matches whole entries. For
				// example, "cp_mtl" finds ",cp_mtl," but "cp_mt" finds no ",cp_mt,". The base list
				// begins with a comma so that its first entry matches too.
				if (StringUtil.instr(allowTableNamesStr, "," + tableName + ",") == -1) {
					unknownCount++;
					errorTables = errorTables + tableName + ",";
				}
				// too many foreign tables: the database does not belong to this product
				if (unknownCount > 30) {
					// The check runs on every row, so it throws at the 31st unknown table, listing
					// only the tables collected so far. The message depends on the product type
					// prefix, and every variant has error code -999.
					if (productType.startsWith("C")) {
						throw new BKError(-999, "",
								"\u4e0d\u7b26\u5408\u8d22\u7a0e\u901a\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
										+ errorTables);
					}
					if (productType.startsWith("F")) {
						throw new BKError(-999, "",
								"\u4e0d\u7b26\u5408myERP\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
										+ errorTables);
					}
					throw new BKError(-999, "",
							"\u4e0d\u7b26\u5408\u672c\u4ea7\u54c1\u4f7f\u7528\u73af\u5883\u8bf7\u548cACME\u516c\u53f8\u8054\u7cfb "
									+ errorTables);
				}
				tableRows.bkNext();
			}
			// The tax code comes from the first system-info row, under a column name decoded at
			// runtime.
			BKRowSet taxCodeRows = context.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
			taxCodeRows.bkFirst();
			String taxCodeStr2 = taxCodeRows.bkGetString(SerialCodec.decodeSecret("3482515581019579493"));
			// The service name, server port and data source name feed the key computation, so the
			// key depends on this server's setup as well as on the machine.
			String distName = context.getServiceName();
			int port = context.getServerPort();
			String jndi = context.getEnv().getDSNWithNoPrefix();
			// the last character of the key holds the level, the rest the encrypted value
			int level = SerialCodec.parseBigBase58(licenseKey.substring(licenseKey.length() - 1)).intValue();
			// Only the first machine code from the list is used.
			String machineCode = (String) MachineCode.getMachineCodes().get(0);
			BigInteger computedKey = MachineCode.computeKey(licenseCode, taxCodeStr2, machineCode, distName, port, jndi, level);
			// The stored part of the key, without its last character, is parsed as base 58 and
			// passed through RsaKeyEncryptor.encrypt. It must equal the key computed from the
			// license code, tax code, machine code, server details and level. A mismatch throws
			// the error built by createDongleError, with its code set to -999.
			BigInteger encrypedKey = RsaKeyEncryptor.encrypt(SerialCodec.parseBigBase58(licenseKey.substring(0, licenseKey.length() - 1)));
			if (!computedKey.equals(encrypedKey)) {
				BKError dongleError = MachineCode.createDongleError();
				dongleError.setErrCode(-999);
				throw dongleError;
			}
			// The returned level comes from the license code through parseLevel. The level in the
			// key's last character is used only inside the key computation.
			return parseLevel(licenseCode);
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	// lets checked exceptions pass without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased, so this throws the original throwable unchanged. The
		// RuntimeException return type lets callers write "throw rethrowUnchecked(t)", which tells
		// the compiler the path ends there.
		throw (T) thrown;
	}
}
