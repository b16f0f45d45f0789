/*
 * Evaluates financial report formula functions and fills in tax-filing XML files. Each short
 * public function passes a direction code ("D", "C", "", "YED" or "YEC") and a data-kind code to
 * one of a few query builders: GetData, GetLJData, GetLBData, GetSyData or pGetYEFL. Those
 * builders parse the raw formula arguments with SetParams or SetParamsForLB into codes, currency
 * and period IDs (year*100+month) plus an optional company list. They then build the WHERE clause
 * through pGetWhereClause and pick the aggregate with pGetSQLSelect and the table with
 * pGetBalanceTbl, run one query and return a Double. Static state is shared by all callers:
 * isFromExcel and sFromExcelPeriod override the period, and bCheck and bExistBalanceView cache a
 * one-time probe for balance views. SBReport loads an XML template, walks its DOM with
 * pTranslateDom to evaluate embedded formulas, writes the result and logs it through pSaveTaxFile.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.JBillFileChooser;
import com.vellelia.myerp.billui.function.ModPeriod;
import com.vellelia.myerp.billui.mod.ModCommon;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ModFormula {
	/**
	 * Wraps check in the null-replacement function of the connected database's dialect, for
	 * example Oracle with "sum(X)" and "0" gives "NVL(sum(X), 0)". For a database type not listed
	 * the result is an empty string.
	 */
	public static String SQLISNULL(final String check, final String replacement, final Env env) {
		String sreturn = "";
		final int dbtype = env.getDBType();
		if (dbtype == EnumDBType.edbtDB2_V) {
			sreturn = "COALESCE(" + check + ", " + replacement + ")";
		} else if (dbtype == EnumDBType.edbtOracle_V) {
			sreturn = "NVL(" + check + ", " + replacement + ")";
		} else if (dbtype == EnumDBType.edbtSQLServer_V || dbtype == EnumDBType.edbtSybase_V) {
			sreturn = "ISNULL(" + check + ", " + replacement + ")";
		} else if (dbtype == EnumDBType.edbtMySQL_V) {
			sreturn = "IFNULL(" + check + ", " + replacement + ")";
		}
		return sreturn;
	}

	/**
	 * Picks the upper-casing function by database type and appends the expression and closing
	 * parenthesis, so DB2 with "code" gives "UPPER(code)".
	 */
	public static String SQLUpperString(final String exp, final Env env) {
		String sr = "";
		final int dbtype = env.getDBType();
		if (dbtype == EnumDBType.edbtDB2_V) {
			sr = "UPPER(";
		} else if (dbtype == EnumDBType.edbtSQLServer_V || dbtype == EnumDBType.edbtSybase_V) {
			sr = "UPPER(";
		} else if (dbtype == EnumDBType.edbtOracle_V || dbtype == EnumDBType.edbtMySQL_V) {
			sr = "UCASE(";
		}
		sr = sr + exp + ")";
		return sr;
	}

	/**
	 * When true, GetPeriod returns sFromExcelPeriod instead of reading the viewer's variables.
	 * Being static, the override applies to every viewer in the process until it is reset.
	 */
	public static boolean isFromExcel = false;
	public static int sFromExcelPeriod = 0;

	/**
	 * Returns the period as trimmed text, either the Excel override or the value of a per-report
	 * period variable read through the viewer's expression evaluator. The existence check runs
	 * first, so a missing variable or a null viewer leaves the result empty. SetParams treats an
	 * empty or zero result as absent and falls back to CurrentPeriodID.
	 */
	public static String GetPeriod(final BillViewer ui) throws Throwable {
		String ret = "";
		if (ModFormula.isFromExcel) {
			ret = VariantConvertor.toString(Integer.valueOf(ModFormula.sFromExcelPeriod));
		} else {
			String sFormula = "ExistsVariable(GetVariable(OwcRptKey)&{_PeriodID})";
			if (ui != null && ui.evaluateBooleanExp(sFormula, "报表查询界面会计期变量", false)) {
				sFormula = "GetVariable(GetVariable(OwcRptKey)&{_PeriodID})";
				ret = VariantConvertor.toString(ui.evaluateUIExp(sFormula));
			}
		}
		return ret.trim();
	}

	/**
	 * 返回参数按统计维度分组的期末贷方余额合计
	 */
	public static Double FLD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// Kind 2 is the money balance, and "C" makes pGetSQLSelect sum the negated negative part
		// of NativeMONEY_E within each group.
		dr = pGetYEFL(ui, paras, 2, "C");
		return dr;
	}

	/**
	 * 返回参数按统计维度分组的期末借方余额合计
	 */
	public static Double FLJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = pGetYEFL(ui, paras, 2, "D");
		return dr;
	}

	/**
	 * 返回参数的本期贷方发生额
	 */
	public static Double FSD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// Kind 1 is the period movement, and "C" selects the sum of NativeMONEY_O. GetData does
		// not flip the sign for "C".
		dr = GetData(ui, "C", 1, paras);
		return dr;
	}

	/**
	 * 返回参数的本期借方发生额
	 */
	public static Double FSJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetData(ui, "D", 1, paras);
		return dr;
	}

	/**
	 * 返回参数的期末余额（按科目方向取符号）
	 */
	public static Double YE(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// The empty direction sums NativeMONEY_E, and pGetResult then negates it unless the
		// account's own direction is "D".
		dr = GetData(ui, "", 2, paras);
		return dr;
	}

	/**
	 * 返回参数的期末余额（按贷方取符号）
	 */
	public static Double YED(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// "YEC" also sums NativeMONEY_E, but pGetResult always negates it, so a credit balance of
		// -500 comes back as 500.
		dr = GetData(ui, "YEC", 2, paras);
		return dr;
	}

	/**
	 * 返回参数的期末余额（按借方取符号）
	 */
	public static Double YEJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// "YED" sums NativeMONEY_E and pGetResult returns it unchanged, so debit balances are
		// positive.
		dr = GetData(ui, "YED", 2, paras);
		return dr;
	}

	/**
	 * 返回参数在两个期间之间的贷方累计发生额
	 */
	public static Double KNLJD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// With iPIDNum 2, SetParams reads a second month/year pair, and GetLJData sums every
		// period between the two IDs.
		dr = GetLJData(ui, "C", 1, 2, paras);
		return dr;
	}

	/**
	 * 返回参数在两个期间之间的借方累计发生额
	 */
	public static Double KNLJJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLJData(ui, "D", 1, 2, paras);
		return dr;
	}

	/**
	 * 返回参数本年初至指定期间的贷方累计发生额
	 */
	public static Double LJD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// With iPIDNum 1 the range starts at year*100, so an end period of 202305 sums PeriodID
		// 202300 through 202305.
		dr = GetLJData(ui, "C", 1, 1, paras);
		return dr;
	}

	/**
	 * 返回参数本年初至指定期间的借方累计发生额
	 */
	public static Double LJJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLJData(ui, "D", 1, 1, paras);
		return dr;
	}

	/**
	 * 按凭证返回参数的本期贷方发生额（本位币）
	 */
	public static Double LBFSD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// Kind 7 sums NativeMoney from voucher lines of one period. In GetLBData "C" maps to
		// VDirection=-1.
		dr = GetLBData(ui, "C", 7, paras);
		return dr;
	}

	/**
	 * 按凭证返回参数的本期借方发生额（本位币）
	 */
	public static Double LBFSJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLBData(ui, "D", 7, paras);
		return dr;
	}

	/**
	 * 返回参数按统计维度分组的期末数量贷方余额合计
	 */
	public static Double SLFLD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = pGetYEFL(ui, paras, 4, "C");
		return dr;
	}

	/**
	 * 返回参数按统计维度分组的期末数量借方余额合计
	 */
	public static Double SLFLJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = pGetYEFL(ui, paras, 4, "D");
		return dr;
	}

	/**
	 * 返回参数的本期数量贷方发生额
	 */
	public static Double SLFSD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// Kind 3 is quantity movement: "C" sums Amount_O and "D" sums Amount_I.
		dr = GetData(ui, "C", 3, paras);
		return dr;
	}

	/**
	 * 返回参数的本期数量借方发生额
	 */
	public static Double SLFSJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetData(ui, "D", 3, paras);
		return dr;
	}

	/**
	 * 返回参数的期末数量余额（按科目方向取符号）
	 */
	public static Double SLYE(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// Kind 4 is the quantity balance Amount_E, signed by the account direction as for YE.
		dr = GetData(ui, "", 4, paras);
		return dr;
	}

	/**
	 * 返回参数的期末数量余额（按贷方取符号）
	 */
	public static Double SLYED(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetData(ui, "YEC", 4, paras);
		return dr;
	}

	/**
	 * 返回参数的期末数量余额（按借方取符号）
	 */
	public static Double SLYEJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetData(ui, "YED", 4, paras);
		return dr;
	}

	/**
	 * 返回参数在两个期间之间的数量贷方累计发生额
	 */
	public static Double SLKNLJD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLJData(ui, "C", 3, 2, paras);
		return dr;
	}

	/**
	 * 返回参数在两个期间之间的数量借方累计发生额
	 */
	public static Double SLKNLJJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLJData(ui, "D", 3, 2, paras);
		return dr;
	}

	/**
	 * 返回参数本年初至指定期间的数量贷方累计发生额
	 */
	public static Double SLLJD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLJData(ui, "C", 3, 1, paras);
		return dr;
	}

	/**
	 * 返回参数本年初至指定期间的数量借方累计发生额
	 */
	public static Double SLLJJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLJData(ui, "D", 3, 1, paras);
		return dr;
	}

	/**
	 * 返回损益科目的本期发生额（凭证方向为1）
	 */
	public static Double SYFSD(final BillViewer ui, final Object[] paras) {
		Double dr = 0.0;
		// In GetSyData "C" maps to VDirection=1 and "D" to -1, which is the reverse of the mapping
		// in GetLBData.
		dr = GetSyData(ui, "C", paras, false);
		return dr;
	}

	/**
	 * 返回损益科目的本期发生额（凭证方向为-1）
	 */
	public static Double SYFSJ(final BillViewer ui, final Object[] paras) {
		Double dr = 0.0;
		dr = GetSyData(ui, "D", paras, false);
		return dr;
	}

	/**
	 * 返回损益科目本年初至指定期间的累计发生额（凭证方向为1）
	 */
	public static Double SYLJD(final BillViewer ui, final Object[] paras) {
		Double dr = 0.0;
		// bLJ true turns the single-period filter into a range from year*100 to the requested
		// period.
		dr = GetSyData(ui, "C", paras, true);
		return dr;
	}

	/**
	 * 返回损益科目本年初至指定期间的累计发生额（凭证方向为-1）
	 */
	public static Double SYLJJ(final BillViewer ui, final Object[] paras) {
		Double dr = 0.0;
		dr = GetSyData(ui, "D", paras, true);
		return dr;
	}

	/**
	 * 返回参数的本期外币贷方发生额
	 */
	public static Double WFSD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// Kind 5 sums FOREIGNMONEY_O for "C" and FOREIGNMONEY_I for "D".
		dr = GetData(ui, "C", 5, paras);
		return dr;
	}

	/**
	 * 返回参数的本期外币借方发生额
	 */
	public static Double WFSJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetData(ui, "D", 5, paras);
		return dr;
	}

	/**
	 * 返回参数在两个期间之间的外币贷方累计发生额
	 */
	public static Double WKNLJD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLJData(ui, "C", 5, 2, paras);
		return dr;
	}

	/**
	 * 返回参数在两个期间之间的外币借方累计发生额
	 */
	public static Double WKNLJJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLJData(ui, "D", 5, 2, paras);
		return dr;
	}

	/**
	 * 按凭证返回参数的本期外币贷方发生额
	 */
	public static Double WLBFSD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// Kind 8 sums ForeignMoney from voucher lines instead of NativeMoney.
		dr = GetLBData(ui, "C", 8, paras);
		return dr;
	}

	/**
	 * 按凭证返回参数的本期外币借方发生额
	 */
	public static Double WLBFSJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLBData(ui, "D", 8, paras);
		return dr;
	}

	/**
	 * 返回参数本年初至指定期间的外币贷方累计发生额
	 */
	public static Double WLJD(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLJData(ui, "C", 5, 1, paras);
		return dr;
	}

	/**
	 * 返回参数本年初至指定期间的外币借方累计发生额
	 */
	public static Double WLJJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetLJData(ui, "D", 5, 1, paras);
		return dr;
	}

	/**
	 * 返回参数的期末外币余额（按科目方向取符号）
	 */
	public static Double WYE(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		// Kind 6 is the foreign-currency balance FOREIGNMONEY_E, signed through pGetResult by the
		// account direction.
		dr = GetData(ui, "", 6, paras);
		return dr;
	}

	/**
	 * 返回参数的期末外币余额（按贷方取符号）
	 */
	public static Double WYED(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetData(ui, "YEC", 6, paras);
		return dr;
	}

	/**
	 * 返回参数的期末外币余额（按借方取符号）
	 */
	public static Double WYEJ(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		dr = GetData(ui, "YED", 6, paras);
		return dr;
	}

	// 综合公式处理
	public static Object SetParams(final BillViewer ui, final Object[] paras) throws Throwable {
		// Defaults to a single period, so the result has no begin-period slot unless five or more
		// arguments are passed.
		return SetParams(ui, paras, 1);
	}

	/**
	 * @param lPNum
	 *            多少个期间ID
	 */
	public static Object SetParams(final BillViewer ui, final Object[] paras, Integer lPNum) throws Throwable {
		Object[] result = null;
		int lPeriodID = 0;
		int iPID = 0;
		int iYear = 0;
		int iParaIndex = 0;
		final int iCount = paras.length;
		if (lPNum == null) {
			lPNum = 1;
		}
		if (iCount < 1) {
			// Without at least the code argument there is nothing to query, so a BKError is
			// thrown.
			throw new BKError(12345, "", "参数不对");
		} else {
			if (lPNum == 2) {
				result = new Object[4];
			} else {
				result = new Object[3];
			}
			if (iCount >= 5) {
				// Five or more arguments always give a five-slot array, which also leaves room for
				// slot 3 when lPNum is 1.
				result = new Object[5];
			}
			result[0] = paras[0].toString().toUpperCase();
			result[1] = "";
			// The default period comes from GetPeriod, or from CurrentPeriodID when GetPeriod
			// gives nothing numeric or zero.
			final String sValue = ModFormula.GetPeriod(ui);
			if (StringUtil.isNumeric(sValue)) {
				lPeriodID = VariantConvertor.toInt(sValue);
			}
			if (lPeriodID == 0) {
				lPeriodID = VariantConvertor.toInt(UIFormula.getSysInfo(App.getEnv(ui), "CurrentPeriodID"));

			}
			result[2] = lPeriodID;
			if (iCount > 1) {
				// A non-numeric second argument is taken as the currency code and shifts the
				// period arguments one place right. For example ("1001","USD",3,2023) reads month
				// 3 and year 2023 from positions 2 and 3.
				if (paras[1] != null && !StringUtil.isNumeric(paras[1])) {
					iParaIndex = 2;
					result[1] = paras[1].toString().toUpperCase();
				} else {
					iParaIndex = 1;
				}
				if (iCount - 1 >= iParaIndex) {
					// 取月
					if (StringUtil.isBlankOrNull(paras[iParaIndex])) {
						// A blank month takes the default period's month, for example 202305 % 100
						// = 5.
						iPID = lPeriodID % 100;
					} else {
						iPID = VariantConvertor.toInt(paras[iParaIndex]);
					}
					if (iCount >= iParaIndex + 2) {
						if (StringUtil.isBlankOrNull(paras[iParaIndex + 1])) {
							// A blank or absent year takes the default period's year, for example
							// 202305 / 100 = 2023.
							iYear = lPeriodID / 100;
						} else {
							iYear = VariantConvertor.toInt(paras[iParaIndex + 1]);
						}
					} else {
						iYear = lPeriodID / 100;
					}
					// Only positive month and year are combined directly (2023 and 3 give 202303).
					// Zero or negative values are relative and are resolved by GetPeriodID, which
					// may return -1.
					if (iPID > 0 && iYear > 0) {
						result[2] = iYear * 100 + iPID;
					} else {

						result[2] = GetPeriodID(ui, iPID, iYear);
					}

					// 期间2
					if (lPNum == 2) {
						// The second period uses GetPeriodID with both month and year when both
						// are present. With only a month, year 0 means the current year, and a
						// blank pair leaves slot 3 unset.
						if (iCount - 1 >= iParaIndex + 3) {
							if (!StringUtil.isBlankOrNull(paras[iParaIndex + 2])
									&& !StringUtil.isBlankOrNull(paras[iParaIndex + 3])) {
								result[3] = GetPeriodID(ui, VariantConvertor.toInt(paras[iParaIndex + 2]),
										VariantConvertor.toInt(paras[iParaIndex + 3]));
							}
						} else if (iCount - 1 >= iParaIndex + 2) {
							if (!StringUtil.isBlankOrNull(paras[iParaIndex + 2])) {
								result[3] = GetPeriodID(ui, VariantConvertor.toInt(paras[iParaIndex + 2]));
							}
						}
					}
				}
			}
			// Callers rewrite the last argument into a quoted list such as 'A','B' before calling,
			// so for a five-argument call paras[4] is already quoted when placed in this subquery.
			if (iCount >= 5) {
				// 取corpCode
				result[4] = "select id from GP_CORPORATION where code in ("
						+ VariantConvertor.toString(paras[4]).toUpperCase() + ")";
			}
		}

		return result;
	}

	/**
	 * Defaults to a single period for voucher-line queries.
	 */
	public static Object SetParamsForLB(final BillViewer ui, final Object[] paras) throws Throwable {
		return SetParamsForLB(ui, paras, 1);
	}

	/**
	 * Parses arguments for voucher-line functions into this layout. Slot 0 holds the codes, slot 1
	 * the voucher-type code, slot 2 an optional currency, slot 3 the end period (default
	 * CurrentPeriodID) and slot 4 a begin period when iPIDNum is 2. Slot 5 holds a company
	 * subquery when there are six or more arguments. Unlike SetParams, codes are not upper-cased,
	 * and a missing or blank voucher type is rejected.
	 */
	public static Object SetParamsForLB(final BillViewer ui, final Object[] paras, Integer iPIDNum) throws Throwable {
		Object[] result = null;
		int iParasIndex = 0;
		final int iLength = paras.length;
		if (iLength < 2 || paras[0] == null || StringUtil.isBlankOrNull(VariantConvertor.toString(paras[1]))) {
			throw new BKError(12345, "", "参数不对");
		}
		if (iPIDNum == null) {
			iPIDNum = 1;
		}
		// The array holds 4 slots for one period or 5 for two, and grows to 6 when a company
		// argument is present.
		result = new Object[iPIDNum + 3];
		if (iLength >= 6) {
			result = new Object[6];
		}
		result[0] = paras[0];
		result[1] = paras[1];
		result[2] = "";
		result[3] = UIFormula.getSysInfo(App.getEnv(ui), "CurrentPeriodID");
		// 取期间数据
		if (iLength > 2) {
			// As in SetParams, a non-numeric third argument is the currency and moves the period
			// arguments one place right.
			if (!StringUtil.isNumeric(paras[2])) {
				result[2] = VariantConvertor.toString(paras[2]).toUpperCase();
				iParasIndex = 3;
			} else {
				iParasIndex = 2;
			}
			if (iLength >= iParasIndex + 1) {
				// The end period changes only when at least a month and the following argument
				// slot exist. A month alone with a blank year resolves against the current year,
				// and a lone trailing month leaves CurrentPeriodID in place.
				if (iLength >= iParasIndex + 2) {
					if (!StringUtil.isBlankOrNull(paras[iParasIndex])
							&& !StringUtil.isBlankOrNull(paras[iParasIndex + 1])) {
						result[3] = GetPeriodID(ui, VariantConvertor.toInt(paras[iParasIndex]),
								VariantConvertor.toInt(paras[iParasIndex + 1]));

					} else if (!StringUtil.isBlankOrNull(paras[iParasIndex])) {
						result[3] = GetPeriodID(ui, VariantConvertor.toInt(paras[iParasIndex]));
					}
				}
				if (iPIDNum == 2) {
					// The begin period comes from the next month/year pair, or from a lone month
					// resolved in the current year. A blank value leaves slot 4 unset.
					if (iLength >= iParasIndex + 4) {
						if (!StringUtil.isBlankOrNull(paras[iParasIndex + 2])
								&& !StringUtil.isBlankOrNull(paras[iParasIndex + 3])) {
							result[4] = GetPeriodID(ui, VariantConvertor.toInt(paras[iParasIndex + 2]),
									VariantConvertor.toInt(paras[iParasIndex + 3]));
						}
					} else if (iLength >= iParasIndex + 3) {
						if (!StringUtil.isBlankOrNull(paras[iParasIndex + 2])) {
							result[4] = GetPeriodID(ui, VariantConvertor.toInt(paras[iParasIndex + 2]));
							iParasIndex = 2;
						}
					}
				}
			}
		}
		if (iLength >= 6) {
			result[5] = "select id from GP_CORPORATION where code in ("
					+ VariantConvertor.toString(paras[5]).toUpperCase() + ")";
		}
		return result;
	}

	/**
	 * Builds a prefix-match condition for one dimension code, such as "d.AccountID In (Select ID
	 * from <account head table> Where Code like '1001%' and CorpID = <corp>)". The prefix match
	 * means a parent code also matches every code that starts with it. A code written as
	 * "code:ItemKey" takes its dictionary from the suffix, while a plain code uses the dictionary
	 * for its position iIndex. An empty code, or an empty part before the colon, gives "" and no
	 * condition.
	 */
	public static String GetAccountClause(final BillViewer ui, String sCode, final int iIndex, final String sCorpCode) {
		final Env env = App.getEnv(ui);
		String sr = "";
		String sItemKey = "";
		String sSQL = "";
		String asCode[] = null;
		if (sCode.length() == 0) {
			return sr;
		}
		asCode = sCode.split(":");
		if (asCode.length == 2) {
			sCode = asCode[0];
			if (sCode.length() == 0) {
				return sr;
			}
			sItemKey = asCode[1];
		} else {
			sItemKey = GetItemKey(iIndex);
		}
		final IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
		// Single quotes in the code are doubled so the literal stays well formed inside the LIKE
		// pattern.
		sSQL = " In (Select ID from " + oDic.getMetaTable().HeadTableName() + " Where Code like '"
				+ sCode.replace("'", "''") + "%'";
		final RefParameter<Integer> refLocation = new RefParameter<>();
		boolean hasCorpID = false;
		// The company filter is added only when the dictionary's table has a corpID column.
		// sCorpCode is the already-quoted list from the caller, and without one the session's
		// company ID is used.
		hasCorpID = oDic.getMetaTable().MetaFields.dbColumnExist("corpID", refLocation);
		if (hasCorpID) {
			if (!StringUtil.isBlankOrNull(sCorpCode)) {
				sSQL = sSQL + " and CorpID in (select id from GP_CORPORATION where code in (" + sCorpCode.toUpperCase()
						+ "))";
			} else {
				sSQL = sSQL + " and CorpID = " + env.getCorpID();
			}
		}
		sSQL = sSQL + ")";
		sr = GetItemIDName(iIndex) + sSQL;
		return sr;
	}

	/**
	 * Builds an exact-code condition using the dictionary tree's left/right numbering. A code that
	 * is not found gives the always-false " 1+1=3 ", so the query sums nothing. A leaf, for
	 * example TLeft 10 and TRight 11, becomes an ID equality. Any other node, for example TLeft 10
	 * and TRight 17, matches every ID whose TLeft and TRight lie within that range, which is the
	 * node and its descendants.
	 */
	public static String GetItemClause(final BillViewer ui, String sCode, final int iIndex) {
		String sr = "";
		String sItemKey = "";
		String sSQL = "";
		String asCode[] = null;
		if (sCode.length() == 0) {
			return sr;
		}
		asCode = sCode.split(":");
		if (asCode.length == 2) {
			sCode = asCode[0];
			if (sCode.length() == 0) {
				return sr;
			}
			sItemKey = asCode[1];
		} else {
			sItemKey = GetItemKey(iIndex);
		}
		final IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sItemKey);
		int iID = 0;
		int iLeft = 0;
		int iRight = 0;
		iID = oDic.locate(sCode, "CODE", null, EnumItemMatchMask.eimmAll);
		if (iID <= 0) {
			sr = " 1+1=3 ";
		} else if (oDic.getTLeft(iID) == oDic.getTRight(iID) - 1) {
			sr = GetItemIDName(iIndex) + "=" + Integer.valueOf(iID).toString();
		} else {
			iLeft = oDic.getTLeft(iID);
			iRight = oDic.getTRight(iID);
			sSQL = String.format(" In (Select ID from %s Where TLeft>=%s and TRight<=%s)",
					oDic.getMetaTable().HeadTableName(), Integer.valueOf(iLeft).toString(),
					Integer.valueOf(iRight).toString());
			sr = GetItemIDName(iIndex) + sSQL;
		}
		return sr;
	}

	/**
	 * Maps a position in the comma-separated code list to a dictionary key. Positions 7 to 26
	 * share one statistical-group dictionary, 27 and 28 are used for currency and voucher type by
	 * pGetWhereClause, and any other value gives "".
	 */
	public static String GetItemKey(final int iIndex) {
		if (iIndex >= 7 && iIndex <= 26) {
			return "StatisticalGroup";
		}
		switch (iIndex) {
		case 0:
			return "Account";
		case 1:
			return "DepartMent";
		case 2:
			return "Dealer";
		case 3:
			return "Item";
		case 4:
			return "Employee";
		case 5:
			return "Material";
		case 6:
			return "Warehouse";
		case 27:

			return "Currency";
		case 28:
			return "VoucherType";
		default:
			return "";
		}
	}

	/**
	 * Gives the column for the same positions as GetItemKey. Positions 7 to 26 become SD0ID to
	 * SD19ID, so position 9 gives "SD2ID". Only the account column carries the "d." alias, because
	 * the balance join in pGetBalanceTbl also brings in an AccountID column from h.
	 */
	public static String GetItemIDName(final int iIndex) {
		if (iIndex >= 7 && iIndex <= 26) {
			return "SD" + Integer.valueOf(iIndex - 7).toString() + "ID";
		}
		switch (iIndex) {
		case 0:
			return "d.AccountID";
		case 1:
			return "DepartMentID";
		case 2:
			return "DealerID";
		case 3:
			return "ItemID";
		case 4:
			return "EmployeeID";
		case 5:
			return "MaterialID";
		case 6:
			return "WarehouseID";
		case 27:
			return "CurrencyID";
		case 28:
			return "VoucherTypeId";
		default:
			return "";
		}
	}

	/**
	 * Runs one single-period query against the balance table and returns the signed total. A
	 * missing or blank first argument returns 0 without querying.
	 */
	public static Double GetData(final BillViewer ui, final String sDirection, final Integer iData,
			final Object[] paras) throws Throwable {
		final Env env = App.getEnv(ui);
		Double dr = 0.0;
		final int iCount = paras.length;
		Object[] oArray = null;
		String sAccDirection;
		final boolean bNotPara = iCount == 0 || StringUtil.isBlankOrStrNull(paras[0]);
		if (bNotPara) {
			return dr;
		}
		String sCorpCode = "";
		try {
			// With five or more arguments, a non-numeric, non-blank last argument is a company
			// list: "a,b" becomes "'A','B'". It is written back into the caller's array, so
			// SetParams and pGetAccDirection see the quoted form.
			if (paras.length >= 5) {
				if (!(StringUtil.isNumeric(paras[paras.length - 1]))
						&& !StringUtil.isBlankOrNull(paras[paras.length - 1])) {
					sCorpCode = VariantConvertor.toString(paras[paras.length - 1]);
					sCorpCode = "'" + sCorpCode.replace("'", "''").replace(",", "','") + "'";
					sCorpCode = sCorpCode.toUpperCase();
					paras[paras.length - 1] = sCorpCode;
				}
			}

			oArray = (Object[]) ModFormula.SetParams(ui, paras);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		int iPID = 0;
		int iCurPID = 0;
		iPID = VariantConvertor.toInt(oArray[2]);
		String sSQL = "";
		String sBalTblName = "";
		String sAccDirection2 = "";
		String sWhereClause = "";
		String sSelect = "";
		// The current period is read separately because balance kinds are clamped to it below.
		iCurPID = VariantConvertor.toInt(UIFormula.getSysInfo(App.getEnv(ui), "CurrentPeriodID"));
		sBalTblName = pGetBalanceTbl(ui);
		try {
			sAccDirection2 = pGetAccDirection(ui, paras);
		} catch (final SQLException e) {
			e.printStackTrace();
		}
		sAccDirection = sAccDirection2;
		sWhereClause = pGetWhereClause(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(oArray[1]),
				"", sCorpCode);
		sSelect = pGetSQLSelect(iData, sDirection, env);
		// For balance kinds only, a requested period after the current one is queried at the
		// current one: with current 202305 and request 202308 the query uses 202305. Movement
		// kinds keep the requested period.
		if (iCurPID < iPID && (iData == LNG_DATA_BALANCE || iData == LNG_DATA_FBALANCE || iData == LNG_DATA_QUANBAL)) {
			sSQL = String.format("Select %s as Temp_Col from %s where PeriodID = %s", sSelect, sBalTblName,
					Integer.valueOf(iCurPID));
		} else {
			sSQL = String.format("Select %s as Temp_Col from %s where PeriodID = %s", sSelect, sBalTblName,
					Integer.valueOf(iPID));
		}
		if (sWhereClause.length() > 0) {
			sSQL = sSQL + " and " + sWhereClause;
		}
		// A company list replaces the session company filter rather than adding to it.
		if (sCorpCode != "") {
			sSQL = sSQL + " and CorpID in (select id from GP_CORPORATION where code in (" + sCorpCode + "))";
		} else {
			sSQL = sSQL + " and CorpID=" + env.getCorpID();
		}
		try {
			// pGetResult applies the sign rule using both the requested direction and the account
			// direction found above.
			dr = pGetResult(env, sSQL, sDirection, sAccDirection);
		} catch (final SQLException e) {
			e.printStackTrace();
		}
		return dr;
	}

	/**
	 * Sums one aggregate over a range of periods on the balance table with no sign adjustment.
	 * With iPIDNum 1 the range runs from year*100 to the requested period. With iPIDNum 2 the
	 * first month/year pair in the arguments is the end and the second pair is the start.
	 */
	public static Double GetLJData(final BillViewer ui, final String sDirection, final Integer iData,
			final Integer iPIDNum, final Object[] paras) throws Throwable {
		final Env env = App.getEnv(ui);
		Double dr = 0.0;
		int iBeginPID = 0;
		int iEndPID = 0;
		Object[] oArray = null;
		String sCorpCode = "";
		try {
			if (paras.length >= 5) {
				if (!(StringUtil.isNumeric(paras[paras.length - 1]))
						&& !StringUtil.isBlankOrNull(paras[paras.length - 1])) {
					sCorpCode = VariantConvertor.toString(paras[paras.length - 1]);
					sCorpCode = "'" + sCorpCode.replace("'", "''").replace(",", "','") + "'";
					sCorpCode = sCorpCode.toUpperCase();
					paras[paras.length - 1] = sCorpCode;
				}
			}
			oArray = (Object[]) ModFormula.SetParams(ui, paras, iPIDNum);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		if (iPIDNum == 1) {
			iEndPID = VariantConvertor.toInt(oArray[2]);
			// Integer division then multiplication keeps the year and zeroes the month, so 202305
			// becomes 202300.
			iBeginPID = iEndPID / 100 * 100;
		} else if (iPIDNum == 2) {
			iEndPID = VariantConvertor.toInt(oArray[2]);
			iBeginPID = VariantConvertor.toInt(oArray[3]);

		}
		String sWhereClause = "";
		String sBalTblName = "";
		String sSelect = "";
		String sSQL = "";
		sWhereClause = pGetWhereClause(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(oArray[1]),
				"", sCorpCode);
		sBalTblName = pGetBalanceTbl(ui);
		sSelect = pGetSQLSelect(iData, sDirection, env);
		// Both bounds are inclusive, so a begin period greater than the end gives no rows and the
		// total stays 0.
		sSQL = String.format("Select %s as Temp_Col from %s where PeriodID>=%d and PeriodID<=%d ", sSelect, sBalTblName,
				Integer.valueOf(iBeginPID), Integer.valueOf(iEndPID));
		if (sWhereClause.length() > 0) {
			sSQL = sSQL + " and " + sWhereClause;
		}
		if (sCorpCode != "") {
			sSQL = sSQL + " and CorpID in (select id from GP_CORPORATION where code in (" + sCorpCode + "))";
		} else {
			sSQL = sSQL + " and CorpID=" + env.getCorpID();
		}
		final BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		try {
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				dr = rst.bkGetDouble(1);
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return dr;
	}

	public static Double GetLBData(final BillViewer ui, final String sDirection, final Integer iData,
			final Object[] paras) throws Throwable {
		return ModFormula.GetLBData(ui, sDirection, iData, paras, 1);
	}

	/**
	 * Sums voucher-line money from ERA_VoucherDtl joined to ERA_VoucherHead. Kinds 7 and 9 read
	 * NativeMoney, and 8 and 10 read ForeignMoney. With one period, 7 and 8 filter a single period
	 * while 9 and 10 run from year*100 to it. With two periods, the range runs from slot 4 to slot
	 * 3.
	 */
	public static Double GetLBData(final BillViewer ui, final String sDirection, final Integer iData,
			final Object[] paras, Integer iPIDNum) throws Throwable {
		final Env env = App.getEnv(ui);
		Double dr = 0.0;
		Object[] oArray = null;
		String sWhereClause = "";
		String sPIDWhere = "";
		String sDirectWhere = "";
		String sStatusWhere = "";
		String sCorpIDWhere = "";
		String sSelect = "";
		String sSQL = "";
		int iStartPID = 0;
		int iEndPID = 0;
		if (iPIDNum == null) {
			iPIDNum = 1;
		}
		String sCorpCode = "";
		try {
			if (paras.length >= 5) {
				if (!(StringUtil.isNumeric(paras[paras.length - 1]))
						&& !StringUtil.isBlankOrNull(paras[paras.length - 1])) {
					sCorpCode = VariantConvertor.toString(paras[paras.length - 1]);
					sCorpCode = "'" + sCorpCode.replace("'", "''").replace(",", "','") + "'";
					sCorpCode = sCorpCode.toUpperCase();
					paras[paras.length - 1] = sCorpCode;
				}
			}
			oArray = (Object[]) ModFormula.SetParamsForLB(ui, paras, iPIDNum);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		// In SetParamsForLB's layout slot 2 is the currency and slot 1 the voucher type, so both
		// become extra conditions after the dimension codes.
		sWhereClause = pGetWhereClause(ui, VariantConvertor.toString(oArray[0]),
				VariantConvertor.toString(oArray[2]), VariantConvertor.toString(oArray[1]), sCorpCode);
		iEndPID = VariantConvertor.toInt(oArray[3]);
		if (iPIDNum == 1) {
			// Any kind other than 7 to 10 leaves the period filter empty, so every period is
			// included.
			switch (iData) {
			case 7:
			case 8:
				sPIDWhere = " and h.PeriodID=" + Integer.valueOf(iEndPID);
				break;
			case 9:
			case 10:
				iStartPID = iEndPID / 100 * 100;
				sPIDWhere = " and h.PeriodID between " + Integer.valueOf(iStartPID).toString() + " and "
						+ Integer.valueOf(iEndPID).toString();
				break;
			default:
				break;
			}
		} else {
			// GetPeriodID returns -1 for a period before StartPeriodID, and in that case the range
			// starts at the beginning of the end period's year instead.
			if (VariantConvertor.toInt(oArray[4]) == -1) {
				iStartPID = iEndPID / 100 * 100;
			} else {
				iStartPID = VariantConvertor.toInt(oArray[4]);
			}
			sPIDWhere = " and h.PeriodID between " + Integer.valueOf(iStartPID).toString() + " and "
					+ Integer.valueOf(iEndPID).toString();
		}
		// Unless the InNoKAVch variable is "Y", only vouchers with Status above 1 count. With it,
		// any status of 0 or more counts.
		sStatusWhere = " h.Status" + (pIsUnKA(ui) ? ">=0" : ">1");
		// Only "D" selects VDirection=1, and any other direction string selects -1.
		sDirectWhere = " and VDirection" + (sDirection.equalsIgnoreCase("D") ? "=1" : "=-1");
		if (sCorpCode != "") {
			sCorpIDWhere = " and h.corpid in (select id from GP_CORPORATION where code in (" + sCorpCode + "))";
		} else {
			sCorpIDWhere = " and h.corpid=" + env.getCorpID();
		}

		// The status filter starts without "and", so it can lead the clause when there are no
		// dimension conditions.
		if (sWhereClause.length() > 0) {
			sWhereClause = sWhereClause + " and " + sStatusWhere + sDirectWhere + sPIDWhere + sCorpIDWhere;
		} else {
			sWhereClause = sStatusWhere + sDirectWhere + sPIDWhere + sCorpIDWhere;
		}
		switch (iData) {
		case 7:
		case 9:
			sSelect = ModFormula.SQLISNULL("sum(NativeMoney)", "0", env);
			break;
		case 8:
		case 10:
			sSelect = ModFormula.SQLISNULL("sum(ForeignMoney)", "0", env);
			break;
		default:
			break;
		}
		sSQL = String.format("select %s as Temp_Col from %s d,%s h where d.BillID=h.BillID and %s", sSelect,
				"ERA_VoucherDtl", "ERA_VoucherHead", sWhereClause);
		final BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		try {
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				dr = rst.bkGetDouble(1);
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return dr;
	}

	/**
	 * Sums NativeMoney on voucher lines of profit-and-loss entries (IsProfit=1) for one period, or
	 * year-to-date when bLJ is set. Unlike GetLBData there is no voucher status filter, and "C"
	 * maps to VDirection=1. Empty arguments return 0 without querying.
	 */
	public static Double GetSyData(final BillViewer ui, final String sDirection, final Object[] paras,
			final boolean bLJ) {
		final Env env = App.getEnv(ui);
		Double dr = 0.0;
		Object[] oArray = null;
		int iBeginPID = 0;
		int iEndPID = 0;
		if (paras.length == 0) {
			DebugUtil.asert(true);
			return dr;
		}

		String sCorpCode = "";
		try {
			if (paras.length >= 5) {
				if (!(StringUtil.isNumeric(paras[paras.length - 1]))
						&& !StringUtil.isBlankOrNull(paras[paras.length - 1])) {
					sCorpCode = VariantConvertor.toString(paras[paras.length - 1]);
					sCorpCode = "'" + sCorpCode.replace("'", "''").replace(",", "','") + "'";
					sCorpCode = sCorpCode.toUpperCase();
					paras[paras.length - 1] = sCorpCode;
				}
			}
			oArray = (Object[]) ModFormula.SetParams(ui, paras);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		iEndPID = VariantConvertor.toInt(oArray[2]);
		// The year-to-date start zeroes the month, so 202305 starts the range at 202300.
		iBeginPID = iEndPID / 100 * 100;
		String sWhereClause = "";
		String sDirectionWhere = "";
		String sSelect = "";
		String sPIDWhere = "";
		String sCorpIDWhere = "";
		String sSQL = "";
		sWhereClause = pGetWhereClause(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(oArray[1]),
				"", sCorpCode);
		sDirectionWhere = "VDirection" + (sDirection.equalsIgnoreCase("C") ? "=1" : "=-1");
		sSelect = ModFormula.SQLISNULL("sum(NativeMoney)", "0", env);
		sPIDWhere = bLJ ? String.format(" and h.PeriodID between %s And %s", Integer.valueOf(iBeginPID),
				Integer.valueOf(iEndPID)) : String.format(" and h.PeriodID =%s", Integer.valueOf(iEndPID));
		if (sCorpCode != "") {
			sCorpIDWhere = " and h.corpid in (select id from GP_CORPORATION where code in (" + sCorpCode + "))";
		} else {
			sCorpIDWhere = " and h.corpid=" + env.getCorpID();
		}
		if (sWhereClause.length() > 0) {
			sWhereClause = sWhereClause
					+ String.format(" and %s%s%s and %s=1", sDirectionWhere, sPIDWhere, sCorpIDWhere, "IsProfit");
		} else {
			sWhereClause = String.format("%s%s%s and %s=1", sDirectionWhere, sPIDWhere, sCorpIDWhere, "IsProfit");
		}
		sSQL = String.format("Select %s as Temp_Col from %s d,%s h Where h.BillID=d.BillID and %s", sSelect,
				"ERA_VoucherDtl", "ERA_VoucherHead", sWhereClause);
		final BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		try {
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				dr = rst.bkGetDouble(1);
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return dr;
	}

	public static void SavingFile(final String sPath) {

	}

	/**
	 * 用法：计算增值税申报表（一般纳税人适用）里合计应纳税额项目的算式，用法同其它取数函数
	 * 
	 * @param paras
	 *            paras[0]为期间ID（年*100+月），paras[1]为税货属性
	 */
	public static Double GetTotalRealTaxMoney(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		int iPID = 0;
		int iYear = 0;
		int iMouth = 0;
		int iCurPID = 0;
		Double dItem13CurPIDValue = null;
		Double dItem11Value = null;
		Double dItem12Value = null;
		Double dItem13Value = null;
		Double dItem14Value = null;
		String sFormula = null;
		String sFormula2 = null;
		Object[] oArray = null;
		Object[] oArray2 = null;
		iYear = VariantConvertor.toInt(VariantConvertor.toInt(paras[0]) / 100);
		iMouth = VariantConvertor.toInt(paras[0]) - iYear * 100;
		iCurPID = VariantConvertor.toInt(UIFormula.getSysInfo(App.getEnv(ui), "CurrentPeriodID"));
		// 当前期间：YE(21710110) - YE(217101)
		oArray = StringUtil.splitHasNVL("21710110,,-1", ",");

		oArray2 = StringUtil.splitHasNVL("217101,,-1", ",");
		// This balance difference is computed once and used for every month at or after the
		// current period.
		dItem13CurPIDValue = GetData(ui, "", 2, oArray) - GetData(ui, "", 2, oArray2);
		oArray = null;
		oArray2 = null;
		// 按月累加
		for (int m = 1; m <= iMouth; m++) {
			iPID = iYear * 100 + m;

			sFormula = String.format(
					"GetRptFormulaVoucherInfo({STaxMoney},{PeriodID=%s and TaxGoodsProp=%s and TaxTypeID=10000})",
					Integer.valueOf(iPID), paras[1]);
			dItem11Value = VariantConvertor.toDouble(ui.evaluateUIExp(sFormula));

			sFormula = String.format(
					"GetRptFormulaVoucherInfo({STaxMoney},{PeriodID=%s and TaxGoodsProp=%s and SBDKPeriodID=%s and StockType=1 and bRZXF=1 and bSBDK=1 and TaxTypeID=10001})",
					Integer.valueOf(iPID), paras[1], Integer.valueOf(iPID));

			sFormula2 = String.format(
					"GetTaxInitStockData({sTaxMoney},{SBPeriod=%s and TaxGoodsProp=%s and StockType=1 and bRZXF=1 and bSBDK=1})",
					Integer.valueOf(iPID), paras[1]);
			dItem12Value = VariantConvertor.toDouble(ui.evaluateUIExp(sFormula))
					+ VariantConvertor.toDouble(ui.evaluateUIExp(sFormula2));

			// 当前期间之前取上一期间的余额差
			if (iCurPID <= iPID) {
				dItem13Value = dItem13CurPIDValue;
			} else {
				oArray = StringUtil.split("21710110,," + Integer.valueOf(m - 1).toString() + ","
						+ Integer.valueOf(iYear).toString(), ",");
				oArray2 = StringUtil.split("217101,," + Integer.valueOf(m - 1).toString() + ","
						+ Integer.valueOf(iYear).toString(), ",");
				dItem13Value = GetData(ui, "", 2, oArray) - GetData(ui, "", 2, oArray2);
			}

			sFormula = String.format(
					"GetRptFormulaVoucherInfo({STaxMoney},{PeriodID=%s and TaxGoodsProp=%s and StockType=2 and TaxTypeID=10001})",
					Integer.valueOf(iPID), paras[1]);
			dItem14Value = VariantConvertor.toDouble(ui.evaluateUIExp(sFormula));

			// Taking the minimum caps each month's amount at the available figure: with item 11 =
			// 50 and the other side 80 the month adds 50.
			dr += dItem11Value > ((dItem12Value + dItem13Value) - dItem14Value)
					? ((dItem12Value + dItem13Value) - dItem14Value) : dItem11Value;

		}
		return dr;
	}

	/**
	 * 应转出未转出的进项明细叶签支出金额合计公式，各参数内以":"分隔
	 */
	public static Double GetYYIndustrySumMoney(final BillViewer ui, final Object[] paras) throws Throwable {
		Double dr = 0.0;
		Double dYYItemValue = 0.0;
		Double dRateValue = 0.0;
		int iCount = paras.length;
		String sTaxInvoiceType = "15:36:51:52:61:61:61:75:76:20:21";
		String sTaxRateID = "::::10112:10115:10117::::";
		String sYYeType = "1:2:3";
		String sOperator = ":-:-";
		String sMarkNodeType = "";
		String sFormula = "";
		Object oTemp = null;
		Object[] oTaxInvType = null;
		Object[] oYYEType = null;
		Object[] oOperator = null;
		Object[] oTaxRateID = null;
		Object[] oMarkNType = null;
		if (iCount > 0) {
			sTaxInvoiceType = VariantConvertor.toString(paras[0]);
		}
		if (iCount > 1) {
			sYYeType = VariantConvertor.toString(paras[1]);
		}
		if (iCount > 2) {
			// A colon is put in front of the operator list so its first element is empty and the
			// first term gets no sign. The default ":-:-" yields "", "-" and "-" for three amount
			// kinds.
			sOperator = ":" + VariantConvertor.toString(paras[2]);
		}
		if (iCount > 3) {
			sTaxRateID = VariantConvertor.toString(paras[3]);
		}
		if (iCount > 4) {
			sMarkNodeType = VariantConvertor.toString(paras[4]);
		}

		oTaxInvType = StringUtil.splitHasNVL(sTaxInvoiceType, ":");
		oYYEType = StringUtil.splitHasNVL(sYYeType, ":");
		oOperator = StringUtil.splitHasNVL(sOperator, ":");
		oTaxRateID = StringUtil.splitHasNVL(sTaxRateID, ":");
		oMarkNType = StringUtil.splitHasNVL(sMarkNodeType, ":");
		// Lists that must pair up element by element are checked first, and any length mismatch
		// returns 0 rather than reading past a shorter list.
		if ((iCount > 4) && (oTaxInvType.length != oMarkNType.length)) {
			return dr;
		}
		if ((oTaxInvType.length != oTaxRateID.length) || (oYYEType.length != oOperator.length)) {
			return dr;
		}

		for (int i = 0; i < oTaxInvType.length; i++) {
			sFormula = "";
			// The expression for one invoice type joins one call per amount kind with its
			// operator, for example "f(t,,r,1,,)-f(t,,r,2,,)-f(t,,r,3,,)". A node flag of 1
			// switches to the PNode variant of the call.
			for (int j = 0; j < oYYEType.length; j++) {
				if (iCount > 4) {
					if (VariantConvertor.toInt(oMarkNType[i]) == 1) {
						sFormula += VariantConvertor.toString(oOperator[j]) + "MGetTaxValue_YY_MoneyPNode("
								+ VariantConvertor.toString(oTaxInvType[i]) + ",," + VariantConvertor.toString(oTaxRateID[i])
								+ "," + VariantConvertor.toString(oYYEType[j]) + ",,)";
					} else {
						sFormula += VariantConvertor.toString(oOperator[j]) + "MGetTaxValue_YY_Money("
								+ VariantConvertor.toString(oTaxInvType[i]) + ",," + VariantConvertor.toString(oTaxRateID[i])
								+ "," + VariantConvertor.toString(oYYEType[j]) + ",,)";
					}
				} else {
					sFormula += VariantConvertor.toString(oOperator[j]) + "MGetTaxValue_YY_Money("
							+ VariantConvertor.toString(oTaxInvType[i]) + ",," + VariantConvertor.toString(oTaxRateID[i])
							+ "," + VariantConvertor.toString(oYYEType[j]) + ",,)";
				}
			}
			oTemp = ui.evaluateUIExp(sFormula);
			// A blank evaluation result counts as 0, so a missing amount or rate adds nothing
			// instead of failing conversion.
			if (StringUtil.isBlankOrNull(oTemp)) {
				dYYItemValue = 0.0;
			} else {
				dYYItemValue = VariantConvertor.toDouble(oTemp);
			}
			sFormula = String.format("MGetTaxValue_YY_TaxRatePNode(%s,,%s,,,)", oTaxInvType[i],
					oTaxRateID[i]);
			oTemp = ui.evaluateUIExp(sFormula);
			if (StringUtil.isBlankOrNull(oTemp)) {
				dRateValue = 0.0;
			} else {
				dRateValue = VariantConvertor.toDouble(oTemp);
			}

			dr += dYYItemValue * dRateValue;
		}
		return dr;
	}

	/**
	 * 把一个xml文件读取为Document实例
	 * 
	 * @param sFile
	 *            ：文件名
	 * @return Document:实例，SAX解析失败时为null
	 */
	public static Document ReadXMLToDoc(final String sFile) {
		Document doc = null;
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		byte[] bytes;
		// 禁止解析外部实体，然后从factory获得DocumentBuilder实例
		try {
			// These features are set on the factory before newDocumentBuilder, so the builder does
			// not load external entities or an external DTD while parsing a template.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			bytes = null;

		} // 防止抛出解析配置异常
		catch (ParserConfigurationException e) {
			throw BKException.dealEx(e);
		}
		InputStream in;
		try {
			bytes = FileDownload.instance.downloadFile(sFile);
			in = null;
		} catch (Throwable e1) {
			throw BKException.dealEx(e1);
		}
		try {
			in = new ByteArrayInputStream(bytes);
			doc = builder.parse(in);
		} catch (SAXException e) // 防止抛出SAX异常
		{
			DebugUtil.debug(">error.xml:" + sFile);
			e.printStackTrace();
			return null;
		}

		catch (Throwable e) {
			DebugUtil.debug(">error.xml:" + sFile);
			throw BKException.dealEx(e);
		}
		finally {
			// The finally block closes the byte stream on every path, including the early return
			// after a SAX error.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return doc;
	}

	/**
	 * 把一个Document输出到xml文件中。
	 * 
	 * @param doc
	 *            ：文档实例
	 * @param sFile
	 *            ：文件名
	 */
	public static void WriteDocToXML(final Document doc, final String sFile) {
		Transformer trans = null;
		// 创建转换器
		try {
			trans = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			throw BKException.dealEx(e);
		} catch (TransformerFactoryConfigurationError e) {
			throw BKException.dealEx(e);
		}
		final File f = new File(sFile);
		try {
			final FileOutputStream out = new FileOutputStream(f);
			trans.transform(new DOMSource(doc), new StreamResult(out));
			out.close();
		} catch (final FileNotFoundException e) {
			throw BKException.dealEx(e);
		} catch (final TransformerException e) {
			throw BKException.dealEx(e);
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lets the user pick a target folder, with the default taken from the configuration path. It
	 * fills the report's XML template from the current report's data, writes it as
	 * "<caption>_<period>.xml" and records the file in Era_TaxFileLog. The user confirms before an
	 * existing file is overwritten.
	 */
	public static void SBReport(BillViewer ui) throws Throwable {
		final Env env = App.getEnv(ui);
		String sTgtPath = App.getConfigPath(env) + "\\Module\\SCM\\OWCSBData\\";
		JBillFileChooser jfilechooser = new JBillFileChooser();
		// The filter accepts only directories, so plain files are hidden while browsing for the
		// folder.
		jfilechooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(final File f) {
				if (f.isDirectory()) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "文件夹";
			}
		});
		jfilechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		jfilechooser.setSelectedFile(new File(sTgtPath));
		jfilechooser.setDialogTitle("选择");
		final int hInput = jfilechooser.showDialog(null, "申报");
		if (hInput == JFileChooser.APPROVE_OPTION) {
			final String sFilePath = jfilechooser.getSelectedFile().getAbsolutePath();
			if (sFilePath.length() > 0) {
				sTgtPath = sFilePath + "\\";
			}
			final BillMetaLinkedTable existingTable = ui.getMetaTable();
			final String existingKey = existingTable.Key;
			final String existingName = existingTable.Caption;
			// The period in the file name comes from the report's "<key>_PeriodID" variable, and
			// this first name is used only for the overwrite check.
			final String existingPeriod = ui.evaluateUIExp("GetVariable({" + existingKey + "_PeriodID})").toString();
			final String existingTgtFile = existingName + "_" + existingPeriod + ".xml";
			final String existingPath = sTgtPath + existingTgtFile;

			final File file = new File(existingPath);
			if (file.exists()) {
				final int overwriteSelect = JOptionPane.showConfirmDialog(jfilechooser,
						"<html><font size=3>文件" + existingPath + "已存在，是否覆盖?</font><html>", "是否覆盖?", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (overwriteSelect != JOptionPane.YES_OPTION) {
					return;
				}
			}
			// 提取元数据进行申报
			BillMetaLinkedTable oTable = ui.getMetaTable();
			final String sReportKey = oTable.Key;
			final String sFileName = oTable.Caption;
			final String sPath = "\\Module\\SCM\\OWCSBTemplate\\";
			final String sFile = sPath + sFileName + ".xml";
			Document mDoc = null;
			mDoc = ReadXMLToDoc(sFile);
			// A template that fails to parse gives null, and the method then returns without
			// writing or logging anything.
			if (mDoc == null) {
				return;
			}
			try {
				//遍历DOM树
				for (int i = 0; i < mDoc.getChildNodes().getLength(); i++) {
					final Node oNode = mDoc.getChildNodes().item(i);
					pTranslateDom(ui, oNode, null, null, null, null, null, null);
				}
			} catch (final Throwable e) {
				e.printStackTrace();
			}
			// 如果报表改变了
			if (!ui.getMetaTable().Key.equalsIgnoreCase(sReportKey) || ui.getBillForm() == null) {
				ui.UIClose();
				oTable = BillUIHelp.getMetaTable(sReportKey);
				final BillDocument oDoc = new BillDocument(env, oTable);
				ui = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
				ui.showBill(false, true);
				ui.show(false, true);
			}
			String sPeriod;
			// The period is read again from the possibly reopened viewer before naming the output
			// file.
			sPeriod = ui.evaluateUIExp("GetVariable({" + sReportKey + "_PeriodID})").toString();
			// 保存到文件
			final String sTgtFile = sFileName + "_" + sPeriod + ".xml";
			final File f = new File(sTgtPath);
			if (!f.exists()) {
				// mkdir creates only the last folder level and fails quietly if a parent is
				// missing.
				f.mkdir();
			}
			WriteDocToXML(mDoc, sTgtPath + sTgtFile);
			//记录Era_TaxFileLog
			final FileInputStream fileIn = new FileInputStream(sTgtPath + sTgtFile);
			int iFileSize = 0;
			try {
				// available() on a just-opened FileInputStream is used as the file size recorded
				// in the log.
				iFileSize = fileIn.available();
			} catch (final FileNotFoundException e1) {
				e1.printStackTrace();
				System.err.println("文件:" + sTgtPath + sTgtFile + "不存在!");
			} catch (final IOException e2) {
				e2.printStackTrace();
			}
			fileIn.close();

			pSaveTaxFile(App.getEnv(ui), sPeriod, sTgtFile, sTgtPath + sTgtFile, iFileSize);
			JOptionPaneEx.showConfirmDialog(ui.BFDIALOG(), "申报成功，已生成申报文件路径" + sTgtPath + sTgtFile, "提示",
					JOptionPane.CLOSED_OPTION);
		} else {
			JOptionPaneEx.showConfirmDialog(ui.BFDIALOG(), "已取消申报操作!", "提示", JOptionPane.CLOSED_OPTION);
		}
	}

	/**
	 * 执行Dom树节点的公式
	 */
	private static String pRunNodeFormula(String sFormula, final Env env, final IBillViewerMgr viewerMgr)
			throws Throwable {
		String sr = "";
		if (BillNormal.IsFormula(sFormula)) {
			sFormula = sFormula.substring(1);
			final BillMetaLinkedTable oTable = BillUIHelp.getBillMetaData().MetaTables.Item(1).getLinkedTable();
			final BillDocument oDoc = new BillDocument(env, oTable);
			final BillViewer ui = new BillViewer(viewerMgr, oDoc);
			sr = VariantConvertor.toString(ui.evaluateUIExp(sFormula));
		} else {
			if (sFormula.equalsIgnoreCase("=") || sFormula.length() == 0) {

			} else {
				sr = sFormula;
			}
		}
		return sr;
	}

	/**
	 * 遍历节点，解析报表内容
	 */
	private static void pTranslateDom(BillViewer ui, final Node oNode, String sType, String sCell, String sFormat,
			String sDecscale, String sStyle, String sZero) throws Throwable {
		final Env env = App.getEnv(ui);
		if (sType == null) {
			sType = "";
		}
		if (sCell == null) {
			sCell = "";
		}
		if (sFormat == null) {
			sFormat = "";
		}
		if (sDecscale == null) {
			sDecscale = "";
		}
		if (sStyle == null) {
			sStyle = "";
		}
		if (sZero == null) {
			sZero = "";
		}
		if (oNode == null) {
			return;
		}
		String sRptName = "";
		String sRptKey = "";
		// The key of the report open on entry is used both to detect a report switch and to name
		// the variables copied into the new report.
		final String sReportKey = ui.getBillDoc().getMetaTable().Key;
		boolean bRemoveAttr = false;
		// 提取属性
		Element oElement = null;
		if (oNode.getNodeType() == Node.ELEMENT_NODE) {
			oElement = (Element) oNode;
		}
		if (oNode.getAttributes() != null) {
			for (int i = 0; i < oNode.getAttributes().getLength(); i++) {
				bRemoveAttr = true;
				final String sAttName = oNode.getAttributes().item(i).getNodeName();
				final String sNodeValue = oNode.getAttributes().item(i).getNodeValue();
				if (sAttName.equalsIgnoreCase("rptname")) {
					sRptName = sNodeValue;
				} else if (sAttName.equalsIgnoreCase("rptkey")) {
					sRptKey = sNodeValue;
				} else if (sAttName.equalsIgnoreCase("type")) {
					sType = sNodeValue;
				} else if (sAttName.equalsIgnoreCase("cell")) {
					sCell = sNodeValue;
				} else if (sAttName.equalsIgnoreCase("format")) {
					sFormat = sNodeValue;
				} else if (sAttName.equalsIgnoreCase("decscale")) {
					sDecscale = sNodeValue;
				} else if (sAttName.equalsIgnoreCase("style")) {
					sStyle = sNodeValue;
				} else if (sAttName.equalsIgnoreCase("bzero")) {
					sZero = sNodeValue;
				} else if (sAttName.equalsIgnoreCase("remark")) {
					// 备注信息不用处理
				} else {
					bRemoveAttr = false;
				}
				if (bRemoveAttr) {
					if (oElement != null) {
						oElement.removeAttribute(sAttName);
						// Removing an attribute shifts the rest of the live attribute map down by
						// one, so the index steps back to visit the attribute that moved into this
						// slot.
						i--;
					}
				}
			}
		}

		// An element naming a different report closes the current viewer and opens that report.
		// The "_PeriodID" and "_bIncludeUn" variables are copied across so it runs for the same
		// period, and the new viewer is then used only for this subtree.
		if (sRptName.length() > 0 && sRptKey.length() > 0) {
			if (!sRptKey.equalsIgnoreCase(sReportKey)) {
				ui.UIClose();
				final BillMetaLinkedTable oTable = BillUIHelp.getMetaTable(sRptKey);
				final BillDocument oDoc = new BillDocument(env, oTable);
				ui = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
				String strFormula = "AddVariable({" + sRptKey + "_PeriodID},GetVariable({" + sReportKey
						+ "_PeriodID}))";
				ui.evaluateUIExp(strFormula);
				strFormula = "AddVariable({" + sRptKey + "_bIncludeUn},GetVariable({" + sReportKey + "_bIncludeUn}))";
				ui.evaluateUIExp(strFormula);
				ui.showBill(false, true);
			}
		}

		// 如果有子节点，遍历
		if (oNode.getChildNodes().getLength() > 0) {
			for (int i = 0; i < oNode.getChildNodes().getLength(); i++) {
				final Node oChild = oNode.getChildNodes().item(i);
				pTranslateDom(ui, oChild, sType, sCell, sFormat, sDecscale, sStyle, sZero);
				// A child that removed itself (an empty text under style 1) is no longer under
				// this node, so the index steps back so the next sibling is not skipped.
				if (oChild.getParentNode() != oNode) {
					i--;
				}
			}
		} else {
			// Elements without children have a null node value, so only non-blank text or
			// attribute-free leaves go on to evaluation.
			String sNodeText = oNode.getNodeValue();
			String sNodeValue = "";
			if (StringUtil.isBlankOrStrNull(sNodeText)) {
				return;
			}
			// "ParaCell()" is replaced with the current value of the field named by the inherited
			// cell attribute. If that field does not exist, an error line is printed and the value
			// is empty.
			if (sNodeText.toUpperCase().indexOf("PARACELL()") != -1) {
				if (sCell.length() == 0) {
					DebugUtil.asert(true);
				}
				String sCellValue = "";
				if (ui.getMetaTable().MetaFields.exists(sCell)) {
					sCellValue = VariantConvertor.toString(ui.getValue(sCell));
				} else {
					System.err.println("报表:" + sReportKey + ";不存在字段:" + sCell);
					DebugUtil.asert(true);
				}
				sNodeText = StringUtil.replaceAll(sNodeText, "ParaCell()", sCellValue);
			}
			if (BillNormal.IsFormula(sNodeText)) {
				try {
					sNodeValue = pRunNodeFormula(sNodeText, env, ui.getInstanceViewerMgr());
				} catch (final Throwable e) {
					e.printStackTrace();
				}
			} else {
				sNodeValue = sNodeText;
			}
			sNodeValue = pFormatNodeValue(sNodeValue, sType, sDecscale, sFormat, sZero);
			if (oNode.getNodeType() == Node.TEXT_NODE) {
				oNode.setNodeValue(sNodeValue);
				// 报表格式
				if (sStyle.equalsIgnoreCase("1") && sNodeValue.trim().length() == 0) {
					if (oNode.hasChildNodes()) {
						oNode.removeChild(oNode.getFirstChild());
					} else if (oNode.getParentNode() != null) {
						oNode.getParentNode().removeChild(oNode);
					}
				}
			}
		}
	}

	/**
	 * 根据约定对取数进行格式化
	 */
	private static String pFormatNodeValue(final String sValue, final String sType, final String sDecscale,
			final String sFormat, final String sZero) {
		String sr = "";
		Object vRet = null;
		if (sType.equalsIgnoreCase("int")) {
			if (StringUtil.isNumeric(sValue)) {
				vRet = VariantConvertor.toInt(sValue);
			}
		} else if (sType.equalsIgnoreCase("Decimal")) {
			if (StringUtil.isNumeric(sValue)) {
				vRet = VariantConvertor.toDouble(sValue);
			}
		} else if (sType.equalsIgnoreCase("date")) {
			if (StringUtil.isDate(sValue)) {
				vRet = VariantConvertor.toDate(sValue);
			}
		} else {
			if (!StringUtil.isBlankOrStrNull(sValue)) {
				vRet = sValue;
			}
		}
		if (sFormat.length() > 0) {
			vRet = ModCommon.format(vRet, sFormat);
		}
		if (StringUtil.isNumeric(vRet)) {
			if (sDecscale.length() > 0) {
				final int iDecscale = VariantConvertor.toInt(sDecscale);
				String sFor = "";
				// A scale of 2 builds the pattern ".00", while a scale of 0 leaves the pattern
				// empty and passes "" to ModCommon.format.
				for (int i = 0; i < iDecscale; i++) {
					sFor = sFor + "0";
				}
				if (sFor.length() > 0) {
					sFor = "." + sFor;
				}
				vRet = ModCommon.format(vRet, sFor);
			}
			// The zero test runs after formatting, so "0.00" still counts as zero and becomes the
			// bzero text, for example an empty string or a dash.
			if (sZero.length() > 0 && VariantConvertor.toDouble(vRet) == 0) {
				vRet = sZero;
			}
		}
		sr = VariantConvertor.toString(vRet);
		return sr;
	}

	/**
	 * 把申报文件日志记录到数据库
	 */
	private static void pSaveTaxFile(final Env env, final String sPeriod, String sFileName, String sFileFullPath,
			final int iFileSize) throws Throwable {
		// 转义单引号，避免拼接SQL出错
		sFileName = sFileName.replace("'", "''");
		String sSQL = "select * from Era_TaxFileLog where PeriodID=" + sPeriod + " And Name='" + sFileName + "'";
		// Backslashes are doubled only when the path has no doubled pair yet, so "C:\a\b.xml" is
		// stored as "C:\\a\\b.xml" and an already doubled path is left alone.
		if (sFileFullPath.indexOf("\\\\") == -1) {
			sFileFullPath = StringUtil.replaceAll(sFileFullPath, "\\", "\\\\");
		}
		sFileFullPath = sFileFullPath.replace("'", "''");
		final BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (rst.bkSize() == 0) {
			final int iID = BillDocument.getGenNewID().genNewID(env);
			sSQL = "Insert into Era_TaxFileLog Values(" + iID + "," + sPeriod + ",'" + sFileName + "','"
					+ sFileFullPath + "'," + iFileSize + "," + env.getOperatorID() + ","
					+ UtilSQL.Date2SQLstr(Integer.valueOf(env.getDBType()),
							DateUtil.format(DateUtil.getCurrDate(), "yyyy-MM-dd HH:mm:ss"))
					+ "," + env.getCorpID() + ")";
		} else {
			sSQL = "Update Era_TaxFileLog set Path='" + sFileFullPath + "',FileSize=" + iFileSize + ",CreateById="
					+ env.getOperatorID() + ",CreateTime="
					+ UtilSQL.Date2SQLstr(Integer.valueOf(env.getDBType()),
							DateUtil.format(DateUtil.getCurrDate(), "yyyy-MM-dd HH:mm:ss"))
					+ " where PeriodID=" + sPeriod + " And Name='" + sFileName + "'";
		}
		BillMidLib.MBillContext_DBQuery(sSQL, env);
	}

	/**
	 * 数字转换为中文（0到12）
	 */
	public static String NumToChar(final int iNum) {
		if (iNum > 12) {
			return "";
		}
		switch (iNum) {
		case 0:
			return "零";
		case 1:
			return "一";
		case 2:
			return "二";
		case 3:
			return "三";
		case 4:
			return "四";
		case 5:
			return "五";
		case 6:
			return "六";
		case 7:
			return "七";
		case 8:
			return "八";
		case 9:
			return "九";
		case 10:
			return "十";
		case 11:
			return "十一";
		case 12:
			return "十二";
		default:
			return "";
		}
	}

	/**
	 * 获得年度的表示
	 */
	public static String GetYearH(final String sYear, final int iIndex) {
		String sr = "";
		if (sYear.length() != 4) {
			return sr;
		}
		if (!StringUtil.isNumeric(sYear)) {
			return sr;
		}
		switch (iIndex) {
		case 0:
			break;
		case 1:
			sr = sYear.substring(3, 4) + "年";
			break;
		case 2:
			sr = sYear.substring(2, 4) + "年";
			break;
		case 3:
			sr = sYear.substring(1, 4) + "年";
			break;
		case 4:
			sr = sYear + "年";
			break;
		default:
			final int digit1 = VariantConvertor.toInt(sYear.substring(0, 1));
			final int digit2 = VariantConvertor.toInt(sYear.substring(1, 2));
			final int digit3 = VariantConvertor.toInt(sYear.substring(2, 3));
			final int digit4 = VariantConvertor.toInt(sYear.substring(3, 4));
			sr = NumToChar(digit1) + NumToChar(digit2) + NumToChar(digit3) + NumToChar(digit4) + "年";
			break;
		}
		return sr;
	}

	/**
	 * 获得月份表示
	 */
	public static String GetMonthH(final String sMonth, final int iIndex) {
		String sr = "";
		if (!StringUtil.isNumeric(sMonth)) {
			return sr;
		}
		final int iMonth = VariantConvertor.toInt(sMonth);
		if (iIndex == 0) {
			sr = sMonth + "月";
		} else {
			sr = NumToChar(iMonth) + "月";
		}
		return sr;
	}

	/**
	 * 获得当前页面相关的期间ID
	 * 
	 * @param iPeriod：当前页面月度
	 */
	private static int GetPeriodID(final BillViewer ui, final int iPeriod) throws Throwable {
		return ModFormula.GetPeriodID(ui, iPeriod, 0);
	}

	/**
	 * Resolves a month/year pair into a period ID. A year of 0 or less is relative to the current
	 * year (0 is this year, -1 is last year), and a positive month gives year*100+month. Month 0
	 * gives the last period of the year before the resolved year, and a negative month steps back
	 * that many periods through ModPeriod. A result of 0 or before StartPeriodID becomes -1.
	 */
	private static int GetPeriodID(final BillViewer ui, final int iPeriod, final int iYear) throws Throwable {
		int iPID = 0;
		int iCurPID = 0;
		int iStartPID = 0;
		iCurPID = VariantConvertor.toInt(UIFormula.getSysInfo(App.getEnv(ui), "CurrentPeriodID"));
		iStartPID = VariantConvertor.toInt(UIFormula.getSysInfo(App.getEnv(ui), "StartPeriodID"));
		int iYear2 = iYear;
		if (iYear2 <= 0) {
			iYear2 = iCurPID / 100 + iYear2;
		}
		if (iPeriod < 0) {
			// 前几个月
			iPID = iYear2 * 100 + VariantConvertor.toInt(Integer.valueOf(iCurPID).toString().substring(4));
			iPID = ModPeriod.getInstance(App.getEnv(ui)).getPreviousPeriodID(Integer.valueOf(iPID),
					Integer.valueOf(-iPeriod));
		} else if (iPeriod == 0) {
			// 去年最后一期
			iPID = ModPeriod.getInstance(App.getEnv(ui)).GetLastPeriodIDByYear(iYear2 - 1);
		} else {
			iPID = iYear2 * 100 + iPeriod;
		}
		if (iPID == 0 || iPID < iStartPID) {
			iPID = -1;
		}
		return iPID;
	}

	/**
	 * 按统计维度分组取借方或者贷方余额并合计
	 * 
	 * @param iData
	 *            2:期末余额，4:数量期末余额
	 * @param sDirection
	 *            方向
	 * @tip 如果没约定期间，则取当前期间数
	 */
	private static Double pGetYEFL(final BillViewer ui, final Object[] paras, final int iData, final String sDirection)
			throws Throwable {
		final Env env = App.getEnv(ui);
		Double dr = 0.0;
		Double dcur = 0.0;
		Object[] oPara = null;
		int iPID = 0;
		String sBalTblName = "";
		String sWhereClause = "";
		String sGroupByClause = "";
		String sSelectC = "";
		String sSelectD = "";
		String sCorpCode = "";
		try {
			if (paras.length >= 5) {
				if (!(StringUtil.isNumeric(paras[paras.length - 1]))
						&& !StringUtil.isBlankOrNull(paras[paras.length - 1])) {
					sCorpCode = VariantConvertor.toString(paras[paras.length - 1]);
					sCorpCode = "'" + sCorpCode.replace("'", "''").replace(",", "','") + "'";
					sCorpCode = sCorpCode.toUpperCase();
					paras[paras.length - 1] = sCorpCode;
				}
			}
			// Unlike the other builders, a failure in SetParams is swallowed without printing
			// anything.
			oPara = (Object[]) ModFormula.SetParams(ui, paras);
		} catch (final Throwable e) {

		}
		iPID = VariantConvertor.toInt(oPara[2]);
		sBalTblName = pGetBalanceTbl(ui);
		sWhereClause = pGetWhereClause(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(oPara[1]), "",
				sCorpCode);
		sGroupByClause = pGetGroupByAna(VariantConvertor.toString(paras[0]));
		sSelectC = pGetSQLSelect(iData, "C", env);
		sSelectD = pGetSQLSelect(iData, "D", env);
		// Both sides come back in one query, and only the column for sDirection is read below.
		String sSQL = String.format("Select %s as DBal,%s as CBal from %s where PeriodID = %d and %s", sSelectD,
				sSelectC, sBalTblName, Integer.valueOf(iPID), sWhereClause);
		if (sCorpCode != "") {
			sSQL = sSQL + " and CorpID in (select id from GP_CORPORATION where code in (" + sCorpCode + "))";
		} else {
			sSQL = sSQL + " and CorpID=" + env.getCorpID();
		}
		sSQL = sSQL + " group by " + sGroupByClause;
		final BKRowSet clsRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (clsRst.bkSize() > 0) {
			clsRst.bkBeforeFirst();
		}
		while (clsRst.bkNext()) {
			if (sDirection.equalsIgnoreCase("D")) {
				dcur = clsRst.bkGetDouble("DBal");
			} else {
				dcur = clsRst.bkGetDouble("CBal");
			}
			if (dcur != 0) {
				dr += dcur;
			}
		}
		return dr;
	}

	/**
	 * Caches a one-time check for the balance views for the whole process. bCheck is set before
	 * probing, so a failed probe is never retried and the base tables stay in use.
	 */
	static boolean bExistBalanceView = false;
	static boolean bCheck = false;
	private static final String STR_STARTPERIODID = "StartPeriodID";
	private static final String STR_CURRENTPERIODID = "CurrentPeriodID";
	private static final String STR_TBL_BALANCE = "[VoucherBalance.ERA_Balance||d]";
	private static final String STR_TBL_NBALANCE = "[VoucherNBalance.ERA_NBalance||d]";

	// 需先建好视图
	private static final String STR_VIEW_BALANCE = "V_ERA_Balance d";
	private static final String STR_VIEW_NBALANCE = "V_ERA_NBalance d";
	private static final String STR_TBL_VCHHEAD = "ERA_VoucherHead";
	private static final String STR_TBL_VCHDTL = "ERA_VoucherDtl";
	private static final String STR_FLD_VCHDIRECTION = "VDirection";
	private static final String STR_FLD_ACCDIRECTION = "Direction";
	private static final String STR_FLD_STATUS = "Status";
	private static final String STR_FLD_ISPROFIT = "IsProfit";
	private static final String STR_ITEMKEY_ACCOUNT = "Account";
	private static final String STR_ITEMKEY_DEPARTMENT = "DepartMent";
	private static final String STR_ITEMKEY_DEALER = "Dealer";
	private static final String STR_ITEMKEY_ITEM = "Item";
	private static final String STR_ITEMKEY_EMPLOYEE = "Employee";
	private static final String STR_ITEMKEY_MATERIAL = "Material";
	private static final String STR_ITEMKEY_WAREHOUSE = "Warehouse";
	private static final String STR_ITEMKEY_CURRENCY = "Currency";
	private static final String STR_ITEMKEY_VOUCHERTYPE = "VoucherType";
	private static final String STR_ITEMKEY_STATISTICAL = "StatisticalGroup";
	private static final String STR_ID_ACCOUNT = "AccountID";
	private static final String STR_ID_DEPARTMENT = "DepartMentID";
	private static final String STR_ID_DEALER = "DealerID";
	private static final String STR_ID_ITEM = "ItemID";
	private static final String STR_ID_EMPLOYEE = "EmployeeID";
	private static final String STR_ID_MATERIAL = "MaterialID";
	private static final String STR_ID_WAREHOUSE = "WarehouseID";
	private static final String STR_ID_CURRENCY = "CurrencyID";
	private static final String STR_ID_VOUCHERTYPE = "VoucherTypeId";
	/**
	 * Direction codes: "D" and "C" choose debit or credit amounts, "" means signed by account
	 * direction, "YED" means not negated and "YEC" means negated in pGetResult.
	 */
	private static final String STR_DIRECTION_DEBIT = "D";
	private static final String STR_DIRECTION_CREDIT = "C";
	private static final String STR_DIRECTION_TOTAL = "";
	private static final String STR_DIRECTION_YEDEBIT = "YED";
	private static final String STR_DIRECTION_YECREDIT = "YEC";
	/**
	 * Data-kind codes passed as iData: 1 to 6 are read from the balance table (native, quantity,
	 * foreign; movement or balance), and 7 to 10 are read from voucher lines by GetLBData.
	 */
	private static final int LNG_DATA_FS = 1;
	private static final int LNG_DATA_BALANCE = 2;
	private static final int LNG_DATA_QUANTITY = 3;
	private static final int LNG_DATA_QUANBAL = 4;
	private static final int LNG_DATA_FFS = 5;
	private static final int LNG_DATA_FBALANCE = 6;
	private static final int LNG_DATA_LBFS = 7;
	private static final int LNG_DATA_FLBFS = 8;
	private static final int LNG_DATA_LBLJ = 9;
	private static final int LNG_DATA_FLBLJ = 10;

	/**
	 * 返回查询的余额表或视图
	 * 
	 * @param ui
	 */
	private static String pGetBalanceTbl(final BillViewer ui) throws Throwable {
		if (bCheck == false) {
			try {
				bCheck = true;
				BillMidLib.MBillContext_DBQuery("select * from V_ERA_Balance where 1=2", App.getEnv(ui));
				BillMidLib.MBillContext_DBQuery("select * from V_ERA_NBalance where 1=2", App.getEnv(ui));
				bExistBalanceView = true;
			} catch (final Exception e) {
			}
		}
		String sr = bExistBalanceView ? STR_VIEW_BALANCE : STR_TBL_BALANCE;
		// 不计未过账关卡
		if (VariantConvertor.toBoolean(ui.getUIExp().evaluate("ExistsVariable({InNoKAVch})",
				"")) && ui.getUIExp().evaluate("GetVariable({InNoKAVch})", "执行公式GetVariable({InNoKAVch})").equals("Y")) {
			sr = bExistBalanceView ? STR_VIEW_NBALANCE : STR_TBL_NBALANCE;
		}
		sr = sr
				+ "  Join ERA_BalAssProperty h on d.AccountID=h.AccountID and d.AssProperty=h.AssProperty ";
		return sr;
	}

	/**
	 * 取科目的方向
	 */
	private static String pGetAccDirection(final BillViewer ui, final Object[] paras) throws SQLException {
		final Env env = App.getEnv(ui);
		String sr = "";
		String sSQL = "";
		String asCode[] = null;
		int iID = -1;
		final IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), ModFormula.STR_ITEMKEY_ACCOUNT);
		asCode = VariantConvertor.toString(paras[0]).split(",");
		sSQL = String.format("Select Id,%s from %s where code='%s'", ModFormula.STR_FLD_ACCDIRECTION, "ERA_Account",
				asCode[0].replace("'", "''"));
		final RefParameter<Integer> refLocation = new RefParameter<>();
		boolean hasCorpID = false;
		hasCorpID = oDic.getMetaTable().MetaFields.dbColumnExist("corpID", refLocation);
		if (hasCorpID) {
			if (paras.length >= 5 && !(StringUtil.isNumeric(paras[paras.length - 1]))
					&& !StringUtil.isBlankOrNull(paras[paras.length - 1])) {
				sSQL = sSQL
						+ " and corpid in (select id from GP_CORPORATION where code in ("
						+ VariantConvertor.toString(paras[paras.length - 1]).toUpperCase()
						+ "))";
			} else {
				sSQL = sSQL + " and corpid=" + env.getCorpID();
			}
		}

		final BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (rst.bkSize() > 0) {
			rst.bkFirst();
			iID = rst.bkGetInt(2);
			if (iID == -1) {
				sr = STR_DIRECTION_CREDIT;
			} else {
				sr = STR_DIRECTION_DEBIT;
			}
		}
		return sr;
	}

	/**
	 * Reads the first column of the first row, or returns 0 for no rows. Because && binds tighter
	 * than ||, the value is negated for "YEC", or for "" when the account direction is not "D". An
	 * empty account direction therefore also negates.
	 */
	private static Double pGetResult(final Env env, final String sSQL, final String sDirection, final String sAccDirection)
			throws SQLException {
		Double dr = 0.0;
		BKRowSet rst = null;
		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (rst.bkSize() > 0) {
			rst.bkFirst();
			if (sDirection.equalsIgnoreCase(STR_DIRECTION_YECREDIT)
					|| sDirection.equalsIgnoreCase(STR_DIRECTION_TOTAL) && !sAccDirection.equalsIgnoreCase("D")) {
				dr = -rst.bkGetDouble(1);
			} else {
				dr = rst.bkGetDouble(1);
			}
		}
		return dr;
	}

	/**
	 * 计算纬度CODE该满足的条件
	 * 
	 * @param sCode
	 * @param sCurrency
	 * @param sVchType
	 * @return
	 */
	private static String pGetWhereClause(final BillViewer ui, final String sCode, final String sCurrency, final String sVchType,
			final String sCorpCode) {
		String sWhereClause = "";
		String sWherePart = "";
		int iCount = 0;
		final String[] asCode = sCode.split(",");
		iCount = asCode.length;
		for (int i = 0; i < iCount; i++) {
			sWherePart = ModFormula.GetAccountClause(ui, asCode[i], i, sCorpCode);
			if (sWherePart.length() > 0) {
				sWhereClause += " and " + sWherePart;
			}
		}
		if (!StringUtil.isBlankOrNull(sWhereClause)) {
			// Every part was prefixed with " and ", and cutting the first four characters removes
			// that leading "and" but keeps one space.
			sWhereClause = sWhereClause.substring(4);
		}
		if (sCurrency.length() > 0) {
			sWherePart = ModFormula.GetItemClause(ui, sCurrency, 27);
			if (sWherePart.length() > 0) {
				sWhereClause = sWhereClause.length() == 0 ? sWherePart : sWhereClause + " and " + sWherePart;
			}
		}
		if (sVchType.length() > 0) {
			sWherePart = ModFormula.GetItemClause(ui, sVchType, 28);
			if (sWherePart.length() > 0) {
				sWhereClause = sWhereClause.length() == 0 ? sWherePart : sWhereClause + " and " + sWherePart;
			}
		}
		return sWhereClause;
	}

	/**
	 * 计算类别ID该满足的条件
	 * 
	 * @param sCode
	 * @return
	 */
	private static String pGetGroupByAna(final String sCode) {
		String sr = "";
		int iCount = 0;
		final String[] asCode = sCode.split(",");
		iCount = asCode.length;
		for (int i = 0; i < iCount; i++) {
			if (!StringUtil.isBlankOrNull(asCode[i])) {
				sr += "," + ModFormula.GetItemIDName(i);
			}
		}
		if (sr.length() > 0) {
			sr = sr.substring(1);
		}
		return sr;
	}

	/**
	 * 拼出表达式select 后的语句
	 * 
	 * @param iData
	 * @param sDirection
	 * @return
	 */
	private static String pGetSQLSelect(final int iData, final String sDirection, final Env env) {
		String sr = "";
		switch (iData) {
		case ModFormula.LNG_DATA_FS:
			if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_DEBIT)) {
				sr = ModFormula.SQLISNULL("sum(NativeMONEY_I)", "0", env);
			} else if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_CREDIT)) {
				sr = ModFormula.SQLISNULL("sum(NativeMONEY_O)", "0", env);
			} else {
				// For movement kinds an empty direction only builds and prints a BKError without
				// throwing, and the expression stays "".
				if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_TOTAL)) {
					try {
						throw new BKError(12345, "", "Alex Impossible!");
					} catch (final BKError e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case ModFormula.LNG_DATA_BALANCE:
			if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_DEBIT)) {
				// Splitting the balance by sign keeps both results non-negative: rows of +100 and
				// -30 give 100 for "D" and 30 for "C".
				sr = ModFormula.SQLISNULL("Sum(case when NativeMONEY_E>0 then NativeMONEY_E else 0 end)", "0", env);
			} else if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_CREDIT)) {
				sr = ModFormula.SQLISNULL("Sum(case when NativeMONEY_E<0 then -NativeMONEY_E else 0 end)", "0", env);
			} else {
				if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_TOTAL)
						|| sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_YEDEBIT)
						|| sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_YECREDIT)) {
					sr = ModFormula.SQLISNULL("Sum(NativeMONEY_E)", "0", env);
				}
			}
			break;
		case ModFormula.LNG_DATA_QUANTITY:
			if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_DEBIT)) {
				sr = ModFormula.SQLISNULL("sum(Amount_I)", "0", env);
			} else {
				if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_CREDIT)) {
					sr = ModFormula.SQLISNULL("sum(Amount_O)", "0", env);
				} else if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_TOTAL)) {
					try {
						throw new BKError(12345, "", "Alex Impossible!");
					} catch (final BKError e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case ModFormula.LNG_DATA_QUANBAL:
			if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_DEBIT)) {
				sr = ModFormula.SQLISNULL("Sum(case when Amount_E>0 then Amount_E else 0 end)", "0", env);
			} else if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_CREDIT)) {
				sr = ModFormula.SQLISNULL("Sum(case when Amount_E<0 then -Amount_E else 0 end)", "0", env);
			} else {
				if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_TOTAL)
						|| sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_YEDEBIT)
						|| sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_YECREDIT)) {
					sr = ModFormula.SQLISNULL("Sum(Amount_E)", "0", env);
				}
			}
			break;
		case ModFormula.LNG_DATA_FFS: // 外币
			if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_DEBIT)) {

				sr = ModFormula.SQLISNULL("sum(FOREIGNMONEY_I)", "0", env);
			} else if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_CREDIT)) {
				sr = ModFormula.SQLISNULL("sum(FOREIGNMONEY_O)", "0", env);
			} else if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_TOTAL)) {
				try {
					throw new BKError(12345, "", "Alex Impossible!");
				} catch (final BKError e) {
					e.printStackTrace();
				}
			}
			break;
		case ModFormula.LNG_DATA_FBALANCE: // 外币
			if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_DEBIT)) {
				sr = ModFormula.SQLISNULL("Sum(case when FOREIGNMONEY_E>0 then FOREIGNMONEY_E else 0 end)", "0",
						env);
			} else if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_CREDIT)) {
				sr = ModFormula.SQLISNULL("Sum(case when FOREIGNMONEY_E<0 then -FOREIGNMONEY_E else 0 end)",
						"0", env);
			} else if (sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_TOTAL)
					|| sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_YEDEBIT)
					|| sDirection.equalsIgnoreCase(ModFormula.STR_DIRECTION_YECREDIT)) {
				sr = ModFormula.SQLISNULL("Sum(FOREIGNMONEY_E )", "0", env);
			}
			break;
		default:
			break;
		}
		return sr;
	}

	/**
	 * 检查下是否查询未KA数据
	 */
	private static boolean pIsUnKA(final BillViewer ui) throws Throwable {
		boolean br = false;
		// 不计未过账关卡
		if (VariantConvertor.toBoolean(ui.evaluateUIExp("ExistsVariable({InNoKAVch})"))
				&& VariantConvertor.toString(ui.evaluateUIExp("GetVariable({InNoKAVch})")).equalsIgnoreCase("Y")) {
			br = true;
		}
		return br;
	}

}
