/*
 * Runs two license gates against the ERP database. isAllowed first applies the parent's checks,
 * then reads the system info row; once a flag column is non-zero, it rejects databases whose
 * period table holds more than three IDs between the start and current period. verify reads a
 * registration number and refresh code, and throws once more than 30 database tables are missing
 * from a prefix-dependent whitelist. It then rebuilds a key from the registration, tax code,
 * machine code and server identity, compares it with a value derived from the refresh code, and
 * returns getTypeCode on a match. Both methods pass every Throwable through rethrow.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

public final class DbLicenseChecker extends LicenseChecker54 {
	public DbLicenseChecker() {
		super(null);
	}

	@Override
	public final int getTypeCode(String c) {
		// Only registration numbers starting with C or F carry a type: the characters at positions
		// 1 and 2 are read as a base-34 number, so "CAB..." parses "AB". A string shorter than
		// three characters throws StringIndexOutOfBoundsException, and any other prefix yields 0.
		if (c.startsWith("C") || c.startsWith("F")) {
			String type = c.substring(1, 3);
			return Base34Codec9.parseBase34(type);
		}
		return 0;
	}

	@Override
	public final boolean isAllowed(MBillContext context) {
		try {
			// 进行通用检查
			if (super.isAllowed(context) == false) {
				return false;
			}

			// 以下为数据库检查
			DBManager dbManager = context.getDBM();

			// 建账日期的限制
			String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";

			BKRowSet bkRowSet = null;

			// If the system info query itself throws, the check passes instead of blocking.
			try {
				bkRowSet = context.getDBM().getResultSetNoBuildDB(sql);
			} catch (Throwable ex) {
				return true;
			}

			// No system info row means there is nothing to limit, so the check passes.
			if (bkRowSet.bkSize() == 0) {
				return true;
			}
			bkRowSet.bkFirst();

			// The column name is decoded at runtime; a zero value in that column skips the period
			// limit.
			int g =  bkRowSet.bkGetInt(Base34Codec9.decodeText("228028510187082794234484"));
			if (g == 0) {
				return true;
			}

			int 建账日 = bkRowSet.bkGetInt("StartPeriodID");
			int 当前期 =  bkRowSet.bkGetInt("CurrentPeriodID");

			// Both period bounds are inclusive; with start 5 and current 7 the query can return
			// IDs 5, 6 and 7.
			sql = "Select ID From CP_Period where " + 建账日 + "<=ID And ID <=" + 当前期;
			bkRowSet = dbManager.getResultSet(sql);

			if (bkRowSet.bkSize() == 0) { // 当前期为建账前被认为无操作
				return true;
			}

			bkRowSet.bkFirst();

			// Three rows still pass; a fourth row, such as ID 8 when the current period is 8,
			// makes the check fail.
			if (bkRowSet.bkSize() > 3) { // 超过3个期间则不通过
				return false;
			}

			return true;
		} catch (Throwable thrown) {
			// Any Throwable, checked or not, propagates unchanged through rethrow, so callers see
			// the original exception.
			throw rethrow(thrown);
		}
	}

	@Override
	public final int verify(MBillContext context) {
		try {
			// 以下为数据库检查
			// 检查数据库中是否存在未知表
			String missTables = "";

			// The query text is decoded at runtime; its first row supplies the registration number
			// in column 1 and the refresh code in column 2.
			String sql = Base34Codec9.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
			BKRowSet rowSet = context.getDBM().getResultSet(sql);
			// When the query returns no row, the method falls through to return 0.
			if (rowSet.bkFirst()) {
				// 注册号
				String regNo = rowSet.bkGetString(1);
				// 刷新码
				String refreshCode = rowSet.bkGetString(2);
				// A blank refresh code ends verification with type 0, before any table or key
				// check runs.
				if (StringUtil.isBlankOrNull(refreshCode)) {
					return 0;
				}

				MBillContext billContext = context;
				MBillContext mBillContext = billContext;

				// 获取数据库全部表清单的SQL
				DBManager dBManager = billContext.getDBM();
				String dBAllTableSql = dBManager.getAllTablesSQL();

				// The same decoded query runs again, so productor gets the same first column as
				// regNo, and its prefix selects the whitelist below.
				String str2 = Base34Codec9.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");

				BKRowSet rowSet13 = mBillContext.getDBM().getResultSet(str2);

				String productor = "";
				if (rowSet13.bkSize() > 0) {
					rowSet13.bkFirst();
					productor = rowSet13.bkGetString(1);
				}

				// Names are comma-delimited with a leading comma, so every entry, including the
				// first, can be matched as ",name," below.
				String tables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,"
						+ "CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,"
						+ "CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,"
						+ "CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,"
						+ "CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,"
						+ "CP_period,GP_CURRENCY,GP_EXCHRDATAt,"
						+ "ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck," + "ERA_CashItem,"
						+ "ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume," + "CP_ITEM,CP_ITEMTYPE,"
						+ "ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,"
						+ "CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,"
						+ "CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,"
						+ "CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,"
						+ "GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,"
						+ "CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,"
						+ "CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,"
						+ "CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,"
						+ "SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,"
						+ "ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,"
						+ "ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,"
						+ "SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,"
						+ "ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,"
						+ "ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,"
						+ "Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,"
						+ "ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,"
						+ "ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,"
						+ "Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,"
						+ "ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,"
						+ "ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,"
						+ "ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,"
						+ "ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,"
						+ "ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,"
						+ "GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,"
						+ "CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,"
						+ "CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,"
						+ "ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,"
						+ "ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,"
						+ "era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,"
						+ "era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,"
						+ "era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,"
						+ "era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,"
						+ "pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,"
						+ "pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,"
						+ "pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,"
						+ "pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,"
						+ "s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,"
						+ "scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,"
						+ "scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,"
						+ "scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,"
						+ "cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,"
						+ "era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,"
						+ "scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,"
						+ "GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";

				String oexttables = "";
				// An empty or F-prefixed value appends the extra supply-chain tables and views,
				// ending in a comma. A C prefix appends only the closing comma, so the last base
				// entry can match. Any other prefix empties the list, so every database table
				// counts as unknown.
				if (productor.length() == 0 || productor.startsWith("F")) {
					oexttables = tables + ",scm_mrpsupplyanddemanddetailvirtual,"
							+ "SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,"
							+ "SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,"
							+ "SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,"
							+ "SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,"
							+ "SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,"
							+ "SCM_MRPParameter,"
							+ "SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,"
							+ "SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,"
							+ "SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,"
							+ "SCM_ToManage,SCM_About_LinkManHead,"
							// 视图
							+ "v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,"
							+ "v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,"
							+ "v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,"
							+ "v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,"
							+ "v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,"
							+ "v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,"
							+ "v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,"
							+ "v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,"
							+ "v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order," + "v_stock2source,"
							+ "v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,"
							+ "v_transfunds2invoicedtl,SCM_SOrderDtl,";
				} else if (productor.startsWith("C")) {
					oexttables = tables + ",";
				} else {
					oexttables = "";
				}

				// 全部转换成小写
				tables = oexttables.toLowerCase();

				rowSet13 = dBManager.getResultSet(dBAllTableSql);

				rowSet13.bkFirst();
				int missCount = 0;

				// Walks every table name returned by the database's all-tables query.
				while (!rowSet13.bkIsAfterLast()) {

					String tableName = rowSet13.bkGetString(1).toLowerCase();
					if (StringUtil.instr(tables, "," + tableName + ",") == -1) {
						missCount++;
						missTables = missTables + tableName + ",";
					}
					// The limit is checked after each row, so the 31st unknown table throws a
					// BKError with code -999 listing every unknown name found so far; the message
					// wording depends on the prefix.
					if (missCount > 30) {
						if (productor.startsWith("C")) {
							throw new BKError(-999, "", "不符合财税通产品使用环境请和ACME公司联系 " + missTables);
						} else if (productor.startsWith("F")) {
							throw new BKError(-999, "", "不符合myERP产品使用环境请和ACME公司联系 " + missTables);
						} else {
							throw new BKError(-999, "", "不符合本产品使用环境请和ACME公司联系 " + missTables);
						}
					}

					rowSet13.bkNext();
				}
				// 密钥验证
				MBillContext mBillContext3 = context;

				String str13 = "select TaxCode from ERA_SysInfo where id<>-1 ";
				rowSet13 = mBillContext3.getDBM().getResultSet(str13);
				rowSet13.bkFirst();

				// The tax-code column name is decoded at runtime from a constant.
				String taxCode = rowSet13.bkGetString(Base34Codec9.decodeText("3482515581019579493"));

				// The key depends on the server name, port and instance name, so moving the
				// database to another server, port or instance changes the expected key.
				String IPAddress = mBillContext3.getServiceName(); // 服务器名称
				int ServerPort = mBillContext3.getServerPort(); // 端口
				String ServerInstance = mBillContext3.getEnv().getDSNWithNoPrefix();// 实例名称

				// 刷新码的最后一位参与验证码计算
				int refreshFlag = Base34Codec9.parseBase34BigAlt(refreshCode.substring(refreshCode.length() - 1)).intValue();
				// 生成验证码
				BigInteger EncryptStr3 = LicenseUtil3.buildLicenseKey(regNo, taxCode, (String) LicenseUtil3.getMachineCodes().get(0), IPAddress, ServerPort, ServerInstance, refreshFlag);
				// The refresh code's last character, parsed as base 34, feeds the key as
				// refreshFlag. The remaining characters are parsed the same way and passed through
				// BigModExp.modPow for the comparison. Only the first machine code from
				// LicenseUtil3 is used.
				String  tmp = refreshCode.substring(0, refreshCode.length() - 1);

				// A match returns the type code of the registration number; otherwise the license
				// error built by LicenseUtil3 is thrown with its code set to -999.
				if (EncryptStr3.equals(BigModExp.modPow(Base34Codec9.parseBase34BigAlt(tmp)))) {
					return getTypeCode(regNo);
				} else {
					BKError bKError = LicenseUtil3.licenseCheckError();
					bKError.setErrCode(-999);
					throw bKError;
				}
			}

			// Reached only when the registration query returned no row.
			return 0;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * 将异常原样抛出，不需要声明受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at runtime and callers infer T as RuntimeException, so checked
		// exceptions escape without being declared. The RuntimeException return type only lets
		// callers write throw rethrow(...) to satisfy the compiler; the method never returns
		// normally.
		throw (T) thrown;
	}
}
