/*
 * Loads case-group definitions (a master row plus its detail rows from CP_CASEGROUP) the first
 * time each ID is asked for, and keeps them in a static cache. It then answers per-detail
 * questions: the caption in the JVM's language, visibility, editability, trigger text and the
 * joined data values. The ByBTID variants first map a bill type to its case-group ID, and they
 * return "" or false when that ID is not positive. setCGFieldsByBTID uses the same cache to hide
 * every C_ field on a bill form, then shows, captions and enables the ones the details name.
 * ResetGroupTop and SetCGFieldTop then stack the visible fields into columns, sharing three maps
 * of per-column positions across calls.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

import java.util.HashMap;

/**
 * @功能： 专案字段处理类
 */
public class mdlCaseGroup {
	/**
	 * Maps a case-group ID to its slot in ArraytCaseGroup. It is null until the first
	 * pGetCaseGroup call, which creates it and resets the other two fields.
	 */
	private static HashMap<Integer, Integer> oColCaseGroup = null;
	/**
	 * Number of slots used in ArraytCaseGroup, which is also the slot the next loaded ID receives.
	 * It grows by one per load, whether or not a master row was found.
	 */
	private static int lArrayCaseGroupCount = 0;
	/**
	 * Loaded case groups, indexed through oColCaseGroup. A slot stays null when its ID selected no
	 * master row.
	 */
	private static TypeCaseGroup[] ArraytCaseGroup = null;

	/**
	 * @param env
	 *            env
	 * @param BillTypeID
	 *            BillTypeID
	 * @param CGCode
	 *            项目专案编号
	 * @return 如果取不到返回""
	 * @throws Throwable
	 */
	public static String ReadCaseGroupNameByBTID(Env env, int BillTypeID, String CGCode) throws Throwable {
		// An ID of zero or below means the bill type has no case group, so no lookup or query is
		// made.
		int lCaseGroupID = mdlBillType.GetCaseGroupID(env, BillTypeID);
		if (lCaseGroupID > 0)
			return ReadCaseGroupName(env, lCaseGroupID, CGCode);
		else
			return "";
	}

	/**
	 * @param env
	 *            env
	 * @param CaseGroupID
	 *            CaseGroupID
	 * @param CGCode
	 *            CGCode
	 * @return 如果取不到返回""
	 * @throws Throwable
	 */
	public static String ReadCaseGroupName(Env env, int CaseGroupID, String CGCode) throws Throwable {
		RefParameter<TypeCaseGroup> T = new RefParameter<TypeCaseGroup>();
		T.refValue = pGetCaseGroup(env, CaseGroupID);
		RefParameter<TypeCaseGroupDetail> tDetail = new RefParameter<TypeCaseGroupDetail>();
		if (!pGetCaseGroupDetail(T, CGCode, tDetail))
			return "";
		// Chinese names are returned only when the JVM user.language is zh. Any other language
		// gets the foreign name.
		if (System.getProperties().getProperty("user.language").toLowerCase().equals("zh"))
			return tDetail.refValue.getName();
		else
			return tDetail.refValue.getForeignName();

	}

	/**
	 * @param env
	 *            env
	 * @param BillTypeID
	 *            BillTypeID
	 * @param CGCode
	 *            项目专案编号 如:D01
	 * @return 如果项目专案字段未设置，则返回false
	 * @throws Throwable
	 */
	public static Boolean DisPlayCaseGroupByBTID(Env env, int BillTypeID, String CGCode) throws Throwable {
		int lCaseGroupID = mdlBillType.GetCaseGroupID(env, BillTypeID);
		if (lCaseGroupID > 0)
			return DisPlayCaseGroup(env, lCaseGroupID, CGCode);
		else
			return false;
	}

	/**
	 * @param env
	 *            env
	 * @param CaseGroupID
	 *            CaseGroupID
	 * @param CGCode
	 *            项目专案编号 如:D01
	 * @return 如果项目专案字段未设置，则返回false
	 * @throws Throwable
	 */
	public static Boolean DisPlayCaseGroup(Env env, int CaseGroupID, String CGCode) throws Throwable {
		RefParameter<TypeCaseGroup> T = new RefParameter<TypeCaseGroup>();
		T.refValue = pGetCaseGroup(env, CaseGroupID);
		RefParameter<TypeCaseGroupDetail> tDetail = new RefParameter<TypeCaseGroupDetail>();
		if (!pGetCaseGroupDetail(T, CGCode, tDetail))
			return false;
		// Comes from IsVisible = 1 in the detail row. A group or code that cannot be found counts
		// as hidden.
		return tDetail.refValue.getIsVisible();
	}

	/**
	 * @param env
	 *            env
	 * @param BillTypeID
	 *            BillTypeID
	 * @param CGCode
	 *            项目专案编号 如:D01
	 * @return 是否可编辑，如果项目专案字段未设置，则返回false
	 * @throws Throwable
	 */
	public static Boolean OptCaseGroupByBTID(Env env, int BillTypeID, String CGCode) throws Throwable {
		int lCaseGroupID = mdlBillType.GetCaseGroupID(env, BillTypeID);
		if (lCaseGroupID > 0)
			return OptCaseGroup(env, lCaseGroupID, CGCode);
		else
			return false;
	}

	/**
	 * @param env
	 *            env
	 * @param CaseGroupID
	 *            CaseGroupID
	 * @param CGCode
	 *            项目专案编号 如:D01
	 * @return 是否可编辑，如果项目专案字段未设置，则返回false
	 * @throws Throwable
	 */
	public static Boolean OptCaseGroup(Env env, int CaseGroupID, String CGCode) throws Throwable {
		RefParameter<TypeCaseGroup> T = new RefParameter<TypeCaseGroup>();
		T.refValue = pGetCaseGroup(env, CaseGroupID);
		RefParameter<TypeCaseGroupDetail> tDetail = new RefParameter<TypeCaseGroupDetail>();
		if (!pGetCaseGroupDetail(T, CGCode, tDetail))
			return false;
		// True only when the detail row had CanOpt = 1 and the group and code were found.
		return tDetail.refValue.getCanOpt();
	}

	/**
	 * @param env
	 *            env
	 * @param BillTypeID
	 *            BillTypeID
	 * @param CGCode
	 *            项目专案编号
	 * @return 如果取不到返回""
	 * @throws Throwable
	 */
	public static String ReadCaseGroupTriggerByBTID(Env env, int BillTypeID, String CGCode) throws Throwable {
		int lCaseGroupID = mdlBillType.GetCaseGroupID(env, BillTypeID);
		if (lCaseGroupID > 0)
			return ReadCaseGroupTrigger(env, lCaseGroupID, CGCode);
		else
			return "";
	}

	/**
	 * @param env
	 *            env
	 * @param CaseGroupID
	 *            CaseGroupID
	 * @param CGCode
	 *            项目专案编号
	 * @return 如果取不到返回""
	 * @throws Throwable
	 */
	public static String ReadCaseGroupTrigger(Env env, int CaseGroupID, String CGCode) throws Throwable {
		RefParameter<TypeCaseGroup> T = new RefParameter<TypeCaseGroup>();
		T.refValue = pGetCaseGroup(env, CaseGroupID);
		RefParameter<TypeCaseGroupDetail> tDetail = new RefParameter<TypeCaseGroupDetail>();
		if (!pGetCaseGroupDetail(T, CGCode, tDetail))
			return "";
		return tDetail.refValue.getTrig();
	}

	/**
	 * @param env
	 *            env
	 * @param BillTypeID
	 *            BillTypeID
	 * @return 如果取不到返回""
	 * @throws Throwable
	 */
	public static String ReadCaseGroupDataValueByBTID(Env env, int BillTypeID) throws Throwable {
		int lCaseGroupID = mdlBillType.GetCaseGroupID(env, BillTypeID);
		if (lCaseGroupID > 0)
			return ReadCaseGroupDataValue(env, lCaseGroupID);
		else
			return "";
	}

	/**
	 * @param env
	 *            env
	 * @param CaseGroupID
	 *            CaseGroupID
	 * @return 以;分隔的各专案DataValue，如果取不到返回""
	 * @throws Throwable
	 */
	public static String ReadCaseGroupDataValue(Env env, int CaseGroupID) throws Throwable {
		TypeCaseGroup T = pGetCaseGroup(env, CaseGroupID);
		if (T == null)
			return "";
		// Joins each detail's trimmed, non-empty DataValue with ";" and then drops the trailing
		// separator. For example, values "A", "" and " B" build "A;B;", which becomes "A;B".
		String s = "";
		for (int i = 0; i < T.getDetailCount(); i++) {
			String sDataValue = T.getDetail()[i].getDataValue().trim();
			if (sDataValue.length() > 0)
				s += sDataValue + ";";
		}
		if (s.length() > 0)
			return StringUtil.left(s, s.length() - 1);
		else
			return "";
	}

	/**
	 * Finds the detail whose code equals the group code, an underscore and CGCode, ignoring case.
	 * For example, group "PRJ" with CGCode "d01" matches "PRJ_D01". Writes the first match to
	 * tDetail and returns true, or returns false when the group is null or nothing matches.
	 */
	private static Boolean pGetCaseGroupDetail(RefParameter<TypeCaseGroup> T, String CGCode,
			RefParameter<TypeCaseGroupDetail> tDetail) {
		if (T.refValue == null)
			return false;
		String Key = T.refValue.getCode() + "_" + CGCode;
		TypeCaseGroupDetail tTypeCaseGroupDetail;
		for (int i = 0; i < T.refValue.getDetailCount(); i++) {
			tTypeCaseGroupDetail = T.refValue.getDetail()[i];
			if (tTypeCaseGroupDetail.getCode().equalsIgnoreCase(Key)) {
				tDetail.refValue = tTypeCaseGroupDetail;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the cached group, or loads it with two queries. The first reads the active (Status 0
	 * or 1) master row by ID. The second reads the active rows whose code starts with the master
	 * code and continues for at least one more character. Every load appends one slot, maps the ID
	 * to it and advances the count.
	 */
	private static TypeCaseGroup pGetCaseGroup(Env env, int CaseGroupID) throws Throwable {
		// Lazy first-use setup. The array and count are reset together with the map so that the
		// stored indexes stay consistent.
		if (oColCaseGroup == null) {
			oColCaseGroup = new HashMap<Integer, Integer>();
			ArraytCaseGroup = null;
			lArrayCaseGroupCount = 0;
		}
		RefParameter<TypeCaseGroup> T = new RefParameter<TypeCaseGroup>();
		// pGetCaseGroupByIndex reports a miss both for an unknown ID and for a cached null slot.
		// So an ID without a master row is queried again, and given a new slot, on each call.
		if (pGetCaseGroupByIndex(CaseGroupID, T))
			return T.refValue;
		String sSQL = "SELECT Code,Name,ForeignName,Status,IsVisible,CanOpt,Trig,IsUion,LaFixed FROM CP_CASEGROUP WHERE (Status=0 OR Status=1) AND ID = "
				+ CaseGroupID;
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

		// 读取主档
		TypeCaseGroup[] tDestArray = new TypeCaseGroup[lArrayCaseGroupCount + 1];
		if (ArraytCaseGroup != null)
			System.arraycopy(ArraytCaseGroup, 0, tDestArray, 0, ArraytCaseGroup.length);
		ArraytCaseGroup = tDestArray;
		// With no master row the new slot stays null, and the method records the ID and returns
		// null.
		if (oRst.bkSize() > 0) {
			TypeCaseGroup tArraytCaseGroup = ArraytCaseGroup[lArrayCaseGroupCount];
			tArraytCaseGroup = new TypeCaseGroup();
			tArraytCaseGroup.setCode(oRst.bkGetString(1));
			tArraytCaseGroup.setName(oRst.bkGetString(2));
			tArraytCaseGroup.setForeignName(oRst.bkGetString(3));

			// 读取专案
			sSQL = "SELECT Code,Name,ForeignName,Status,IsVisible,CanOpt,Trig,IsUion,LaFixed,DataValue FROM CP_CASEGROUP WHERE (Status=0 OR Status=1) AND Code Like '"
					+ tArraytCaseGroup.getCode() + "_%'";
			// In SQL LIKE the underscore matches any single character. pGetCaseGroupDetail later
			// narrows the results to an exact code.
			oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			TypeCaseGroupDetail tTypeCaseGroupDetail;
			if (oRst.bkSize() > 0) {
				// The detail array is sized from the row count, and DetailCount advances once per
				// stored row. Without detail rows no array is set.
				tArraytCaseGroup.setDetail(new TypeCaseGroupDetail[oRst.bkSize()]);
				oRst.bkFirst();
				for (int i = 0; i < oRst.bkSize(); i++) {
					tTypeCaseGroupDetail = new TypeCaseGroupDetail();
					tTypeCaseGroupDetail.setCode(oRst.bkGetString(1));
					tTypeCaseGroupDetail.setName(oRst.bkGetString(2));
					tTypeCaseGroupDetail.setForeignName(oRst.bkGetString(3));
					// Numeric flags become true only when exactly 1. Any other value, 0 included,
					// gives false.
					tTypeCaseGroupDetail.setStatus(oRst.bkGetInt(4) == 1);
					tTypeCaseGroupDetail.setIsVisible(oRst.bkGetInt(5) == 1);
					tTypeCaseGroupDetail.setCanOpt(oRst.bkGetInt(6) == 1);
					tTypeCaseGroupDetail.setTrig(oRst.bkGetString(7) + "");
					tTypeCaseGroupDetail.setIsUion(oRst.bkGetInt(8) == 1);
					tTypeCaseGroupDetail.setLaFixed(oRst.bkGetString(9) + "");
					tTypeCaseGroupDetail.setDataValue(oRst.bkGetString(10) + "");
					tArraytCaseGroup.getDetail()[i] = tTypeCaseGroupDetail;
					tArraytCaseGroup.setDetailCount(tArraytCaseGroup.getDetailCount() + 1);
					oRst.bkNext();
				}
			}
			ArraytCaseGroup[lArrayCaseGroupCount] = tArraytCaseGroup;
		}
		// The ID is mapped before the count advances, so the map entry points to the slot just
		// filled.
		oColCaseGroup.put(CaseGroupID, lArrayCaseGroupCount);
		T.refValue = ArraytCaseGroup[lArrayCaseGroupCount];
		lArrayCaseGroupCount++;
		return T.refValue;
	}

	/**
	 * For an unknown key, get returns null, and unboxing that into int throws. The catch turns
	 * this, or any other error, into a miss.
	 */
	private static Boolean pGetCaseGroupByIndex(int Key, RefParameter<TypeCaseGroup> T) {
		try {

			int lIndex = oColCaseGroup.get(Key);
			T.refValue = ArraytCaseGroup[lIndex];
			// A slot that holds null also counts as a miss.
			return T.refValue != null;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * @param oUIDoc
	 *            oUIDoc
	 * @param BillTypeID
	 *            BillTypeID
	 * @param lGridIndex
	 *            lGridIndex
	 * @param sKey
	 *            字段Key
	 * @return
	 * @throws Throwable
	 */
	public static Boolean SetCGCaptionByBTID(BillViewer oUIDoc, int BillTypeID, int lGridIndex, String sKey)
			throws Throwable {
		Env env = App.getEnv(oUIDoc);
		BillMetaLinkedTable oTable = oUIDoc.getMetaTable();
		// The caption goes into the grid row numbered by the grid's LockRowCount.
		int lRow = oTable.getUIGrid(lGridIndex).LockRowCount;
		// Keys not defined on the metadata table are skipped, and the method returns true either
		// way.
		if (oTable.MetaFields.exists(sKey)) {
			BillForm BFUI = oUIDoc.BFUI();
			// The case code is cut from sKey by position after the "C_" prefix, then looked up
			// under the bill type's group.
			String sCode = StringUtil.mid(sKey, "C_".length() + 1);
			String sCaption = ReadCaseGroupNameByBTID(env, BillTypeID, sCode);
			int lCol = BFUI.getColumnIndexByKey(lGridIndex, sKey);
			BFUI.setCellCaption(lGridIndex, lRow, lCol, sCaption);
		}
		return true;
	}

	/**
	 * 设置项目专案字段：先隐藏全部专案字段，再按项目专案设置标题、可见及可编辑状态
	 * 
	 * @param oUIDoc
	 *            oUIDoc
	 * @param BillTypeID
	 *            BillTypeID
	 * @param lGridIndex
	 *            lGridIndex
	 * @return
	 * @throws Throwable
	 */
	public static Boolean setCGFieldsByBTID(BillViewer oUIDoc, int BillTypeID, int lGridIndex) throws Throwable {
		// Notifies the form before the visibility and enable changes below.
		oUIDoc.getBillUIForm().doWillSetUIStatus();
		BillMetaLinkedTable oTable = oUIDoc.getMetaTable();
		int lRow = oTable.getUIGrid(lGridIndex).LockRowCount;
		BillForm BFUI = oUIDoc.BFUI();
		// 取CaseGroupID
		int lCaseGroupID = mdlBillType.GetCaseGroupID(App.getEnv(oUIDoc), BillTypeID);
		// 取TypeCaseGroup字段
		Env env = App.getEnv(oUIDoc);
		// Unlike the ByBTID readers, this passes the ID to the loader without checking that it is
		// positive. A null result means only the hiding pass runs.
		TypeCaseGroup T = pGetCaseGroup(env, lCaseGroupID);
		BillMetaFieldCollection oFields = oTable.MetaFields;
		// 表头和表体分别隐藏 不可用字段
		String[] sCGTypes = StringUtil.split("D;F;S;I;T;ED", ";");
		BillMetaField oFld;
		// The first pass hides every possible case field: prefixes D, F, S, I, T and ED with
		// numbers 1 to 20 formatted by "00", up to 120 keys. Head fields are hidden through head
		// visibility and grid fields through their column.
		for (int l = 0; l < sCGTypes.length; l++) {
			for (int n = 1; n <= 20; n++) {
				String sKey = "C_" + sCGTypes[l] + StringUtil.formatNum(Integer.valueOf(n), "00");
				if (oFields.exists(sKey)) {
					oFld = oFields.Item(sKey);
					if (oFld.getUILocation() == EBillFieldLocation.ebflHead)
						BFUI.setHeadVisible(sKey, false);
					else {
						int lCol = BFUI.getColumnIndexByKey(lGridIndex, sKey);
						BFUI.setColumnVisible(lGridIndex, lCol, false, false);
					}
				}
			}
		}
		// The bill's read-only state is evaluated once. When true, it disables every field shown
		// below.
		Boolean bReadOnly = VariantConvertor.toBoolean(oUIDoc.evaluateUIExp("ReadOnly()"));
		// 如果未设定项目专案，则退出
		if (T == null)
			return true;
		// The second pass touches only fields named by a detail. The key is "C_" plus the part of
		// the detail code after the group code and underscore.
		for (int l = 0; l < T.getDetailCount(); l++) {
			TypeCaseGroupDetail tDetail = T.getDetail()[l];
			String sKey = "C_" + StringUtil.mid(tDetail.getCode(), (T.getCode() + "_").length());
			if (oFields.exists(sKey)) {
				oFld = oFields.Item(sKey);
				if (oFld.getUILocation() == EBillFieldLocation.ebflHead) {
					// A head field's label is a separate field keyed "lbl" plus the field key. It
					// gets the same caption and is shown when the detail is visible.
					String sLblKey = "lbl" + sKey;
					if (oFields.exists(sLblKey)) {
						if (System.getProperties().getProperty("user.language").toLowerCase().equals("zh"))
							BFUI.setCtrlCaption(sLblKey, tDetail.getName());
						else
							BFUI.setCtrlCaption(sLblKey, tDetail.getForeignName());
						if (tDetail.getIsVisible()) {
							BFUI.setHeadVisible(sLblKey, true);
						}
					}
					if (System.getProperties().getProperty("user.language").toLowerCase().equals("zh")) {
						BFUI.getControl(sKey).setCaption(tDetail.getName());
					} else {
						BFUI.getControl(sKey).setCaption(tDetail.getForeignName());
					}
					// Fields of invisible details stay hidden from the first pass, and their
					// enable state is left as it was.
					if (tDetail.getIsVisible()) {
						BFUI.setHeadVisible(sKey, true);
						// Editable only when the detail allows it and the bill is not read-only.
						if (tDetail.getCanOpt() && !bReadOnly)
							BFUI.setHeadEnable(sKey, true);
						else
							BFUI.setHeadEnable(sKey, false);
					}
				} else {
					int lCol = BFUI.getColumnIndexByKey(lGridIndex, sKey);
					if (System.getProperties().getProperty("user.language").toLowerCase().equals("zh"))
						BFUI.setCellCaption(lGridIndex, lRow, lCol, tDetail.getName());
					else
						BFUI.setCellCaption(lGridIndex, lRow, lCol, tDetail.getForeignName());
					// Grid columns follow the same rule as head fields. The caption is set even
					// when the column stays hidden.
					if (tDetail.getIsVisible()) {
						BFUI.setColumnVisible(lGridIndex, lCol, true, false);
						Boolean bEnabled = tDetail.getCanOpt() && !bReadOnly;
						BFUI.setColumnEnabled(lGridIndex, lCol, bEnabled);
					}
				}
			}
		}
		return true;
	}

	/**
	 * 重新设置排版
	 * 
	 * @param oUIDoc
	 *            oUIDoc
	 * @param sKeys
	 *            以|分隔的字段分组，组内以:分隔
	 * @param lStartTop
	 *            从第几行开始排
	 * @return
	 */
	public static Boolean ResetGroupTop(BillViewer oUIDoc, String sKeys, int lStartTop) {
		// Without a panel key, row heights are not reset, so the 20 passed here has no effect.
		return ResetGroupTop(oUIDoc, sKeys, lStartTop, "", 20);
	}

	public static Boolean ResetGroupTop(BillViewer oUIDoc, String sKeys, int lStartTop, String sPanelKey,
			int lRowHeight) {
		// A non-empty panel key turns on row-height handling. Every panel row from lStartTop
		// onward is collapsed to height 0, and SetCGFieldTop later restores the rows its fields
		// occupy, so unused rows stay collapsed.
		Boolean bResetRowHeight = sPanelKey.length() > 0;
		int lRow = 0;
		if (bResetRowHeight) {
			IBillFormPanel oContainer = oUIDoc.BFUI().getPanelContainer().getPanel(sPanelKey);
			lRow = oContainer.getRowCount();
			for (int l = lStartTop; l < lRow; l++) {
				oContainer.setRowHeight(l, 0);
			}
		}

		// 记录每一列下一个字段的起始行
		RefParameter<HashMap<Integer, Integer>> oColTop = new RefParameter<HashMap<Integer, Integer>>();
		// The three maps are shared by all groups in this call, so fields of later groups stack
		// below earlier ones in the same columns.
		oColTop.refValue = new HashMap<Integer, Integer>();
		// 记录每一列当前位置右边Y
		RefParameter<HashMap<Integer, Integer>> oColBottom = new RefParameter<HashMap<Integer, Integer>>();
		oColBottom.refValue = new HashMap<Integer, Integer>();
		// 记录每一列当前位置右边X
		RefParameter<HashMap<Integer, Integer>> oColRight = new RefParameter<HashMap<Integer, Integer>>();
		oColRight.refValue = new HashMap<Integer, Integer>();
		String[] asGroup = StringUtil.split(sKeys, "|");
		for (int i = 0; i < asGroup.length; i++) {
			String[] asGroupKey = StringUtil.split(asGroup[i], ":");
			int lCount = asGroupKey.length;
			// A two-part group "K:n" is rewritten as K, 1, n, giving the range 1 to n.
			if (lCount == 2) // 改为长度为3，第2个以后的为起始值结束值
			{
				String[] sDestArray = new String[3];
				System.arraycopy(asGroupKey, 0, sDestArray, 0, asGroupKey.length);
				asGroupKey = sDestArray;
				asGroupKey[2] = asGroupKey[1];
				asGroupKey[1] = "1";
			}
			if ((StringUtil.left(asGroupKey[0], 2).equalsIgnoreCase("C_"))) {
				// Only two-part groups get a range; any other part count leaves both bounds at 0,
				// so one key numbered 0 is placed. For C_ prefixes the range is shifted by 10, so
				// "C_D:5" places C_D11 through C_D15.
				int[] aiGroupKey = new int[3];
				if (lCount == 2) {
					aiGroupKey[1] = VariantConvertor.toInt(asGroupKey[1]) + 10;
					aiGroupKey[2] = VariantConvertor.toInt(asGroupKey[2]) + 10;
				}
				for (int j = aiGroupKey[1]; j <= aiGroupKey[2];) {
					String sGroupKey = asGroupKey[0] + StringUtil.formatNum(Integer.valueOf(j), "00");
					SetCGFieldTop(oUIDoc, oColTop, oColRight, oColBottom, sGroupKey, lStartTop, bResetRowHeight,
							lRowHeight);
					j = j + 1;
				}
			} else {
				// Other prefixes use the range unshifted, so "X:3" places keys X plus 1 to 3
				// formatted by "00".
				int[] aiGroupKey = new int[3];
				if (lCount == 2) {
					aiGroupKey[1] = VariantConvertor.toInt(asGroupKey[1]);
					aiGroupKey[2] = VariantConvertor.toInt(asGroupKey[2]);
				}
				for (int j = aiGroupKey[1]; j <= aiGroupKey[2];) {
					String sGroupKey = asGroupKey[0] + StringUtil.formatNum(Integer.valueOf(j), "00");
					SetCGFieldTop(oUIDoc, oColTop, oColRight, oColBottom, sGroupKey, lStartTop, bResetRowHeight,
							lRowHeight);
					j = j + 1;
				}
			}
		}
		// Repaints the form once, after all the moves.
		oUIDoc.BFUI().invalidate();
		return true;
	}

	/**
	 * @param oUIDoc
	 *            oUIDoc
	 * @param oColTop
	 *            oColTop
	 * @param oColRight
	 *            oColRight
	 * @param oColBottom
	 *            oColBottom
	 * @param sKey
	 *            字段KEY
	 * @param lStartTop
	 *            起始行
	 * @param bResetRowHeight
	 *            是否重设行高
	 * @param lRowHeight
	 *            行高
	 */
	public static void SetCGFieldTop(BillViewer oUIDoc, RefParameter<HashMap<Integer, Integer>> oColTop,
			RefParameter<HashMap<Integer, Integer>> oColRight, RefParameter<HashMap<Integer, Integer>> oColBottom,
			String sKey, int lStartTop, Boolean bResetRowHeight, int lRowHeight) {
		// 判断字段是否存在
		BillMetaFieldCollection oFields = oUIDoc.getMetaTable().MetaFields;
		// Fields that are undefined or currently hidden are skipped and leave the position maps
		// untouched, so hidden fields take no space.
		if (!oFields.exists(sKey))
			return;
		BillMetaField oFld = oFields.Item(sKey);
		// 判断字段是否是可见的
		BillForm BFUI = oUIDoc.BFUI();
		Boolean bShow = false;
		if (oFld.getUILocation() == EBillFieldLocation.ebflHead)
			bShow = BFUI.getHeadVisible(sKey);
		else {
			int lGridIndex = oFld.GridIndex;
			int lCol = BFUI.getColumnIndexByKey(lGridIndex, sKey);
			bShow = BFUI.getColumnVisible(lGridIndex, lCol);
		}
		if (!bShow)
			return;
		// Left, width and height come from the field metadata. Only the top is recomputed.
		int lLeft = oFld.getUICommon().left;
		int lWidth = oFld.getUICommon().width;
		int lHeight = oFld.getUICommon().height;
		int lBTop = 0;
		// oColTop holds, for each left column, where the next field in that column starts. The
		// first field in a column starts at lStartTop.
		if (oColTop.refValue.containsKey(lLeft)) {
			lBTop = oColTop.refValue.get(lLeft);
			oColTop.refValue.remove(lLeft);
		} else
			lBTop = lStartTop;
		int lLTop = lBTop + lHeight;
		int lLastLeft = lLeft + lWidth;
		int lLastestTop = lLTop;

		// oColBottom and oColRight are keyed by right edge (left + width) and hold the bottom
		// reached there and the top of a wider field ending there. For example, with lStartTop 2,
		// a width-2 field at left 0 sits at top 2 and records right 2 and bottom 3 at edge 2. A
		// width-1 field at left 1 then starts at 2; since that top 2 is at or above its bottom 3,
		// it moves to top 3.
		if (oColBottom.refValue.containsKey(lLastLeft)) {
			int lColBottom = oColBottom.refValue.get(lLastLeft);
			if (oColRight.refValue.containsKey(lLastLeft)) {
				if (oColRight.refValue.get(lLastLeft) <= lLTop) {
					lBTop = lColBottom;
					oColRight.refValue.remove(lLastLeft);
				}
			} else if (lBTop <= lColBottom)
				lBTop = lColBottom;
			lLTop = lBTop + lHeight;
			lLastestTop = lLTop;
			// lLastestTop keeps the greater of this field's bottom and the earlier bottom at this
			// edge, so the next field ending here clears both.
			if (lLTop < lColBottom)
				lLastestTop = lColBottom;
			oColBottom.refValue.remove(lLastLeft);
		}
		String sPanelKey = oFld.getUICommon().PanelKey;
		IBillFormPanel oContainer = BFUI.getPanelContainer().getPanel(sPanelKey);
		IBillFormControl layout = BFUI.getControl(sKey);
		// Container coordinates are the metadata left and the computed top, each offset by one.
		oContainer.moveControl(layout, lLeft + 1, lBTop + 1, lWidth, lHeight);
		
		ControlUnit ctl = BFUI.getControl(sKey);
		// An inner label is placed one column left of the control, on the same row, using the
		// control's column and row spans.
		if (ctl.hasInnerLabel()) {
			ControlUnit innerLabel = ctl.getInnerLabel();
			oContainer.moveControl(innerLabel, lLeft, lBTop + 1, ctl.getColumnSpan(), layout.getRowSpan());
		}

		// A separate label field keeps its own metadata left but moves to the field's new row as a
		// 1-by-1 cell.
		String sLblKey = "lbl" + sKey;
		if (oFields.exists(sLblKey)) {
			oFld = oFields.Item(sLblKey);
			int lLblLeft = oFld.getUICommon().left;
			layout = BFUI.getControl(sLblKey);
			oContainer.moveControl(layout, lLblLeft + 1, lBTop + 1, 1, 1);
		}
		// Restores the height of each row the field covers, from lBTop through lBTop + lHeight -
		// 1.
		if (bResetRowHeight) {
			for (int l = 1; l <= lHeight; l++)
				oContainer.setRowHeight((lBTop + l - 1), lRowHeight);
		}
		// The next field in this column starts at this field's bottom. A wide field also records
		// its top at its right edge.
		oColTop.refValue.put(lLeft, lLTop);
		if (lWidth > 1)
			oColRight.refValue.put(lLastLeft, lBTop);
		oColBottom.refValue.put(lLastLeft, lLastestTop);
	}

	/**
	 * @param oUIDoc
	 * @param i
	 *            表格序号
	 * @param sPanelKey
	 * @param lLeft
	 * @param lTop
	 * @param lWidth
	 * @param lHeight
	 * @return
	 */
	public static Boolean ResetGridPosition(BillViewer oUIDoc, int i, String sPanelKey, int lLeft, int lTop, int lWidth,
			int lHeight) {
		BillMetaUIGrid oUIGrid = oUIDoc.getMetaTable().getUIGrid(i);
		BillForm BFUI = oUIDoc.BFUI();
		// Throws when the grid's metadata panel already equals sPanelKey (ignoring case), so the
		// grid is only moved into a different panel.
		if (oUIGrid.PanelKey.equalsIgnoreCase(sPanelKey))
			throw new RuntimeException("参数设置错误");
		IBillFormControl layout = BFUI.getControl(oUIGrid.Key);
		// Moves the grid control to the given position and size in the target panel.
		BFUI.getPanelContainer().getPanel(sPanelKey).moveControl(layout, lLeft, lTop, lWidth, lHeight);
		return true;
	}

}
