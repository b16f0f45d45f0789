/*
 * Resolves named UI formula functions to handlers and runs them against a bill viewer. Each
 * handler is a small local class. Its eval either converts the positional argument array with
 * VariantConvertor and forwards it to a module routine, or computes a short result itself. init
 * registers every handler under its lower-cased name in one static sorted map. eval lower-cases
 * the incoming name, looks it up and delegates, so names match regardless of case, and getNames
 * lists the registered keys. Because the map is static, constructing a CFormula fills it for all
 * instances, and each later construction replaces the entries under the same keys with fresh
 * handlers.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class CFormula implements IUIFunction {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys are lower-cased function names and values are their handlers. A handler can sit under
	 * more than one key: the two bill-key names near the end share one instance. As a TreeMap it
	 * keeps keys in natural String order, which is the order getNames returns. Being static, it is
	 * shared by every CFormula rather than held per instance.
	 */
	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	/**
	 * Resolves the handler and passes it the lower-cased name, so a handler sees "b_gv" whether
	 * the formula wrote B_GV or b_gv. A null name fails with NullPointerException at toLowerCase.
	 * An unregistered name throws RuntimeException carrying the lower-cased name. Whatever the
	 * handler throws propagates unchanged, including index errors from too few arguments.
	 */
	public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
		funcName = funcName.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(funcName);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + funcName);
		}
		return impl.eval(ui, funcName, paras);
	}

	/**
	 * Returns a new array of the keys, already lower-case and sorted, so "b_abs" comes before
	 * "b_adddropitem". Before any CFormula has been constructed the array is empty.
	 */
	public String[] getNames() {
		return mapFuncImpl.keySet().toArray(new String[] {});
	}

	/**
	 * No name resolves until at least one CFormula exists, because the map is filled here. Each
	 * further instance overwrites the same keys, so the set of names does not grow.
	 */
	public CFormula() {
		init();
	}

	/**
	 * Registers every handler in turn. Each local class is an inner class of this instance, so
	 * through its handlers the static map keeps the most recently constructed CFormula reachable.
	 * Unless a handler checks paras.length, it reads a fixed number of positional arguments.
	 * Passing fewer than it indexes ends in ArrayIndexOutOfBoundsException while its call
	 * arguments are being built, before the module routine runs.
	 */
	private void init() {
		class GetFilterByMultiDicValueImpl implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.GetFilterByMultiDicValue(ui, VariantConvertor.toString(paras[0]));
			}
		}
		// The same mdlCommon routine is registered again further down as
		// B_GetFilterByMultiDicValue, so both names behave identically, through separate handler
		// objects.
		mapFuncImpl.put("GetFilterByMultiDicValue".toLowerCase(), new GetFilterByMultiDicValueImpl());
		class SetPWD implements IUIFunctionImpl {
			/**
			 * Ignores its arguments and runs a fixed expression through the viewer's expression
			 * engine, returning whatever that expression yields.
			 */
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return ui.getUIExp().evaluate("ShowMulti(SetPassWord)", "设置密码");
			}
		}
		mapFuncImpl.put("B_SetPWD".toLowerCase(), new SetPWD());
		class GetValue implements IUIFunctionImpl {
			/**
			 * Both arguments are converted to text before the lookup, so a numeric argument
			 * arrives in its string form.
			 */
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlGetValue.GetValue(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_GV".toLowerCase(), new GetValue());
		class GetPrice implements IUIFunctionImpl {
			/**
			 * Passes the raw argument array through unconverted, so mdlPrice.GetPrice alone
			 * decides how many entries it reads and of what types.
			 */
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlPrice.GetPrice(paras, ui);
			}
		}
		mapFuncImpl.put("B_GetPrice".toLowerCase(), new GetPrice());
		class GetTax implements IUIFunctionImpl {
			/**
			 * The environment is resolved from the viewer, and all three arguments must convert to
			 * int.
			 */
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlTax.GetTax(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]), VariantConvertor.toInt(paras[2]));
			}
		}
		mapFuncImpl.put("B_GetTax".toLowerCase(), new GetTax());
		class GetRate implements IUIFunctionImpl {
			/**
			 * The argument order is int, date, int, int. The second must be something
			 * VariantConvertor.toDate accepts.
			 */
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCurrencyRate.GetRate(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toDate(paras[1]), VariantConvertor.toInt(paras[2]), VariantConvertor.toInt(paras[3]));
			}
		}
		mapFuncImpl.put("B_GetRate".toLowerCase(), new GetRate());
		class GetBillTypeByID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.GetBillTypeByID(App.getEnv(ui), VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("B_GetBTByID".toLowerCase(), new GetBillTypeByID());
		class GetBillTypeIDByCode implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.GetBillTypeIDByCode(App.getEnv(ui), VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("B_GetBTByC".toLowerCase(), new GetBillTypeIDByCode());
		class CheckBussType implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.CheckBussType(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_CheckBussType".toLowerCase(), new CheckBussType());
		class GetBussType implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// GetBussType returns a wrapper object, and getValue unwraps it so the formula
				// receives the plain value. The essence handler below unwraps the same way.
				return mdlBillType.GetBussType(App.getEnv(ui), VariantConvertor.toInt(paras[0])).getValue();
			}
		}
		mapFuncImpl.put("B_GetBussTypeByID".toLowerCase(), new GetBussType());
		class CheckEssence implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.CheckEssence(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]));
			}
		}
		mapFuncImpl.put("B_CheckEssence".toLowerCase(), new CheckEssence());
		class GetEssenceByID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.GetEssenceByID(App.getEnv(ui), VariantConvertor.toInt(paras[0])).getValue();
			}
		}
		mapFuncImpl.put("B_GetEssenceByID".toLowerCase(), new GetEssenceByID());
		class GetCaseGroupID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.GetCaseGroupID(App.getEnv(ui), VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("B_GetCG".toLowerCase(), new GetCaseGroupID());
		class TabVisibleByCGStatis implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.TabVisibleByCGStatis(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_TabVisibleByCGStatis".toLowerCase(), new TabVisibleByCGStatis());
		class HasQuote implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The whole argument array goes to HasQuoteSetup, so argument count and types are
				// checked there, not here.
				return mdlBillType.HasQuoteSetup(App.getEnv(ui), paras);
			}
		}
		mapFuncImpl.put("B_HasQuote".toLowerCase(), new HasQuote());
		class ReadGroupName implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The group argument goes through toInt and back to text. Whatever toInt maps to 7
				// therefore reaches ReadGroupName as "7". DisPlayGroup below normalises its
				// argument the same way.
				return mdlStatisticalGroup.ReadGroupName(App.getEnv(ui), VariantConvertor.toString(Integer.valueOf(VariantConvertor.toInt(paras[0]))));
			}
		}
		mapFuncImpl.put("B_RGName".toLowerCase(), new ReadGroupName());
		class DisPlayGroup implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlStatisticalGroup.DisPlayGroup(App.getEnv(ui), VariantConvertor.toString(Integer.valueOf(VariantConvertor.toInt(paras[0]))));
			}
		}
		mapFuncImpl.put("B_DisPlayGroup".toLowerCase(), new DisPlayGroup());
		class ReadCaseGroupName implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCaseGroup.ReadCaseGroupName(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_CGRName".toLowerCase(), new ReadCaseGroupName());
		class ReadCaseGroupNameByBTID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCaseGroup.ReadCaseGroupNameByBTID(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_CGRNameBT".toLowerCase(), new ReadCaseGroupNameByBTID());
		class ReadGridInfoByBillKey implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Like HasQuote, this hands over the unconverted argument array, here together
				// with the viewer instead of its environment.
				return mdlBillType.ReadGridInfoByBillKey(ui, paras);
			}
		}
		mapFuncImpl.put("B_ReadGridInfo".toLowerCase(), new ReadGridInfoByBillKey());
		class DisPlayCaseGroup implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCaseGroup.DisPlayCaseGroup(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_CGDisPlay".toLowerCase(), new DisPlayCaseGroup());
		class DisPlayCaseGroupByBTID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The flag is computed once. It is both returned and used to decide whether the
				// caption is rewritten.
				Boolean bDisPlayCaseGroupByBTID = mdlCaseGroup.DisPlayCaseGroupByBTID(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
				// The caption is rewritten only when exactly two arguments were given and the
				// group displays. With three or more arguments the flag is still returned but
				// nothing on screen changes.
				if (paras.length == 2 && bDisPlayCaseGroupByBTID) {
					// The head field key is "C_" plus the raw second argument, not its converted
					// text, so "Dept" gives "C_Dept".
					String sKey = "C_" + paras[1];
					// The control is looked up only after exists confirms that the head fields
					// contain the key. Otherwise the caption is left alone.
					if (ui.getMetaTable().HeadFields.exists(sKey)) {
						// The caption is read for the same bill type and group that the display
						// check used.
						String sCaption = mdlCaseGroup.ReadCaseGroupNameByBTID(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
						ui.BFUI().getControl(sKey).setCaption(sCaption);
					}
				}
				return bDisPlayCaseGroupByBTID;
			}
		}
		mapFuncImpl.put("B_CGDisPlayBT".toLowerCase(), new DisPlayCaseGroupByBTID());
		class RunCaseRowTrgByBTID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.RunCaseRowTrgByBTID(ui, VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("B_RowTrgByBTID".toLowerCase(), new RunCaseRowTrgByBTID());
		class OptCaseGroup implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCaseGroup.OptCaseGroup(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_CGOpt".toLowerCase(), new OptCaseGroup());
		class OptCaseGroupByBTID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCaseGroup.OptCaseGroupByBTID(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_CGOptBT".toLowerCase(), new OptCaseGroupByBTID());
		class ReadCaseGroupTriggerByBTID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCaseGroup.ReadCaseGroupTriggerByBTID(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_CGTigBT".toLowerCase(), new ReadCaseGroupTriggerByBTID());
		class ReadCaseGroupDataValueByBTID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCaseGroup.ReadCaseGroupDataValueByBTID(App.getEnv(ui), VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("B_CGDVBT".toLowerCase(), new ReadCaseGroupDataValueByBTID());
		class RecordPrintInfo implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Returns true once recording completes. A failure inside RecordPrintInfo
				// propagates instead of producing false.
				mdlPrintTimes.RecordPrintInfo(VariantConvertor.toInt(paras[0]), App.getEnv(ui));
				return true;
			}
		}
		mapFuncImpl.put("B_RecordPrintInfo".toLowerCase(), new RecordPrintInfo());
		class GetPrintTimes implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlPrintTimes.GetPrintTimes(App.getEnv(ui), VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("B_PrintTimes".toLowerCase(), new GetPrintTimes());
		class GetIsShowPrint implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.GetIsShowPrint(App.getEnv(ui), VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("B_IsShowPrint".toLowerCase(), new GetIsShowPrint());
		class GetStorageID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlStock.GetStorageID(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]), VariantConvertor.toInt(paras[2]));
			}
		}
		mapFuncImpl.put("B_GetStorageID".toLowerCase(), new GetStorageID());
		class SetStockAndState implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Four arguments: three ints and a final string, converted in that order.
				return mdlStock.SetStockAndState(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]), VariantConvertor.toInt(paras[2]), VariantConvertor.toString(paras[3]));
			}
		}
		mapFuncImpl.put("B_SetStockAndState".toLowerCase(), new SetStockAndState());
		class GetTaxAndEnableTax implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Five arguments: four ints and a trailing string, all required.
				return mdlTax.GetTaxAndEnableTax(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]), VariantConvertor.toInt(paras[2]), VariantConvertor.toInt(paras[3]), VariantConvertor.toString(paras[4]));
			}
		}
		mapFuncImpl.put("B_GetTaxAndEnableTax".toLowerCase(), new GetTaxAndEnableTax());
		class GetFieldTriggersByCode implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlFieldTriggers.GetFieldTriggersByCode(App.getEnv(ui), VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("B_Trig".toLowerCase(), new GetFieldTriggersByCode());
		class RunCheckRule implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// More than one argument selects the two-int overload, and anything beyond the
				// second is ignored. A single argument uses the one-int form.
				if (paras.length > 1) {
					return mdlBillType.RunCheckRule(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]));
				}
				return mdlBillType.RunCheckRule(ui, VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("B_Check".toLowerCase(), new RunCheckRule());
		class CreditControl implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCredit.CreditControl(VariantConvertor.toInt(paras[0]), ui);
			}
		}
		mapFuncImpl.put("B_CC".toLowerCase(), new CreditControl());
		class GetCCValueByDealer implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The dealer id is an int and the two further arguments are passed as text.
				return mdlCredit.GetCCValueByDealer(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]));
			}
		}
		mapFuncImpl.put("B_GetCCValueByDealer".toLowerCase(), new GetCCValueByDealer());
		class PriceControl implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Seven arguments mix int, date and double conversions. The environment goes first
				// and the viewer last, unlike most handlers here.
				return mdlPrice.PriceControl(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toDate(paras[1]), VariantConvertor.toInt(paras[2]), VariantConvertor.toInt(paras[3]), VariantConvertor.toDouble(paras[4]), VariantConvertor.toDouble(paras[5]), VariantConvertor.toInt(paras[6]), ui);
			}
		}
		mapFuncImpl.put("B_PC".toLowerCase(), new PriceControl());
		class SetCGFieldsByBTID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCaseGroup.setCGFieldsByBTID(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]));
			}
		}
		mapFuncImpl.put("B_SetCGFieldsByBTID".toLowerCase(), new SetCGFieldsByBTID());
		class SetCGCaptionByBTID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCaseGroup.SetCGCaptionByBTID(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]), VariantConvertor.toString(paras[2]));
			}
		}
		mapFuncImpl.put("B_SetCGCaptionByBTID".toLowerCase(), new SetCGCaptionByBTID());
		class CheckAuditModifyCountByID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Turns the count into a boolean: any count above zero gives true, and zero or a
				// negative count gives false.
				if (mdlBillType.GetAuditModifyCountByID(App.getEnv(ui), VariantConvertor.toInt(paras[0])) > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		mapFuncImpl.put("B_CheckAuditModifyCountByID".toLowerCase(), new CheckAuditModifyCountByID());
		class GetEnableTaxByID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.GetEnableTaxByID(App.getEnv(ui), VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("B_GetEnableTaxByID".toLowerCase(), new GetEnableTaxByID());
		class ResetGroupTop implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Four or more arguments use the four-argument overload. Fewer take only the first
				// two, so a lone third argument is dropped.
				if (paras.length >= 4) {
					return mdlCaseGroup.ResetGroupTop(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toInt(paras[1]), VariantConvertor.toString(paras[2]), VariantConvertor.toInt(paras[3]));
				}
				return mdlCaseGroup.ResetGroupTop(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toInt(paras[1]));
			}
		}
		mapFuncImpl.put("B_ResetGroupTop".toLowerCase(), new ResetGroupTop());
		class ResetGridPosition implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Six arguments, all required: int, text, then four ints.
				return mdlCaseGroup.ResetGridPosition(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toInt(paras[2]), VariantConvertor.toInt(paras[3]), VariantConvertor.toInt(paras[4]), VariantConvertor.toInt(paras[5]));
			}
		}
		mapFuncImpl.put("B_ResetGridPosition".toLowerCase(), new ResetGridPosition());
		class MapCheck implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Six arguments, each converted to text before the mapping check.
				return mdlQuote.MapCheck(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]), VariantConvertor.toString(paras[3]), VariantConvertor.toString(paras[4]), VariantConvertor.toString(paras[5]));
			}
		}
		mapFuncImpl.put("B_MapCheck".toLowerCase(), new MapCheck());
		class OverPushCheck implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// StringUtil turns every argument into a String array, so OverPushCheck accepts
				// any number of them.
				return mdlQuote.OverPushCheck(ui, StringUtil.getStringArrayBYArray(paras));
			}
		}
		mapFuncImpl.put("B_OverPushCheck".toLowerCase(), new OverPushCheck());
		class WriteCard2Grid implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The second argument is an int passed along with the grid key text.
				return mdlCardEditor.WriteCard2Grid(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toInt(paras[1]));
			}
		}
		mapFuncImpl.put("B_WriteCard2Grid".toLowerCase(), new WriteCard2Grid());
		class ReadGrid2Card implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCardEditor.ReadGrid2Card(ui, VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("B_ReadGrid2Card".toLowerCase(), new ReadGrid2Card());
		class OnDealerChange implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Exactly seven arguments select the seven-value overload. Any other count goes to
				// the eight-value form, which reads paras[7] and so needs at least eight.
				if (paras.length == 7) {
					return mdlGetValue.OnDealerChange(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]), VariantConvertor.toString(paras[3]), VariantConvertor.toString(paras[4]), VariantConvertor.toString(paras[5]), VariantConvertor.toString(paras[6]));
				}
				return mdlGetValue.OnDealerChange(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]), VariantConvertor.toString(paras[3]), VariantConvertor.toString(paras[4]), VariantConvertor.toString(paras[5]), VariantConvertor.toString(paras[6]), VariantConvertor.toString(paras[7]));
			}
		}
		mapFuncImpl.put("B_OnDealerChange".toLowerCase(), new OnDealerChange());
		class OnDealerAddressChange implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Exactly four arguments use the short form. Any other count reads a fifth.
				if (paras.length == 4) {
					return mdlGetValue.OnDealerAddressChange(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]), VariantConvertor.toString(paras[3]));
				}
				return mdlGetValue.OnDealerAddressChange(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]), VariantConvertor.toString(paras[3]), VariantConvertor.toString(paras[4]));
			}
		}
		mapFuncImpl.put("B_OnDealerAddressChange".toLowerCase(), new OnDealerAddressChange());
		class OnDealerLinkmanChange implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Uses the same seven-or-eight split as the dealer change handler above.
				if (paras.length == 7) {
					return mdlGetValue.OnDealerLinkmanChange(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]), VariantConvertor.toString(paras[3]), VariantConvertor.toString(paras[4]), VariantConvertor.toString(paras[5]), VariantConvertor.toString(paras[6]));
				}
				return mdlGetValue.OnDealerLinkmanChange(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]), VariantConvertor.toString(paras[3]), VariantConvertor.toString(paras[4]), VariantConvertor.toString(paras[5]), VariantConvertor.toString(paras[6]), VariantConvertor.toString(paras[7]));
			}
		}
		mapFuncImpl.put("B_OnDealerLinkmanChange".toLowerCase(), new OnDealerLinkmanChange());
		class InitDealerAddressLinkMan implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Exactly three arguments use the short form. Any other count reads a fourth.
				if (paras.length == 3) {
					return mdlGetValue.InitDealerAddressLinkMan(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]));
				}
				return mdlGetValue.InitDealerAddressLinkMan(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]), VariantConvertor.toString(paras[3]));
			}
		}
		mapFuncImpl.put("B_InitDealerAddressLinkMan".toLowerCase(), new InitDealerAddressLinkMan());
		class GetSourceNo implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlGetSourceNo.GetSourceNo(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_GetSourceNo".toLowerCase(), new GetSourceNo());
		class OpenSourceNo implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Four arguments: the id as int, then three text values.
				return mdlGetSourceNo.OpenSourceNo(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]), VariantConvertor.toString(paras[3]));
			}
		}
		mapFuncImpl.put("B_OpenSourceNo".toLowerCase(), new OpenSourceNo());
		class CheckEstimationOccasion implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlEstimation.CheckEstimationOccasion(ui, VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("B_CheckEstimationOccasion".toLowerCase(), new CheckEstimationOccasion());
		class SetPriceByList implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Only a count of exactly one passes the list text. Zero, two or more arguments
				// all fall to the no-argument overload, and those arguments are ignored.
				if (paras.length == 1) {
					return mdlEstimation.SetPriceByList(ui, VariantConvertor.toString(paras[0]));
				}
				return mdlEstimation.SetPriceByList(ui);
			}
		}
		mapFuncImpl.put("B_SetPriceByList".toLowerCase(), new SetPriceByList());
		class CreateEstimation implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlEstimation.CreateEstimation(ui, VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("B_CreateEstimation".toLowerCase(), new CreateEstimation());
		class GetMultiItemCount implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.GetMultiItemCount(ui, paras);
			}
		}
		mapFuncImpl.put("B_GetMultiItemCount".toLowerCase(), new GetMultiItemCount());
		class ShowPrintInfo implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// In web middleware mode this handler refuses with a BKError before any form is
				// built. Elsewhere it creates the print-info form and returns what that form
				// reports.
				if (App.isWebMid()) {
					throw new BKError(12345, "CFormula.ShowPrintInfo", "ShowPrintInfo 请用多样式表单实现此功能!");
				}
				frmPrintInfo ofrm = new frmPrintInfo(ui);
				return ofrm.getShowPrintInfo();
			}
		}
		mapFuncImpl.put("B_ShowPrintInfo".toLowerCase(), new ShowPrintInfo());
		class SetValue implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Only the field name is converted to text. The value is stored exactly as passed.
				ui.setValue(VariantConvertor.toString(paras[0]), paras[1]);
				// The form is invalidated after the write so it repaints with the new value. The
				// handler returns true once both calls complete.
				ui.BFUI().invalidate();
				return true;
			}
		}
		mapFuncImpl.put("B_SetValue".toLowerCase(), new SetValue());
		class RowsCheck implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.RowsCheck(ui, paras);
			}
		}
		mapFuncImpl.put("B_RowsCheck".toLowerCase(), new RowsCheck());
		class GetQuoteItem implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlQuote.GetQuoteItem(ui, paras);
			}
		}
		mapFuncImpl.put("B_GetQuoteItem".toLowerCase(), new GetQuoteItem());
		class SetQuoteByQuoteKey implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlQuote.SetQuoteByQuoteKey(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_SetQuoteByQuoteKey".toLowerCase(), new SetQuoteByQuoteKey());
		class CheckAccountClosure implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Ignores its arguments; the check works from the viewer alone.
				return mdlCommon.CheckAccountClosure(ui);
			}
		}
		mapFuncImpl.put("B_CheckAccountClosure".toLowerCase(), new CheckAccountClosure());
		class CheckBillTypeByID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.CheckBillTypeByID(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_CheckBillTypeByID".toLowerCase(), new CheckBillTypeByID());
		class SetColumnEnable implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The second argument goes through toBoolean, so whether the column is enabled
				// follows VariantConvertor's boolean rules.
				return mdlCommon.SetColumnEnable(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toBoolean(paras[1]));
			}
		}
		mapFuncImpl.put("B_SetColumnEnable".toLowerCase(), new SetColumnEnable());
		class RefreshOperation implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Rebuilds the form's operations and returns true. No arguments are read.
				ui.getBillUIForm().addOperation();
				return true;
			}
		}
		mapFuncImpl.put("B_RefreshOperation".toLowerCase(), new RefreshOperation());
		class SetParentUIVariable implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Only the variable name is converted. The value goes to the parent unchanged.
				return mdlCommon.SetParentUIVariable(ui, VariantConvertor.toString(paras[0]), paras[1]);
			}
		}
		mapFuncImpl.put("B_SetParentUIVariable".toLowerCase(), new SetParentUIVariable());
		class SetParentValue implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Exactly two arguments use the short form. Any other count reads a third and
				// converts it to Boolean.
				if (paras.length == 2) {
					return mdlCommon.SetParentValue(ui, VariantConvertor.toString(paras[0]), paras[1]);
				}
				return mdlCommon.SetParentValue(ui, VariantConvertor.toString(paras[0]), paras[1], Boolean.valueOf(VariantConvertor.toBoolean(paras[2])));
			}
		}
		mapFuncImpl.put("B_SetParentValue".toLowerCase(), new SetParentValue());
		class GetParentValue implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.GetParentValue(ui, VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("B_GetParentValue".toLowerCase(), new GetParentValue());
		class ClearGridUI implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The first argument converts to int and the second to text.
				return mdlCommon.ClearGridUI(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_ClearGridUI".toLowerCase(), new ClearGridUI());
		class B_GetMonthSourceimpl implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Starts empty, so when the start month is after the end month the loop never runs
				// and "" is returned without trimming.
				String sTempMonth = "";
				Date startDate = VariantConvertor.toDate(paras[0]);
				Date endDate = VariantConvertor.toDate(paras[1]);
				// A third argument overrides the output pattern. Without one, each month is
				// formatted as year and month.
				String sFormat = paras.length > 2 ? VariantConvertor.toString(paras[2]) : "yyyy-MM";
				Calendar start = Calendar.getInstance();
				start.setTime(startDate);
				Calendar end = Calendar.getInstance();
				end.setTime(endDate);
				// SimpleDateFormat rejects an invalid pattern with IllegalArgumentException, so a
				// bad third argument fails here, before any month is produced.
				SimpleDateFormat sSimDateFormat = new SimpleDateFormat(sFormat);
				// The start moves to the first and the end to the last day of its month, so the
				// end month is included whatever the days. A start on the 15th and an end on the
				// 10th two months later yields three months. A start in a later month than end
				// yields "".
				start.set(Calendar.DAY_OF_MONTH, 1);
				end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
				// Each pass emits the month as a pair joined by a comma and closed by ';', the
				// same pair-list shape AddDropItem builds. With pattern MM, a span from March to
				// May builds "03,03;04,04;05,05;".
				while (!start.after(end)) {
					String sDate = sSimDateFormat.format(start.getTime());
					sTempMonth += sDate + "," + sDate + ";";
					start.add(Calendar.MONTH, 1);
				}
				// Removes only the final ';', turning that example into "03,03;04,04;05,05".
				if (sTempMonth.length() > 0)
					sTempMonth = sTempMonth.substring(0, sTempMonth.length() - 1);
				return sTempMonth;
			}
		}
		mapFuncImpl.put("B_GetMonthSource".toLowerCase(), new B_GetMonthSourceimpl());
		class GetFieldSelect implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlMapView.GetFieldSelect(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]), VariantConvertor.toString(paras[3]));
			}
		}
		mapFuncImpl.put("B_GetFieldSelect".toLowerCase(), new GetFieldSelect());
		class DocValueHead implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Reads the value by field key from the head record of the bill document rather
				// than from a form control.
				return ui.getBillDoc().rstHead().bkGetObject(VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("B_DocValueHead".toLowerCase(), new DocValueHead());
		class AddDropItem implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Prepends one pair to an existing list: arguments ("b,B", "a", "A") give
				// "a,A;b,B". An empty first argument still leaves the separator, giving "a,A;".
				return VariantConvertor.toString(paras[1]) + "," + VariantConvertor.toString(paras[2]) + ";" + VariantConvertor.toString(paras[0]);
			}
		}
		mapFuncImpl.put("B_AddDropItem".toLowerCase(), new AddDropItem());
		class GetAllFieldByBillKey implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// A zero or negative id returns "" without calling mdlCommon.
				int iPara = VariantConvertor.toInt(paras[0]);
				if (iPara > 0) {
					return mdlCommon.GetAllFieldByBillKey(ui, iPara);
				}
				return "";
			}
		}
		mapFuncImpl.put("B_GetAllField".toLowerCase(), new GetAllFieldByBillKey());
		class GetBillMetaIDByBillTypeID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The bill type id is first mapped to a bill key. An empty key yields 0; otherwise
				// the key is looked up in BillKey2ID.
				String sPara = mdlBillType.GetBillKeyByID(App.getEnv(ui), VariantConvertor.toInt(paras[0]));
				if (sPara.length() > 0) {
					return BillKey2ID.getBillIDByKey(sPara);
				}
				return 0;
			}
		}
		mapFuncImpl.put("B_GetBillMetaIDByBillTypeID".toLowerCase(), new GetBillMetaIDByBillTypeID());
		class CheckFieldValueIsOnly implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.CheckFieldValueIsOnly(ui, VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("B_CheckFieldValueIsOnly".toLowerCase(), new CheckFieldValueIsOnly());
		class ShowBillExModal implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// There are two optional flags. A third argument sets isBillKeyID, which defaults
				// to false. A fourth sets isShowBill, which defaults to true. Because they are
				// positional, the fourth can only be given together with the third.
				boolean isBillKeyID = false;
				if (paras.length > 2) {
					isBillKeyID = VariantConvertor.toBool(paras[2]);
				}
				boolean isShowBill = true;
				if (paras.length > 3) {
					isShowBill = VariantConvertor.toBool(paras[3]);
				}
				// The viewer's instance manager is passed along, so the modal bill is opened
				// through the same manager as this viewer.
				return mdlCommon.ShowBillExModal(App.getEnv(ui), ui.getInstanceViewerMgr(), VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]), isBillKeyID, isShowBill);
			}
		}
		mapFuncImpl.put("B_ShowBillExModal".toLowerCase(), new ShowBillExModal());
		class CheckEachRow implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.CheckEachRow(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_CheckEachRow".toLowerCase(), new CheckEachRow());
		class pUpdateToGPCorp implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Both strings come first and the environment last, the reverse of most handlers
				// here.
				return mdlCommon.pUpdateToGPCorp(VariantConvertor.toString(paras[0]), VariantConvertor.toString(paras[1]), App.getEnv(ui));
			}
		}
		mapFuncImpl.put("B_UpdateToGPCorp".toLowerCase(), new pUpdateToGPCorp());
		class IsInBillTypeByID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.IsInBillTypeByID(App.getEnv(ui), VariantConvertor.toInt(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_IsInBillTypeByID".toLowerCase(), new IsInBillTypeByID());
		class GetFilterByMultiDicValue implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.GetFilterByMultiDicValue(ui, VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("B_GetFilterByMultiDicValue".toLowerCase(), new GetFilterByMultiDicValue());
		class GetIntArray implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Defaults to ';' when there is no second argument. A second argument replaces it
				// entirely, even if it is empty text.
				String seperators = ";";
				if (paras.length > 1) {
					seperators = VariantConvertor.toString(paras[1]);
				}
				return mdlCommon.getIntArray(VariantConvertor.toString(paras[0]), seperators);
			}
		}
		mapFuncImpl.put("B_GetIntArray".toLowerCase(), new GetIntArray());
		class SetParentParaValue implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.SetParentParaValue(ui, VariantConvertor.toString(paras[0]), paras[1]);
			}
		}
		mapFuncImpl.put("B_SetParentParaValue".toLowerCase(), new SetParentParaValue());
		class GetParentDocParaValue implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Reads from the parent viewer's document parameters. No parent, or a parent
				// without the named parameter, yields "" rather than null or an error.
				BillViewer oBillParent = ui.getBillParent();
				if (oBillParent != null) {
					ParaCollection oParaCollection = oBillParent.getBillDoc().paraDictionary;
					String sPara = VariantConvertor.toString(paras[0]);
					if (oParaCollection.exists(sPara)) {
						return oParaCollection.get(sPara);
					}
					return "";
				}
				return "";
			}
		}
		mapFuncImpl.put("B_GetParentDocParaValue".toLowerCase(), new GetParentDocParaValue());
		class ChkTopPurchasePrice implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The first argument is text and the second a double price compared by mdlCommon.
				return mdlCommon.ChkTopPurchasePrice(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toDouble(paras[1]));
			}
		}
		mapFuncImpl.put("B_ChkTopPurchasePrice".toLowerCase(), new ChkTopPurchasePrice());
		class ChkSaleAbbr implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.ChkSaleAbbr(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toInt(paras[1]), VariantConvertor.toDouble(paras[2]));
			}
		}
		mapFuncImpl.put("B_ChkSaleAbbr".toLowerCase(), new ChkSaleAbbr());
		class GetAllStatErrInfo implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Five arguments: four ints and a final text value, all required.
				return mdlCommon.GetAllStatErrInfo(ui, VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]), VariantConvertor.toInt(paras[2]), VariantConvertor.toInt(paras[3]), VariantConvertor.toString(paras[4]));
			}
		}
		mapFuncImpl.put("B_GetAllStatErrInfo".toLowerCase(), new GetAllStatErrInfo());
		class GetAllDeliverErrInfo implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.GetAllDeliverErrInfo(ui, VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("B_GetAllDeliverErrInfo".toLowerCase(), new GetAllDeliverErrInfo());
		class GetBussInfo implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// With more than one argument the second is forwarded raw, without conversion, and
				// any further arguments are ignored.
				if (paras.length > 1) {
					return mdlBussMain.GetBussInfo(ui, VariantConvertor.toString(paras[0]), paras[1]);
				}
				return mdlBussMain.GetBussInfo(ui, VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("B_GetBussInfo".toLowerCase(), new GetBussInfo());
		class RefreshBussInfo implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBussMain.RefreshBussInfo(App.getEnv(ui));
			}
		}
		mapFuncImpl.put("B_RefreshBussInfo".toLowerCase(), new RefreshBussInfo());
		class GetToManageUse implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// An optional int argument selects the overload. Arguments beyond the first are
				// ignored.
				if (paras.length > 0) {
					return mdlToManage.GetToManageUse(App.getEnv(ui), VariantConvertor.toInt(paras[0]));
				}
				return mdlToManage.GetToManageUse(App.getEnv(ui));
			}
		}
		mapFuncImpl.put("B_GetToManageUse".toLowerCase(), new GetToManageUse());
		class GetConsignmentStockUse implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Uses the same optional-int choice as the handler above.
				if (paras.length > 0) {
					return mdlToManage.GetConsignmentStockUse(App.getEnv(ui), VariantConvertor.toInt(paras[0]));
				}
				return mdlToManage.GetConsignmentStockUse(App.getEnv(ui));
			}
		}
		mapFuncImpl.put("B_GetConsignmentStockUse".toLowerCase(), new GetConsignmentStockUse());
		class GetDBType implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Maps the environment's database type code to a fixed name. Any code without a
				// case below returns "Unknown".
				EnumDBType dbType = App.getEnv(ui).getEnumDBType();
				switch (dbType.get()) {
				case EnumDBType.edbtDB2_V:
					return "DB2";
				case EnumDBType.edbtOracle_V:
					return "Oracle";
				case EnumDBType.edbtSQLServer_V:
					return "SQLServer";
				case EnumDBType.edbtMySQL_V:
					return "MySQL";
				case EnumDBType.edbtSybase_V:
					return "Sybase";
				default:
					return "Unknown";
				}
			}
		}
		mapFuncImpl.put("B_GetDBType".toLowerCase(), new GetDBType());
		class ProcessProspectDtlRpt implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.ProcessProspectDtlRpt(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_ProcessProspectDtlRpt".toLowerCase(), new ProcessProspectDtlRpt());
		class GetWareHouseTypeList implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// With at least one argument the first converts to int and selects the filtered
				// overload. Otherwise the no-argument form is used.
				if (paras.length > 0) {
					return mdlCommon.GetWareHouseTypeList(App.getEnv(ui), VariantConvertor.toInt(paras[0]));
				}
				return mdlCommon.GetWareHouseTypeList(App.getEnv(ui));
			}
		}
		mapFuncImpl.put("B_GetWareHouseTypeList".toLowerCase(), new GetWareHouseTypeList());
		class GetBillKeyByID implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlBillType.GetBillKeyByID(App.getEnv(ui), VariantConvertor.toInt(paras[0]));
			}
		}
		// One handler instance serves both names, so B_GetBillKeyByID and B_GetBTKeyByID always
		// behave the same.
		IUIFunctionImpl impl = new GetBillKeyByID();
		mapFuncImpl.put("B_GetBillKeyByID".toLowerCase(), impl);
		mapFuncImpl.put("B_GetBTKeyByID".toLowerCase(), impl);

		class ShowAscendDtl implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return mdlCommon.ShowAscendDtl(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("B_ShowAscendDtl".toLowerCase(), new ShowAscendDtl());
		class ReloadAllBillType implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Returns true once the reload completes. A failure propagates instead.
				mdlBillType.ReloadAllBillType(App.getEnv(ui));
				return true;
			}
		}
		mapFuncImpl.put("B_ReloadAllBillType".toLowerCase(), new ReloadAllBillType());

		class ABS implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The argument is converted to double first, so an int argument comes back as a
				// Double: -3 gives 3.0.
				return Math.abs(VariantConvertor.toDouble(paras[0]));
			}
		}
		mapFuncImpl.put("B_ABS".toLowerCase(), new ABS());

		class IsJavaVersion implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Ignores its arguments and always returns true.
				return true;
			}
		}
		mapFuncImpl.put("B_IsJavaVersion".toLowerCase(), new IsJavaVersion());

		class InitAccountClosure implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The CCost handlers from here through RunUnCost pass only the viewer, except
				// InitCost and InitUnCost, which also pass the first argument as text.
				return CCost.InitAccountClosure(ui);
			}
		}
		mapFuncImpl.put("B_InitAccountClosure".toLowerCase(), new InitAccountClosure());

		class SetAccountClosureByCorpAw implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return CCost.SetAccountClosureByCorpAw(ui);
			}
		}
		mapFuncImpl.put("B_SetAccountClosureByCorpAw".toLowerCase(), new SetAccountClosureByCorpAw());

		class RunAccountClosure implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return CCost.RunAccountClosure(ui);
			}
		}
		mapFuncImpl.put("B_RunAccountClosure".toLowerCase(), new RunAccountClosure());

		class InitCost implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return CCost.InitCost(ui, VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("B_InitCost".toLowerCase(), new InitCost());

		class RunCost implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return CCost.RunCost(ui);
			}
		}
		mapFuncImpl.put("B_RunCost".toLowerCase(), new RunCost());

		class InitUnCost implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return CCost.InitUnCost(ui, VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("B_InitUnCost".toLowerCase(), new InitUnCost());

		class RunUnCost implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				return CCost.RunUnCost(ui);
			}
		}
		mapFuncImpl.put("B_RunUnCost".toLowerCase(), new RunUnCost());

		class CheckNewBatchNo implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Hands the whole argument array to mdlCommon, which decides what it needs.
				return mdlCommon.CheckNewBatchNo(ui, paras);
			}
		}
		// The key is already lower-case, so toLowerCase returns it unchanged.
		mapFuncImpl.put("b_checknewbatchno".toLowerCase(), new CheckNewBatchNo());
		class CheckDSourceBill implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// All three arguments are converted to text before the source-bill check.
				return mdlGetSourceNo.checkSourceBill(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(paras[1]), VariantConvertor.toString(paras[2]));
			}
		}
		mapFuncImpl.put("B_CheckDSourceBill".toLowerCase(), new CheckDSourceBill());
		// EXCEL导出
		class ExceReportImpl implements IUIFunctionImpl {
			public Object eval(final BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Uses toString directly rather than VariantConvertor, so a null first argument
				// throws NullPointerException.
				String sItemKey = paras[0].toString();
				// The form is constructed only for its side effects and not kept. The handler
				// returns true once construction finishes.
				new frmExcelSelect(ui, sItemKey);
				return true;
			}
		}
		mapFuncImpl.put("ExceReport".toLowerCase(), new ExceReportImpl());
		class ChkStockBill implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The pattern table is rebuilt on every call. Each key is a pattern string passed
				// to CheckBillTypeByID, and each value names the flag group the pattern belongs
				// to. Two keys carry "1" and nine carry "0".
				HashMap<String, String> oBillType = new HashMap<String, String>();
				oBillType.put("0,0,1,0,0", "1");
				oBillType.put("0,0,-1,1,0", "0");
				oBillType.put("0,0,0,-1,0", "0");
				oBillType.put("0,13,1,0,0", "1");
				oBillType.put("0,13,-1,1,0", "0");
				oBillType.put("0,3,-1,1,0", "0");
				oBillType.put("0,3,1,3,0", "0");
				oBillType.put("0,3,1,0,0", "0");
				oBillType.put("0,4,-1,1,0", "0");
				oBillType.put("0,4,1,3,0", "0");
				oBillType.put("0,4,1,0,0", "0");
				int lBillTypeID = VariantConvertor.toInt(paras[0]);
				String sFlag = VariantConvertor.toString(paras[1]);
				// HashMap iteration order is unspecified. Because the first matching pattern
				// returns true, the order changes only which checks run before the match, not the
				// result.
				Iterator<String> iterator = oBillType.keySet().iterator();
				while (iterator.hasNext()) {
					String name = iterator.next();
					// An empty flag tests all eleven patterns. A flag of "1" tests only the two
					// marked "1", and "0" tests the nine marked "0". Any other flag tests none and
					// ends with false.
					if (sFlag.equals("")) {
						if (mdlBillType.CheckBillTypeByID(App.getEnv(ui), lBillTypeID, name)) {
							return true;
						}
					} else {
						if (sFlag.equals(oBillType.get(name))) {
							if (mdlBillType.CheckBillTypeByID(App.getEnv(ui), lBillTypeID, name)) {
								return true;
							}
						}
					}
				}
				return false;
			}
		}
		mapFuncImpl.put("B_ChkStockBill".toLowerCase(), new ChkStockBill());
		// ASCII转字符
		class VarChar implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// The int is narrowed to a 16-bit char, so values wrap: 65 gives "A", and 65601
				// also gives "A" because 65601 - 65536 = 65.
				char c = (char) VariantConvertor.toInt(paras[0]);
				return String.valueOf(c);
			}
		}
		mapFuncImpl.put("B_VarChar".toLowerCase(), new VarChar());
		// 从ini文件读取值
		class GetIniValueFromFileByName implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
				IniReader reader = null;
				try {
					// The path is built with the platform separator, so a name "abc" where the
					// separator is '/' requests "/Module/SCM/abc.ini". paras[0] is read inside the
					// try, so a missing or null first argument is caught here and ends in null.
					byte[] content = FileDownload.instance.downloadFile(File.separator + "Module" + File.separator + "SCM" + File.separator + paras[0].toString() + ".ini");
					// No downloaded content means there is no value, so null is returned before
					// any parsing.
					if (content == null) {
						return null;
					}
					// The downloaded bytes are decoded as GBK when the reader is built.
					reader = new IniReader(content, "GBK");
				} catch (Throwable ex) {
					// Any download or parse failure is printed and swallowed. The reader stays
					// null, so the check below returns null.
					ex.printStackTrace();
				}
				if (reader == null) {
					return null;
				}
				// The second and third arguments are read outside the try, so if either is missing
				// or null the exception reaches the caller.
				return reader.getValue(paras[1].toString(), paras[2].toString());
			}
		}
		mapFuncImpl.put("GetIniValueFromFileByName".toLowerCase(), new GetIniValueFromFileByName());
		// WORD导出
		class WordReportImpl implements IUIFunctionImpl {
			public Object eval(final BillViewer ui, String funcName, Object[] paras) throws Throwable {
				// Ignores its arguments. The export form is built for its side effects and true is
				// returned.
				new frmWordSelect(ui);
				return true;
			}
		}
		mapFuncImpl.put("WordReport".toLowerCase(), new WordReportImpl());
	}
}
