/*
 * Opens modal bill viewers and message dialogs as children of a given BillViewer, and sends a bill
 * document through a middle-tier operation. Each dialog method follows the same order: resolve the
 * viewer manager through convertBillViewerMgr, find a meta table, build a BillDocument and
 * BillViewer, attach the parent, flag the parent as about to host a modal window, then drive the
 * new viewer with UI expression strings. runMidOpt serializes the document, sends it to the middle
 * tier and reloads the result. Around that reload, pNoteBillDocRst and pResumeBillDocRst keep the
 * rowsets of tables that are not written to the database, under keys such as "0Rst2" or
 * "0SubRst1", so both must be called with the same nDocIndex.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.mod.ModAscend;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

import java.util.HashMap;
import java.util.Map;

public class ModUIHelper {
	public static final String NODE_DIALOG = "__Exp_DialogRet";
	public static final String NODE_DIALOG_OBJECT = "__Exp_DialogObj";
	public static final String NODE_MODELFINISH = "__Exp_ModelFinish";
	private static final int startLeft = 4;
	public static final String NEST_INNER_BILL = "_Nest_Inner_Bill";

	/**
	 * WebMid下使用全局的viewerMgr,否则使用传入的viewerMgr.
	 * 
	 * @param viewerMgr
	 * @return
	 */
	public static IBillViewerMgr convertBillViewerMgr(final IBillViewerMgr viewerMgr) {
		// In web mode the global manager always wins, so the manager passed by the caller is
		// ignored there.
		if (App.isWebMid()) {
			return App.getGlobalViewerMgr();
		}
		return viewerMgr;
	}

	/**
	 * 以模态方式打开paras[0]指定的单据,默认检查操作权限
	 */
	public static BillViewer showModalMulti(final Env env, final IExpEvaluate expEvaluate, final BillViewer ui,
			final IBillViewerMgr viewerMgr, final Object[] paras) throws Throwable {
		// Delegates with checkRight set to true and no callback.
		return ModUIHelper.showModalMulti(env, expEvaluate, ui, viewerMgr, paras, true, null);
	}

	/**
	 * paras[0] is the bill table key, optional paras[1] is a UI expression run before showing, and
	 * optional paras[2] is the hasParent flag; an empty array fails on paras[0].
	 */
	public static BillViewer showModalMulti(final Env env, final IExpEvaluate expEvaluate, final BillViewer ui,
			IBillViewerMgr viewerMgr, final Object[] paras, final boolean checkRight, final ICallback cb)
			throws Throwable {

		viewerMgr = ModUIHelper.convertBillViewerMgr(viewerMgr);

		String sTableKey;		
		sTableKey = VarUtil.toString(paras[0]);
		BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(sTableKey);
		boolean hasRight = true;
		if (checkRight) {
			// When the right check fails, nothing is opened and the else branch throws a BKError
			// naming the table caption.
			hasRight = ModAscend.pHasRights(env, expEvaluate, sTableKey, false);
		}
		boolean hasParent = false;
		if (paras.length > 2) {
			// hasParent decides both whether the parent is flagged for a modal child and the
			// second argument of show below.
			hasParent = VariantConvertor.toBoolean(paras[2]);
		}
		if (hasRight) {
			if (App.isWebMid()) {
				if (!ui.isMbShowed()) {
					// 父窗口尚未显示时,先显示一次
					ui.show(ui.isMbModal(), ui.isMbShowInnerParent());
				}
			}

			BillDocument newDoc = new BillDocument(env, metaTable);
			BillViewer oNewViewer = new BillViewer(viewerMgr, newDoc);
			oNewViewer.setBillParent(ui);
			// The parent is flagged only when hasParent is true, unlike the dialog methods below,
			// which always flag it.
			if (ui != null && hasParent) {
				ui.setWillBeModalWin(true);
			}
			// dealBeforeLoad runs after the parent link is set but before any expression or entry
			// operation; dealAfterLoad runs once the viewer has been shown or entered.
			if (cb != null) {
				cb.dealBeforeLoad(oNewViewer);
			}
			// Example: paras {"T", "exp", true} evaluates "exp" and then calls show(true, false);
			// with paras[2] absent or false it calls show(true, true).
			if (paras.length > 1) {//带操作,根据参数paras中的表达式
				oNewViewer.evaluateUIExp(VarUtil.toString(paras[1]));
				oNewViewer.show(true, !hasParent);
			} else {//不带操作
				// The modal flag is set first, so the entry operation runs on a viewer already
				// marked modal.
				oNewViewer.setMbModal(true);
				oNewViewer.doEntryUIOperation();
			}
			if(cb!=null){
				cb.dealAfterLoad(oNewViewer);
			}
			return oNewViewer;
		} else {
			String sCaption = metaTable.Caption;
			throw new BKError("没有" + sCaption + "的操作权限!");
		}
	}

	public static interface ICallback {
		void dealBeforeLoad(final BillViewer oBillViewer) throws Throwable;
		void dealAfterLoad(final BillViewer oBillViewer) throws Throwable;
	}

	/**
	 * 弹出提示对话框
	 * 
	 * @param ui
	 *            提示对话框要挂在的父窗口
	 * @param msg
	 *            提示框的提示消息
	 * @param title
	 *            提示框的标题
	 * @param vbStyle
	 *            提示框的类型: -1/0 确定框; 1/2/4 是否框; 3 是否取消框; 5 确定取消框
	 * @throws Throwable
	 */
	public static void showMsgBox(final BillViewer ui, final String msg, String title, final int vbStyle)
			throws Throwable {
		IBillViewerMgr viewerMgr = ui.getInstanceViewerMgr();

		viewerMgr = ModUIHelper.convertBillViewerMgr(viewerMgr);

		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
		// The Dialog table is checked three ways (present, item not null, linked table not null),
		// and each failure raises the same error.
		if (!metaTables.exists("Dialog")) {
			throw new BKError("缺少Dialog配置");
		}

		BillMetaTable oMetaTable = metaTables.Item("Dialog");
		if (oMetaTable == null) {
			throw new BKError("缺少Dialog配置");
		}
		BillMetaLinkedTable metaTable = oMetaTable.getLinkedTable();
		if (metaTable == null) {
			throw new BKError("缺少Dialog配置");
		}
		// 弹出提示窗口前,如果父窗口自身尚未显示出来,先将其显示出来
		if (!ui.isMbShowed()) {
			ui.show(ui.isMbModal(), ui.isMbShowInnerParent());
		}
		BillDocument oNewBillDoc = new BillDocument(App.getEnv(ui), metaTable);
		BillViewer oNewViewer = new BillViewer(viewerMgr, oNewBillDoc);
		oNewViewer.setBillParent(ui);
		if (ui != null) {
			ui.setWillBeModalWin(true);
		}

		// The entry operation runs first so that the _expN() template expressions below can be
		// evaluated on the loaded dialog.
		oNewViewer.doEntryUIOperation();

		// Every style starts from "+SetValue(Msg,{msg})" and appends style pieces; the whole
		// string is evaluated once at the end.
		String exp = "";//提示表达式,用于展现对话框

		exp += "+SetValue(Msg,{" + msg + "})";
		String tmp = null;

		switch (vbStyle) {
		case -1://确定框
		case 0:
			exp += "+SetVisible(NO,false)";
			exp += "+SetVisible(Cancel,false)";
			exp += "+SetCtlPostion(OKYes,4,3,1,1)";
			exp += "+UpdateUIFieldCaption(OKYes,{确定(&Y)})";
			// A template result that is not blank and not "true" replaces the built expression
			// entirely, with msg as the format argument. For example, a result of
			// "+SetValue(Msg,{%s})" with msg "Saved" becomes "+SetValue(Msg,{Saved})".
			tmp = VariantConvertor.toString(oNewViewer.evaluateUIExp("_exp0()"));
			if (!StringUtil.isBlankOrNull(tmp) && !"true".equalsIgnoreCase(tmp)) {
				exp = String.format(tmp, msg);
			}
			break;
		case 1://是否框
		case 2:
		case 4:
			exp += "+SetVisible(Cancel,false)";
			exp += "+SetCtlPostion(OKYes,4,3,1,1)+SetCtlPostion(NO,6,3,1,1)";
			exp += "+UpdateUIFieldCaption(OKYes,{是(&Y)})";
			tmp = VariantConvertor.toString(oNewViewer.evaluateUIExp("_exp124()"));
			if (!StringUtil.isBlankOrNull(tmp) && !"true".equalsIgnoreCase(tmp)) {
				exp = String.format(tmp, msg);
			}
			break;
		case 3://是否取消框
			exp += "+UpdateUIFieldCaption(OKYes,{是(&Y)})";
			tmp = VariantConvertor.toString(oNewViewer.evaluateUIExp("_exp3()"));
			if (!StringUtil.isBlankOrNull(tmp) && !"true".equalsIgnoreCase(tmp)) {
				exp = String.format(tmp, msg);
			}
			break;
		case 5://确定取消框
		{
			// Style 5 moves the message into the title and blanks the Msg field. Its template is
			// formatted with an empty string rather than msg.
			title = msg;
			exp += "+SetValue(Msg,{})";
			exp += "+SetVisible(NO,false)";
			exp += "+SetCtlPostion(OKYes,4,3,1,1)+SetCtlPostion(Cancel,6,3,1,1)";
			exp += "+SETENABLE(Msg,true)";
			tmp = VariantConvertor.toString(oNewViewer.evaluateUIExp("_exp5()"));
			if (!StringUtil.isBlankOrNull(tmp) && !"true".equalsIgnoreCase(tmp)) {
				exp = String.format(tmp, "");
			}
		}
			break;
		// Any other style keeps only the message and the title pieces.
		default:
			break;
		}
		// The title is appended after any template substitution, so a template never drops it.
		if (!StringUtil.isBlankOrNull(title)) {
			exp += "+SetValue(ShowTitle,{" + title + "})";
		}
		oNewViewer.evaluateUIExp(exp);
	}

	/**
	 * 弹出标准通用描述更新对话框
	 * 
	 * @param ui
	 *            弹出框挂接窗体
	 * @param title
	 *            弹出框的标题
	 * @param desc
	 *            弹出框的描述
	 * @param items
	 *            选择框的内容,各项之间用分号分隔,每一项内的两部分用逗号再分隔; 例如:
	 *            "BoardLevel,板子阶数;JointMode,连片式样制作方式"
	 * @throws Throwable
	 */
	public static void showStdUpdateVarDialog(final BillViewer ui, final String title, final String desc,
			final String items) throws Throwable {
		IBillViewerMgr viewerMgr = ui.getInstanceViewerMgr();
		viewerMgr = ModUIHelper.convertBillViewerMgr(viewerMgr);

		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
		if (!metaTables.exists("StdUpdateVarDialog")) {
			throw new BKError("缺少StdUpdateVarDialog配置");
		}

		BillMetaTable oMetaTable = metaTables.Item("StdUpdateVarDialog");
		if (oMetaTable == null) {
			throw new BKError("缺少StdUpdateVarDialog配置");
		}
		BillMetaLinkedTable metaTable = oMetaTable.getLinkedTable();
		if (metaTable == null) {
			throw new BKError("缺少StdUpdateVarDialog配置");
		}
		BillDocument oNewBillDoc = new BillDocument(App.getEnv(ui), metaTable);
		BillViewer oNewViewer = new BillViewer(viewerMgr, oNewBillDoc);
		oNewViewer.setBillParent(ui);
		if (ui != null) {
			ui.setWillBeModalWin(true);
		}

		// The form is loaded and shown before the controls are filled, so getControl can find
		// ITEMS and DESCRIPTION.
		oNewViewer.loadForm(true, true);
		oNewViewer.show(true, true);

		ControlUnit unit = oNewViewer.getBillForm().getControl("ITEMS");
		if (unit != null) {
			IUnitCombobox comb = (IUnitCombobox) unit.getType();
			// Example: "BoardLevel,板子阶数;JointMode,连片式样制作方式" gives addItem("BoardLevel","板子阶数") and
			// then addItem("JointMode","连片式样制作方式"). A pair without a comma fails on arr[1].
			String[] pairs = items.split(";");
			for (String pair : pairs) {
				String[] arr = pair.split(",");
				comb.addItem(arr[0], arr[1]);
			}
			// The first added item is selected.
			comb.setSelectedIndex(0);
		}

		unit = oNewViewer.getBillForm().getControl("DESCRIPTION");
		if (unit != null) {
			unit.setCaption(desc);
		}
		oNewViewer.getBillUIForm().setCaption(title);
	}

	@Deprecated
	public static void showMsgBox(final BillViewer ui, final Object[] paras) throws Throwable {
		// paras[0] becomes the dialog title, not a message. paras[1] to paras[4] are the
		// expressions stored as the OK_YesDo, NoDo, CancleDo and CloseDo dialog variables.
		IBillViewerMgr viewerMgr = ui.getInstanceViewerMgr();
		viewerMgr = ModUIHelper.convertBillViewerMgr(viewerMgr);
		String sSetTitle = "";
		String sSetCtlVisible = "";
		String sSetCtlPostion = "";
		String sSetCtlCaption = "";
		String sSetOK_YesDo = "";
		String sSetNoDo = "";
		String sSetCancleDo = "";
		String sSetCloseDo = "";

		String msg = "";
		if (paras.length > 0 && !StringUtil.isBlankOrNull(paras[0])) {
			msg = VariantConvertor.toString(paras[0]);
		}

		// title
		sSetTitle = StringUtil.isBlankOrNull(msg) ? "" : "+SetValue(ShowTitle,{" + msg + "})";

		// OK_YesDo
		sSetOK_YesDo = (paras.length > 1 && !StringUtil.isBlankOrNull(paras[1])) ? "+AddVariable(OK_YesDo,{"
				+ paras[1] + "})" : "";

		// NoDo
		sSetNoDo = (paras.length > 2 && !StringUtil.isBlankOrNull(paras[2])) ? "+AddVariable(NoDo,{" + paras[2] + "})"
				: "";

		// CancleDo
		sSetCancleDo = (paras.length > 3 && !StringUtil.isBlankOrNull(paras[3])) ? "+AddVariable(CancleDo,{"
				+ paras[3] + "})" : "";

		// CloseDo
		sSetCloseDo = (paras.length > 4 && !StringUtil.isBlankOrNull(paras[4])) ? "+AddVariable(CloseDo,{" + paras[4]
				+ "})" : sSetCancleDo.replace("CancleDo", "CloseDo");

		// When paras[4] is blank, CloseDo copies the CancleDo expression. So this fallback applies
		// only when paras[3] and paras[4] are both blank, and it then sets CancleDo to UIClose()
		// while CloseDo stays empty.
		if (StringUtil.isBlankOrNull(sSetCancleDo) && StringUtil.isBlankOrNull(sSetCloseDo)) {
			sSetCancleDo = "+AddVariable(CancleDo,{UIClose()})";
		}

		sSetCtlVisible = "";
		sSetCtlPostion = "";
		sSetCtlCaption = "";
		// The button layout depends on which actions are set. Yes, no and cancel keep all three
		// buttons. Yes and no hide Cancel. Yes and cancel hide NO. Yes alone changes nothing.
		if (sSetOK_YesDo != "") {
			if (sSetNoDo != "") {//是非框
				if (sSetCancleDo != "")//是非取消框
				{
					sSetCtlVisible = "";
					sSetCtlPostion = "";
					sSetCtlCaption = "+UpdateUIFieldCaption(OKYes,{是})";
				} else//是非框
				{
					sSetCtlVisible = "+SetVisible(Cancel,false)";
					sSetCtlPostion = "+SetCtlPostion(OKYes,4,3,1,1)+SetCtlPostion(NO,6,3,1,1)";
					sSetCtlCaption = "+UpdateUIFieldCaption(OKYes,{是})";
				}
			} else {
				if (sSetCancleDo != "")//确定取消框
				{
					sSetCtlVisible = "+SetVisible(NO,false)";
					sSetCtlPostion = "+SetCtlPostion(OKYes,4,3,1,1)";
					sSetCtlCaption = "";
				}
			}
		}
		// Layout pieces come before the variable definitions in the combined expression.
		String exp = sSetTitle + sSetCtlVisible + sSetCtlPostion + sSetCtlCaption + sSetOK_YesDo + sSetNoDo
				+ sSetCancleDo + sSetCloseDo;

		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
		if (!metaTables.exists("Dialog")) {
			throw new BKError("缺少Dialog配置");
		}
		// Only existence is checked here, before reading the linked table.
		BillMetaLinkedTable metaTable = metaTables.Item("Dialog").getLinkedTable();
		// 弹出提示窗口前,如果父窗口自身尚未显示出来,先将其显示出来
		if (!ui.isMbShowed()) {
			ui.show(ui.isMbModal(), ui.isMbShowInnerParent());
		}

		BillDocument oNewBillDoc = new BillDocument(App.getEnv(ui), metaTable);
		BillViewer oNewViewer = new BillViewer(viewerMgr, oNewBillDoc);
		oNewViewer.setBillParent(ui);
		if (ui != null) {
			ui.setWillBeModalWin(true);
		}
		// The dialog is loaded first, then the expression sets its variables and layout, and only
		// then is it shown modally.
		oNewViewer.showBill(true, true, false, true, false);
		oNewViewer.evaluateUIExp(exp);
		oNewViewer.show(true, true);
	}

	/**
	 * 指令执行
	 * 
	 * @param ui
	 * @param sOptKey
	 * @throws Throwable
	 */
	public static void runMidOpt(final BillViewer ui, final String sOptKey) throws Throwable {
		BillDocument billDoc = ui.getBillDoc();

		// Rowsets are noted only when the document reports tables that do not update the database.
		boolean bUnUpdateDBHasSerialed = billDoc.isUnUpdateDB();
		Map<String, BKRowSet> oNoteRst = new HashMap<String, BKRowSet>();// 存放其中的rst
		if (bUnUpdateDBHasSerialed) {
			// 暂存不更新数据库的表的rst,键为 文档索引+"Rst"+表索引
			ModUIHelper.pNoteBillDocRst(billDoc, oNoteRst, 0);
		}
		// The document goes to the middle tier as a string, and loadFromStr replaces its contents
		// with the returned string. Noted rowsets are put back afterwards.
		String sSrcDoc = billDoc.saveToStr();
		sSrcDoc = BillMidLib.MBillContext_MidSubOperation(sSrcDoc, sOptKey, App.getEnv(ui));
		billDoc.loadFromStr(BillUIHelp.getBillMetaData(), sSrcDoc);
		if (bUnUpdateDBHasSerialed) {
			// 用暂存的rst恢复单据
			ModUIHelper.pResumeBillDocRst(billDoc, oNoteRst, 0);
		}
		// The status update runs only when the document's ToUpdateStatus flag is set.
		if (billDoc.ToUpdateStatus) {
			billDoc.updateStatus();
		}
	}

	/**
	 * 暂存单据中不更新数据库的表的rst
	 * 
	 * @param oBillDoc
	 * @param oNoteRst
	 * @param nDocIndex
	 */
	public static void pNoteBillDocRst(final BillDocument oBillDoc, final Map<String, BKRowSet> oNoteRst,
			final int nDocIndex) {
		BillMetaLinkedTable oTable = oBillDoc.getMetaTable();
		// Table indexes here are 1-based. Example: document 0, table 2 is stored as "0Rst2".
		for (int i = 1; i <= oTable.GetTableCount(); i++) {
			BillMetaTablePropItem tablePropItem = oTable.getTablePropItem(i);
			if (tablePropItem != null) {
				if (oBillDoc.getUnUpdateDBHasSerialed(i)) {
					oNoteRst.put((nDocIndex + "Rst" + i), oBillDoc.getRst(i));
				}
			}
		}
		// The flags live outside the loop, so a grid whose table has no prop item reuses the
		// previous grid's values.
		boolean bUpdateDB = false;
		boolean bLoadDataEveryTime = false;
		// Grid indexes are 0-based but share the table count as their bound. A grid whose
		// TableIndex is outside 1..count counts as updating the database and is skipped.
		for (int i = 0; i < oTable.GetTableCount(); i++) {
			BillMetaUIGrid uiGrid = oTable.getUIGrid(i);
			if (uiGrid != null) {
				int nTableIndex = oTable.getUIGrid(i).TableIndex;
				if ((1 <= nTableIndex) && (nTableIndex <= oTable.GetTableCount())) {
					BillMetaTablePropItem tablePropItem = oTable.getTablePropItem(nTableIndex);
					if (tablePropItem != null) {
						bUpdateDB = tablePropItem.ForUpdateDB;
						bLoadDataEveryTime = tablePropItem.LoadDataEveryTime;
					}
				} else {
					bUpdateDB = true;
				}
				if (!bUpdateDB && !bLoadDataEveryTime) {
					// Example: document 0, grid 1 is stored as "0SubRst1".
					oNoteRst.put((nDocIndex + "SubRst" + i), oBillDoc.getSubRst(i));
				}
			}
		}

	}

	/**
	 * 用暂存的rst恢复单据中不更新数据库的表
	 * 
	 * @param oBillDoc
	 * @param oNoteRst
	 * @param nDocIndex
	 */
	public static void pResumeBillDocRst(final BillDocument oBillDoc, final Map<String, BKRowSet> oNoteRst,
			final int nDocIndex) {
		BillMetaLinkedTable oTable = oBillDoc.getMetaTable();
		
		for (int i = 1; i <= oTable.GetTableCount(); i++) {
			BillMetaTablePropItem tablePropItem = oTable.getTablePropItem(i);
			if (tablePropItem != null) {
				// Restoring uses the prop item flags rather than getUnUpdateDBHasSerialed, and
				// only keys that were noted are written back.
				if (!tablePropItem.ForUpdateDB && !tablePropItem.LoadDataEveryTime) {
					if (oNoteRst.containsKey((nDocIndex + "Rst" + i))) {
						oBillDoc.setRst(i, oNoteRst.get(nDocIndex + "Rst" + i));
					}
				}
			}
		}
		boolean bUpdateDB = false;
		boolean bLoadDataEveryTime = false;
		for (int i = 0; i < oTable.GetTableCount(); i++) {
			BillMetaUIGrid uiGrid = oTable.getUIGrid(i);
			if (uiGrid != null) {
				int nTableIndex = oTable.getUIGrid(i).TableIndex;
				if ((1 <= nTableIndex) && (nTableIndex <= oTable.GetTableCount())) {
					BillMetaTablePropItem tablePropItem = oTable.getTablePropItem(nTableIndex);
					if (tablePropItem != null) {
						bUpdateDB = tablePropItem.ForUpdateDB;
						bLoadDataEveryTime = tablePropItem.LoadDataEveryTime;
					}
				} else {
					bUpdateDB = true;
				}
				// There is no containsKey check here, so a grid matching these flags without a
				// noted rowset gets null from Map.get.
				if (!bUpdateDB && !bLoadDataEveryTime) {
					// 恢复暂存的subRst
					oBillDoc.setSubRst(i, oNoteRst.get(nDocIndex + "SubRst" + i));
				}
			}
		}
	}
}
