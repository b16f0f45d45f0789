/*
 * Scripts reach the bill viewer's registered UI functions through this class, which has one public
 * method per function name. Each method takes the script's argument array, returns whatever the
 * function produces as an Object, and forwards to formulaImpl with a fixed lowercase key.
 * formulaImpl gets the viewer's BillUIExp, asks it for the IUIFunction stored under that key, and
 * calls eval with the viewer, the key and the arguments as passed. The only state is the viewer
 * given to the constructor, and it is read again on every call, so the registry used is whatever
 * getUIExp returns at that moment. An unregistered key and a function that throws both come back
 * as null. setValue and getValue build the argument array themselves for the setvalue and value
 * keys.
 */
package com.vellelia.myerp.billui.script;

import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;

/**
 * Java method names are case-sensitive, so GETVALUE and getValue, and SetValue and setValue, are
 * separate methods that live side by side here. The lowercase keys they pass are what tie a call
 * to a function, and two members whose names differ only in case can pass different keys.
 */
public class BillViewerFormulaWrapper {
	
	/**
	 * The viewer serves two roles: it is where the function registry comes from, and it is the
	 * first argument given to every eval. It is set only in the constructor. If it is null, the
	 * first delegate call fails with a NullPointerException instead of returning null, because the
	 * getUIExp call sits outside the try.
	 */
	private BillViewer context;
	
	/**
	 * The viewer is neither checked nor queried here, and nothing is cached. The wrapper can
	 * therefore be built before the viewer's BillUIExp is ready, as long as getUIExp works by the
	 * time a function is first called.
	 */
	public BillViewerFormulaWrapper(BillViewer context) {
		this.context = context;
	}

	/**
	 * The method name is in capitals but the key is abs; the delegates pass their own names in
	 * lower case, so Java casing never reaches the lookup. Example: ABS(new Object[]{-3}) runs
	 * eval(context, "abs", {-3}).
	 */
	public Object ABS(Object[] aParams) {
		return this.formulaImpl("abs", aParams);
	}

	/**
	 * The key addparavalue is a different string from parentdocaddparavalue
	 * (ParentDocAddParaValue) and b_setparentparavalue (B_SetParentParaValue). Nothing in this
	 * class links them, so any relation between them comes from the functions registered under
	 * those keys.
	 */
	public Object ADDPARAVALUE(Object[] aParams) {
		return this.formulaImpl("addparavalue", aParams);
	}

	/**
	 * The array is passed on untouched, including a null or empty one, so a call with no arguments
	 * reaches eval with exactly the array the caller built.
	 */
	public Object ActiveCol(Object[] aParams) {
		return this.formulaImpl("activecol", aParams);
	}

	/**
	 * activegrid here, getactivegrid in GetActiveGrid and setactivegrid in SetActiveGrid are three
	 * separate lookups, and this class relates none of them to the others.
	 */
	public Object ActiveGrid(Object[] aParams) {
		return this.formulaImpl("activegrid", aParams);
	}

	/**
	 * activerow, getactiverow (GetActiveRow) and setactiverow (SetActiveRow) are looked up
	 * independently on each call; if one of them is unregistered, its delegate returns null while
	 * the others still work.
	 */
	public Object ActiveRow(Object[] aParams) {
		return this.formulaImpl("activerow", aParams);
	}

	/**
	 * The wrapper keeps no cache of its own: every call repeats getUIExp and getUIFunction,
	 * whatever the function under addcachebysql does with its arguments.
	 */
	public Object AddCacheBySQL(Object[] aParams) {
		return this.formulaImpl("addcachebysql", aParams);
	}

	/**
	 * adddtl, deletedtl (DeleteDtl) and batchdeletedtl (BatchDeleteDtl) share only this forwarding
	 * pattern; each resolves on its own.
	 */
	public Object AddDtl(Object[] aParams) {
		return this.formulaImpl("adddtl", aParams);
	}

	public Object AddOnlyOneDataRow(Object[] aParams) {
		return this.formulaImpl("addonlyonedatarow", aParams);
	}

	/**
	 * addprinttemplet, copyprinttemplet, deleteprinttemplet, editprinttemplet, getprinttemplet,
	 * preprinttemplet and printtemplet are seven keys; the seven delegates forward in the same way
	 * and differ only in the string they pass.
	 */
	public Object AddPrintTemplet(Object[] aParams) {
		return this.formulaImpl("addprinttemplet", aParams);
	}

	/**
	 * addpushfld and removepushfld (RemovePushFld) are separate keys; the wrapper holds no list of
	 * fields between the two calls, so any such state lives behind the registered functions.
	 */
	public Object AddPushFld(Object[] aParams) {
		return this.formulaImpl("addpushfld", aParams);
	}

	public Object AddPushRangeFld(Object[] aParams) {
		return this.formulaImpl("addpushrangefld", aParams);
	}

	/**
	 * addvariable, getvariable (GetVariable) and existsvariable (ExistsVariable) are three keys.
	 * Values pass between them only if the registered functions share state, since this class
	 * stores nothing.
	 */
	public Object AddVariable(Object[] aParams) {
		return this.formulaImpl("addvariable", aParams);
	}

	public Object AddVariablesBySQL(Object[] aParams) {
		return this.formulaImpl("addvariablesbysql", aParams);
	}

	public Object AlterRst(Object[] aParams) {
		return this.formulaImpl("alterrst", aParams);
	}

	/**
	 * The array is fully built before this method runs, so every operand has already been produced
	 * by the caller. The wrapper cannot short-circuit; it passes key and with all operands at
	 * once.
	 */
	public Object And(Object[] aParams) {
		return this.formulaImpl("and", aParams);
	}

	public Object AppendGridSortFld(Object[] aParams) {
		return this.formulaImpl("appendgridsortfld", aParams);
	}

	/**
	 * The argument list and any array passed as one of its entries are separate objects; only the
	 * outer list is forwarded, so ArraySize(new Object[]{arr}) reaches eval with {arr}, not with
	 * arr itself.
	 */
	public Object ArraySize(Object[] aParams) {
		return this.formulaImpl("arraysize", aParams);
	}

	public Object AscendBill(Object[] aParams) {
		return this.formulaImpl("ascendbill", aParams);
	}

	public Object AscendDic(Object[] aParams) {
		return this.formulaImpl("ascenddic", aParams);
	}

	public Object AscendItem(Object[] aParams) {
		return this.formulaImpl("ascenditem", aParams);
	}

	public Object AssignedTo(Object[] aParams) {
		return this.formulaImpl("assignedto", aParams);
	}

	public Object AutoImportBatch(Object[] aParams) {
		return this.formulaImpl("autoimportbatch", aParams);
	}

	public Object BFUISetActive(Object[] aParams) {
		return this.formulaImpl("bfuisetactive", aParams);
	}

	/**
	 * B_ methods keep the prefix in the key, so this passes b_adddropitem; SetDropItems
	 * (setdropitems) and GetDropItemsBySQL (getdropitemsbysql) are different strings.
	 */
	public Object B_AddDropItem(Object[] aParams) {
		return this.formulaImpl("b_adddropitem", aParams);
	}

	public Object B_CheckEachRow(Object[] aParams) {
		return this.formulaImpl("b_checkeachrow", aParams);
	}

	public Object B_CheckFieldValueIsOnly(Object[] aParams) {
		return this.formulaImpl("b_checkfieldvalueisonly", aParams);
	}

	public Object B_ClearGridUI(Object[] aParams) {
		return this.formulaImpl("b_cleargridui", aParams);
	}

	/**
	 * b_convertcelltype and convertcelltype (ConvertCellType) differ by the prefix, so the two
	 * delegates can reach different functions, or one can find a function while the other returns
	 * null.
	 */
	public Object B_ConvertCellType(Object[] aParams) {
		return this.formulaImpl("b_convertcelltype", aParams);
	}

	public Object B_DocValueHead(Object[] aParams) {
		return this.formulaImpl("b_docvaluehead", aParams);
	}

	/**
	 * It matches GetAVSFieldListValue only by name: the keys b_getavsfieldlistvalue and
	 * getavsfieldlistvalue are looked up separately.
	 */
	public Object B_GetAVSFieldListValue(Object[] aParams) {
		return this.formulaImpl("b_getavsfieldlistvalue", aParams);
	}

	/**
	 * b_getallfield and getallfield (GetAllField) are distinct lookups; the wrapper does not fall
	 * back from one to the other when a key is missing.
	 */
	public Object B_GetAllField(Object[] aParams) {
		return this.formulaImpl("b_getallfield", aParams);
	}

	public Object B_GetBillMetaIDByBillTypeID(Object[] aParams) {
		return this.formulaImpl("b_getbillmetaidbybilltypeid", aParams);
	}

	/**
	 * b_getdbtype, getdbtype (GetDBType) and getdbtypebydescription (GetDBTypeByDescription) are
	 * three separate keys, with identical forwarding for each.
	 */
	public Object B_GetDBType(Object[] aParams) {
		return this.formulaImpl("b_getdbtype", aParams);
	}

	public Object B_GetFieldSelect(Object[] aParams) {
		return this.formulaImpl("b_getfieldselect", aParams);
	}

	/**
	 * b_getfilterbymultidicvalue and getfilterbymultidicvalue (GetFilterByMultiDicValue) resolve
	 * independently, as do getsqlbymultidic and multidicfilter in their own delegates.
	 */
	public Object B_GetFilterByMultiDicValue(Object[] aParams) {
		return this.formulaImpl("b_getfilterbymultidicvalue", aParams);
	}

	public Object B_GetMultiItemCount(Object[] aParams) {
		return this.formulaImpl("b_getmultiitemcount", aParams);
	}

	/**
	 * b_getparentdocparavalue and parentdocgetparavalue (ParentDocGetParaValue) are different
	 * strings, even though both names mention a parent document value; this class treats them as
	 * unrelated.
	 */
	public Object B_GetParentDocParaValue(Object[] aParams) {
		return this.formulaImpl("b_getparentdocparavalue", aParams);
	}

	public Object B_ReadGridInfo(Object[] aParams) {
		return this.formulaImpl("b_readgridinfo", aParams);
	}

	public Object B_RefreshOperation(Object[] aParams) {
		return this.formulaImpl("b_refreshoperation", aParams);
	}

	public Object B_ResetGridPosition(Object[] aParams) {
		return this.formulaImpl("b_resetgridposition", aParams);
	}

	public Object B_RowsCheck(Object[] aParams) {
		return this.formulaImpl("b_rowscheck", aParams);
	}

	public Object B_SetColumnEnable(Object[] aParams) {
		return this.formulaImpl("b_setcolumnenable", aParams);
	}

	public Object B_SetPWD(Object[] aParams) {
		return this.formulaImpl("b_setpwd", aParams);
	}

	/**
	 * b_setparentparavalue, b_setparentuivariable and b_setparentvalue are three keys; the viewer
	 * given to eval is this wrapper's own context, so reaching any parent is left to the function.
	 */
	public Object B_SetParentParaValue(Object[] aParams) {
		return this.formulaImpl("b_setparentparavalue", aParams);
	}

	public Object B_SetParentUIVariable(Object[] aParams) {
		return this.formulaImpl("b_setparentuivariable", aParams);
	}

	public Object B_SetParentValue(Object[] aParams) {
		return this.formulaImpl("b_setparentvalue", aParams);
	}

	/**
	 * The key is b_setvalue, not setvalue, so this does not go where SetValue and setValue go.
	 */
	public Object B_SetValue(Object[] aParams) {
		return this.formulaImpl("b_setvalue", aParams);
	}

	public Object B_ShowAscendDtl(Object[] aParams) {
		return this.formulaImpl("b_showascenddtl", aParams);
	}

	public Object B_ShowBillExModal(Object[] aParams) {
		return this.formulaImpl("b_showbillexmodal", aParams);
	}

	public Object BalanceData(Object[] aParams) {
		return this.formulaImpl("balancedata", aParams);
	}

	public Object BatchCodeExist(Object[] aParams) {
		return this.formulaImpl("batchcodeexist", aParams);
	}

	public Object BatchDeleteDtl(Object[] aParams) {
		return this.formulaImpl("batchdeletedtl", aParams);
	}

	/**
	 * batchsetvalue is a key of its own; nothing here splits a batch into repeated setvalue calls,
	 * and the whole array goes to a single eval.
	 */
	public Object BatchSetValue(Object[] aParams) {
		return this.formulaImpl("batchsetvalue", aParams);
	}

	public Object BatchUpdate(Object[] aParams) {
		return this.formulaImpl("batchupdate", aParams);
	}

	public Object BillKey(Object[] aParams) {
		return this.formulaImpl("billkey", aParams);
	}

	public Object BillParentAddNew(Object[] aParams) {
		return this.formulaImpl("billparentaddnew", aParams);
	}

	public Object CBGJMgt(Object[] aParams) {
		return this.formulaImpl("cbgjmgt", aParams);
	}

	/**
	 * cdate, date (Date), dbdate (DBDate), serverdate (ServerDate) and now (Now) are five separate
	 * lookups; the wrapper converts no argument or result between date types.
	 */
	public Object CDate(Object[] aParams) {
		return this.formulaImpl("cdate", aParams);
	}

	public Object CELLVALUE(Object[] aParams) {
		return this.formulaImpl("cellvalue", aParams);
	}

	public Object CHECKITEMHASFILTER(Object[] aParams) {
		return this.formulaImpl("checkitemhasfilter", aParams);
	}

	/**
	 * cintu, cint (Cint) and clng (Clng) are three separate keys. No conversion happens in the
	 * wrapper, so a String argument such as "42" reaches eval as a String.
	 */
	public Object CIntU(Object[] aParams) {
		return this.formulaImpl("cintu", aParams);
	}

	/**
	 * cstr and ustr (UStr) are separate keys. The result is returned as Object, so a caller that
	 * expects a String has to cast whatever eval produced.
	 */
	public Object CStr(Object[] aParams) {
		return this.formulaImpl("cstr", aParams);
	}

	/**
	 * The capitalised name passes ctlvalue; CValue passes cvalue, CurValue curvalue and CELLVALUE
	 * cellvalue, each its own lookup.
	 */
	public Object CTLVALUE(Object[] aParams) {
		return this.formulaImpl("ctlvalue", aParams);
	}

	public Object CValue(Object[] aParams) {
		return this.formulaImpl("cvalue", aParams);
	}

	public Object CalcExpandValue(Object[] aParams) {
		return this.formulaImpl("calcexpandvalue", aParams);
	}

	public Object CancelDicAdvanceCondtion(Object[] aParams) {
		return this.formulaImpl("canceldicadvancecondtion", aParams);
	}

	public Object Cell(Object[] aParams) {
		return this.formulaImpl("cell", aParams);
	}

	public Object ChangeStr(Object[] aParams) {
		return this.formulaImpl("changestr", aParams);
	}

	/**
	 * char is a Java keyword, so Char is a legal method name; the key passed is still char.
	 */
	public Object Char(Object[] aParams) {
		return this.formulaImpl("char", aParams);
	}

	public Object CheckBillDate(Object[] aParams) {
		return this.formulaImpl("checkbilldate", aParams);
	}

	public Object CheckBomCircle(Object[] aParams) {
		return this.formulaImpl("checkbomcircle", aParams);
	}

	public Object CheckBomExit(Object[] aParams) {
		return this.formulaImpl("checkbomexit", aParams);
	}

	public Object CheckBoxNoString(Object[] aParams) {
		return this.formulaImpl("checkboxnostring", aParams);
	}

	public Object CheckCanExpand(Object[] aParams) {
		return this.formulaImpl("checkcanexpand", aParams);
	}

	public Object CheckEntryRight(Object[] aParams) {
		return this.formulaImpl("checkentryright", aParams);
	}

	public Object CheckField(Object[] aParams) {
		return this.formulaImpl("checkfield", aParams);
	}

	public Object CheckGridBracket(Object[] aParams) {
		return this.formulaImpl("checkgridbracket", aParams);
	}

	/**
	 * checkgridequal, checkgridfield and checkgridbracket all go through the same formulaImpl
	 * path; a check that throws comes back as null, not as an exception.
	 */
	public Object CheckGridEqual(Object[] aParams) {
		return this.formulaImpl("checkgridequal", aParams);
	}

	public Object CheckGridField(Object[] aParams) {
		return this.formulaImpl("checkgridfield", aParams);
	}

	public Object CheckGuaranteen(Object[] aParams) {
		return this.formulaImpl("checkguaranteen", aParams);
	}

	public Object CheckHasNextMap(Object[] aParams) {
		return this.formulaImpl("checkhasnextmap", aParams);
	}

	public Object CheckHasParentUI(Object[] aParams) {
		return this.formulaImpl("checkhasparentui", aParams);
	}

	/**
	 * The repeat and sameness checks (checkrepeat, checksamefld, eraf_checkrowsame,
	 * eraf_checkdicsame) each pass their own key; the wrapper does not compare rows itself.
	 */
	public Object CheckRepeat(Object[] aParams) {
		return this.formulaImpl("checkrepeat", aParams);
	}

	public Object CheckSameFld(Object[] aParams) {
		return this.formulaImpl("checksamefld", aParams);
	}

	public Object CheckStockAmount(Object[] aParams) {
		return this.formulaImpl("checkstockamount", aParams);
	}

	public Object CheckStorageByView(Object[] aParams) {
		return this.formulaImpl("checkstoragebyview", aParams);
	}

	public Object CheckUIErrAndShow(Object[] aParams) {
		return this.formulaImpl("checkuierrandshow", aParams);
	}

	/**
	 * checkuihaserr and checkuierrandshow (CheckUIErrAndShow) are separate keys. A null from
	 * either can also mean the key is not registered, so callers that test the result need to
	 * allow for null.
	 */
	public Object CheckUIHasErr(Object[] aParams) {
		return this.formulaImpl("checkuihaserr", aParams);
	}

	public Object Cint(Object[] aParams) {
		return this.formulaImpl("cint", aParams);
	}

	public Object ClearRightsObject(Object[] aParams) {
		return this.formulaImpl("clearrightsobject", aParams);
	}

	public Object Clng(Object[] aParams) {
		return this.formulaImpl("clng", aParams);
	}

	/**
	 * If the function under cnnexecutesql throws, formulaImpl prints the trace and returns null,
	 * so the failure does not propagate to the script as an exception.
	 */
	public Object CnnExecuteSql(Object[] aParams) {
		return this.formulaImpl("cnnexecutesql", aParams);
	}

	public Object ConnectCheck(Object[] aParams) {
		return this.formulaImpl("connectcheck", aParams);
	}

	public Object ConvertCellType(Object[] aParams) {
		return this.formulaImpl("convertcelltype", aParams);
	}

	/**
	 * convertrmb, rmb (RMB) and datatochinese (DataToChinese) are separate keys; no number
	 * formatting happens in the wrapper.
	 */
	public Object ConvertRMB(Object[] aParams) {
		return this.formulaImpl("convertrmb", aParams);
	}

	public Object CopyNewDoc(Object[] aParams) {
		return this.formulaImpl("copynewdoc", aParams);
	}

	public Object CopyPrintTemplet(Object[] aParams) {
		return this.formulaImpl("copyprinttemplet", aParams);
	}

	/**
	 * Key "corpid"; GetCorpID's key "getcorpid" reaches the same function.
	 */
	public Object CorpID(Object[] aParams) {
		return this.formulaImpl("corpid", aParams);
	}

	public Object CreateDataBase(Object[] aParams) {
		return this.formulaImpl("createdatabase", aParams);
	}

	public Object CurOperatorID(Object[] aParams) {
		return this.formulaImpl("curoperatorid", aParams);
	}

	public Object CurPrintPage(Object[] aParams) {
		return this.formulaImpl("curprintpage", aParams);
	}

	/**
	 * curstatus, getstatus (GetStatus), nextstatus (NextStatus) and updatestatus (UpdateStatus)
	 * are four keys forwarded identically; nothing here tracks a status between calls.
	 */
	public Object CurStatus(Object[] aParams) {
		return this.formulaImpl("curstatus", aParams);
	}

	public Object CurValue(Object[] aParams) {
		return this.formulaImpl("curvalue", aParams);
	}

	public Object CurrencyToDollar(Object[] aParams) {
		return this.formulaImpl("currencytodollar", aParams);
	}

	public Object DBCachedQuery(Object[] aParams) {
		return this.formulaImpl("dbcachedquery", aParams);
	}

	public Object DBDate(Object[] aParams) {
		return this.formulaImpl("dbdate", aParams);
	}

	/**
	 * dbquery, sdbquery (SDBQuery), dbcachedquery (DBCachedQuery), dbruquery (DBRUQuery) and dbsql
	 * (DBSQL) are five keys with identical forwarding here; any difference between them lies in
	 * the registered functions.
	 */
	public Object DBQuery(Object[] aParams) {
		return this.formulaImpl("dbquery", aParams);
	}

	public Object DBQueryCombox(Object[] aParams) {
		return this.formulaImpl("dbquerycombox", aParams);
	}

	public Object DBRUQuery(Object[] aParams) {
		return this.formulaImpl("dbruquery", aParams);
	}

	public Object DBSQL(Object[] aParams) {
		return this.formulaImpl("dbsql", aParams);
	}

	/**
	 * deleteobject, loadobject (LOADOBJECT) and saveobject (SAVEOBJECT) share only the forwarding
	 * pattern; each resolves its own key on each call.
	 */
	public Object DELETEOBJECT(Object[] aParams) {
		return this.formulaImpl("deleteobject", aParams);
	}

	public Object DICDTLCOUNT(Object[] aParams) {
		return this.formulaImpl("dicdtlcount", aParams);
	}

	public Object DICEXPAND(Object[] aParams) {
		return this.formulaImpl("dicexpand", aParams);
	}

	/**
	 * dicload and treedicload (TREEDICLOAD) are separate keys, and likewise dicstatus,
	 * treedicstatus and dictreestatus; the Dic and TreeDic families are not aliased in this class.
	 */
	public Object DICLOAD(Object[] aParams) {
		return this.formulaImpl("dicload", aParams);
	}

	public Object DICMID(Object[] aParams) {
		return this.formulaImpl("dicmid", aParams);
	}

	public Object DICREPLACE(Object[] aParams) {
		return this.formulaImpl("dicreplace", aParams);
	}

	public Object DICSELECTSOURCE(Object[] aParams) {
		return this.formulaImpl("dicselectsource", aParams);
	}

	public Object DICSTATUS(Object[] aParams) {
		return this.formulaImpl("dicstatus", aParams);
	}

	public Object DICVALUE(Object[] aParams) {
		return this.formulaImpl("dicvalue", aParams);
	}

	public Object DISPLAYVALUE(Object[] aParams) {
		return this.formulaImpl("displayvalue", aParams);
	}

	public Object DataToChinese(Object[] aParams) {
		return this.formulaImpl("datatochinese", aParams);
	}

	public Object DataUpdate(Object[] aParams) {
		return this.formulaImpl("dataupdate", aParams);
	}

	/**
	 * Method and type names live in separate namespaces in Java, so a method named Date does not
	 * clash with any Date type. The key is date.
	 */
	public Object Date(Object[] aParams) {
		return this.formulaImpl("date", aParams);
	}

	/**
	 * date2period keeps the digit; DateToPeriod passes datetoperiod, a different string, so the
	 * two are resolved independently.
	 */
	public Object Date2Period(Object[] aParams) {
		return this.formulaImpl("date2period", aParams);
	}

	/**
	 * Example: DateAdd(new Object[]{unit, n, d}) reaches eval(context, "dateadd", {unit, n, d})
	 * with the entries in the order given; the wrapper neither reorders nor converts them.
	 */
	public Object DateAdd(Object[] aParams) {
		return this.formulaImpl("dateadd", aParams);
	}

	public Object DateSQLStr(Object[] aParams) {
		return this.formulaImpl("datesqlstr", aParams);
	}

	public Object DateToPeriod(Object[] aParams) {
		return this.formulaImpl("datetoperiod", aParams);
	}

	public Object Datediff(Object[] aParams) {
		return this.formulaImpl("datediff", aParams);
	}

	public Object DealDicAdvanceCondition(Object[] aParams) {
		return this.formulaImpl("dealdicadvancecondition", aParams);
	}

	public Object DealEapCondition(Object[] aParams) {
		return this.formulaImpl("dealeapcondition", aParams);
	}

	public Object DefaultRowNo(Object[] aParams) {
		return this.formulaImpl("defaultrowno", aParams);
	}

	public Object DelExpandDateRow(Object[] aParams) {
		return this.formulaImpl("delexpanddaterow", aParams);
	}

	public Object DelRelativeRow(Object[] aParams) {
		return this.formulaImpl("delrelativerow", aParams);
	}

	public Object DeleteDtl(Object[] aParams) {
		return this.formulaImpl("deletedtl", aParams);
	}

	public Object DeleteGridDataRow(Object[] aParams) {
		return this.formulaImpl("deletegriddatarow", aParams);
	}

	public Object DeletePrintTemplet(Object[] aParams) {
		return this.formulaImpl("deleteprinttemplet", aParams);
	}

	/**
	 * deleterow, uideleterow (UIDeleteRow), deletegriddatarow (DeleteGridDataRow) and rptgriddel
	 * (RptGridDel) are four separate lookups with the same forwarding.
	 */
	public Object DeleteRow(Object[] aParams) {
		return this.formulaImpl("deleterow", aParams);
	}

	public Object DicAutoSeek(Object[] aParams) {
		return this.formulaImpl("dicautoseek", aParams);
	}

	public Object DicBlurSearch(Object[] aParams) {
		return this.formulaImpl("dicblursearch", aParams);
	}

	public Object DicCacheAll(Object[] aParams) {
		return this.formulaImpl("diccacheall", aParams);
	}

	public Object DicCancel(Object[] aParams) {
		return this.formulaImpl("diccancel", aParams);
	}

	public Object DicCopyNew(Object[] aParams) {
		return this.formulaImpl("diccopynew", aParams);
	}

	public Object DicCycle(Object[] aParams) {
		return this.formulaImpl("diccycle", aParams);
	}

	public Object DicDelete(Object[] aParams) {
		return this.formulaImpl("dicdelete", aParams);
	}

	public Object DicExit(Object[] aParams) {
		return this.formulaImpl("dicexit", aParams);
	}

	public Object DicFind(Object[] aParams) {
		return this.formulaImpl("dicfind", aParams);
	}

	public Object DicFindNext(Object[] aParams) {
		return this.formulaImpl("dicfindnext", aParams);
	}

	public Object DicFolderSelect(Object[] aParams) {
		return this.formulaImpl("dicfolderselect", aParams);
	}

	public Object DicHasPanrentID(Object[] aParams) {
		return this.formulaImpl("dichaspanrentid", aParams);
	}

	public Object DicItemCaptionSet(Object[] aParams) {
		return this.formulaImpl("dicitemcaptionset", aParams);
	}

	public Object DicLeafSelect(Object[] aParams) {
		return this.formulaImpl("dicleafselect", aParams);
	}

	public Object DicModify(Object[] aParams) {
		return this.formulaImpl("dicmodify", aParams);
	}

	public Object DicNew(Object[] aParams) {
		return this.formulaImpl("dicnew", aParams);
	}

	public Object DicNewRight(Object[] aParams) {
		return this.formulaImpl("dicnewright", aParams);
	}

	public Object DicRecover(Object[] aParams) {
		return this.formulaImpl("dicrecover", aParams);
	}

	/**
	 * dicrefresh, dictrefresh (DictRefresh), refreshdic (RefreshDic) and refreshdictionary
	 * (RefreshDictionary) are four distinct keys; this class does not make any of them an alias of
	 * another.
	 */
	public Object DicRefresh(Object[] aParams) {
		return this.formulaImpl("dicrefresh", aParams);
	}

	public Object DicReset(Object[] aParams) {
		return this.formulaImpl("dicreset", aParams);
	}

	/**
	 * dicsave and treedicsave (TreeDicSave) are separate keys, as are dicnew/treedicnew,
	 * dicmodify/treedicmodify, dicdelete/treedicdelete, diccancel/treediccancel and
	 * dicrecover/treedicrecover.
	 */
	public Object DicSave(Object[] aParams) {
		return this.formulaImpl("dicsave", aParams);
	}

	public Object DicSearch(Object[] aParams) {
		return this.formulaImpl("dicsearch", aParams);
	}

	public Object DicSetMask(Object[] aParams) {
		return this.formulaImpl("dicsetmask", aParams);
	}

	public Object DicStartUse(Object[] aParams) {
		return this.formulaImpl("dicstartuse", aParams);
	}

	public Object DicTreeAddNew(Object[] aParams) {
		return this.formulaImpl("dictreeaddnew", aParams);
	}

	public Object DicTreeExpand(Object[] aParams) {
		return this.formulaImpl("dictreeexpand", aParams);
	}

	public Object DicTreeFindNext(Object[] aParams) {
		return this.formulaImpl("dictreefindnext", aParams);
	}

	public Object DicTreeLocate(Object[] aParams) {
		return this.formulaImpl("dictreelocate", aParams);
	}

	public Object DicTreeRefresh(Object[] aParams) {
		return this.formulaImpl("dictreerefresh", aParams);
	}

	public Object DicTreeStatus(Object[] aParams) {
		return this.formulaImpl("dictreestatus", aParams);
	}

	public Object DictRefresh(Object[] aParams) {
		return this.formulaImpl("dictrefresh", aParams);
	}

	public Object DisPlayDicTree(Object[] aParams) {
		return this.formulaImpl("displaydictree", aParams);
	}

	/**
	 * distinct, distinctfld, distinctrow and distincttext are four keys; no de-duplication is done
	 * in the wrapper, and the array goes through as it is.
	 */
	public Object Distinct(Object[] aParams) {
		return this.formulaImpl("distinct", aParams);
	}

	public Object DistinctFld(Object[] aParams) {
		return this.formulaImpl("distinctfld", aParams);
	}

	public Object DistinctRow(Object[] aParams) {
		return this.formulaImpl("distinctrow", aParams);
	}

	public Object DistinctText(Object[] aParams) {
		return this.formulaImpl("distincttext", aParams);
	}

	public Object DoFormulaForwardRow(Object[] aParams) {
		return this.formulaImpl("doformulaforwardrow", aParams);
	}

	public Object DocValue(Object[] aParams) {
		return this.formulaImpl("docvalue", aParams);
	}

	public Object ERAF_AddNewRow(Object[] aParams) {
		return this.formulaImpl("eraf_addnewrow", aParams);
	}

	public Object ERAF_AutoFit(Object[] aParams) {
		return this.formulaImpl("eraf_autofit", aParams);
	}

	public Object ERAF_CheckDicSame(Object[] aParams) {
		return this.formulaImpl("eraf_checkdicsame", aParams);
	}

	public Object ERAF_CheckRowSame(Object[] aParams) {
		return this.formulaImpl("eraf_checkrowsame", aParams);
	}

	public Object ERAF_CheckValueAtLeastInGrid(Object[] aParams) {
		return this.formulaImpl("eraf_checkvalueatleastingrid", aParams);
	}

	public Object ERAF_GetColItemID(Object[] aParams) {
		return this.formulaImpl("eraf_getcolitemid", aParams);
	}

	public Object ERAF_GetDicFirstDetailID(Object[] aParams) {
		return this.formulaImpl("eraf_getdicfirstdetailid", aParams);
	}

	public Object ERAF_GetDicTopID(Object[] aParams) {
		return this.formulaImpl("eraf_getdictopid", aParams);
	}

	public Object ERAF_GetDictPathName(Object[] aParams) {
		return this.formulaImpl("eraf_getdictpathname", aParams);
	}

	public Object ERAF_GetFirstLeaf(Object[] aParams) {
		return this.formulaImpl("eraf_getfirstleaf", aParams);
	}

	public Object ERAF_GetHeadTableName(Object[] aParams) {
		return this.formulaImpl("eraf_getheadtablename", aParams);
	}

	public Object ERAF_GetValueByIndexFromString(Object[] aParams) {
		return this.formulaImpl("eraf_getvaluebyindexfromstring", aParams);
	}

	/**
	 * eraf_getvaluefromcacheddata, eraf_setvalueincacheddata and eraf_removecacheddata are
	 * independent of getdatafromcache (GetDataFromCache) and removecache (RemoveCache) here; the
	 * wrapper owns no cache that could tie them together.
	 */
	public Object ERAF_GetValueFromCachedData(Object[] aParams) {
		return this.formulaImpl("eraf_getvaluefromcacheddata", aParams);
	}

	public Object ERAF_GlobalValueSet(Object[] aParams) {
		return this.formulaImpl("eraf_globalvalueset", aParams);
	}

	/**
	 * eraf_msgbox and msgbox (MsgBox) are different keys. If no function is registered for the
	 * key, the delegate returns null and nothing is shown by this class.
	 */
	public Object ERAF_MsgBox(Object[] aParams) {
		return this.formulaImpl("eraf_msgbox", aParams);
	}

	/**
	 * eraf_propertyset and propertyset (PropertySet) are separate lookups, as are
	 * eraf_propertyvalue and propertyvalue; the prefix is part of the key string.
	 */
	public Object ERAF_PropertySet(Object[] aParams) {
		return this.formulaImpl("eraf_propertyset", aParams);
	}

	public Object ERAF_PropertyValue(Object[] aParams) {
		return this.formulaImpl("eraf_propertyvalue", aParams);
	}

	public Object ERAF_RemoveCachedData(Object[] aParams) {
		return this.formulaImpl("eraf_removecacheddata", aParams);
	}

	public Object ERAF_SetItemKey(Object[] aParams) {
		return this.formulaImpl("eraf_setitemkey", aParams);
	}

	public Object ERAF_SetValueInCachedData(Object[] aParams) {
		return this.formulaImpl("eraf_setvalueincacheddata", aParams);
	}

	/**
	 * eraf_updateuifieldcaption and updateuifieldcaption (UpdateUIFieldCaption) differ only by the
	 * prefix, which is enough to make them distinct keys.
	 */
	public Object ERAF_UpdateUIFieldCaption(Object[] aParams) {
		return this.formulaImpl("eraf_updateuifieldcaption", aParams);
	}

	public Object EXTENDRIGHT(Object[] aParams) {
		return this.formulaImpl("extendright", aParams);
	}

	/**
	 * extravalueset and extravalue (ExtraValue) are separate keys; nothing set through one is
	 * stored in this wrapper for the other to read.
	 */
	public Object EXTRAVALUESET(Object[] aParams) {
		return this.formulaImpl("extravalueset", aParams);
	}

	public Object EdgeEnable(Object[] aParams) {
		return this.formulaImpl("edgeenable", aParams);
	}

	public Object EditBill(Object[] aParams) {
		return this.formulaImpl("editbill", aParams);
	}

	public Object EditPrintTemplet(Object[] aParams) {
		return this.formulaImpl("editprinttemplet", aParams);
	}

	public Object EnPanelShow(Object[] aParams) {
		return this.formulaImpl("enpanelshow", aParams);
	}

	public Object EncryptPWD(Object[] aParams) {
		return this.formulaImpl("encryptpwd", aParams);
	}

	public Object EndTaskTimer(Object[] aParams) {
		return this.formulaImpl("endtasktimer", aParams);
	}

	public Object EnfoldPanel(Object[] aParams) {
		return this.formulaImpl("enfoldpanel", aParams);
	}

	public Object EnumCombFieldValues(Object[] aParams) {
		return this.formulaImpl("enumcombfieldvalues", aParams);
	}

	public Object EqualFld(Object[] aParams) {
		return this.formulaImpl("equalfld", aParams);
	}

	/**
	 * evalexp, midevalexp (MidEvalExp) and uiexpeval (UIExpEval) are separate keys. The wrapper
	 * does no parsing itself, and whatever the array holds reaches eval as it is.
	 */
	public Object EvalExp(Object[] aParams) {
		return this.formulaImpl("evalexp", aParams);
	}

	public Object EvenNumber(Object[] aParams) {
		return this.formulaImpl("evennumber", aParams);
	}

	public Object ExcelFileName(Object[] aParams) {
		return this.formulaImpl("excelfilename", aParams);
	}

	public Object ExcludeFilter(Object[] aParams) {
		return this.formulaImpl("excludefilter", aParams);
	}

	public Object ExistGoldTax(Object[] aParams) {
		return this.formulaImpl("existgoldtax", aParams);
	}

	public Object ExistsParentUIVariable(Object[] aParams) {
		return this.formulaImpl("existsparentuivariable", aParams);
	}

	public Object ExistsUIVariable(Object[] aParams) {
		return this.formulaImpl("existsuivariable", aParams);
	}

	public Object ExistsVariable(Object[] aParams) {
		return this.formulaImpl("existsvariable", aParams);
	}

	public Object ExpTrigger(Object[] aParams) {
		return this.formulaImpl("exptrigger", aParams);
	}

	public Object ExpandFld(Object[] aParams) {
		return this.formulaImpl("expandfld", aParams);
	}

	public Object ExpandSQL(Object[] aParams) {
		return this.formulaImpl("expandsql", aParams);
	}

	public Object ExtraValue(Object[] aParams) {
		return this.formulaImpl("extravalue", aParams);
	}

	public Object FIELDVALUE(Object[] aParams) {
		return this.formulaImpl("fieldvalue", aParams);
	}

	public Object FileCopy(Object[] aParams) {
		return this.formulaImpl("filecopy", aParams);
	}

	/**
	 * fileexist and fileexistabs (FileExistAbs) are distinct keys; no path handling happens here
	 * before eval.
	 */
	public Object FileExist(Object[] aParams) {
		return this.formulaImpl("fileexist", aParams);
	}

	public Object FileExistAbs(Object[] aParams) {
		return this.formulaImpl("fileexistabs", aParams);
	}

	public Object FileKill(Object[] aParams) {
		return this.formulaImpl("filekill", aParams);
	}

	public Object FillData(Object[] aParams) {
		return this.formulaImpl("filldata", aParams);
	}

	public Object FillGridAllData(Object[] aParams) {
		return this.formulaImpl("fillgridalldata", aParams);
	}

	public Object FindRow(Object[] aParams) {
		return this.formulaImpl("findrow", aParams);
	}

	public Object FirstDataRow(Object[] aParams) {
		return this.formulaImpl("firstdatarow", aParams);
	}

	public Object Fix(Object[] aParams) {
		return this.formulaImpl("fix", aParams);
	}

	public Object Format(Object[] aParams) {
		return this.formulaImpl("format", aParams);
	}

	/**
	 * getcaption, getfieldcaption, getfieldcaptionbykey, getbillcaption and getbillcaptionbyid are
	 * five keys, each resolved on its own.
	 */
	public Object GETCAPTION(Object[] aParams) {
		return this.formulaImpl("getcaption", aParams);
	}

	public Object GETCHANGESCALE(Object[] aParams) {
		return this.formulaImpl("getchangescale", aParams);
	}

	public Object GETDEFPROP(Object[] aParams) {
		return this.formulaImpl("getdefprop", aParams);
	}

	public Object GETID(Object[] aParams) {
		return this.formulaImpl("getid", aParams);
	}

	public Object GETNAME(Object[] aParams) {
		return this.formulaImpl("getname", aParams);
	}

	public Object GETOPERATOR(Object[] aParams) {
		return this.formulaImpl("getoperator", aParams);
	}

	public Object GETROLERIGHTBYITEMFIELD(Object[] aParams) {
		return this.formulaImpl("getrolerightbyitemfield", aParams);
	}

	/**
	 * This method differs from getValue only in case, which makes it a separate Java method. It
	 * passes key getvalue, not value, so GETVALUE(new Object[]{"x"}) and getValue("x") can reach
	 * different functions.
	 */
	public Object GETVALUE(Object[] aParams) {
		return this.formulaImpl("getvalue", aParams);
	}

	/**
	 * getvisible, isvisible (IsVisible) and setvisible (SETVISIBLE) are separate keys; the wrapper
	 * holds no visibility flag of its own.
	 */
	public Object GETVISIBLE(Object[] aParams) {
		return this.formulaImpl("getvisible", aParams);
	}

	public Object GenBillNo(Object[] aParams) {
		return this.formulaImpl("genbillno", aParams);
	}

	public Object GenSumData(Object[] aParams) {
		return this.formulaImpl("gensumdata", aParams);
	}

	public Object GetAVSFieldListValue(Object[] aParams) {
		return this.formulaImpl("getavsfieldlistvalue", aParams);
	}

	/**
	 * getaccounts and getaccountsc (GetAccountsC) are separate keys, as are isdetailnode and
	 * isdetailnodec in their delegates.
	 */
	public Object GetAccounts(Object[] aParams) {
		return this.formulaImpl("getaccounts", aParams);
	}

	public Object GetAccountsC(Object[] aParams) {
		return this.formulaImpl("getaccountsc", aParams);
	}

	public Object GetActiveGrid(Object[] aParams) {
		return this.formulaImpl("getactivegrid", aParams);
	}

	public Object GetActiveRow(Object[] aParams) {
		return this.formulaImpl("getactiverow", aParams);
	}

	public Object GetAddress(Object[] aParams) {
		return this.formulaImpl("getaddress", aParams);
	}

	public Object GetAdvancedSearchDescription(Object[] aParams) {
		return this.formulaImpl("getadvancedsearchdescription", aParams);
	}

	public Object GetAllBill(Object[] aParams) {
		return this.formulaImpl("getallbill", aParams);
	}

	public Object GetAllCostingMethod(Object[] aParams) {
		return this.formulaImpl("getallcostingmethod", aParams);
	}

	public Object GetAllField(Object[] aParams) {
		return this.formulaImpl("getallfield", aParams);
	}

	public Object GetAssistCode(Object[] aParams) {
		return this.formulaImpl("getassistcode", aParams);
	}

	public Object GetAttachmentForBill(Object[] aParams) {
		return this.formulaImpl("getattachmentforbill", aParams);
	}

	public Object GetAutoID(Object[] aParams) {
		return this.formulaImpl("getautoid", aParams);
	}

	public Object GetBOM(Object[] aParams) {
		return this.formulaImpl("getbom", aParams);
	}

	public Object GetBatchPageSum(Object[] aParams) {
		return this.formulaImpl("getbatchpagesum", aParams);
	}

	/**
	 * The batch print keys getbatchprintcurid and getbatchpagesum resolve independently, and
	 * curprintpage (CurPrintPage) is a third, unrelated lookup here.
	 */
	public Object GetBatchPrintCurID(Object[] aParams) {
		return this.formulaImpl("getbatchprintcurid", aParams);
	}

	public Object GetBgnBln(Object[] aParams) {
		return this.formulaImpl("getbgnbln", aParams);
	}

	public Object GetBillCaption(Object[] aParams) {
		return this.formulaImpl("getbillcaption", aParams);
	}

	public Object GetBillCaptionByID(Object[] aParams) {
		return this.formulaImpl("getbillcaptionbyid", aParams);
	}

	public Object GetBillKeyAsDropItems(Object[] aParams) {
		return this.formulaImpl("getbillkeyasdropitems", aParams);
	}

	public Object GetBillKeyByID(Object[] aParams) {
		return this.formulaImpl("getbillkeybyid", aParams);
	}

	public Object GetBillNewStatus(Object[] aParams) {
		return this.formulaImpl("getbillnewstatus", aParams);
	}

	public Object GetBillSource(Object[] aParams) {
		return this.formulaImpl("getbillsource", aParams);
	}

	/**
	 * getbilltypestring and setbilltypestring (SetBillTypeString) are separate keys; whether a set
	 * value can be read back depends on the functions behind them.
	 */
	public Object GetBillTypeString(Object[] aParams) {
		return this.formulaImpl("getbilltypestring", aParams);
	}

	public Object GetBkmk(Object[] aParams) {
		return this.formulaImpl("getbkmk", aParams);
	}

	public Object GetBlurBkmk(Object[] aParams) {
		return this.formulaImpl("getblurbkmk", aParams);
	}

	public Object GetBlurCaption(Object[] aParams) {
		return this.formulaImpl("getblurcaption", aParams);
	}

	public Object GetBlurDBName(Object[] aParams) {
		return this.formulaImpl("getblurdbname", aParams);
	}

	public Object GetBlurKey(Object[] aParams) {
		return this.formulaImpl("getblurkey", aParams);
	}

	public Object GetBlurShowKeys(Object[] aParams) {
		return this.formulaImpl("getblurshowkeys", aParams);
	}

	public Object GetBomAmount(Object[] aParams) {
		return this.formulaImpl("getbomamount", aParams);
	}

	public Object GetCaptionByBillType(Object[] aParams) {
		return this.formulaImpl("getcaptionbybilltype", aParams);
	}

	public Object GetChangeRate(Object[] aParams) {
		return this.formulaImpl("getchangerate", aParams);
	}

	/**
	 * Example: GetColKeyByCol(new Object[]{3}) reaches eval(context, "getcolkeybycol", {3}); the
	 * column number is not range-checked by the wrapper.
	 */
	public Object GetColKeyByCol(Object[] aParams) {
		return this.formulaImpl("getcolkeybycol", aParams);
	}

	public Object GetCondValue(Object[] aParams) {
		return this.formulaImpl("getcondvalue", aParams);
	}

	/**
	 * getconditionlistvalue and setconditionlistvalue (SetConditionListValue) are separate keys
	 * with no shared state in this class.
	 */
	public Object GetConditionListValue(Object[] aParams) {
		return this.formulaImpl("getconditionlistvalue", aParams);
	}

	public Object GetConfigPath(Object[] aParams) {
		return this.formulaImpl("getconfigpath", aParams);
	}

	public Object GetCorpID(Object[] aParams) {
		return this.formulaImpl("getcorpid", aParams);
	}

	public Object GetCorpList(Object[] aParams) {
		return this.formulaImpl("getcorplist", aParams);
	}

	public Object GetCorpName(Object[] aParams) {
		return this.formulaImpl("getcorpname", aParams);
	}

	public Object GetCorpNameByDSN(Object[] aParams) {
		return this.formulaImpl("getcorpnamebydsn", aParams);
	}

	public Object GetCostObjID(Object[] aParams) {
		return this.formulaImpl("getcostobjid", aParams);
	}

	public Object GetCurOperator(Object[] aParams) {
		return this.formulaImpl("getcuroperator", aParams);
	}

	public Object GetCurOptKey(Object[] aParams) {
		return this.formulaImpl("getcuroptkey", aParams);
	}

	public Object GetCurRoleID(Object[] aParams) {
		return this.formulaImpl("getcurroleid", aParams);
	}

	public Object GetCurrentKjq(Object[] aParams) {
		return this.formulaImpl("getcurrentkjq", aParams);
	}

	public Object GetCurrentStock(Object[] aParams) {
		return this.formulaImpl("getcurrentstock", aParams);
	}

	public Object GetDBType(Object[] aParams) {
		return this.formulaImpl("getdbtype", aParams);
	}

	public Object GetDBTypeByDescription(Object[] aParams) {
		return this.formulaImpl("getdbtypebydescription", aParams);
	}

	public Object GetDataFromCache(Object[] aParams) {
		return this.formulaImpl("getdatafromcache", aParams);
	}

	public Object GetDateRate(Object[] aParams) {
		return this.formulaImpl("getdaterate", aParams);
	}

	public Object GetDateRowLevel(Object[] aParams) {
		return this.formulaImpl("getdaterowlevel", aParams);
	}

	public Object GetDaysByMonth(Object[] aParams) {
		return this.formulaImpl("getdaysbymonth", aParams);
	}

	public Object GetDefaultBankID(Object[] aParams) {
		return this.formulaImpl("getdefaultbankid", aParams);
	}

	public Object GetDefaultPassword(Object[] aParams) {
		return this.formulaImpl("getdefaultpassword", aParams);
	}

	public Object GetDescriptionByDsn(Object[] aParams) {
		return this.formulaImpl("getdescriptionbydsn", aParams);
	}

	public Object GetDicBlurCount(Object[] aParams) {
		return this.formulaImpl("getdicblurcount", aParams);
	}

	public Object GetDicBlurID(Object[] aParams) {
		return this.formulaImpl("getdicblurid", aParams);
	}

	public Object GetDicCondition(Object[] aParams) {
		return this.formulaImpl("getdiccondition", aParams);
	}

	public Object GetDicFilter(Object[] aParams) {
		return this.formulaImpl("getdicfilter", aParams);
	}

	public Object GetDicID(Object[] aParams) {
		return this.formulaImpl("getdicid", aParams);
	}

	public Object GetDicInResult(Object[] aParams) {
		return this.formulaImpl("getdicinresult", aParams);
	}

	public Object GetDicMultiStringByValue(Object[] aParams) {
		return this.formulaImpl("getdicmultistringbyvalue", aParams);
	}

	public Object GetDicSubID(Object[] aParams) {
		return this.formulaImpl("getdicsubid", aParams);
	}

	/**
	 * getdictreebkmk and setdictreebkmk (SetDicTreeBkmk) are separate keys, and getbkmk and
	 * getblurbkmk are two more; all are resolved per call.
	 */
	public Object GetDicTreeBkmk(Object[] aParams) {
		return this.formulaImpl("getdictreebkmk", aParams);
	}

	public Object GetDicTreeCaption(Object[] aParams) {
		return this.formulaImpl("getdictreecaption", aParams);
	}

	public Object GetDicTreeItemKey(Object[] aParams) {
		return this.formulaImpl("getdictreeitemkey", aParams);
	}

	public Object GetDicValueByID(Object[] aParams) {
		return this.formulaImpl("getdicvaluebyid", aParams);
	}

	public Object GetDicsValue(Object[] aParams) {
		return this.formulaImpl("getdicsvalue", aParams);
	}

	public Object GetDictFldFilter(Object[] aParams) {
		return this.formulaImpl("getdictfldfilter", aParams);
	}

	public Object GetDictItemMatchMask(Object[] aParams) {
		return this.formulaImpl("getdictitemmatchmask", aParams);
	}

	public Object GetDictionName(Object[] aParams) {
		return this.formulaImpl("getdictionname", aParams);
	}

	public Object GetDisabledDate(Object[] aParams) {
		return this.formulaImpl("getdisableddate", aParams);
	}

	public Object GetDropItemsBySQL(Object[] aParams) {
		return this.formulaImpl("getdropitemsbysql", aParams);
	}

	public Object GetDsnByDescription(Object[] aParams) {
		return this.formulaImpl("getdsnbydescription", aParams);
	}

	public Object GetDsnList(Object[] aParams) {
		return this.formulaImpl("getdsnlist", aParams);
	}

	public Object GetDsnPath(Object[] aParams) {
		return this.formulaImpl("getdsnpath", aParams);
	}

	public Object GetDtlCountByFilter(Object[] aParams) {
		return this.formulaImpl("getdtlcountbyfilter", aParams);
	}

	public Object GetEdgeRangeValueWheraClase(Object[] aParams) {
		return this.formulaImpl("getedgerangevaluewheraclase", aParams);
	}

	public Object GetEdgeRangeWheraClase(Object[] aParams) {
		return this.formulaImpl("getedgerangewheraclase", aParams);
	}

	public Object GetEnableDate(Object[] aParams) {
		return this.formulaImpl("getenabledate", aParams);
	}

	/**
	 * getexpandfieldvalue and setexpandfieldvalue (SetExpandFieldValue) are independent lookups,
	 * as are getexpandsrcvalue and getoneexpandfldvalue.
	 */
	public Object GetExpandFieldValue(Object[] aParams) {
		return this.formulaImpl("getexpandfieldvalue", aParams);
	}

	public Object GetExpandFilter(Object[] aParams) {
		return this.formulaImpl("getexpandfilter", aParams);
	}

	public Object GetExpandFldKey(Object[] aParams) {
		return this.formulaImpl("getexpandfldkey", aParams);
	}

	public Object GetExpandForPrint(Object[] aParams) {
		return this.formulaImpl("getexpandforprint", aParams);
	}

	public Object GetExpandSrcValue(Object[] aParams) {
		return this.formulaImpl("getexpandsrcvalue", aParams);
	}

	public Object GetFieldCaption(Object[] aParams) {
		return this.formulaImpl("getfieldcaption", aParams);
	}

	public Object GetFieldCaptionByKey(Object[] aParams) {
		return this.formulaImpl("getfieldcaptionbykey", aParams);
	}

	public Object GetFieldCount(Object[] aParams) {
		return this.formulaImpl("getfieldcount", aParams);
	}

	/**
	 * getfilter, getfilterex (GetFilterEx) and setfilter (SetFilter) are separate keys; the filter
	 * text, if any, passes through as an array entry.
	 */
	public Object GetFilter(Object[] aParams) {
		return this.formulaImpl("getfilter", aParams);
	}

	public Object GetFilterByMultiDicValue(Object[] aParams) {
		return this.formulaImpl("getfilterbymultidicvalue", aParams);
	}

	public Object GetFilterEx(Object[] aParams) {
		return this.formulaImpl("getfilterex", aParams);
	}

	public Object GetFirstCheckListBoxValue(Object[] aParams) {
		return this.formulaImpl("getfirstchecklistboxvalue", aParams);
	}

	public Object GetFirstCombValue(Object[] aParams) {
		return this.formulaImpl("getfirstcombvalue", aParams);
	}

	/**
	 * getfirstdateofperiod, getlastdateofperiod and getperidfirstdate are three keys, each passed
	 * exactly as written in the method name.
	 */
	public Object GetFirstDateOfPeriod(Object[] aParams) {
		return this.formulaImpl("getfirstdateofperiod", aParams);
	}

	public Object GetFixColForPrint(Object[] aParams) {
		return this.formulaImpl("getfixcolforprint", aParams);
	}

	public Object GetFrost(Object[] aParams) {
		return this.formulaImpl("getfrost", aParams);
	}

	public Object GetGLPeriodDefautID(Object[] aParams) {
		return this.formulaImpl("getglperioddefautid", aParams);
	}

	public Object GetGlInitYear(Object[] aParams) {
		return this.formulaImpl("getglinityear", aParams);
	}

	public Object GetGlYear(Object[] aParams) {
		return this.formulaImpl("getglyear", aParams);
	}

	public Object GetGridFieldValue(Object[] aParams) {
		return this.formulaImpl("getgridfieldvalue", aParams);
	}

	public Object GetGridFldText(Object[] aParams) {
		return this.formulaImpl("getgridfldtext", aParams);
	}

	public Object GetGridValue(Object[] aParams) {
		return this.formulaImpl("getgridvalue", aParams);
	}

	public Object GetGroupSumValue(Object[] aParams) {
		return this.formulaImpl("getgroupsumvalue", aParams);
	}

	public Object GetInitPeriod(Object[] aParams) {
		return this.formulaImpl("getinitperiod", aParams);
	}

	public Object GetItemDefultDtlProp(Object[] aParams) {
		return this.formulaImpl("getitemdefultdtlprop", aParams);
	}

	public Object GetItemDtlProp(Object[] aParams) {
		return this.formulaImpl("getitemdtlprop", aParams);
	}

	public Object GetItemPropByID(Object[] aParams) {
		return this.formulaImpl("getitempropbyid", aParams);
	}

	public Object GetKeyToID(Object[] aParams) {
		return this.formulaImpl("getkeytoid", aParams);
	}

	public Object GetKjqSource(Object[] aParams) {
		return this.formulaImpl("getkjqsource", aParams);
	}

	public Object GetLastDateOfPeriod(Object[] aParams) {
		return this.formulaImpl("getlastdateofperiod", aParams);
	}

	public Object GetLastLogin(Object[] aParams) {
		return this.formulaImpl("getlastlogin", aParams);
	}

	/**
	 * getlastvalue and getnextvalue are separate keys, and setnextvalue (SetNextValue) is a third;
	 * this wrapper does not remember values between calls.
	 */
	public Object GetLastValue(Object[] aParams) {
		return this.formulaImpl("getlastvalue", aParams);
	}

	/**
	 * getlog and setlog (SetLog) are separate keys; nothing logged through one is held here for
	 * the other.
	 */
	public Object GetLog(Object[] aParams) {
		return this.formulaImpl("getlog", aParams);
	}

	public Object GetMCode(Object[] aParams) {
		return this.formulaImpl("getmcode", aParams);
	}

	public Object GetMaskByBool(Object[] aParams) {
		return this.formulaImpl("getmaskbybool", aParams);
	}

	public Object GetMaxPeriodDate(Object[] aParams) {
		return this.formulaImpl("getmaxperioddate", aParams);
	}

	public Object GetMinPeridDate(Object[] aParams) {
		return this.formulaImpl("getminperiddate", aParams);
	}

	public Object GetMonth(Object[] aParams) {
		return this.formulaImpl("getmonth", aParams);
	}

	/**
	 * Example: GetMonthFirstDay(new Object[]{d}) reaches eval(context, "getmonthfirstday", {d});
	 * GetMonthLastDay passes getmonthlastday with the same array shape.
	 */
	public Object GetMonthFirstDay(Object[] aParams) {
		return this.formulaImpl("getmonthfirstday", aParams);
	}

	public Object GetMonthLastDay(Object[] aParams) {
		return this.formulaImpl("getmonthlastday", aParams);
	}

	public Object GetMonthSource(Object[] aParams) {
		return this.formulaImpl("getmonthsource", aParams);
	}

	public Object GetMtlPrice(Object[] aParams) {
		return this.formulaImpl("getmtlprice", aParams);
	}

	public Object GetMultItemFldFilter(Object[] aParams) {
		return this.formulaImpl("getmultitemfldfilter", aParams);
	}

	public Object GetNativeCurrency(Object[] aParams) {
		return this.formulaImpl("getnativecurrency", aParams);
	}

	public Object GetNextPeriod(Object[] aParams) {
		return this.formulaImpl("getnextperiod", aParams);
	}

	public Object GetNextValue(Object[] aParams) {
		return this.formulaImpl("getnextvalue", aParams);
	}

	public Object GetOneExpandFldValue(Object[] aParams) {
		return this.formulaImpl("getoneexpandfldvalue", aParams);
	}

	public Object GetOperatorCodeByID(Object[] aParams) {
		return this.formulaImpl("getoperatorcodebyid", aParams);
	}

	public Object GetOperatorIDByCode(Object[] aParams) {
		return this.formulaImpl("getoperatoridbycode", aParams);
	}

	public Object GetOperatorList(Object[] aParams) {
		return this.formulaImpl("getoperatorlist", aParams);
	}

	public Object GetParaSettingValue(Object[] aParams) {
		return this.formulaImpl("getparasettingvalue", aParams);
	}

	public Object GetParentUIVariable(Object[] aParams) {
		return this.formulaImpl("getparentuivariable", aParams);
	}

	public Object GetPeridFirstDate(Object[] aParams) {
		return this.formulaImpl("getperidfirstdate", aParams);
	}

	public Object GetPeriodByYear(Object[] aParams) {
		return this.formulaImpl("getperiodbyyear", aParams);
	}

	public Object GetPreviousPeriod(Object[] aParams) {
		return this.formulaImpl("getpreviousperiod", aParams);
	}

	public Object GetPrintDefault(Object[] aParams) {
		return this.formulaImpl("getprintdefault", aParams);
	}

	public Object GetPrintDefaultCaption(Object[] aParams) {
		return this.formulaImpl("getprintdefaultcaption", aParams);
	}

	/**
	 * getprintoffsetx and getprintoffsety read through two keys, while setprintoffset
	 * (SetPrintOffSet) is a single third key; the wrapper does not split or join the offsets.
	 */
	public Object GetPrintOffSetX(Object[] aParams) {
		return this.formulaImpl("getprintoffsetx", aParams);
	}

	public Object GetPrintOffSetY(Object[] aParams) {
		return this.formulaImpl("getprintoffsety", aParams);
	}

	public Object GetPrintPath(Object[] aParams) {
		return this.formulaImpl("getprintpath", aParams);
	}

	public Object GetPrintTemplet(Object[] aParams) {
		return this.formulaImpl("getprinttemplet", aParams);
	}

	public Object GetProp(Object[] aParams) {
		return this.formulaImpl("getprop", aParams);
	}

	public Object GetQcValue(Object[] aParams) {
		return this.formulaImpl("getqcvalue", aParams);
	}

	public Object GetRegMailInfo(Object[] aParams) {
		return this.formulaImpl("getregmailinfo", aParams);
	}

	public Object GetRightFilter(Object[] aParams) {
		return this.formulaImpl("getrightfilter", aParams);
	}

	public Object GetRoleList(Object[] aParams) {
		return this.formulaImpl("getrolelist", aParams);
	}

	public Object GetRoute(Object[] aParams) {
		return this.formulaImpl("getroute", aParams);
	}

	public Object GetRouteTime(Object[] aParams) {
		return this.formulaImpl("getroutetime", aParams);
	}

	/**
	 * getrowcount, rowcount (RowCount) and gridrowcount (GridRowCount) are three keys; no counting
	 * happens in the wrapper.
	 */
	public Object GetRowCount(Object[] aParams) {
		return this.formulaImpl("getrowcount", aParams);
	}

	/**
	 * getrowheightbykey and setrowheightbykey (SetRowHeightByKey) are separate keys, and
	 * setrowheight (SetRowHeight) is another.
	 */
	public Object GetRowHeightByKey(Object[] aParams) {
		return this.formulaImpl("getrowheightbykey", aParams);
	}

	public Object GetSCMBills(Object[] aParams) {
		return this.formulaImpl("getscmbills", aParams);
	}

	public Object GetSQLByMultiDic(Object[] aParams) {
		return this.formulaImpl("getsqlbymultidic", aParams);
	}

	public Object GetSelDtlFldValue(Object[] aParams) {
		return this.formulaImpl("getseldtlfldvalue", aParams);
	}

	public Object GetSelectRow(Object[] aParams) {
		return this.formulaImpl("getselectrow", aParams);
	}

	public Object GetSourcePrice(Object[] aParams) {
		return this.formulaImpl("getsourceprice", aParams);
	}

	/**
	 * getsourcevalue and setsourcevalue (SetSourceValue) are resolved independently on every call.
	 */
	public Object GetSourceValue(Object[] aParams) {
		return this.formulaImpl("getsourcevalue", aParams);
	}

	public Object GetSpell(Object[] aParams) {
		return this.formulaImpl("getspell", aParams);
	}

	public Object GetSrcRangeFldValue(Object[] aParams) {
		return this.formulaImpl("getsrcrangefldvalue", aParams);
	}

	public Object GetStatus(Object[] aParams) {
		return this.formulaImpl("getstatus", aParams);
	}

	public Object GetStatusCaptionByKey(Object[] aParams) {
		return this.formulaImpl("getstatuscaptionbykey", aParams);
	}

	public Object GetStockPeriod(Object[] aParams) {
		return this.formulaImpl("getstockperiod", aParams);
	}

	public Object GetSubTotalValue(Object[] aParams) {
		return this.formulaImpl("getsubtotalvalue", aParams);
	}

	public Object GetTableName(Object[] aParams) {
		return this.formulaImpl("gettablename", aParams);
	}

	public Object GetTgtPushStartRow(Object[] aParams) {
		return this.formulaImpl("gettgtpushstartrow", aParams);
	}

	public Object GetTgtRangeFldKey(Object[] aParams) {
		return this.formulaImpl("gettgtrangefldkey", aParams);
	}

	public Object GetTotalDataRowValue(Object[] aParams) {
		return this.formulaImpl("gettotaldatarowvalue", aParams);
	}

	public Object GetTotalGroupDataRowValue(Object[] aParams) {
		return this.formulaImpl("gettotalgroupdatarowvalue", aParams);
	}

	public Object GetUISumValueByFilter(Object[] aParams) {
		return this.formulaImpl("getuisumvaluebyfilter", aParams);
	}

	/**
	 * getuivariable, setuivariable, existsuivariable and removeuivariable are four keys; the
	 * wrapper keeps no variable table, so their combined behaviour depends only on the registered
	 * functions.
	 */
	public Object GetUIVariable(Object[] aParams) {
		return this.formulaImpl("getuivariable", aParams);
	}

	public Object GetUnitByFlag(Object[] aParams) {
		return this.formulaImpl("getunitbyflag", aParams);
	}

	public Object GetUsedStatus(Object[] aParams) {
		return this.formulaImpl("getusedstatus", aParams);
	}

	public Object GetValueFromRst(Object[] aParams) {
		return this.formulaImpl("getvaluefromrst", aParams);
	}

	public Object GetVariable(Object[] aParams) {
		return this.formulaImpl("getvariable", aParams);
	}

	public Object GetWindowsVersion(Object[] aParams) {
		return this.formulaImpl("getwindowsversion", aParams);
	}

	/**
	 * getstrenv, getstrenvvalue (GetstrEnvValue) and setenvvalue (SetEnvValue) are three distinct
	 * strings; the set key does not contain str.
	 */
	public Object GetstrEnv(Object[] aParams) {
		return this.formulaImpl("getstrenv", aParams);
	}

	public Object GetstrEnvValue(Object[] aParams) {
		return this.formulaImpl("getstrenvvalue", aParams);
	}

	public Object GridCheckRow(Object[] aParams) {
		return this.formulaImpl("gridcheckrow", aParams);
	}

	public Object GridDtlStatus(Object[] aParams) {
		return this.formulaImpl("griddtlstatus", aParams);
	}

	public Object GridFilterSQL(Object[] aParams) {
		return this.formulaImpl("gridfiltersql", aParams);
	}

	public Object GridRefresh(Object[] aParams) {
		return this.formulaImpl("gridrefresh", aParams);
	}

	public Object GridRowCount(Object[] aParams) {
		return this.formulaImpl("gridrowcount", aParams);
	}

	public Object HKSignShow(Object[] aParams) {
		return this.formulaImpl("hksignshow", aParams);
	}

	public Object HasParent(Object[] aParams) {
		return this.formulaImpl("hasparent", aParams);
	}

	/**
	 * hasright and hasrightex (HasRightEx) are separate keys. A null result may also mean the key
	 * is not registered, which a caller checking rights has to handle as well.
	 */
	public Object HasRight(Object[] aParams) {
		return this.formulaImpl("hasright", aParams);
	}

	public Object HasRightEx(Object[] aParams) {
		return this.formulaImpl("hasrightex", aParams);
	}

	public Object Hour(Object[] aParams) {
		return this.formulaImpl("hour", aParams);
	}

	/**
	 * if is a reserved word in Java, so the method name is in capitals while the key stays if.
	 * Example: IF(new Object[]{c, a, b}) reaches eval(context, "if", {c, a, b}) with a and b both
	 * already in the array.
	 */
	public Object IF(Object[] aParams) {
		return this.formulaImpl("if", aParams);
	}

	public Object ISDICCYCLE(Object[] aParams) {
		return this.formulaImpl("isdiccycle", aParams);
	}

	public Object ImportBatchAmount(Object[] aParams) {
		return this.formulaImpl("importbatchamount", aParams);
	}

	public Object ImportStorageByView(Object[] aParams) {
		return this.formulaImpl("importstoragebyview", aParams);
	}

	public Object InInitDate(Object[] aParams) {
		return this.formulaImpl("ininitdate", aParams);
	}

	public Object InitAddressCmb(Object[] aParams) {
		return this.formulaImpl("initaddresscmb", aParams);
	}

	public Object InitDic(Object[] aParams) {
		return this.formulaImpl("initdic", aParams);
	}

	public Object InitItemPropCmb(Object[] aParams) {
		return this.formulaImpl("inititempropcmb", aParams);
	}

	public Object InputBox(Object[] aParams) {
		return this.formulaImpl("inputbox", aParams);
	}

	public Object InsertGridData(Object[] aParams) {
		return this.formulaImpl("insertgriddata", aParams);
	}

	/**
	 * instr and instrr (InstrR) are separate keys; the wrapper does not compute any position
	 * itself.
	 */
	public Object Instr(Object[] aParams) {
		return this.formulaImpl("instr", aParams);
	}

	public Object InstrR(Object[] aParams) {
		return this.formulaImpl("instrr", aParams);
	}

	public Object IsBlurKey(Object[] aParams) {
		return this.formulaImpl("isblurkey", aParams);
	}

	public Object IsCosted(Object[] aParams) {
		return this.formulaImpl("iscosted", aParams);
	}

	public Object IsDetailNode(Object[] aParams) {
		return this.formulaImpl("isdetailnode", aParams);
	}

	public Object IsDetailNodeC(Object[] aParams) {
		return this.formulaImpl("isdetailnodec", aParams);
	}

	/**
	 * isempty and isnull (IsNull) are distinct keys; a null argument inside the array is forwarded
	 * like any other entry.
	 */
	public Object IsEmpty(Object[] aParams) {
		return this.formulaImpl("isempty", aParams);
	}

	public Object IsEnabled(Object[] aParams) {
		return this.formulaImpl("isenabled", aParams);
	}

	public Object IsHooked(Object[] aParams) {
		return this.formulaImpl("ishooked", aParams);
	}

	public Object IsInitDate(Object[] aParams) {
		return this.formulaImpl("isinitdate", aParams);
	}

	public Object IsJavaVersion(Object[] aParams) {
		return this.formulaImpl("isjavaversion", aParams);
	}

	public Object IsMapProcess(Object[] aParams) {
		return this.formulaImpl("ismapprocess", aParams);
	}

	/**
	 * ismodified, isnewbill (IsNewBill) and getbillnewstatus (GetBillNewStatus) all read through
	 * their own keys; nothing here tracks whether the bill changed.
	 */
	public Object IsModified(Object[] aParams) {
		return this.formulaImpl("ismodified", aParams);
	}

	public Object IsNewBill(Object[] aParams) {
		return this.formulaImpl("isnewbill", aParams);
	}

	public Object IsNull(Object[] aParams) {
		return this.formulaImpl("isnull", aParams);
	}

	public Object IsNumeric(Object[] aParams) {
		return this.formulaImpl("isnumeric", aParams);
	}

	public Object IsPPFieldVisible(Object[] aParams) {
		return this.formulaImpl("isppfieldvisible", aParams);
	}

	public Object IsServer(Object[] aParams) {
		return this.formulaImpl("isserver", aParams);
	}

	public Object IsShowBillDesc(Object[] aParams) {
		return this.formulaImpl("isshowbilldesc", aParams);
	}

	public Object IsTheSame(Object[] aParams) {
		return this.formulaImpl("isthesame", aParams);
	}

	public Object IsVisible(Object[] aParams) {
		return this.formulaImpl("isvisible", aParams);
	}

	public Object Join(Object[] aParams) {
		return this.formulaImpl("join", aParams);
	}

	public Object KillZore(Object[] aParams) {
		return this.formulaImpl("killzore", aParams);
	}

	public Object LOADOBJECT(Object[] aParams) {
		return this.formulaImpl("loadobject", aParams);
	}

	public Object LTrim(Object[] aParams) {
		return this.formulaImpl("ltrim", aParams);
	}

	/**
	 * left, right (Right) and mid (Mid) are three keys. Example: Left(new Object[]{"ABCDE", 2})
	 * reaches eval(context, "left", {"ABCDE", 2}); the result comes from the function, not from
	 * this class.
	 */
	public Object Left(Object[] aParams) {
		return this.formulaImpl("left", aParams);
	}

	public Object Len(Object[] aParams) {
		return this.formulaImpl("len", aParams);
	}

	public Object LetHookFilterByGrid(Object[] aParams) {
		return this.formulaImpl("lethookfilterbygrid", aParams);
	}

	public Object LoadPic(Object[] aParams) {
		return this.formulaImpl("loadpic", aParams);
	}

	/**
	 * login, logincheck (LoginCheck) and savelogin (SaveLogin) are separate keys with identical
	 * forwarding.
	 */
	public Object Login(Object[] aParams) {
		return this.formulaImpl("login", aParams);
	}

	public Object LoginCheck(Object[] aParams) {
		return this.formulaImpl("logincheck", aParams);
	}

	public Object Loop(Object[] aParams) {
		return this.formulaImpl("loop", aParams);
	}

	public Object MAXUIGridVALUE(Object[] aParams) {
		return this.formulaImpl("maxuigridvalue", aParams);
	}

	public Object MTLPROPDEFINIT(Object[] aParams) {
		return this.formulaImpl("mtlpropdefinit", aParams);
	}

	public Object Machine(Object[] aParams) {
		return this.formulaImpl("machine", aParams);
	}

	public Object MaintainDictionary(Object[] aParams) {
		return this.formulaImpl("maintaindictionary", aParams);
	}

	public Object MapData(Object[] aParams) {
		return this.formulaImpl("mapdata", aParams);
	}

	public Object MapSonData(Object[] aParams) {
		return this.formulaImpl("mapsondata", aParams);
	}

	/**
	 * max and min (Min) are separate keys, as are maxvalue, maxvalueex and maxuigridvalue; the
	 * wrapper compares nothing.
	 */
	public Object Max(Object[] aParams) {
		return this.formulaImpl("max", aParams);
	}

	public Object MaxValue(Object[] aParams) {
		return this.formulaImpl("maxvalue", aParams);
	}

	public Object MaxValueEx(Object[] aParams) {
		return this.formulaImpl("maxvalueex", aParams);
	}

	public Object Mid(Object[] aParams) {
		return this.formulaImpl("mid", aParams);
	}

	public Object MidEvalExp(Object[] aParams) {
		return this.formulaImpl("midevalexp", aParams);
	}

	public Object MidMultiRun(Object[] aParams) {
		return this.formulaImpl("midmultirun", aParams);
	}

	public Object MigrateBill(Object[] aParams) {
		return this.formulaImpl("migratebill", aParams);
	}

	public Object Min(Object[] aParams) {
		return this.formulaImpl("min", aParams);
	}

	public Object Mod(Object[] aParams) {
		return this.formulaImpl("mod", aParams);
	}

	/**
	 * A function under msgbox that throws is reported only through printStackTrace; the script
	 * receives null and carries on.
	 */
	public Object MsgBox(Object[] aParams) {
		return this.formulaImpl("msgbox", aParams);
	}

	public Object MsgCondition(Object[] aParams) {
		return this.formulaImpl("msgcondition", aParams);
	}

	public Object MsgDelete(Object[] aParams) {
		return this.formulaImpl("msgdelete", aParams);
	}

	public Object MsgNext(Object[] aParams) {
		return this.formulaImpl("msgnext", aParams);
	}

	public Object MsgOpenBill(Object[] aParams) {
		return this.formulaImpl("msgopenbill", aParams);
	}

	public Object MsgPre(Object[] aParams) {
		return this.formulaImpl("msgpre", aParams);
	}

	public Object MsgSend(Object[] aParams) {
		return this.formulaImpl("msgsend", aParams);
	}

	public Object MtlStockCheck(Object[] aParams) {
		return this.formulaImpl("mtlstockcheck", aParams);
	}

	public Object MtlStockCheckForSave(Object[] aParams) {
		return this.formulaImpl("mtlstockcheckforsave", aParams);
	}

	public Object MultiDicFilter(Object[] aParams) {
		return this.formulaImpl("multidicfilter", aParams);
	}

	public Object MultiMap(Object[] aParams) {
		return this.formulaImpl("multimap", aParams);
	}

	public Object MultiOpt(Object[] aParams) {
		return this.formulaImpl("multiopt", aParams);
	}

	/**
	 * newbill, newno, saveno, genbillno and setautono are five separate keys, and this class holds
	 * no number sequence between them.
	 */
	public Object NewBill(Object[] aParams) {
		return this.formulaImpl("newbill", aParams);
	}

	public Object NewInitDic(Object[] aParams) {
		return this.formulaImpl("newinitdic", aParams);
	}

	public Object NewNo(Object[] aParams) {
		return this.formulaImpl("newno", aParams);
	}

	public Object NextStatus(Object[] aParams) {
		return this.formulaImpl("nextstatus", aParams);
	}

	public Object NodeExist(Object[] aParams) {
		return this.formulaImpl("nodeexist", aParams);
	}

	/**
	 * not is passed with the array as given; a call with no operand reaches eval with whatever
	 * array was built, empty or not.
	 */
	public Object Not(Object[] aParams) {
		return this.formulaImpl("not", aParams);
	}

	public Object Now(Object[] aParams) {
		return this.formulaImpl("now", aParams);
	}

	public Object ONECHECKEDONLY(Object[] aParams) {
		return this.formulaImpl("onecheckedonly", aParams);
	}

	public Object OldValue(Object[] aParams) {
		return this.formulaImpl("oldvalue", aParams);
	}

	public Object OpenItem(Object[] aParams) {
		return this.formulaImpl("openitem", aParams);
	}

	/**
	 * Like And, every operand is already in the array before this runs, so the key or is
	 * dispatched with all operands at once.
	 */
	public Object Or(Object[] aParams) {
		return this.formulaImpl("or", aParams);
	}

	public Object OriginalValue(Object[] aParams) {
		return this.formulaImpl("originalvalue", aParams);
	}

	/**
	 * paracaption, paravalue (ParaValue) and paradicvalue (PARADICVALUE) are three keys, looked up
	 * on every call.
	 */
	public Object PARACAPTION(Object[] aParams) {
		return this.formulaImpl("paracaption", aParams);
	}

	public Object PARADICVALUE(Object[] aParams) {
		return this.formulaImpl("paradicvalue", aParams);
	}

	public Object PageChangeEnable(Object[] aParams) {
		return this.formulaImpl("pagechangeenable", aParams);
	}

	public Object PageFldCurName(Object[] aParams) {
		return this.formulaImpl("pagefldcurname", aParams);
	}

	public Object ParaValue(Object[] aParams) {
		return this.formulaImpl("paravalue", aParams);
	}

	public Object ParentDocAddParaValue(Object[] aParams) {
		return this.formulaImpl("parentdocaddparavalue", aParams);
	}

	public Object ParentDocGetParaValue(Object[] aParams) {
		return this.formulaImpl("parentdocgetparavalue", aParams);
	}

	public Object ParentKeyID(Object[] aParams) {
		return this.formulaImpl("parentkeyid", aParams);
	}

	/**
	 * parseformula is dispatched like any other key; formulaImpl does no formula handling apart
	 * from picking the function by name.
	 */
	public Object ParseFormula(Object[] aParams) {
		return this.formulaImpl("parseformula", aParams);
	}

	public Object PicPath(Object[] aParams) {
		return this.formulaImpl("picpath", aParams);
	}

	public Object PrePrintTemplet(Object[] aParams) {
		return this.formulaImpl("preprinttemplet", aParams);
	}

	public Object PrintTemplet(Object[] aParams) {
		return this.formulaImpl("printtemplet", aParams);
	}

	public Object PropertySet(Object[] aParams) {
		return this.formulaImpl("propertyset", aParams);
	}

	public Object PropertyValue(Object[] aParams) {
		return this.formulaImpl("propertyvalue", aParams);
	}

	public Object RMB(Object[] aParams) {
		return this.formulaImpl("rmb", aParams);
	}

	public Object RPTRefreshPanel(Object[] aParams) {
		return this.formulaImpl("rptrefreshpanel", aParams);
	}

	public Object RTrim(Object[] aParams) {
		return this.formulaImpl("rtrim", aParams);
	}

	/**
	 * Even if the function under raiseerr throws, formulaImpl prints the trace and returns null,
	 * so an exception raised there does not reach the Java caller of this method.
	 */
	public Object RaiseErr(Object[] aParams) {
		return this.formulaImpl("raiseerr", aParams);
	}

	public Object ReFill(Object[] aParams) {
		return this.formulaImpl("refill", aParams);
	}

	public Object ReFreshBaseinf(Object[] aParams) {
		return this.formulaImpl("refreshbaseinf", aParams);
	}

	public Object ReInitCombValue(Object[] aParams) {
		return this.formulaImpl("reinitcombvalue", aParams);
	}

	public Object ReadOnly(Object[] aParams) {
		return this.formulaImpl("readonly", aParams);
	}

	public Object ReduceExpand(Object[] aParams) {
		return this.formulaImpl("reduceexpand", aParams);
	}

	public Object RefGetCurrentStock(Object[] aParams) {
		return this.formulaImpl("refgetcurrentstock", aParams);
	}

	public Object RefStockCheck(Object[] aParams) {
		return this.formulaImpl("refstockcheck", aParams);
	}

	public Object RefStockCheckForSave(Object[] aParams) {
		return this.formulaImpl("refstockcheckforsave", aParams);
	}

	public Object RefreshAllMenu(Object[] aParams) {
		return this.formulaImpl("refreshallmenu", aParams);
	}

	public Object RefreshDic(Object[] aParams) {
		return this.formulaImpl("refreshdic", aParams);
	}

	public Object RefreshDictionary(Object[] aParams) {
		return this.formulaImpl("refreshdictionary", aParams);
	}

	public Object RefreshGridControl(Object[] aParams) {
		return this.formulaImpl("refreshgridcontrol", aParams);
	}

	public Object RefreshNumber(Object[] aParams) {
		return this.formulaImpl("refreshnumber", aParams);
	}

	/**
	 * refreshpanelhiderow and refreshpanelallhiderow are separate keys with the same forwarding.
	 */
	public Object RefreshPanelAllHideRow(Object[] aParams) {
		return this.formulaImpl("refreshpanelallhiderow", aParams);
	}

	public Object RefreshPanelHideRow(Object[] aParams) {
		return this.formulaImpl("refreshpanelhiderow", aParams);
	}

	public Object RefreshTreeGrid(Object[] aParams) {
		return this.formulaImpl("refreshtreegrid", aParams);
	}

	public Object RemoveCache(Object[] aParams) {
		return this.formulaImpl("removecache", aParams);
	}

	public Object RemoveDocHeadValue(Object[] aParams) {
		return this.formulaImpl("removedocheadvalue", aParams);
	}

	public Object RemoveExpResult(Object[] aParams) {
		return this.formulaImpl("removeexpresult", aParams);
	}

	public Object RemoveFldWidth(Object[] aParams) {
		return this.formulaImpl("removefldwidth", aParams);
	}

	public Object RemovePushFld(Object[] aParams) {
		return this.formulaImpl("removepushfld", aParams);
	}

	public Object RemoveUIVariable(Object[] aParams) {
		return this.formulaImpl("removeuivariable", aParams);
	}

	public Object Replace(Object[] aParams) {
		return this.formulaImpl("replace", aParams);
	}

	public Object Reset(Object[] aParams) {
		return this.formulaImpl("reset", aParams);
	}

	public Object ResetRowNo(Object[] aParams) {
		return this.formulaImpl("resetrowno", aParams);
	}

	/**
	 * resultcode and setresultcode (SetResultCode) are separate keys; a code set through one is
	 * not stored by this wrapper.
	 */
	public Object ResultCode(Object[] aParams) {
		return this.formulaImpl("resultcode", aParams);
	}

	public Object ReturnStrs(Object[] aParams) {
		return this.formulaImpl("returnstrs", aParams);
	}

	public Object RevertBillData(Object[] aParams) {
		return this.formulaImpl("revertbilldata", aParams);
	}

	public Object Right(Object[] aParams) {
		return this.formulaImpl("right", aParams);
	}

	/**
	 * Example: Round(new Object[]{2.345, 2}) reaches eval(context, "round", {2.345, 2}); any
	 * rounding rule is the function's own.
	 */
	public Object Round(Object[] aParams) {
		return this.formulaImpl("round", aParams);
	}

	public Object Row(Object[] aParams) {
		return this.formulaImpl("row", aParams);
	}

	public Object RowCount(Object[] aParams) {
		return this.formulaImpl("rowcount", aParams);
	}

	public Object RptExpandSquare(Object[] aParams) {
		return this.formulaImpl("rptexpandsquare", aParams);
	}

	public Object RptGridDel(Object[] aParams) {
		return this.formulaImpl("rptgriddel", aParams);
	}

	/**
	 * rptgridrefresh, rptgridupdate, rptgridval and rptgriddel are four keys, each resolved
	 * separately.
	 */
	public Object RptGridRefresh(Object[] aParams) {
		return this.formulaImpl("rptgridrefresh", aParams);
	}

	public Object RptGridUpdate(Object[] aParams) {
		return this.formulaImpl("rptgridupdate", aParams);
	}

	public Object RptGridVal(Object[] aParams) {
		return this.formulaImpl("rptgridval", aParams);
	}

	public Object RptLoad1Rst4Show(Object[] aParams) {
		return this.formulaImpl("rptload1rst4show", aParams);
	}

	public Object RptSetGrid(Object[] aParams) {
		return this.formulaImpl("rptsetgrid", aParams);
	}

	public Object RptSort(Object[] aParams) {
		return this.formulaImpl("rptsort", aParams);
	}

	public Object RptSplitDtl(Object[] aParams) {
		return this.formulaImpl("rptsplitdtl", aParams);
	}

	public Object RunFieldButtonClickTrigger(Object[] aParams) {
		return this.formulaImpl("runfieldbuttonclicktrigger", aParams);
	}

	/**
	 * runtriggers and runfieldbuttonclicktrigger are separate keys. A trigger that throws is
	 * caught here, so one failure ends as a printed trace and a null result.
	 */
	public Object RunTriggers(Object[] aParams) {
		return this.formulaImpl("runtriggers", aParams);
	}

	/**
	 * runuiopt and runuioptoncond (RunUIOptOnCond) are separate keys, and setuioptenable
	 * (SetUIOptEnable) is a third.
	 */
	public Object RunUIOpt(Object[] aParams) {
		return this.formulaImpl("runuiopt", aParams);
	}

	public Object RunUIOptOnCond(Object[] aParams) {
		return this.formulaImpl("runuioptoncond", aParams);
	}

	public Object SAVEOBJECT(Object[] aParams) {
		return this.formulaImpl("saveobject", aParams);
	}

	public Object SDBQuery(Object[] aParams) {
		return this.formulaImpl("sdbquery", aParams);
	}

	public Object SETALLMENUVISIBLEBYDB(Object[] aParams) {
		return this.formulaImpl("setallmenuvisiblebydb", aParams);
	}

	public Object SETDISCOUNT(Object[] aParams) {
		return this.formulaImpl("setdiscount", aParams);
	}

	/**
	 * setenable, setcolenable, setcellenable and b_setcolumnenable are four distinct keys with no
	 * shared state in this class.
	 */
	public Object SETENABLE(Object[] aParams) {
		return this.formulaImpl("setenable", aParams);
	}

	public Object SETVISIBLE(Object[] aParams) {
		return this.formulaImpl("setvisible", aParams);
	}

	public Object SHOWMAPVIEW(Object[] aParams) {
		return this.formulaImpl("showmapview", aParams);
	}

	public Object SaveBlurQueryKeys(Object[] aParams) {
		return this.formulaImpl("saveblurquerykeys", aParams);
	}

	public Object SaveBlurShowKeys(Object[] aParams) {
		return this.formulaImpl("saveblurshowkeys", aParams);
	}

	public Object SaveLogin(Object[] aParams) {
		return this.formulaImpl("savelogin", aParams);
	}

	public Object SaveNo(Object[] aParams) {
		return this.formulaImpl("saveno", aParams);
	}

	public Object SelectAll(Object[] aParams) {
		return this.formulaImpl("selectall", aParams);
	}

	public Object SelectAllDtl(Object[] aParams) {
		return this.formulaImpl("selectalldtl", aParams);
	}

	public Object SelectDtlNum(Object[] aParams) {
		return this.formulaImpl("selectdtlnum", aParams);
	}

	public Object SelectSingleDtl(Object[] aParams) {
		return this.formulaImpl("selectsingledtl", aParams);
	}

	public Object SelectedAndShow(Object[] aParams) {
		return this.formulaImpl("selectedandshow", aParams);
	}

	/**
	 * sendmail and sendmailbyoe (SendMailByOE) are different keys; the wrapper adds nothing to the
	 * arguments before eval.
	 */
	public Object SendMail(Object[] aParams) {
		return this.formulaImpl("sendmail", aParams);
	}

	public Object SendMailByOE(Object[] aParams) {
		return this.formulaImpl("sendmailbyoe", aParams);
	}

	public Object Sequence(Object[] aParams) {
		return this.formulaImpl("sequence", aParams);
	}

	public Object ServerDate(Object[] aParams) {
		return this.formulaImpl("serverdate", aParams);
	}

	public Object SetActiveGrid(Object[] aParams) {
		return this.formulaImpl("setactivegrid", aParams);
	}

	public Object SetActiveRow(Object[] aParams) {
		return this.formulaImpl("setactiverow", aParams);
	}

	public Object SetAutoNO(Object[] aParams) {
		return this.formulaImpl("setautono", aParams);
	}

	public Object SetBillEditStatus(Object[] aParams) {
		return this.formulaImpl("setbilleditstatus", aParams);
	}

	public Object SetBillTypeString(Object[] aParams) {
		return this.formulaImpl("setbilltypestring", aParams);
	}

	public Object SetButtonStyle(Object[] aParams) {
		return this.formulaImpl("setbuttonstyle", aParams);
	}

	public Object SetCellBackColor(Object[] aParams) {
		return this.formulaImpl("setcellbackcolor", aParams);
	}

	public Object SetCellColor(Object[] aParams) {
		return this.formulaImpl("setcellcolor", aParams);
	}

	public Object SetCellEnable(Object[] aParams) {
		return this.formulaImpl("setcellenable", aParams);
	}

	public Object SetCellWidth(Object[] aParams) {
		return this.formulaImpl("setcellwidth", aParams);
	}

	public Object SetColEnable(Object[] aParams) {
		return this.formulaImpl("setcolenable", aParams);
	}

	public Object SetColVisible(Object[] aParams) {
		return this.formulaImpl("setcolvisible", aParams);
	}

	public Object SetComboListValues(Object[] aParams) {
		return this.formulaImpl("setcombolistvalues", aParams);
	}

	public Object SetConditionListValue(Object[] aParams) {
		return this.formulaImpl("setconditionlistvalue", aParams);
	}

	public Object SetCtlPostion(Object[] aParams) {
		return this.formulaImpl("setctlpostion", aParams);
	}

	public Object SetData(Object[] aParams) {
		return this.formulaImpl("setdata", aParams);
	}

	public Object SetDicTreeBkmk(Object[] aParams) {
		return this.formulaImpl("setdictreebkmk", aParams);
	}

	public Object SetDicTreeFilter(Object[] aParams) {
		return this.formulaImpl("setdictreefilter", aParams);
	}

	public Object SetDicTreeMask(Object[] aParams) {
		return this.formulaImpl("setdictreemask", aParams);
	}

	public Object SetDicTreeWhereClause(Object[] aParams) {
		return this.formulaImpl("setdictreewhereclause", aParams);
	}

	public Object SetDocFldValue(Object[] aParams) {
		return this.formulaImpl("setdocfldvalue", aParams);
	}

	public Object SetDocTableFilter(Object[] aParams) {
		return this.formulaImpl("setdoctablefilter", aParams);
	}

	public Object SetDropItems(Object[] aParams) {
		return this.formulaImpl("setdropitems", aParams);
	}

	public Object SetEnFoldSubtoalFieldKey(Object[] aParams) {
		return this.formulaImpl("setenfoldsubtoalfieldkey", aParams);
	}

	public Object SetEnvValue(Object[] aParams) {
		return this.formulaImpl("setenvvalue", aParams);
	}

	public Object SetExpandColVisible(Object[] aParams) {
		return this.formulaImpl("setexpandcolvisible", aParams);
	}

	public Object SetExpandFieldValue(Object[] aParams) {
		return this.formulaImpl("setexpandfieldvalue", aParams);
	}

	public Object SetExpandFldEnable(Object[] aParams) {
		return this.formulaImpl("setexpandfldenable", aParams);
	}

	public Object SetFieldForeColor(Object[] aParams) {
		return this.formulaImpl("setfieldforecolor", aParams);
	}

	public Object SetFilter(Object[] aParams) {
		return this.formulaImpl("setfilter", aParams);
	}

	public Object SetFldValueAndCheck(Object[] aParams) {
		return this.formulaImpl("setfldvalueandcheck", aParams);
	}

	public Object SetFldWidth(Object[] aParams) {
		return this.formulaImpl("setfldwidth", aParams);
	}

	public Object SetFocus(Object[] aParams) {
		return this.formulaImpl("setfocus", aParams);
	}

	public Object SetFormBodyStyle(Object[] aParams) {
		return this.formulaImpl("setformbodystyle", aParams);
	}

	public Object SetFormSize(Object[] aParams) {
		return this.formulaImpl("setformsize", aParams);
	}

	public Object SetFormSizeByPixel(Object[] aParams) {
		return this.formulaImpl("setformsizebypixel", aParams);
	}

	public Object SetFormWindowState(Object[] aParams) {
		return this.formulaImpl("setformwindowstate", aParams);
	}

	public Object SetGridAddNewBehavior(Object[] aParams) {
		return this.formulaImpl("setgridaddnewbehavior", aParams);
	}

	public Object SetGridBehavior(Object[] aParams) {
		return this.formulaImpl("setgridbehavior", aParams);
	}

	public Object SetGridData(Object[] aParams) {
		return this.formulaImpl("setgriddata", aParams);
	}

	public Object SetGridFilter(Object[] aParams) {
		return this.formulaImpl("setgridfilter", aParams);
	}

	public Object SetGridFldValue(Object[] aParams) {
		return this.formulaImpl("setgridfldvalue", aParams);
	}

	public Object SetGridSort(Object[] aParams) {
		return this.formulaImpl("setgridsort", aParams);
	}

	public Object SetGridSubTotal(Object[] aParams) {
		return this.formulaImpl("setgridsubtotal", aParams);
	}

	public Object SetGridTreeLock(Object[] aParams) {
		return this.formulaImpl("setgridtreelock", aParams);
	}

	public Object SetHelpContextID(Object[] aParams) {
		return this.formulaImpl("sethelpcontextid", aParams);
	}

	public Object SetHelpFile(Object[] aParams) {
		return this.formulaImpl("sethelpfile", aParams);
	}

	public Object SetHookInfo(Object[] aParams) {
		return this.formulaImpl("sethookinfo", aParams);
	}

	public Object SetInnerCaption(Object[] aParams) {
		return this.formulaImpl("setinnercaption", aParams);
	}

	public Object SetLog(Object[] aParams) {
		return this.formulaImpl("setlog", aParams);
	}

	public Object SetMultiFldValue(Object[] aParams) {
		return this.formulaImpl("setmultifldvalue", aParams);
	}

	public Object SetNextValue(Object[] aParams) {
		return this.formulaImpl("setnextvalue", aParams);
	}

	public Object SetPanelVisible(Object[] aParams) {
		return this.formulaImpl("setpanelvisible", aParams);
	}

	public Object SetParentDocResult(Object[] aParams) {
		return this.formulaImpl("setparentdocresult", aParams);
	}

	public Object SetParentNothing(Object[] aParams) {
		return this.formulaImpl("setparentnothing", aParams);
	}

	public Object SetPrintOffSet(Object[] aParams) {
		return this.formulaImpl("setprintoffset", aParams);
	}

	public Object SetProgressValue(Object[] aParams) {
		return this.formulaImpl("setprogressvalue", aParams);
	}

	public Object SetResultCode(Object[] aParams) {
		return this.formulaImpl("setresultcode", aParams);
	}

	public Object SetRowBackColor(Object[] aParams) {
		return this.formulaImpl("setrowbackcolor", aParams);
	}

	public Object SetRowForeColor(Object[] aParams) {
		return this.formulaImpl("setrowforecolor", aParams);
	}

	public Object SetRowHeight(Object[] aParams) {
		return this.formulaImpl("setrowheight", aParams);
	}

	public Object SetRowHeightByKey(Object[] aParams) {
		return this.formulaImpl("setrowheightbykey", aParams);
	}

	public Object SetRowsData(Object[] aParams) {
		return this.formulaImpl("setrowsdata", aParams);
	}

	public Object SetSQLUpdateStatus(Object[] aParams) {
		return this.formulaImpl("setsqlupdatestatus", aParams);
	}

	public Object SetSourceValue(Object[] aParams) {
		return this.formulaImpl("setsourcevalue", aParams);
	}

	public Object SetStartToEndData(Object[] aParams) {
		return this.formulaImpl("setstarttoenddata", aParams);
	}

	/**
	 * setstorageamount is forwarded like the rest; the stock checks (checkstockamount,
	 * mtlstockcheck, refstockcheck and their forsave forms) are separate keys.
	 */
	public Object SetStorageAmount(Object[] aParams) {
		return this.formulaImpl("setstorageamount", aParams);
	}

	public Object SetTabFieldsEnable(Object[] aParams) {
		return this.formulaImpl("settabfieldsenable", aParams);
	}

	public Object SetTabVisible(Object[] aParams) {
		return this.formulaImpl("settabvisible", aParams);
	}

	public Object SetTableFilter(Object[] aParams) {
		return this.formulaImpl("settablefilter", aParams);
	}

	public Object SetTreeIcon(Object[] aParams) {
		return this.formulaImpl("settreeicon", aParams);
	}

	public Object SetUIOptEnable(Object[] aParams) {
		return this.formulaImpl("setuioptenable", aParams);
	}

	public Object SetUIVariable(Object[] aParams) {
		return this.formulaImpl("setuivariable", aParams);
	}

	/**
	 * This uses the same key as setValue(String, Object). The array form lets a caller pass more
	 * or fewer than two entries, which the two-argument method cannot.
	 */
	public Object SetValue(Object[] aParams) {
		return this.formulaImpl("setvalue", aParams);
	}

	/**
	 * shell is forwarded like every other key, with no check of the arguments before eval.
	 */
	public Object Shell(Object[] aParams) {
		return this.formulaImpl("shell", aParams);
	}

	public Object ShowBill(Object[] aParams) {
		return this.formulaImpl("showbill", aParams);
	}

	public Object ShowCondition(Object[] aParams) {
		return this.formulaImpl("showcondition", aParams);
	}

	public Object ShowDicAdvanceCodition(Object[] aParams) {
		return this.formulaImpl("showdicadvancecodition", aParams);
	}

	public Object ShowDicDialog(Object[] aParams) {
		return this.formulaImpl("showdicdialog", aParams);
	}

	public Object ShowMeObject(Object[] aParams) {
		return this.formulaImpl("showmeobject", aParams);
	}

	public Object ShowModalFinish(Object[] aParams) {
		return this.formulaImpl("showmodalfinish", aParams);
	}

	public Object ShowMulti(Object[] aParams) {
		return this.formulaImpl("showmulti", aParams);
	}

	public Object ShowMultiBill(Object[] aParams) {
		return this.formulaImpl("showmultibill", aParams);
	}

	public Object ShowOpen(Object[] aParams) {
		return this.formulaImpl("showopen", aParams);
	}

	public Object ShowSave(Object[] aParams) {
		return this.formulaImpl("showsave", aParams);
	}

	public Object Space(Object[] aParams) {
		return this.formulaImpl("space", aParams);
	}

	public Object SplitBill(Object[] aParams) {
		return this.formulaImpl("splitbill", aParams);
	}

	public Object StartForewarning(Object[] aParams) {
		return this.formulaImpl("startforewarning", aParams);
	}

	public Object StartMessage(Object[] aParams) {
		return this.formulaImpl("startmessage", aParams);
	}

	/**
	 * starttasktimer and endtasktimer (EndTaskTimer) are separate keys; no timer is held by this
	 * class.
	 */
	public Object StartTaskTimer(Object[] aParams) {
		return this.formulaImpl("starttasktimer", aParams);
	}

	/**
	 * A method named String does not hide java.lang.String, because method and type names are kept
	 * apart, so setValue(String, Object) below still declares a java.lang.String parameter. The
	 * key is string.
	 */
	public Object String(Object[] aParams) {
		return this.formulaImpl("string", aParams);
	}

	public Object SumExpand(Object[] aParams) {
		return this.formulaImpl("sumexpand", aParams);
	}

	/**
	 * sumvalue, sumvaluebyfilter, sumvalueui, uisumvalue and getuisumvaluebyfilter are five keys;
	 * no summing happens in the wrapper.
	 */
	public Object SumValue(Object[] aParams) {
		return this.formulaImpl("sumvalue", aParams);
	}

	public Object SumValueByFilter(Object[] aParams) {
		return this.formulaImpl("sumvaluebyfilter", aParams);
	}

	public Object SumValueUI(Object[] aParams) {
		return this.formulaImpl("sumvalueui", aParams);
	}

	/**
	 * switch is reserved in Java, so the capitalised name is legal and passes key switch; all case
	 * values are in the array before dispatch.
	 */
	public Object Switch(Object[] aParams) {
		return this.formulaImpl("switch", aParams);
	}

	public Object SysUser(Object[] aParams) {
		return this.formulaImpl("sysuser", aParams);
	}

	public Object TOTALRATE(Object[] aParams) {
		return this.formulaImpl("totalrate", aParams);
	}

	public Object TREEDICLOAD(Object[] aParams) {
		return this.formulaImpl("treedicload", aParams);
	}

	public Object TREEDICSTATUS(Object[] aParams) {
		return this.formulaImpl("treedicstatus", aParams);
	}

	public Object TableName(Object[] aParams) {
		return this.formulaImpl("tablename", aParams);
	}

	public Object TableType(Object[] aParams) {
		return this.formulaImpl("tabletype", aParams);
	}

	public Object Text(Object[] aParams) {
		return this.formulaImpl("text", aParams);
	}

	public Object Tras(Object[] aParams) {
		return this.formulaImpl("tras", aParams);
	}

	public Object TreeDicCancel(Object[] aParams) {
		return this.formulaImpl("treediccancel", aParams);
	}

	public Object TreeDicDelete(Object[] aParams) {
		return this.formulaImpl("treedicdelete", aParams);
	}

	public Object TreeDicModify(Object[] aParams) {
		return this.formulaImpl("treedicmodify", aParams);
	}

	public Object TreeDicNew(Object[] aParams) {
		return this.formulaImpl("treedicnew", aParams);
	}

	public Object TreeDicRecover(Object[] aParams) {
		return this.formulaImpl("treedicrecover", aParams);
	}

	public Object TreeDicSave(Object[] aParams) {
		return this.formulaImpl("treedicsave", aParams);
	}

	public Object TreeInitDic(Object[] aParams) {
		return this.formulaImpl("treeinitdic", aParams);
	}

	/**
	 * trim, ltrim (LTrim) and rtrim (RTrim) are separate keys; a null string inside the array
	 * reaches eval as null.
	 */
	public Object Trim(Object[] aParams) {
		return this.formulaImpl("trim", aParams);
	}

	/**
	 * ucase is passed with the array as given; the wrapper itself does not change the case of any
	 * argument.
	 */
	public Object UCase(Object[] aParams) {
		return this.formulaImpl("ucase", aParams);
	}

	public Object UIClose(Object[] aParams) {
		return this.formulaImpl("uiclose", aParams);
	}

	public Object UIDeleteRow(Object[] aParams) {
		return this.formulaImpl("uideleterow", aParams);
	}

	public Object UIExpEval(Object[] aParams) {
		return this.formulaImpl("uiexpeval", aParams);
	}

	public Object UIFind(Object[] aParams) {
		return this.formulaImpl("uifind", aParams);
	}

	public Object UIGridUpdateValue(Object[] aParams) {
		return this.formulaImpl("uigridupdatevalue", aParams);
	}

	public Object UIRefresh(Object[] aParams) {
		return this.formulaImpl("uirefresh", aParams);
	}

	public Object UISumValue(Object[] aParams) {
		return this.formulaImpl("uisumvalue", aParams);
	}

	public Object UStr(Object[] aParams) {
		return this.formulaImpl("ustr", aParams);
	}

	public Object UpdateBalance(Object[] aParams) {
		return this.formulaImpl("updatebalance", aParams);
	}

	public Object UpdateRelativeRow(Object[] aParams) {
		return this.formulaImpl("updaterelativerow", aParams);
	}

	public Object UpdateStatus(Object[] aParams) {
		return this.formulaImpl("updatestatus", aParams);
	}

	public Object UpdateUIFieldCaption(Object[] aParams) {
		return this.formulaImpl("updateuifieldcaption", aParams);
	}

	/**
	 * VAL passes val, and Value passes value, so a difference of one letter in the key separates
	 * the two lookups.
	 */
	public Object VAL(Object[] aParams) {
		return this.formulaImpl("val", aParams);
	}

	/**
	 * getValue(String) uses the key value as well, so getValue(n) and Value(new Object[]{n}) build
	 * equal one-element arrays and take the same path.
	 */
	public Object Value(Object[] aParams) {
		return this.formulaImpl("value", aParams);
	}

	public Object ValueBy(Object[] aParams) {
		return this.formulaImpl("valueby", aParams);
	}

	public Object WeekDay(Object[] aParams) {
		return this.formulaImpl("weekday", aParams);
	}

	/**
	 * This is the only delegate whose name starts in lower case. Its key openbill is unrelated in
	 * this class to msgopenbill (MsgOpenBill) or showbill (ShowBill).
	 */
	public Object openBill(Object[] aParams) {
		return this.formulaImpl("openbill", aParams);
	}
	
	/**
	 * One function is resolved and run: get BillUIExp from the viewer, look up the IUIFunction by
	 * key, and if one is found call eval. Three outcomes all give null: no function under the key,
	 * a function that throws, and a function that returns null. The return value alone cannot tell
	 * them apart. Example: Mod(new Object[]{7, 3}) becomes formulaImpl("mod", {7, 3}) and then
	 * eval(context, "mod", {7, 3}).
	 */
	private Object formulaImpl(String formulaName, Object[] aParams) {
		// getUIExp is called on every invocation instead of being stored, and it sits outside the
		// try. If it returns null, the next line throws a NullPointerException to the caller
		// instead of producing null.
		BillUIExp uiExp = this.context.getUIExp();
		// The key goes to the lookup exactly as the delegate supplied it; any matching rule, such
		// as handling of case, belongs to getUIFunction.
		IUIFunction functionEval = uiExp.getUIFunction(formulaName);
		// A null lookup skips straight to the final return, so calling an unregistered function is
		// silent: no output and no exception.
		if (functionEval != null) {
			try {
				// eval also receives the key, so a single IUIFunction registered under several
				// keys can see which name it was called by. The array is neither copied nor
				// checked, so a null array or a wrong number of entries is left to the function,
				// and any change it makes to the array is visible to the caller.
				return functionEval.eval(this.context, formulaName, aParams);
			} catch (Throwable e) {
				// Catching Throwable takes in Errors such as StackOverflowError as well as
				// exceptions. The trace goes to standard error and the caller receives only null,
				// so failures appear in the console instead of in the script.
				e.printStackTrace();
				return null;
			}
		}
		// This line is reached only when getUIFunction found nothing under the key.
		return null;
	}
	
	/**
	 * This shortcut for Java callers builds the two-element array {name, value} and runs the
	 * function under key setvalue, the same key SetValue(Object[]) uses. So SetValue(new
	 * Object[]{"qty", 5}) and setValue("qty", 5) reach eval with equal arrays. It repeats
	 * formulaImpl's lookup and error handling inline instead of calling it, so a change to that
	 * handling must be made in both places.
	 */
	public Object setValue(String name, Object value) {
		BillUIExp uiExp = this.context.getUIExp();
		// This literal and the one in SetValue are separate copies of the same key string.
		IUIFunction functionEval = uiExp.getUIFunction("setvalue");
		if (functionEval != null) {
			try {
				// A fresh array is built on each call, so the function cannot change anything the
				// caller holds; a null name or value is passed through as it is.
				return functionEval.eval(this.context, "setvalue", new Object[]{name, value});
			} catch (Throwable e) {
				// As in formulaImpl, a failure is printed and turned into null, so a setter that
				// throws looks the same to the caller as a setter that returned null.
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * This reads through key value, not getvalue: getValue("x") matches Value(new Object[]{"x"}),
	 * while GETVALUE, which differs from this method only in case, passes getvalue and may reach a
	 * different function or none. Like setValue, it repeats formulaImpl's null on a missing key
	 * and null on failure instead of delegating to it.
	 */
	public Object getValue(String name) {
		BillUIExp uiExp = this.context.getUIExp();
		// If no function is registered under value, the method returns null without touching the
		// viewer further.
		IUIFunction functionEval = uiExp.getUIFunction("value");
		if (functionEval != null) {
			try {
				// The array has one element, so the name is the only argument the function
				// receives besides the viewer and the key.
				return functionEval.eval(this.context, "value", new Object[]{name});
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

}
