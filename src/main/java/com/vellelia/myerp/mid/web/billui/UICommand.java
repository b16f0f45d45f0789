/*
 * Turns browser requests against server-side bill viewers into state changes, and answers them
 * with JSON command arrays that the client replays. The entry methods check entry rights, then
 * either reuse a cached viewer or create one through a menu command or a static bill, and return
 * the focus viewer. buildClientJSON then serialises the result as a full view, as a diff against
 * the JSON last sent, or as close commands. doUICommands runs a batch of client events under the
 * viewer's lock and routes each one through doUICommand. Session loss and errors become BKError
 * codes or error commands written to the context.
 */
package com.vellelia.myerp.mid.web.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitDict;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaAscends;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.IUIOptComponent;
import com.vellelia.myerp.billui.canvas.DRLevelItem;
import com.vellelia.myerp.billui.canvas.ModelDRTreeModel;
import com.vellelia.myerp.billui.canvas.UnitDataRelationData;
import com.vellelia.myerp.billui.container.IUnitBillContainer;
import com.vellelia.myerp.billui.function.BillUIWorkflow;
import com.vellelia.myerp.billui.rights.RightSetConfig;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.billui.rights2.JBillRightModules2;
import com.vellelia.myerp.billui.rights2.RightDicTreeModules2;
import com.vellelia.myerp.billui.rights2.RightTreeModules;
import com.vellelia.myerp.billui.rights2.RightTreeNodeModules;
import com.vellelia.myerp.billui.rights2.RightUtil2;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.subopt.UIClose;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.common.ConfigUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.HTMLFilter;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.Utils;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.IRfcMenuOpt;
import com.vellelia.myerp.common.intf.IRfcMenuOptFactory;
import com.vellelia.myerp.common.intf.IUICommand;
import com.vellelia.myerp.common.intf.IWebBillViewer;
import com.vellelia.myerp.common.intf.IWebBillViewerProvider;
import com.vellelia.myerp.common.intf.IWebClient;
import com.vellelia.myerp.common.intf.IWebExceptionCallback;
import com.vellelia.myerp.common.intf.IWebUIAuthChecker;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.common.web.HtmlUtil;
import com.vellelia.myerp.common.web.JSONUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.web.WebRfcMenuOptFactory;
import com.vellelia.myerp.mid.web.util.MAPCompUtil;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import javax.swing.tree.TreePath;

import lombok.SneakyThrows;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import unnamed.DicSelectorField;
import unnamed.ToolBarHtml;
import unnamed.WebUIAuthIgnoreChecker;
import unnamed.WebBillViewerManager;
import unnamed.PassThroughExceptionCallback;
import unnamed.BillViewerJsonFactory;

/**
 * Implements IUICommand so that a factory-chosen instance can replace the static behaviour. Nearly
 * all logic is static and keyed by client ID, context ID and view ID held in
 * WebBillViewerContainer. Methods annotated with SneakyThrows let checked exceptions escape
 * without throws clauses, so callers can see Throwables from calls that declare none.
 */
public class UICommand implements IUICommand {
	/**
	 * Built lazily by getExceptionCallback with double-checked locking, and stays null until the
	 * first error passes through dealException.
	 */
	private static IWebExceptionCallback exceptionCallback = null;
	/**
	 * Filled lazily by getUICommand. When the factory returns null the field stays null and is
	 * requested again on every call, and the static paths of this class are used instead.
	 */
	private static IUICommand uiCommand = null;
	/**
	 * Created eagerly at class load around the web factory; getRfcMenuOpt asks it for a new
	 * menu-right object per context.
	 */
	private static IRfcMenuOptFactory rfcMenuOptFactory = Factories.createRFCMenuOptFactory(new WebRfcMenuOptFactory());
	/**
	 * Set under the class lock in hasEntryRight after the first successful initAllMenuData. A
	 * failing load leaves it false, so the next rights check tries again.
	 */
	private static boolean allMenuDataInited = false;

	// BillViewer改变后,构造Script或JSON的方法
	@SneakyThrows
	public static JSONArray buildClientJSON(IContext defContext, IBillViewer oldBillViewer, IBillViewer newBillViewer,
			boolean useOrgJSON, boolean pIsHTMLMode) {
		// A factory-supplied IUICommand takes precedence. The instance methods below go straight
		// to buildViewerJSON and not back here, so delegating to a plain UICommand does not loop.
		// The null context ID makes buildViewerJSON take the context from the environment.
		if (UICommand.getUICommand() != null) {
			return UICommand.getUICommand().createClientJSON(defContext, oldBillViewer, newBillViewer, useOrgJSON,
					pIsHTMLMode);
		}
		return UICommand.buildViewerJSON(defContext, oldBillViewer, newBillViewer, useOrgJSON, pIsHTMLMode, null);
	}

	/**
	 * Same dispatch as buildClientJSON, but the reply targets an explicit context ID. Passing null
	 * falls back to the environment's context ID.
	 */
	@SneakyThrows
	public static JSONArray buildClientJSONInContext(IContext defContext, IBillViewer oldBillViewer,
			IBillViewer newBillViewer, boolean useOrgJSON, boolean pIsHTMLMode, String contextID) {
		if (UICommand.getUICommand() != null) {
			return UICommand.getUICommand().createClientJSON(defContext, oldBillViewer, newBillViewer, useOrgJSON,
					pIsHTMLMode, contextID);
		}
		return UICommand.buildViewerJSON(defContext, oldBillViewer, newBillViewer, useOrgJSON, pIsHTMLMode, contextID);
	}

	// 接口调用外部传入的方法
	@Override
	public JSONArray createClientJSON(IContext defContext, IBillViewer oldBillViewer, IBillViewer newBillViewer,
			boolean useOrgJSON, boolean pIsHTMLMode) {
		// Factory path: calls the private builder directly, so no second factory lookup happens.
		return UICommand.buildViewerJSON(defContext, oldBillViewer, newBillViewer, useOrgJSON, pIsHTMLMode, null);
	}

	/**
	 * Overload with an explicit context ID; null is allowed and is resolved from the environment.
	 */
	@Override
	public JSONArray createClientJSON(IContext defContext, IBillViewer oldBillViewer, IBillViewer newBillViewer,
			boolean useOrgJSON, boolean pIsHTMLMode, String contextID) {
		return UICommand.buildViewerJSON(defContext, oldBillViewer, newBillViewer, useOrgJSON, pIsHTMLMode, contextID);
	}

	// 实际创建JSON内容的方法
	@SneakyThrows
	private static JSONArray buildViewerJSON(IContext defContext, IBillViewer selfOldViewer, IBillViewer selfNewViewer,
			boolean useOrgJSON, boolean pIsHTMLMode, String contextID) {
		// Every command built below carries the same resolved context ID, and the Env supplies the
		// client ID, session ID and user name.
		Env pEnv = defContext.getEnv();
		String pContextID = contextID == null ? pEnv.getContextID(false) : contextID;
		// When the container reports a progress value within 0..100 for this client and context,
		// the reply is an empty array and no viewer is touched. For example, 42 returns at once,
		// while -1 or 101 let the build go on.
		int progress = WebBillViewerContainer.getProgress(pEnv.getClientID(), pContextID);
		if (progress >= 0 && progress <= 100)
			return new JSONArray();

		BillViewer oldViewer = (BillViewer) selfOldViewer;
		BillViewer newViewer = (BillViewer) selfNewViewer;
		try {
			if (oldViewer == null && newViewer == null)
				DebugUtil.error("中间层异常 viewer为空,SID=" + pEnv.getDSNSessionID());

			// Clearing the stored JSON on both viewers forces the full showview branch below,
			// because the diff branch needs a non-null orgJson.
			if (useOrgJSON) {
				if (oldViewer != null)
					oldViewer.setOrgJson(null);

				if (newViewer != null)
					newViewer.setOrgJson(null);
			}

			// A viewer that cannot show and has no parent UI form is dropped, which sends the
			// reply into the close branch. A viewer that has a parent form is still rendered.
			if (newViewer != null && !newViewer.isCanShow()) {
				if (newViewer.getBillParent() == null || newViewer.getBillParent().getBillUIForm() == null)
					newViewer = null;
			}

			// Before serialising, three steps run in order. The context is pointed at the new
			// viewer's document. A viewer without a view ID is registered with the container. A
			// viewer whose UI form is not built yet is shown, so a BillUIForm exists for the code
			// below.
			if (newViewer != null) {
				defContext.setBillDoc(newViewer.getBillDoc());

				if (newViewer.getViewID() == null)
					WebBillViewerContainer.registNewViewer(newViewer.getClientID(), newViewer);

				if (newViewer.getBillUIForm() == null) {
					newViewer.showBill(false, false);
					newViewer.show(false, false);
				}
			}

			DebugUtil.debug("oldViewer:" + (oldViewer == null ? "" : oldViewer.getMetaKey() + "," + oldViewer.getViewID()));

			DebugUtil.debug("newViewer:" + (newViewer == null ? "" : newViewer.getMetaKey() + "," + newViewer.getViewID()));

			JSONArray jsonArr = new JSONArray();
			// The first element of every reply is a plain string that carries the session ID, not
			// a JSON object.
			jsonArr.add("{__SID : '" + ContextUtil.getSafeDSNSessionID(defContext, pEnv.getDSNSessionID()) + "'}");

			// With no renderable viewer the client is told to close. Closing from the Login viewer
			// closes only its tab, and anything else closes every tab of the context. The user
			// name is added only when it is non-empty.
			if (newViewer == null || (newViewer != null && newViewer.getBillUIForm() == null)) {
				if (oldViewer != null && "Login".equalsIgnoreCase(oldViewer.getMetaKey())) {
					jsonArr.add(closeTabJSON(pContextID, pEnv.getUserName()));
				} else {
					String userName = pEnv.getUserName();
					JSONObject json = new JSONObject();
					json.put("cmd", "closeallintab");
					json.put("contextID", pContextID);
					if (!StringUtil.isEmpty(userName)) {
						json.put("username", userName);
					}
					jsonArr.add(json);
				}
			} else {

				String metaKey = newViewer.getMetaKey().toUpperCase();
				String viewID = newViewer.getViewID();
				// HTML mode sends finished markup instead of viewer JSON, and this branch does not
				// touch orgJson.
				if (pIsHTMLMode) {
					JSONObject json = new JSONObject();
					json.put("cmd", "showhtml");
					json.put("metaKey", metaKey);
					json.put("contextID", pContextID);
					json.put("viewID", viewID);
					String htmlBillform;
					BillForm form = newViewer.BFUI();
					if (form == null) {
						htmlBillform = "";
					} else {
						// simpleMode is fixed to false here, so the toolbar markup and the
						// html_maincontainer class are always emitted and the main panel renders
						// in full mode.
						boolean simpleMode = false;
						StringBuilder sb = new StringBuilder();
						IBillFormPanel mainPanel = form.getPanelContainer().getMainPanel();
						BillMetaLinkedTable metaTable = newViewer.getMetaTable();
						IBillFormToolBar toolBar = newViewer.getBillUIForm().getToolBar();
						if (!simpleMode)
							sb.append(ToolBarHtml.buildToolBar(toolBar, metaTable));
						sb.append("<div yigoid=\"maincontainer\" ");
						if (!simpleMode)
							sb.append(" class=\"html_maincontainer\" ");
						sb.append(">");
						sb.append(mainPanel.toHTML(newViewer, simpleMode));
						sb.append("</div>");
						htmlBillform = sb.toString();
					}
					json.put("billform", htmlBillform);
					jsonArr.add(json);
				} else {

					// A diff is possible only when the client already holds this viewer and it has
					// a stored orgJson from an earlier full send. That means either the same
					// object, or one with the same view ID compared case-insensitively.
					if (newViewer == oldViewer
							|| (oldViewer != null && newViewer.getViewID() != null
									&& newViewer.getViewID().equalsIgnoreCase(oldViewer.getViewID()))) {
						if (newViewer.getOrgJson() != null) {
							// viewer json 差异比较
							JSONObject json = new JSONObject();
							json.put("cmd", "processdiff");
							json.put("metaKey", metaKey);
							json.put("contextID", pContextID);
							json.put("viewID", viewID);

							// The freshly built JSON is compared by BillViewerJsonFactory.diff
							// with what was sent before, and only the deltas go into billform.
							JSONObject viewerJson = viewerToJSON(defContext, newViewer);

							JSONObject deltas = BillViewerJsonFactory.diff(defContext, newViewer, viewerJson);
							json.put("billform", deltas);

							jsonArr.add(json);

						} else {
							JSONObject json = new JSONObject();
							json.put("cmd", "showview");
							json.put("metaKey", metaKey);
							json.put("contextID", pContextID);
							json.put("viewID", viewID);

							JSONObject viewerJson = viewerToJSON(defContext, newViewer);

							json.put("billform", viewerJson);
							// Storing the sent JSON as orgJson is what lets a later request for
							// the same viewer be answered with processdiff instead of a full view.
							newViewer.setOrgJson(viewerJson);
							jsonArr.add(json);
						}

					} else {
						// A different viewer always gets a full view, whatever orgJson it holds,
						// and its reference is replaced with what is sent now.
						JSONObject json = new JSONObject();
						json.put("cmd", "showview");
						json.put("metaKey", metaKey);
						json.put("contextID", pContextID);
						json.put("viewID", viewID);

						JSONObject viewerJson = viewerToJSON(defContext, newViewer);

						json.put("billform", viewerJson);
						newViewer.setOrgJson(viewerJson);
						jsonArr.add(json);
					}
				}
			}

			// The global commands are appended after the view command in every branch, including
			// both close branches.
			jsonArr.addAll(buildGlobalCommands(defContext, pContextID));
			return jsonArr;
		} catch (Throwable ex) {
			throw ex;
		}
	}

	/**
	 * Collects the per-request commands queued in App. Menus are copied as they are, and each
	 * queued JavaScript string becomes a javascript command. A countconnection command with the
	 * value of defContext.countConnection(0) always ends the list, even when the other two sources
	 * are null.
	 */
	private static JSONArray buildGlobalCommands(IContext defContext, String pContextID) {
		JSONArray jsonArr = new JSONArray();

		ArrayList menus = App.getCommands(defContext);
		if (menus != null)
			jsonArr.addAll(menus);

		ArrayList javascriptList = App.getJavascriptList(defContext);
		if (javascriptList != null) {
			for (String item : (ArrayList<String>) javascriptList) {
				JSONObject json = new JSONObject();
				json.put("cmd", "javascript");
				json.put("contextID", pContextID);
				json.put("content", item);
				jsonArr.add(json);
			}

		}

		JSONObject json;
		json = new JSONObject();
		json.put("cmd", "countconnection");
		json.put("contextID", pContextID);
		json.put("content", defContext.countConnection(0));
		jsonArr.add(json);

		return jsonArr;
	}

	/**
	 * Builds a showdialog command around the viewer's full JSON and records that JSON as orgJson,
	 * so a later request for the same viewer can be answered with a diff. The context comes from
	 * ContextUtil.get(), so this must run on a thread that has a bound context.
	 */
	public static JSONObject showDialogJSON(BillViewer viewer, String pContextID) {
		JSONObject json;
		IContext defContext = ContextUtil.get();
		String metaKey = viewer.getMetaKey();
		String viewID = viewer.getViewID();

		json = new JSONObject();
		json.put("cmd", "showdialog");
		json.put("metaKey", metaKey);
		json.put("contextID", pContextID);
		json.put("viewID", viewID);

		JSONObject viewerJson = viewerToJSON(defContext, viewer);

		json.put("billform", viewerJson);
		viewer.setOrgJson(viewerJson);

		return json;
	}

	/**
	 * Same as showDialogJSON but with cmd showview. collectOverSessionCommands and showContext
	 * also use it to rebuild views.
	 */
	public static JSONObject showViewJSON(BillViewer viewer, String pContextID) {
		JSONObject json;
		IContext defContext = ContextUtil.get();
		String metaKey = viewer.getMetaKey();
		String viewID = viewer.getViewID();

		json = new JSONObject();
		json.put("cmd", "showview");
		json.put("metaKey", metaKey);
		json.put("contextID", pContextID);
		json.put("viewID", viewID);

		JSONObject viewerJson = viewerToJSON(defContext, viewer);

		json.put("billform", viewerJson);
		viewer.setOrgJson(viewerJson);

		return json;
	}

	/**
	 * Produces a script line. addTab receives the context ID twice, the meta key, the form
	 * caption, true, and whether the tab may be closed, which is the negation of DenyClose.
	 * dealCmd then replays the showview command. For context c1, key SO and caption Order, the
	 * start reads addTab('c1','c1','SO','Order',true,true);.
	 */
	public static String buildAddTabScript(BillViewer viewer, String pContextID) {
		String metaKey = viewer.getMetaKey();
		JSONObject json = showViewJSON(viewer, pContextID);

		StringBuffer sb = new StringBuffer();
		sb.append("addTab('").append(pContextID).append("','").append(pContextID).append("','").append(metaKey)
				.append("','").append(viewer.getBillUIForm().getCaption()).append("',").append("true").append(",")
				.append(!viewer.getMetaTable().DenyClose).append(");");

		return sb.toString() + "MAP_UIOptCenter.dealCmd([" + json.toString() + "]);";
	}

	/**
	 * The StringBuffer stays empty, so the result is only the dealCmd call wrapping the showdialog
	 * command.
	 */
	public static String buildShowDialogScript(BillViewer viewer, String pContextID) {
		JSONObject json = showDialogJSON(viewer, pContextID);
		StringBuffer sb = new StringBuffer();
		return sb.toString() + "MAP_UIOptCenter.dealCmd([" + json.toString() + "]);";
	}

	/**
	 * Gathers the cells and head fields that a client batch edits. Detail commands carrying
	 * gridIndex add grid;row;col from the client's own indexes, so grid 1, row 3, col 4 gives
	 * 1;3;4. Head commands add their key. Other commands are skipped. Every element read must be a
	 * JSON object with a cmd string.
	 */
	public static void collectChangedKeys(JSONArray pClientJSON, Set<String> pChangeKeys) {
		for (int i = 0; i < pClientJSON.size(); i++) {
			JSONObject json = pClientJSON.getJSONObject(i);
			String cmd = json.getString("cmd");
			if (json.containsKey("gridIndex")) {
				if ("setDtlValue".equalsIgnoreCase(cmd) || "dtlBlurQuery".equalsIgnoreCase(cmd)) {
					int gridIndex = json.getInt("gridIndex");
					int rowIndex = json.getInt("rowIndex");
					int colIndex = json.getInt("colIndex");
					pChangeKeys.add(gridIndex + ";" + rowIndex + ";" + colIndex);
				}
			} else if (json.containsKey("key") && ("setHeadValue".equalsIgnoreCase(cmd) || "headBlurQuery".equalsIgnoreCase(cmd)))
				pChangeKeys.add(json.getString("key"));
		}
	}

	@SneakyThrows
	public static void doUICommands(BillViewer pViewer, Env env, JSONArray pJSONArray) {
		// Only one request may work on a viewer at a time. tryLock does not wait, so the commands
		// of a concurrent request are logged as busy and skipped, not queued.
		Lock lock = pViewer.getLock();
		try {
			if (lock.tryLock()) {
				for (int i = 0; i < pJSONArray.size(); i++) {
					JSONObject json = pJSONArray.getJSONObject(i);
					String cmd = json.getString("cmd");
					DebugUtil.debug(">doUICommand.cmd=" + cmd);
					// A viewer whose UI form is gone means the page is stale. overSession(1)
					// raises the 10000004 page-data-updated error unless a login center intercepts
					// it.
					if (pViewer != null && pViewer.getBillUIForm() == null)
						UICommand.overSession(1);
					// Commands run in array order, each going to the factory handler when one
					// exists and otherwise to the local dispatcher. An exception stops the rest of
					// the batch.
					if (getUICommand() != null)
						getUICommand().doUICommandJSON(pViewer, json);
					else
						doUICommand(pViewer, json, cmd);
				}

				// After the batch, the focus viewer of the request's context is refreshed. It may
				// differ from pViewer once a command has opened or closed a view. Its grid pages
				// are refilled, and its operations are added when it has no toolbar yet.
				IBillViewer focusViewer = WebBillViewerContainer.getFocusViewer(env.getClientID(), env.getContextID(false));
				if (focusViewer != null && focusViewer.getBillUIForm() != null) {
					refreshFocusGrids(focusViewer);

					if (!focusViewer.getBillUIForm().hasToolBar())
						focusViewer.getBillUIForm().addOperation();
				}

			} else
				DebugUtil.error(App.t("系统忙，有多个请求线程正在访问同一个界面对象。"));
		} finally {
			try {
				// Unlock runs on every exit path, and a failure here is logged rather than thrown,
				// so it does not replace an exception already in flight.
				lock.unlock();
			} catch (Throwable ex) {
				DebugUtil.error("doUICommands时BillViewer解锁失败", ex);
			}
		}
	}

	/**
	 * Refills every grid of the viewer after a batch. Multi-page web grids reset their page and
	 * fill only that page's row range. Other grids reset app paging to the document row count of
	 * their table and fill rows 0 to getRowCount(). The active grid and row are saved first and
	 * restored in finally, whatever fillData does. A null viewer or a missing BillForm leaves
	 * nothing to refill.
	 */
	private static void refreshFocusGrids(IBillViewer pViewer) {
		BillViewer viewer = (BillViewer) pViewer;
		if (viewer == null) {
			return;
		}
		BillForm form = viewer.getBillForm();
		if (form == null) {
			return;
		}
		int activeGridIndex = viewer.getActiveGrid();
		int activeRowIndex = viewer.getActiveRow();
		try {
			int gridCount = form.getGridCount();
			for (int gridIndex = 0; gridIndex < gridCount; gridIndex++) {
				BillMetaUIGrid mobileMeteUIgrid = viewer.getMetaTable().getUIGrid(gridIndex);
				BillFormGrid2 mobileGrid = form.getGrid(gridIndex);
				boolean mbMultiPage = MAPCompUtil.isWebMultiPages(mobileMeteUIgrid, mobileGrid);
				int start = 0;
				int end = 0;
				if (mbMultiPage) {
					mobileGrid.resetWebPage();
					start = mobileGrid.getWebPageStartRow();
					end = mobileGrid.getWebPageEndRow();

				} else {
					mobileGrid.resetAppPage(VarUtil.toInt(viewer.getBillDoc().getRowCount(mobileMeteUIgrid.TableIndex)));
					start = 0;
					end = mobileGrid.getRowCount();
				}
				viewer.getBillUIForm().fillData(gridIndex, start, end);
			}
		} finally {
			viewer.setActiveGrid(activeGridIndex);
			viewer.setActiveRow(activeRowIndex);
		}
	}

	/**
	 * Double-checked lazy creation, guarded by the IWebExceptionCallback class monitor. The
	 * factory receives a PassThroughExceptionCallback as its argument.
	 */
	private final static IWebExceptionCallback getExceptionCallback() {
		if (exceptionCallback == null) {
			synchronized (IWebExceptionCallback.class) {
				if (exceptionCallback == null) {
					exceptionCallback = Factories.createWebExceptionCallback(new PassThroughExceptionCallback());
				}
			}
		}
		return exceptionCallback;
	}

	/**
	 * Same double-checked pattern as getExceptionCallback, but the factory gets null. When no
	 * custom handler is configured the result is null, and callers fall back to the static code.
	 */
	private final static IUICommand getUICommand() {
		if (uiCommand == null) {
			synchronized (IUICommand.class) {
				if (uiCommand == null) {
					uiCommand = Factories.createUICommand(null);
				}
			}
		}
		return uiCommand;
	}

	/**
	 * Central dispatcher for one client event. Most commands are matched case-sensitively; the
	 * rights commands use equalsIgnoreCase or upper-cased prefixes. Grid commands map the client
	 * row and column through MAPCompUtil before use. Most of them set the viewer's active grid and
	 * row, so later expression evaluation sees the clicked cell. An unknown cmd ends in a
	 * RuntimeException, which stops the batch.
	 */
	@SneakyThrows
	private static void doUICommand(BillViewer pViewer, JSONObject json, String cmd) {
		DebugUtil.debug("pDoUICommand.json=" + json);

		// triggers is optional, and when it is absent field triggers run, so only an explicit
		// false suppresses them.
		if (cmd.equals("setHeadValue")) {
			if (json.containsKey("triggers")) {
				setHeadValue(pViewer, json.getString("key"), json.get("value"), json.getBoolean("triggers"));
			} else {

				setHeadValue(pViewer, json.getString("key"), json.get("value"), true);
			}

		} else if (cmd.equals("headButtonClicked")) {
			String key = json.getString("key");
			// Head buttons, dictionary browsers, blur queries and dictionary refreshes all pass
			// checkRight first. A hidden or disabled field therefore cannot be driven from the
			// client unless the auth checker allows its key.
			if (UICommand.checkRight(pViewer, key)) {
				ControlUnit cCtrl = pViewer.getBillForm().getHeadCtrl(key);
				cCtrl.unitButtonClick();
			}
		} else if (cmd.equals("headDicBrowserButtonClick")) {
			String key = json.getString("key");

			if (UICommand.checkRight(pViewer, key)) {
				ControlUnit cCtrl = pViewer.getBillForm().getHeadCtrl(key);
				cCtrl.newEditorComponent(false);
				UnitDict unitDict = (UnitDict) pViewer.getBillForm().getControl(key).getType();
				// Dictionaries flagged DicChainDataItem open their browser directly, and others go
				// through dicBrowseButtonClick. In both cases endEdit commits the result.
				boolean dicChainDataItem = BillUIHelp.getMetaTable(unitDict.getItemKey()).DicChainDataItem;
				if (dicChainDataItem) {
					cCtrl.popupDicBrowse(null, "", "");
				} else {
					RefParameter<ArrayList<String>> js = new RefParameter<>();
					cCtrl.dicBrowseButtonClick(js);
				}
				cCtrl.endEdit(true, true, ContextUtil.get());
			}
		} else if (cmd.equals("headBlurQuery")) {
			String key = json.getString("key");
			String value = json.getString("value");
			if (!UICommand.checkRight(pViewer, key))
				return;

			ControlUnit cCtrl = pViewer.getBillForm().getHeadCtrl(key);
			IInplaceComponent edtComp = cCtrl.newModelEditorComponent(false);
			// The blur text is applied, and the edit ended, only when the model editor is a
			// DicSelectorField. Other editors are left untouched.
			if (edtComp instanceof DicSelectorField) {
				((DicSelectorField) edtComp).applyText(value, true, true);
				cCtrl.endEdit(true, true, ContextUtil.get());
			}
		} else if (cmd.equals("headDicRefresh")) {
			String key = json.getString("key");
			if (UICommand.checkRight(pViewer, key)) {
				ControlUnit cCtrl = pViewer.getBillForm().getHeadCtrl(key);
				IUnitType unit = cCtrl.getType();
				// Releasing the dictionary's cached data makes the next lookup load it again.
				// Non-dictionary fields and a null dictionary are left alone.
				if (unit instanceof IUnitDict) {
					IDictionary dic = ((IUnitDict) unit).getDictionary();
					if (dic != null)
						dic.releaseData();
				}
			}
		} else if (cmd.equals("activeRowChange")) {
			int gridIndex = json.getInt("gridIndex");
			int rowIndex = json.getInt("rowIndex");
			// The row is mapped before the column, because getRealColumn takes the mapped row.
			rowIndex = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, rowIndex);
			int colIndex = json.getInt("colIndex");
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, rowIndex, colIndex);

			pViewer.setActiveGrid(gridIndex);
			pViewer.setActiveRow(rowIndex);
			BillForm form = pViewer.getBillForm();

			form.setFocusCell(gridIndex, rowIndex, colIndex, true);
			// Focusing a row inside a collapsed tree branch expands its parent, so the row becomes
			// visible.
			expandParentRow(form, gridIndex, rowIndex);

		} else if (cmd.equals("activeCellRange")) {
			int gridIndex = json.getInt("gridIndex");

			int r = json.getInt("top");
			// Each corner is mapped on its own: top and left use the mapped first row, and bottom
			// and right use the mapped last row. The active row becomes the first row. Note that
			// setFocusCellDele takes the column before the row.
			int firstRow = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, r);
			int c = json.getInt("left");
			int firstCol = MAPCompUtil.getRealColumn(pViewer, gridIndex, firstRow, c);

			r = json.getInt("bottom");
			int lastRow = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, r);
			c = json.getInt("right");
			int lastCol = MAPCompUtil.getRealColumn(pViewer, gridIndex, lastRow, c);

			pViewer.setActiveGrid(gridIndex);
			pViewer.setActiveRow(firstRow);

			BillForm form = pViewer.getBillForm();

			form.setFocusCell(gridIndex, firstRow, firstCol, true);

			form.setFocusCellDele(gridIndex, firstCol, firstRow, lastCol, lastRow, true);

		} else if (cmd.equals("setDtlValue")) {
			int gridIndex = json.getInt("gridIndex");
			int rowIndex = json.getInt("rowIndex");
			rowIndex = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, rowIndex);
			int colIndex = json.getInt("colIndex");
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, rowIndex, colIndex);

			// Edits to cells that the form, grid or cell rules disable are dropped silently, and
			// no error goes back to the client.
			boolean editAccess = isCellEditable(pViewer, gridIndex, rowIndex, colIndex);
			if (editAccess) {
				pViewer.setActiveGrid(gridIndex);
				pViewer.setActiveRow(rowIndex);

				Object value = json.get("value");

				BillFormGrid2 grid = pViewer.getBillForm().getGrid(gridIndex);
				BillFormTableModel2 model = grid.getModel();
				// A cell without field metadata cannot be written, so the command ends there.
				Object value1 = model.getColumnMetaData(rowIndex, colIndex);
				if (value1 == null)
					return;
				BillMetaField currentBillField = (BillMetaField) value1;
				BillMetaUIGridCell cell = currentBillField.getMetaUIGridCell();
				// Varchar fields whose grid cell has UpperCase set are stored upper-cased, so ab12
				// becomes AB12. Other fields keep the client value as sent.
				if (currentBillField.FieldType == EBillFieldType.ebftVarchar && cell.UpperCase) {
					value = VarUtil.toString(value).toUpperCase();
				}
				grid.setFocusChanged(false);
				pViewer.setValue(gridIndex, rowIndex, currentBillField, true, true, true, value);
			}
		} else if (cmd.equals("cltDblClick")) {
			int gridIndex = json.getInt("gridIndex");
			int r = json.getInt("rowIndex");
			int rowIndex = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, r);
			int c = json.getInt("colIndex");
			int colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, rowIndex, c);

			pViewer.setActiveGrid(gridIndex);
			pViewer.setActiveRow(rowIndex);

			BillForm form = pViewer.getBillForm();

			form.setFocusRow(gridIndex, rowIndex, true);
			// Double click is not gated by isCellEditable, so it also fires on read-only cells.
			// The tree parent is expanded after the form's handler has run.
			pViewer.getBillUIForm().cltDblClick(gridIndex, rowIndex, colIndex);

			expandParentRow(form, gridIndex, rowIndex);

		} else if (cmd.equals("dtlDicRefresh")) {
			int gridIndex = json.getInt("gridIndex");
			int rowIndex = json.getInt("rowIndex");
			rowIndex = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, rowIndex);
			int colIndex = json.getInt("colIndex");
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, rowIndex, colIndex);

			boolean editAccess = isCellEditable(pViewer, gridIndex, rowIndex, colIndex);
			if (editAccess) {
				pViewer.setActiveGrid(gridIndex);
				pViewer.setActiveRow(rowIndex);

				ControlGrid2 cGrid = pViewer.getBillForm().getGridControl(gridIndex);
				cGrid.releaseDictionaryData(rowIndex, colIndex);
			}
		} else if (cmd.equals("dtlButtonClicked")) {
			int gridIndex = json.getInt("gridIndex");
			int rowIndex = json.getInt("rowIndex");
			rowIndex = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, rowIndex);
			int colIndex = json.getInt("colIndex");
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, rowIndex, colIndex);

			boolean editAccess = isCellEditable(pViewer, gridIndex, rowIndex, colIndex);
			if (editAccess) {
				pViewer.setActiveGrid(gridIndex);
				pViewer.setActiveRow(rowIndex);

				BillForm form = pViewer.getBillForm();
				ControlGrid2 cGrid = form.getGridControl(gridIndex);
				cGrid.fireButtonClicked(rowIndex, colIndex);
			}
		} else if (cmd.equals("dtlDicBrowserButtonClick")) {
			int gridIndex = json.getInt("gridIndex");
			int rowIndex = json.getInt("rowIndex");
			rowIndex = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, rowIndex);
			int colIndex = json.getInt("colIndex");
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, rowIndex, colIndex);

			boolean editAccess = isCellEditable(pViewer, gridIndex, rowIndex, colIndex);
			if (editAccess) {

				pViewer.setActiveGrid(gridIndex);
				pViewer.setActiveRow(rowIndex);

				ControlGrid2 cGrid = pViewer.getBillForm().getGridControl(gridIndex);
				// The dictionary is prepared before the browser pops up. Fresh RefParameter
				// holders are passed because their outputs are not read here.
				cGrid.needDictionary(rowIndex, colIndex, new RefParameter<>());
				cGrid.popupDicBrowse(pViewer, rowIndex, colIndex, new RefParameter<>());
			}
		} else if (cmd.equals("dtlBlurQuery")) {
			int gridIndex = json.getInt("gridIndex");
			int rowIndex = json.getInt("rowIndex");
			rowIndex = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, rowIndex);
			int colIndex = json.getInt("colIndex");
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, rowIndex, colIndex);
			String value = json.getString("value");

			boolean editAccess = isCellEditable(pViewer, gridIndex, rowIndex, colIndex);
			if (editAccess) {
				pViewer.setActiveGrid(gridIndex);
				pViewer.setActiveRow(rowIndex);

				ControlGrid2 cGrid = pViewer.getBillForm().getGridControl(gridIndex);
				RefParameter<ArrayList<String>> segs = new RefParameter<>();
				// The dictionary is prepared first. An in-place editor is then created with the
				// model's editing listener for this cell, and the typed text is applied only when
				// that editor is a DicSelectorField.
				cGrid.needDictionary(rowIndex, colIndex, segs);

				BillFormGrid2 grid = pViewer.getBillForm().getGrid(gridIndex);
				BillFormCell2 cell = grid.getCell(rowIndex, colIndex);
				BillFormTableModel2 model = grid.getModel();
				IInplaceComponent edtControl = cGrid.prepareEditor(rowIndex, colIndex,
						model.getCellListener4Editing(rowIndex, colIndex, cell));
				if (edtControl instanceof DicSelectorField) {
					((DicSelectorField) edtControl).applyText(value, true, true);
				}
			}
		} else if (cmd.equals("dtlCltRClick")) {
			int gridIndex = json.getInt("gridIndex");
			int rowIndex = json.getInt("rowIndex");
			rowIndex = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, rowIndex);
			int colIndex = json.getInt("colIndex");
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, rowIndex, colIndex);

			String ascendName = json.getString("ascendName");

			pViewer.setActiveGrid(gridIndex);
			pViewer.setActiveRow(rowIndex);

			// The context-menu choice named by ascendName is run by the UI form for the clicked
			// cell. It is not gated by isCellEditable.
			BillUIForm bill = pViewer.getBillUIForm();
			bill.dtlCltRClick(gridIndex, rowIndex, colIndex, ascendName);
		} else if (cmd.equals("uiOpt")) {
			int activeGridIndex = json.getInt("activeGrid");
			int activeRowIndex = json.getInt("activeRow");

			// Only the row is mapped. A negative grid or row index leaves the viewer's active
			// position unchanged inside doUIOpt.
			activeRowIndex = MAPCompUtil.getRealRowIndex(pViewer, activeGridIndex, activeRowIndex);

			String key = json.getString("key");
			doUIOpt(pViewer, key, activeGridIndex, activeRowIndex);

		} else if (cmd.equals("addAttachment")) {
			int activeGridIndex = json.getInt("activeGrid");
			int activeRowIndex = json.getInt("activeRow");
			activeRowIndex = MAPCompUtil.getRealRowIndex(pViewer, activeGridIndex, activeRowIndex);

			String fileName = json.getString("fileName");
			// The file name is stored in the AttachSrcPath UI variable, and the delayed
			// expressions are then evaluated while it is set.
			pViewer.getUIVariable().set("AttachSrcPath", fileName);

			pViewer.evalDelayExp();
		} else if (cmd.equals("addBatchAttachment")) {
			int activeGridIndex = json.getInt("activeGrid");
			int activeRowIndex = json.getInt("activeRow");
			activeRowIndex = MAPCompUtil.getRealRowIndex(pViewer, activeGridIndex, activeRowIndex);

			String fileNames = json.getString("fileName");

			Env env = App.getEnv(pViewer);

			String sPath = SharedBundle.getServerConfigPath();
			// Batch uploads accumulate: each call appends the server attachment path prefix plus
			// the names to AttachSrcPaths, separated by commas. With prefix H, calls for a and
			// then b leave Ha,Hb. Nothing is evaluated here; finishedAddAttachement does that
			// step.
			String pathHeader = PathUtil.createAttFilePath(env, sPath, "AttachMent", "");
			String varValue = pViewer.getUIVariable().get("AttachSrcPaths");

			if (varValue == null) {
				varValue = pathHeader + fileNames;
			} else {
				varValue += "," + pathHeader + fileNames;
			}
			pViewer.getUIVariable().set("AttachSrcPaths", varValue);
		} else if (cmd.equals("finishedAddAttachement")) {
			JSONArray files = json.getJSONArray("files");

			finishAttachments(pViewer, files);
		} else if (cmd.equals("gridRowExpand")) {
			int gridIndex = json.getInt("gridIndex");
			int rowIndex = json.getInt("rowIndex");
			rowIndex = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, rowIndex);

			pViewer.setActiveGrid(gridIndex);
			pViewer.setActiveRow(rowIndex);

			BillForm form = pViewer.getBillForm();
			BillFormGrid2 grid = form.getGrid(gridIndex);
			grid.setRowExpand(rowIndex);
		} else if (cmd.equals("closeModalWindow")) {
			// Checks first that the viewer and its UI form are alive, then sets WebResultCode to
			// -1 and runs the post-close steps. The viewer is closed only if it is still the focus
			// viewer of its context.
			UICommand.checkViewerAlive(pViewer, true);

			pViewer.getBillDoc().WebResultCode = -1;

			pViewer.getBillUIForm().doPostCloseOperation();
			Env env = App.getEnv(pViewer);
			String clientID = env.getClientID();
			String contextID = env.getContextID(false);
			if (WebBillViewerContainer.getFocusViewer(clientID, contextID) == pViewer)
				pViewer.UIClose();

		} else if (cmd.equals("showCollapsePanel")) {
			String panelKey = json.getString("panelKey");
			UICommand.checkViewerAlive(pViewer, true);
			PanelContainer container = pViewer.getBillForm().getPanelContainer();
			IBillFormPanel panel = container.getPanel(panelKey);
			// Folding is reset on the parent of the named panel, not on the panel itself.
			IBillFormPanel parentPanel = panel.getParentPanel();
			parentPanel.resetPanelFold();
		}else if (cmd.equals("changecontext")) {
			// viewID wins when both keys are present, and a command with neither key does nothing.
			if (json.has("viewID")) {
				String viewerID = json.getString("viewID");
				activateViewer(pViewer, viewerID);
			} else if (json.has("viewerID")){
				
				String viewerID = json.getString("viewerID");
				activateViewer(pViewer, viewerID);
			}
		} else if (cmd.equals("gotoPage")) {
			int gridIndex = json.getInt("gridIndex");
			int targetPage = json.getInt("targetPage");
			BillFormGrid2 grid = pViewer.getBillForm().getGrid(gridIndex);
			BillMetaUIGrid metaUIGrid = pViewer.getMetaTable().getUIGrid(gridIndex);
			pViewer.setActiveGrid(gridIndex);

			boolean mbMultiPages = MAPCompUtil.isWebMultiPages(metaUIGrid, grid);

			// Grids not configured as multi-page change page only when web paging is active for
			// them. Configured multi-page grids use setCurrentPage.
			if (!metaUIGrid.isMultiPages()) {
				if (mbMultiPages) {
					grid.setWebCurrentPage(targetPage);
				}
				return;
			}

			grid.setCurrentPage(targetPage);
		} else if (cmd.equals("WebDownload")) {
			File file = new File(json.getString("fileName"));
			// 只下载临时文件夹（导出、打印等生成的文件所在）中的文件
			if (!file.getCanonicalPath().startsWith(PathUtil.getTmpPath().getCanonicalPath() + File.separator))
				throw new BKError("#文件：" + file.getName() + " 不在临时文件夹中#");
			AttachmentUtil.writeWeb(file);
		} else if ("rightmodelsnodecheck".equalsIgnoreCase(cmd)) {
			// 忽略此命令
		} else if (cmd.toUpperCase().startsWith("RIGHTMODELS")) {
			// The node-check command is handled by the branch just above, which must stay ahead of
			// this prefix test because its name also starts with RIGHTMODELS. A command without
			// numPaths does nothing.
			if (!json.containsKey("numPaths"))
				return;

			ControlUnit headControl = pViewer.BFUI().getHeadCtrl("RightModules");
			UnitRightModules uriM = (UnitRightModules) headControl.getType();
			JBillRightModules2 rightModels = (JBillRightModules2) uriM.getRightModels();
			RightTreeModules rightTree = rightModels.getRightTree();

			JSONArray jsArr = json.getJSONArray("numPaths");
			Integer[] numPaths = null;

			try {
				// numPaths lists child indexes from the root. If conversion fails, the error is
				// logged and the path becomes empty.
				numPaths = new Integer[jsArr.size()];
				jsArr.toArray(numPaths);
			} catch (Throwable ex) {
				numPaths = new Integer[0];

				DebugUtil.error(ex);
			}

			// Walks down the tree, so [0,2] takes the root's child 0 and then that node's child 2.
			// An empty path leaves curNode null, and a null TreePath is passed on.
			RightTreeNodeModules t = rightTree.getRootNode();

			RightTreeNodeModules curNode = null;
			for (int i = 0; i < numPaths.length; i++) {
				curNode = t.getChildAt(numPaths[i]);
				t = curNode;
			}

			TreePath path = null;
			if (curNode != null)
				path = new TreePath(curNode.getPath());

			// Only the node-change and node-expand commands act on the rights tree; any other
			// RIGHTMODELS command just walks the path.
			if ("rightModelsNodeChange".equalsIgnoreCase(cmd))
				rightTree.setSelectionPath(path);
			else if ("rightmodelsnodeexpand".equalsIgnoreCase(cmd))
				rightTree.expandPath(path);
		} else if ("optrightcheck".equalsIgnoreCase(cmd)) {
			ControlUnit headControl = pViewer.BFUI().getHeadCtrl("RightModules");
			UnitRightModules uriM = (UnitRightModules) headControl.getType();
			JBillRightModules2 rightModels = (JBillRightModules2) uriM.getRightModels();
			ControlGrid2 gridControl = rightModels.getGridOpt();

			// The operation, field and panel rights grids all take the same checkbox update. The
			// boolean is written into the model cell at the client's row and column without
			// MAPCompUtil mapping, and the grid is then repainted.
			gridControl.getModel().setCellValueAt(json.getInt("rowIndex"), json.getInt("colIndex"),
					json.getBoolean("isChecked"), "", true);
			gridControl.getGrid().updateUI();
		} else if ("fieldrightcheck".equalsIgnoreCase(cmd)) {
			ControlUnit headControl = pViewer.BFUI().getHeadCtrl("RightModules");
			UnitRightModules uriM = (UnitRightModules) headControl.getType();
			JBillRightModules2 rightModels = (JBillRightModules2) uriM.getRightModels();
			ControlGrid2 gridControl = rightModels.getGridField();

			gridControl.getModel().setCellValueAt(json.getInt("rowIndex"), json.getInt("colIndex"),
					json.getBoolean("isChecked"), "", true);
			gridControl.getGrid().updateUI();
		} else if ("panelrightcheck".equalsIgnoreCase(cmd)) {
			ControlUnit headControl = pViewer.BFUI().getHeadCtrl("RightModules");
			UnitRightModules uriM = (UnitRightModules) headControl.getType();
			JBillRightModules2 rightModels = (JBillRightModules2) uriM.getRightModels();
			ControlGrid2 gridControl = rightModels.getGridPanel();

			gridControl.getModel().setCellValueAt(json.getInt("rowIndex"), json.getInt("colIndex"),
					json.getBoolean("isChecked"), "", true);
			gridControl.getGrid().updateUI();

		} else if (cmd.toUpperCase().startsWith("dictRightTree".toUpperCase())) {
			ControlUnit headControl = pViewer.BFUI().getHeadCtrl("RightModules");
			UnitRightModules uriM = (UnitRightModules) headControl.getType();
			JBillRightModules2 rightModels = (JBillRightModules2) uriM.getRightModels();
			RightDicTreeModules2 rightDicTree = rightModels.getSjsetTree().getRightDicTree();

			// Nodes of the dictionary rights tree are located by numeric node ID, not by a
			// child-index path.
			TreePath path = RightUtil2.getDicTreePath(rightDicTree, json.getInt("nodeId"));

			if ("dictRightTreeNodeCheck".equalsIgnoreCase(cmd))
				rightDicTree.selectNodeMulti(path, json.getBoolean("checked"));
			else if ("dictRightTreeNodeExpand".equalsIgnoreCase(cmd))
				rightDicTree.expandPath(path);
		} else if (cmd.toUpperCase().startsWith("noNeedSetRight".toUpperCase())) {
			ControlUnit headControl = pViewer.BFUI().getHeadCtrl("RightModules");
			UnitRightModules uriM = (UnitRightModules) headControl.getType();
			JBillRightModules2 rightModels = (JBillRightModules2) uriM.getRightModels();
			// The noNeedSetRight and rootHasRight handlers both act on the data-set rights tree of
			// the RightModules head control, and they match by case-insensitive prefix.
			rightModels.getSjsetTree().triggerNoNeedSelect(json.getBoolean("checked"));
		} else if (cmd.toUpperCase().startsWith("rootHasRight".toUpperCase())) {
			ControlUnit headControl = pViewer.BFUI().getHeadCtrl("RightModules");
			UnitRightModules uriM = (UnitRightModules) headControl.getType();
			JBillRightModules2 rightModels = (JBillRightModules2) uriM.getRightModels();
			rightModels.getSjsetTree().triggerRootHasRight(json.getBoolean("checked"));
		} else if (cmd.equals("tabChange")) {
			// A tabChange without panelKey is logged and ignored, so it does not fail the batch.
			if (!json.has("panelKey")) {
				DebugUtil.error("doUICommand.error:key lost,json=" + json);
				return;
			}
			String panelKey = json.getString("panelKey");
			switchTab(pViewer, panelKey);
		} else if (cmd.equals("keyEnter")) {
			String key = json.getString("key");
			ControlUnit cCtrl = pViewer.getBillForm().getHeadCtrl(key);

			// Enter on a head key with no control is ignored.
			if (cCtrl != null)
				cCtrl.keyEnter();
		} else if (cmd.equals("dtlKeyEnter")) {
			int gridIndex = json.getInt("gridIndex");
			int rowIndex = json.getInt("rowIndex");
			rowIndex = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, rowIndex);
			int colIndex = json.getInt("colIndex");
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, rowIndex, colIndex);

			BillForm bf = pViewer.getBillForm();
			BillFormGrid2 grid = bf.getGrid(gridIndex);

			JBillFormGrid innerGrid = grid.getInnerGrid();

			try {
				// The listener receives the cell as text, so row 3, column 5 gives 3,5. A mapped
				// index of -1 skips the call, and listener errors are only logged at debug level.
				// The focus-changed flag is cleared either way.
				if (rowIndex != -1 && colIndex != -1)
					innerGrid.getBillFormListener().keyEnter(rowIndex + "," + colIndex);
			} catch (Throwable ex) {
				DebugUtil.debug(ex);
			}
			grid.setFocusChanged(false);
		} else if (cmd.equals("gridsort")) {
			int gridIndex = json.getInt("gridIndex");
			int colIndex = json.getInt("colIndex");
			// Columns for whole-grid commands are mapped against row 0. Sorting fires only when
			// the grid is not editing and the column is sortable, and it runs with row 0 active.
			// The previous active grid and row are restored even if sorting throws.
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, 0, colIndex);

			int preGridIndex = pViewer.getActiveGrid();
			int preRowIndex = pViewer.getActiveRow();

			try {
				pViewer.setActiveGrid(gridIndex);
				pViewer.setActiveRow(0);

				BillForm bf = pViewer.getBillForm();
				BillFormGrid2 grid = bf.getGrid(gridIndex);

				JBillFormGrid innerGrid = grid.getInnerGrid();
				BillFormTableModel2 model = innerGrid.getModel();

				if (!innerGrid.isGridEditing() && model.isSortColumn(colIndex))
					innerGrid.fireColumnClicked(colIndex);
			} finally {
				pViewer.setActiveGrid(preGridIndex);
				pViewer.setActiveRow(preRowIndex);
			}

		} else if (cmd.equals("copyGrid")) {
			int gridIndex = json.getInt("gridIndex");

			int startRow = json.getInt("startRow");
			startRow = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, startRow);
			int endRow = json.getInt("endRow");
			endRow = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, endRow);

			int startCol = json.getInt("startCol");
			startCol = MAPCompUtil.getRealColumn(pViewer, gridIndex, 0, startCol);
			int endCol = json.getInt("endCol");
			endCol = MAPCompUtil.getRealColumn(pViewer, gridIndex, 0, endCol);

			BillForm bf = pViewer.getBillForm();
			BillFormGrid2 grid = bf.getGrid(gridIndex);

			// The selected block is registered as a cell span before copy. The viewer's view ID is
			// passed in the slot named contextID, and pasteGrid passes the same pair.
			grid.addCellSpan(startCol, startRow, endCol, endRow, startRow, startCol);

			String clientID = pViewer.getClientID();
			String contextID = pViewer.getViewID();
			grid.copy(clientID, contextID);
		} else if (cmd.equals("pasteGrid")) {
			int gridIndex = json.getInt("gridIndex");
			int startRow = json.getInt("startRow");
			startRow = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, startRow);
			int startCol = json.getInt("startCol");
			startCol = MAPCompUtil.getRealColumn(pViewer, gridIndex, 0, startCol);

			String data = null;
			if (json.containsKey("content")) {
				data = json.getString("content");
			}

			BillForm bf = pViewer.getBillForm();
			BillFormGrid2 grid = bf.getGrid(gridIndex);

			// The paste anchor cell is focused first. Non-empty text sent by the client replaces
			// the clipboard stored for this client and view ID before paste runs.
			grid.setFocusCell(startRow, startCol, true);

			if (!StringUtil.isEmpty(data)) {
				String clientID = pViewer.getClientID();
				String contextID = pViewer.getViewID();
				WebBillViewerContainer.setClipboardString(clientID, contextID, grid.getInnerGrid(), data);
			}
			String clientID = pViewer.getClientID();
			String contextID = pViewer.getViewID();
			grid.paste(clientID, contextID);

		} else if (cmd.equals("moveGridColumn")) {
			int gridIndex = json.getInt("gridIndex");
			int colIndex = json.getInt("colIndex");
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, 0, colIndex);
			int toIndex = json.getInt("toIndex");
			toIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, 0, toIndex);
			// The target index is mapped like the source, so both are passed as mapped columns.
			moveColumn(pViewer, gridIndex, colIndex, toIndex);
		} else if (cmd.equals("columnResize")) {
			int gridIndex = json.getInt("gridIndex");
			int colIndex = json.getInt("colIndex");
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, 0, colIndex);
			int size = json.getInt("size");

			BillForm bf = pViewer.getBillForm();
			BillFormGrid2 grid = bf.getGrid(gridIndex);

			// The width comes straight from the client. columnHiddenChange below uses the client
			// column index without mapping.
			grid.setColumnWidth(colIndex, size, false);
		} else if (cmd.equals("columnHiddenChange")) {
			int gridIndex = json.getInt("gridIndex");
			int colIndex = json.getInt("colIndex");
			boolean isHidden = json.getBoolean("hidden");

			BillForm bf = pViewer.getBillForm();
			BillFormGrid2 grid = bf.getGrid(gridIndex);
			grid.setColumnVisible(colIndex, !isHidden, true);
		} else if (cmd.equals("closeTab")) {

			IBillViewerMgr viewerMgr = pViewer.getInnerViewerMgr();

			final BillUIForm billUIForm = pViewer.getBillUIForm();
			try {
				// BK errors raised by post-close are shown to the user, and the tab stays open.
				// Any other failure forces the child form closed, and if that also fails its error
				// is shown.
				billUIForm.doPostCloseOperation(viewerMgr, true);
			} catch (Throwable e_in) {
				if (e_in instanceof BKException || e_in instanceof BKError || e_in.getCause() instanceof BKException
						|| e_in.getCause() instanceof BKError) {
					App.showErrorBox(e_in);
				} else {
					try {
						viewerMgr.closeChildForm(billUIForm);
					} catch (Throwable ex) {
						App.showErrorBox(ex);
						return;
					}
				}
			}
		} else if (cmd.equals("doTimerTask")) {
			// Timer actions are looked up by boxed Integer, so taskKey must match a key the UI
			// form registered. An unknown key yields null from the map.
			Integer taskKey = json.getInt("taskKey");
			Map mapTimerAction = pViewer.getBillUIForm().getMapTimerAction();
			BillUIForm.BillUITimerAction billUITimerAction = (BillUIForm.BillUITimerAction) mapTimerAction.get(taskKey);
			billUITimerAction.doAction();
		} else if (cmd.equals("gridTreeCheck")) {
			int gridIndex = json.getInt("gridIndex");
			int rowIndex = json.getInt("rowIndex");
			rowIndex = MAPCompUtil.getRealRowIndex(pViewer, gridIndex, rowIndex);
			int colIndex = json.getInt("colIndex");
			colIndex = MAPCompUtil.getRealColumn(pViewer, gridIndex, rowIndex, colIndex);

			boolean checked = json.getBoolean("checked");

			BillForm bf = pViewer.getBillForm();
			BillFormGrid2 grid = bf.getGrid(gridIndex);
			JBillFormGrid innerGrid = grid.getInnerGrid();

			BillFormTableModel2 model = grid.getModel();

			BillFormRow2 row = model.getRowByIndex(rowIndex);

			// The order matters. The row flag is set first, then the model notifies and is marked
			// modified, and finally the grid fires its own event and applies the check to child
			// rows.
			row.setChecked(checked);
			model.fireCellCheckedChanged(rowIndex, checked);
			model.setModifiedFlag(true);

			innerGrid.fireRowCheckChanged(rowIndex, checked);
			innerGrid.selectChildren(rowIndex, checked);

		} else if (cmd.equals("loadDataRelation")) {
			if (!json.has("key"))
				return;

			String key = json.getString("key");
			String layerItemKey = json.getString("layerItemKey");
			int id = json.getInt("id");
			String code = json.getString("code");
			String name = json.getString("name");

			BillForm billForm = pViewer.getBillUIForm().getBillForm();
			ControlUnit ctrl = billForm.getHeadCtrl(key);

			UnitDataRelationData unit = (UnitDataRelationData) ctrl.getUnitData();
			ModelDRTreeModel model = unit.getModel();

			// The current level is pushed before the switch, so popDataRelation can return to it.
			// A failing setData is only logged, and the UI status and new-row handling still run.
			String curLayerItemKey = model.getCurLayerItemKey();
			int curID = model.getCurID();
			String curCode = model.getCurCode();
			String curName = model.getCurName();

			DRLevelItem item = new DRLevelItem(curLayerItemKey, curID, curCode, curName);
			model.push(item);

			try {
				ctrl.setData(new DRLevelItem(layerItemKey, id, code, name), null, true, null);
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
			pViewer.getBillUIForm().doWillSetUIStatus();
			pViewer.getBillUIForm().doWillAddNewRow();
		} else if (cmd.equals("popDataRelation")) {
			if (!json.has("key"))
				return;

			String key = json.getString("key");

			BillForm billForm = pViewer.getBillUIForm().getBillForm();
			ControlUnit ctrl = billForm.getHeadCtrl(key);

			UnitDataRelationData unit = (UnitDataRelationData) ctrl.getUnitData();
			ModelDRTreeModel model = unit.getModel();

			// Pops the last pushed level and shows it, followed by the same error handling and
			// status refresh as loadDataRelation.
			DRLevelItem item = model.pop();
			try {
				ctrl.setData(item, null, true, null);
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
			pViewer.getBillUIForm().doWillSetUIStatus();
			pViewer.getBillUIForm().doWillAddNewRow();
		} else {
			// Anything unmatched fails here, including a case-sensitive command sent with the
			// wrong letter case.
			throw new RuntimeException("不存在的命令:" + cmd);
		}
	}

	@Override
	public void doUICommandJSON(IBillViewer pViewer, JSONObject json) {
		// Interface form of the dispatcher; the cast requires a BillViewer.
		String cmd = json.getString("cmd");
		doUICommand((BillViewer) pViewer, json, cmd);

	}

	/**
	 * Moves a column by adjacent swaps, and only when EnableSwapColumn is set. Moving from 2 to 5
	 * swaps (2,3), (3,4) and (4,5); moving from 5 to 2 swaps (5,4), (4,3) and (3,2). Equal indexes
	 * do nothing.
	 */
	private static void moveColumn(BillViewer pViewer, int gridIndex, int colIndex, int toIndex) {
		if (colIndex == toIndex)
			return;

		BillMetaUIGrid metaUIGrid = pViewer.getMetaTable().getUIGrid(gridIndex);
		BillForm bf = pViewer.getBillForm();
		BillFormGrid2 grid = bf.getGrid(gridIndex);

		JBillFormGrid innerGrid = grid.getInnerGrid();

		if (metaUIGrid.EnableSwapColumn) {
			if (colIndex < toIndex) {
				for (int i = colIndex; i < toIndex; i++) {
					innerGrid.fireDragSwapColumn(i, i + 1);
				}
			} else {
				for (int i = colIndex; i > toIndex; i--) {
					innerGrid.fireDragSwapColumn(i, i - 1);
				}
			}
		}

	}

	/**
	 * Finds the viewer by client ID and key, then makes it active in its own context rather than
	 * in the caller's.
	 */
	private static void activateViewer(BillViewer pViewer, String key) {
		Env env = App.getEnv(pViewer);
		String clientID = env.getClientID();
		IBillViewer viewer = WebBillViewerContainer.findViewer(clientID, key);
		String contextID = viewer.getContextID();
		WebBillViewerContainer.setActiveViewer(clientID, contextID, viewer);
	}

	/**
	 * Sets AttachSrcPaths to all names joined with commas, each prefixed by the server attachment
	 * path, so prefix H with [a, b] gives Ha,Hb. Delayed expressions are then evaluated and the
	 * variable removed, so it does not carry over to the next upload. An empty list skips the set
	 * but still evaluates.
	 */
	@SneakyThrows
	private static void finishAttachments(BillViewer viewer, JSONArray files) {

		Env env = App.getEnv(viewer);

		String sPath = SharedBundle.getServerConfigPath();
		String pathHeader = PathUtil.createAttFilePath(env, sPath, "AttachMent", "");

		if (files.size() > 0) {
			String value = pathHeader + files.getString(0);
			for (int i = 1; i < files.size(); i++) {
				value += "," + pathHeader + files.getString(i);
			}

			viewer.getUIVariable().set("AttachSrcPaths", value);
		}

		viewer.evalDelayExp();

		viewer.getUIVariable().remove("AttachSrcPaths");
	}

	/**
	 * Gate for head fields. A missing BillForm raises the stale-page error through overSession(1).
	 * The auth checker, built by a factory from WebUIAuthIgnoreChecker, can allow a key outright
	 * by returning Boolean.TRUE. Otherwise the form must be enabled and the field both visible and
	 * enabled.
	 */
	private static boolean checkRight(BillViewer pViewer, String key) {
		BillForm billForm = pViewer.getBillForm();
		if (billForm == null)
			UICommand.overSession(1);

		IWebUIAuthChecker checker = Factories.createWebUIAuthChecker(new WebUIAuthIgnoreChecker());
		if (checker.checkUIAuth(pViewer, key) == Boolean.TRUE)
			return true;

		if (billForm.isEnabled() && billForm.getHeadVisible(key) && billForm.getHeadEnable(key))
			return true;
		return false;
	}

	/**
	 * Gate for detail cells. The form must be enabled, the grid present, visible and enabled, and
	 * the cell enabled at the mapped row and column.
	 */
	private static boolean isCellEditable(BillViewer pViewer, int gridIndex, int rowIndex, int colIndex) {
		BillForm bf = pViewer.getBillForm();
		BillFormGrid2 grid = bf.getGrid(gridIndex);

		if (bf.isEnabled() && grid != null && grid.isVisible() && grid.isEnabled()
				&& grid.getCellEnabled(rowIndex, colIndex))
			return true;
		else
			return false;
	}

	/**
	 * After a permitted head write, UI status and new-row handling run so that dependent controls
	 * follow the new value. A refused write returns without any change.
	 */
	@SneakyThrows
	private static void setHeadValue(BillViewer pViewer, String key, Object value, boolean triggers) {
		boolean success = checkRight(pViewer, key);
		if (!success)
			return;

		pViewer.setValue(key, triggers, true, value);

		pViewer.getBillUIForm().doWillSetUIStatus();
		pViewer.getBillUIForm().doWillAddNewRow();
	}

	/**
	 * Runs a toolbar or named operation. The active grid and row are set only for non-negative
	 * indexes. When the UI form has an option source for the key, a disabled option or one without
	 * an operation does nothing. Otherwise pHandleToolCmd runs first, unless a sub-operation is
	 * UIClose or the key contains uiclose in any case. Keys without an option source run only if
	 * RightSetConfig lists them; otherwise BKError 12345 reports missing rights.
	 */
	@SneakyThrows
	private static BillViewer doUIOpt(BillViewer pViewer, String key, int activeGridIndex, int activeRowIndex) {
		if (activeGridIndex >= 0)
			pViewer.setActiveGrid(activeGridIndex);
		if (activeRowIndex >= 0)
			pViewer.setActiveRow(activeRowIndex);

		BillUIForm toolBar = pViewer.getBillUIForm();
		IUIOptComponent uiOpt = toolBar.getOptSource(key);
		IUIOperation op = pViewer.getUIOperationCenter().getUIOperation(key);
		if (uiOpt != null) {
			if (!uiOpt.isOptEnabled())
				return pViewer;

			IUIOperation opt = uiOpt.getUIOperation();

			if (opt == null)
				return pViewer;

			boolean needClose = true;
			int subOptCount = opt.getSubOptCount();
			for (int i = 0; i < subOptCount; i++) {
				SubOpt subOpt = opt.getSubOpt(i);

				if (subOpt instanceof UIClose) {
					needClose = false;
				}
			}

			if (needClose && uiOpt.getOptKey().toLowerCase().indexOf("uiclose") < 0)
				toolBar.pHandleToolCmd(uiOpt.getOptKey());

			return toolBar.internalDoOpt(key, op, uiOpt.getMetaUIOpt());
		} else {
			// judge if has right
			RightSetConfig rightConfig = RightSetConfig.getInstance();
			boolean existOpt = rightConfig.existsOpt(key);
			if (existOpt)
				return op.doOpt(pViewer);
			else
				throw new BKError(12345, "doUIOpt", "没有权限:" + key);
		}
	}

	/**
	 * Only tree grids are affected. A row that is not visible in the tree gets its direct parent
	 * expanded, and a root row has no parent, so nothing changes.
	 */
	private static final void expandParentRow(BillForm form, int gridIndex, int rowIndex) {
		BillFormGrid2 grid = form.getGrid(gridIndex);
		if (grid.isTreeGrid()) {
			BillFormRow2 row = grid.getRowByIndex(rowIndex);
			if (!row.isVisibleInTree()) {
				BillFormRow2 pRow = row.getParentRow();
				if (pRow != null) {
					grid.setRowExpand(pRow.getModelIndex());
				}
			}
		}
	}

	/**
	 * Code 2 falls into the general branch of overSession and gives error 10000004.
	 */
	public static void overSessionDefault() {
		UICommand.overSession(2);
	}

	/**
	 * Maps a session state code to an error and throws it. Codes 0 and 10000003 give 10000003
	 * (login timed out), -1 gives 10000002 (user already logged in), and any other code, such as 1
	 * or 2, gives 10000004 (page data updated, reopen). If a login center answers INTERCEPT, the
	 * method returns normally and the caller goes on.
	 */
	public static void overSession(int dsnSessionID) {
		ILoginCenter loginCenter = EnvUtil.getLoginCenter();
		if (loginCenter != null) {
			IntfType type = loginCenter.overSession(dsnSessionID);
			if (type == IntfType.INTERCEPT) {
				return;
			}
		}
		String i18n;
		int errCode;
		if (dsnSessionID == 10000003) {
			errCode = 10000003;
			i18n = "登录超时,请注销或重新登录.";
		} else if (dsnSessionID == -1) {
			errCode = 10000002;
			i18n = "该用户已经登录.";
		} else if (dsnSessionID == 0) {
			errCode = 10000003;
			i18n = "登录超时,请注销或重新登录.";
		} else {
			errCode = 10000004;
			i18n = "页面数据已更新,请重新打开当前页.";
		}
		throw new BKError(errCode, null, i18n);
	}

	/**
	 * A null viewer, or a missing UI form when checkUIForm is true, raises 10000004 through
	 * overSession(2).
	 */
	public static void checkViewerAlive(IBillViewer viewer, boolean checkUIForm) {
		if (viewer == null)
			UICommand.overSession(2);
		if (checkUIForm && viewer.getBillUIForm() == null)
			UICommand.overSession(2);
	}

	@SneakyThrows
	public static JSONArray buildCellMenus(MBillContext context, BillViewer pViewer, int activeGridIndex,
			int activeRowIndex, int activeColIndex) {
		// Builds the right-click menu for a cell. Select fields get fixed entries named 1, 2 and 3
		// for select all, invert and select none. Other fields list their ascends whose GridIndex
		// is the active grid or -99, skipping any whose VisibleWhen or EnableWhen expression
		// evaluates false. The reply echoes the client's unmapped indexes.
		int rowIndex = MAPCompUtil.getRealRowIndex(pViewer, activeGridIndex, activeRowIndex);
		int colIndex = MAPCompUtil.getRealColumn(pViewer, activeGridIndex, rowIndex, activeColIndex);
		pViewer.setActiveGrid(activeGridIndex);
		pViewer.setActiveRow(rowIndex);
		BillUIForm bill = pViewer.getBillUIForm();
		BillMetaField currentBillField = bill.getCellField(activeGridIndex, rowIndex, colIndex);
		BillMetaAscends ascends = null;
		JSONArray menuArray = new JSONArray();
		if (currentBillField != null) {
			if (currentBillField.FieldType == EBillFieldType.ebftSelect) {

				JSONObject json;

				json = new JSONObject();
				json.put("caption", "全选");
				json.put("name", "1");
				menuArray.add(json);

				json.put("caption", "反选");
				json.put("name", "2");
				menuArray.add(json);

				json.put("caption", "全不选");
				json.put("name", "3");
				menuArray.add(json);
			} else {
				ascends = bill.getAscends(currentBillField);
				if ((ascends != null) && (ascends.Count() != 0)) {
					for (BillMetaAscend ascend : ascends.values()) {
						if ((ascend.GridIndex != pViewer.getActiveGrid()) && (ascend.GridIndex != -99)) {
							continue;
						}
						boolean visible = true;
						if ((ascend.VisibleWhen != null) && (ascend.VisibleWhen.length() > 0)) {
							visible = pViewer.getUIExp().evaluateBoolean(ascend.VisibleWhen,
									"计算" + ascend.VisibleWhen);
						}
						if (!visible) {
							continue;
						}
						boolean enable = true;
						if ((ascend.EnableWhen != null) && (ascend.EnableWhen.length() > 0)) {
							enable = pViewer.getUIExp().evaluateBoolean(ascend.EnableWhen, "计算" + ascend.EnableWhen);
						}
						if (!enable) {
							continue;
						}

						JSONObject json;

						json = new JSONObject();
						json.put("caption", ascend.Caption);
						json.put("name", ascend.Key);
						menuArray.add(json);
					}
				}
			}
		}
		JSONObject json = new JSONObject();
		json.put("menus", menuArray);
		json.put("cmd", "dealREvents");
		json.put("gridIndex", activeGridIndex);
		json.put("rowIndex", activeRowIndex);
		json.put("colIndex", activeColIndex);
		json.put("contextID", context.getEnv().getContextID(false));
		JSONArray jsArr = new JSONArray();
		jsArr.add(json);
		return (jsArr);

	}

	@SneakyThrows
	private static void switchTab(BillViewer pViewer, String key) {
		// The tab must be found in the document's panel metadata, or nothing happens. The runtime
		// panel is made active in its parent and activated before the tab's triggers run.
		BillMetaUITab tab = findTabByKey(pViewer.getBillDoc().getMetaTable().Panel, key);
		if (null == tab)
			return;

		TBillFieldTrigger[] triggers = tab.Triggers;

		BillForm billForm = pViewer.getBillForm();
		PanelContainer container = billForm.getPanelContainer();
		IBillFormPanel result = container.getPanel(key);
		result.getParentPanel().setActivePanel(result);
		result.activate();

		if (triggers == null)
			return;

		// Each non-empty trigger is evaluated. With a target field key, the result is written to
		// that head field; otherwise the trigger runs only for its side effects.
		int len = triggers.length;

		if (len > 0) {
			for (int i = 0; i <= len - 1; i++) {
				if (triggers[i].Trigger.length() > 0) {
					if (triggers[i].TgtFldKey.length() > 0) {
						Object value = pViewer.evaluateUIExp(triggers[i].Trigger);

						pViewer.setValue(triggers[i].TgtFldKey, value);
					} else
						pViewer.evaluateUIExp(triggers[i].Trigger);
				}
			}
		}
	}

	/**
	 * Depth-first search. For each tab, the tab panel's key is compared case-insensitively first,
	 * then its first and second son panels are searched. A panel without tabs is searched only
	 * through its son panels. The first match wins, and the result is null when there is none.
	 */
	private static BillMetaUITab findTabByKey(BillMetaUIPanel panel, String key) {
		BillMetaUITab onResult = null;
		if (panel.Tabs != null && panel.Tabs.Count() > 0) {
			for (int i = 0; i < panel.Tabs.Count(); i++) {
				if (panel.Tabs.Item(i).Panel.Key.equalsIgnoreCase(key)) {
					onResult = panel.Tabs.Item(i);
					return onResult;
				}
				if (panel.Tabs.Item(i).Panel.FirstSonPanel != null) {
					if ((onResult = findTabByKey(panel.Tabs.Item(i).Panel.FirstSonPanel, key)) != null)
						return onResult;
				}
				if (panel.Tabs.Item(i).Panel.SecondSonPanel != null) {
					if ((onResult = findTabByKey(panel.Tabs.Item(i).Panel.SecondSonPanel, key)) != null)
						return onResult;
				}
			}
		} else {
			if (panel.FirstSonPanel != null) {
				if ((onResult = findTabByKey(panel.FirstSonPanel, key)) != null)
					return onResult;
			}
			if (panel.SecondSonPanel != null) {
				if ((onResult = findTabByKey(panel.SecondSonPanel, key)) != null)
					return onResult;
			}
		}
		return onResult;
	}

	@SneakyThrows
	public final static void writeError(IContext context, Throwable exp, String method) {
		// Writes an error reply directly to the context. The code comes from exp or from the first
		// BKError in its cause chain, and is 12345 otherwise. The message comes from the deepest
		// cause, unwrapped once more when that cause is a BKException. It falls back to
		// exp.toString() and is cut to 200 characters plus ..., so 250 characters become 203.
		int errorCode = 12345;
		if (exp instanceof BKError) {
			errorCode = ((BKError) exp).getErrCode();
		} else {
			Throwable tmp = exp;
			while (tmp.getCause() != null) {
				if (tmp.getCause() instanceof BKError) {
					errorCode = ((BKError) tmp.getCause()).getErrCode();
					break;
				}
				tmp = tmp.getCause();
			}
		}
		Throwable rootCause = exp;
		while (rootCause.getCause() != null)
			rootCause = rootCause.getCause();
		if (rootCause instanceof BKException) {
			rootCause = ((BKException) rootCause).getRootCause();
		}

		String msg = rootCause.getMessage();
		if (msg == null) {
			msg = exp.toString();
		}
		if (msg.length() > 200) {

			String msg200 = msg.substring(0, 200) + "...";
			msg = msg200;
		}
		// A timeout, detected by code or by the exact timeout text, gets a short error command
		// carrying code 10000003, with no alert text and no stack trace.
		if (errorCode == 10000003
				|| "登录超时,请注销或重新登录.".equals(msg)) {
			errorCode = 10000003;
			JSONArray result = new JSONArray();
			JSONObject json;
			Env pEnv = context != null ? context.getEnv() : null;
			// Context ID 0 is used when there is no environment, and the session-string element is
			// added only when there is one.
			String pContextID = "0";
			if (pEnv != null) {
				pContextID = pEnv.getContextID(false);
				result.add("{__SID : '" + pEnv.getDSNSessionID() + "'}");
			}
			json = errorJSON(pContextID, msg, true);
			json.put("errorCode", errorCode);
			result.add(json);
			context.write(result);
			return;
		}

		String cmd = method;
		// The message and the method name are JSON-escaped before being joined into the text. The
		// stack trace sent is that of exp itself, not of its root cause.
		String message = JSONUtil.toSafeJson(msg);
		cmd = JSONUtil.toSafeJson(cmd);
		String i18nMessage = "中间层异常: " + message + " at Mid." + cmd;

		StackTraceElement[] stackTraceElements = exp.getStackTrace();

		JSONArray jsArr = new JSONArray();
		JSONObject json;
		Env pEnv = context != null ? context.getEnv() : null;
		String pContextID = "0";
		if (pEnv != null) {
			pContextID = pEnv.getContextID(false);
			jsArr.add("{__SID : '" + pEnv.getDSNSessionID() + "'}");
		}
		json = errorJSON(pContextID, i18nMessage, true);
		json.put("errorCode", errorCode);
		json.put("alert", message);
		json.put("stackTrace", Arrays.toString(stackTraceElements));
		jsArr.add(json);
		context.write(jsArr);
	}

	@SneakyThrows
	public static JSONObject dealException(JSONObject json, Throwable exp) {
		// Every error built by buildErrorJSON passes through this callback, which returns the JSON
		// object that is sent.
		return getExceptionCallback().deal(json, exp);
	}

	/**
	 * Used for the Login viewer in buildViewerJSON and for UIClose requests that find no live
	 * viewer.
	 */
	public static JSONObject closeTabJSON(String pContextID, String userName) {
		JSONObject json;

		json = new JSONObject();
		json.put("cmd", "closetab");
		json.put("contextID", pContextID);
		if (!StringUtil.isEmpty(userName)) {
			json.put("username", userName);
		}
		return json;
	}

	/**
	 * The showAlert argument is stored under the key throwErr.
	 */
	private static JSONObject errorJSON(String pContextID, String msg, boolean showAlert) {
		JSONObject json;

		json = new JSONObject();
		json.put("cmd", "error");
		json.put("message", msg);
		json.put("throwErr", showAlert);
		json.put("contextID", pContextID);
		return json;
	}

	public static JSONObject buildErrorJSON(String pContextID, Throwable exp, boolean showAlert) {
		// Builds an error command without writing it. Unless the root cause is a RuntimeException,
		// characters such as quotes, angle brackets, parentheses, &, ;, $, @ and + are stripped
		// through HTMLFilter.removeTags. If the exception callback fails, its error is printed and
		// the JSON built before the callback is returned.
		String msg = Utils.getBKErrHeadMessage(exp);
		if (msg == null) {
			msg = exp.toString();
		}
		if (!(BKException.getRootCause(exp) instanceof RuntimeException)) {
			msg = HTMLFilter.removeTags(msg, "&|;|$|@|'|\"|\\'|\\\"|\\+|<|>|\\(|\\)");
		}
		JSONObject json = errorJSON(pContextID, msg, true);
		try {
			json = dealException(json, exp);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return json;
	}

	private static JSONObject viewerToJSON(IContext defContext, BillViewer pViewer) {
		// The serialiser is chosen per context by BillViewerJsonFactory before the viewer is
		// turned into JSON.
		IBillViewer2JsonImpl impl = BillViewerJsonFactory.getImpl(defContext);

		JSONObject viewerJson = impl.billViewer2Json(defContext, pViewer);
		return viewerJson;
	}

	/**
	 * 打开入口
	 * 
	 * @param pContext
	 * @param pEntryExp
	 *            entryExp
	 * @param pEntryName
	 *            入口
	 * @param pClientID
	 *            客户端ID
	 * @param pPreContextID
	 *            原上下文ID
	 * @param pViewID
	 *            视图ID
	 * @param pStartNewBill
	 *            是否发送STARTNEWBILL
	 * @return 返回的新的BillViewer
	 */
	@SneakyThrows
	public static BillViewer[] openEntry(IContext pContext, String pEntryExp, String pEntryName, String pClientID,
			String pPreContextID, String pViewID, boolean pStartNewBill) {
		// Opens an entry by work item. Rights are checked first, and a cached viewer is reused
		// unless a new bill is forced. Otherwise the WORKITEMID parameter must name a work item
		// that can be downloaded. It is opened through its menu command or, for static bills,
		// through a new viewer, then handed to the workflow. With no work item nothing is opened.
		// The same viewer fills both slots of the result, and a false entry expression returns
		// null.
		if (!hasEntryRight(pContext, pEntryName))
			throw new BKError(12345, null, pContext.T("没有入口操作权限") + ",sEntryName=" + pEntryName);

		Env env = pContext.getEnv();
		BillViewer billViewer = null;
		if (!pStartNewBill) {
			billViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(pClientID, pPreContextID,
					pViewID);
		}

		if (billViewer == null || billViewer.getBillUIForm() == null) {
			ContextUtil.setForceInnerShow(pContext);
			if (StringUtil.isEmpty(pEntryName))
				throw new BKError("sCommand不能为空");
			WorkItem workItem = WorkItemAction.downloadWorkItem(env, VarUtil.toInt(pContext.getParameter("WORKITEMID")));
			if (workItem != null) {
				if (MBillMetaData.getBillMetaData().MetaAllMenuData.containsCommand(pEntryName)) {
					execMenuCommand(pContext, "WebOpenWFBill", pEntryName);
					billViewer = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
					billViewer.setViewID(pViewID);
					billViewer = BillUIWorkflow.executeWorkItem(billViewer, workItem, null);
				} else {
					if (ConfigUtil.isStaticBill(pEntryName)) {
						BillDocument billDoc = new BillDocument(env, pContext.getMetaTable(pEntryName));
						billViewer = new BillViewer(App.getGlobalViewerMgr(), billDoc);
						billViewer.setViewID(pViewID);
						billViewer.execEntryuiOperation(null, billDoc);
						billViewer = BillUIWorkflow.executeWorkItem(billViewer, workItem, null);
					} else {
						throw new BKError(10000030, "WebOpenWFBill",
								pContext.T("不合法的请求") + ":" + pEntryName);
					}
				}
			}
		}

		if (billViewer != null && canEvalExp(pEntryExp)) {
			if (billViewer.getUIExp().evaluate(pEntryExp, "WebOpenWFBill.entryExp") == Boolean.FALSE)
				return null;
		}
		return new BillViewer[] { billViewer, billViewer };
	}

	/**
	 * 打开单据
	 * 
	 * @param pContext
	 *            Context
	 * @param pEntryExp
	 *            entryExp
	 * @param pEntryKey
	 *            入口
	 * @param pBillID
	 *            单据ID(>0)
	 * @param pClientID
	 *            客户端ID
	 * @param pPreContextID
	 *            原上下文ID
	 * @param pViewID
	 *            视图ID
	 * @param pStartNewBill
	 *            是否发送STARTNEWBILL
	 * @return 返回的新的BillViewer
	 */
	@SneakyThrows
	public static BillViewer[] openBill(IContext pContext, String pEntryExp, String pEntryKey, int pBillID,
			String pClientID, String pPreContextID, String pViewID, boolean pStartNewBill) {
		// Opens one bill by ID. The result holds the focus viewer after opening and the
		// checked-out viewer, which is null when a new viewer had to be created.
		if (!hasEntryRight(pContext, pEntryKey))
			throw new BKError(12345, null, pContext.T("没有入口操作权限") + ",sEntryName=" + pEntryKey);

		Env env = pContext.getEnv();
		BillViewer billViewer = null;

		if (!pStartNewBill) {
			billViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(pClientID, pPreContextID,
					pViewID);
			if (billViewer == null) {
				// When the given view ID finds nothing, the context's main view is tried: context
				// 7 gives the view ID _7_MV.
				pViewID = "_" + pPreContextID + "_MV";
				billViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(pClientID, pPreContextID,
						pViewID);
			}
		}

		if (billViewer == null || billViewer.getBillUIForm() == null) {
			ContextUtil.setForceInnerShow(pContext);
			// The bill ID is placed on the context as WEB_BILLID before the menu command runs. A
			// new viewer is built only for static bills or for a positive bill ID; other entry
			// keys are refused with 10000030.
			pContext.setAttribute("WEB_BILLID", pBillID);
			if (MBillMetaData.getBillMetaData().MetaAllMenuData.containsCommand(pEntryKey)) {
				execMenuCommand(pContext, "WebOpenBill", pEntryKey);
			} else if (ConfigUtil.isStaticBill(pEntryKey) || pBillID > 0) {
				BillDocument billDoc = new BillDocument(env, pContext.getMetaTable(pEntryKey));
				billDoc.setBillID(pBillID);
				billDoc.setTableFilter(0, "BillID=" + pBillID);
				BillViewer entryViewer = new BillViewer(null, billDoc);
				entryViewer.setViewID(pViewID);
				entryViewer.execEntryuiOperation(null, billDoc);
			} else {
				throw new BKError(10000030, "WebOpenBill",
						pContext.T("不合法的请求") + ":" + pEntryKey);
			}
		}

		BillViewer bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);

		if (bv == null || bv.getBillUIForm() == null || bv.getMetaTable() == null)
			throw new Throwable(pContext.T("BillUIForm丢失,WebOpenBill操作后没有找到当前BillUIForm对象。"));

		// Only bill and multi-bill tables may be opened this way; other table types raise an
		// error.
		if (bv.getMetaTable().TableType != EBillTableType.ebttBill
				&& bv.getMetaTable().TableType != EBillTableType.ebttMultiBill)
			throw new BKError(pContext.T("非法单据类型,不能操作。"));

		BillDocument billDoc = bv.getBillDoc();
		// A positive ID on a document that is not yet loaded filters table 0 by BillID and runs
		// LoadObject. An empty result rowset means the bill does not exist.
		if (pBillID > 0 && billDoc.getBillID() <= 0) {
			billDoc.setBillID(pBillID);
			billDoc.setTableFilter(0, "BillID=" + pBillID);

			BillMidLib.MBillContext_MidSubOperation(billDoc, "LoadObject", env);
			BKRowSet brs = billDoc.getRst(billDoc.getMetaTable().getBillIDTableIndex());
			if (brs == null || brs.bkSize() == 0)
				throw new BKError(pContext.T("单据不存在。"));

		}

		// A filter that fails isFilterSafe does not stop opening; it only queues an alert script
		// for the client.
		if (!isFilterSafe(billDoc))
			CommonApp.addJavascriptList(pContext,
					"alert('警告:当前配置[" + billDoc.getMetaKey() + "]没有设置默认过滤条件，会严重影响系统性能。');");
		bv.showBill(false, false);
		bv.show(false, false);

		if (bv != null && canEvalExp(pEntryExp)) {
			if (bv.evaluate(pEntryExp, "WebOpenBill.entryExp") == Boolean.FALSE)
				return null;
		}

		bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
		return new BillViewer[] { bv, billViewer };
	}

	/**
	 * Returns the viewer of the child form currently selected in a container control of the parent
	 * viewer, and sets it non-modal. When no child form is selected the result is null. A missing
	 * parent viewer or parent form raises a plain Throwable.
	 */
	@SneakyThrows
	public static BillViewer getChildViewer(String pParentViewID, String pControlKey, String pClientID,
			String pPreContextID) {
		BillViewer parentViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(pClientID, pPreContextID,
				pParentViewID);
		if (parentViewer == null || parentViewer.getBillUIForm() == null)
			throw new Throwable("BillViewer丢失. pVID=" + pParentViewID);

		ControlUnit childControl = parentViewer.getBillForm().getControl(pControlKey);
		IUnitBillContainer childType = (IUnitBillContainer) childControl.getType();

		BillUIForm billUIForm = (BillUIForm) childType.getSelectedChildForm();
		if (billUIForm == null)
			return null;

		BillViewer childViewer = billUIForm.getBillViewer();
		childViewer.setMbModal(false);

		return childViewer;
	}

	@SneakyThrows
	public static BillViewer[] doEntryNew(IContext pContext, String pEntryExp, String pEntryKey, String pCommands,
			String pClientID, String pPreContextID, String pViewID, boolean pStartNewBill) {
		if (!hasEntryRight(pContext, pEntryKey))
			throw new BKError(12345, null, pContext.T("没有入口操作权限") + ",sEntryName=" + pEntryKey);

		Env env = pContext.getEnv();
		BillViewer billViewer = null;
		if (!pStartNewBill) {
			billViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(pClientID, pPreContextID,
					pViewID);
		}

		if (billViewer == null || billViewer.getBillUIForm() == null) {
			ContextUtil.setForceInnerShow(pContext);
			if (BillMetaUtil.getBillMetaData().MetaAllMenuData.containsCommand(pEntryKey)) {
				// 命令各部分以€分隔
				String[] cmd = pCommands.split("\u20ac");
				// The client must send exactly the command parts that the menu data gives for this
				// key, split on the euro sign, or the request is refused with 10000030. Only then
				// are the parts executed.
				if (!Arrays.equals(cmd, pContext.getBillMetaData().MetaAllMenuData.transCommand(pEntryKey)))
					throw new BKError(10000030, "WebDoEntryNew",
							pContext.T("不合法的请求") + ":" + pEntryKey);
				execCommandParts(pContext, cmd);

				BillViewer focusViewer = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
				// A client view ID is applied to the viewer the command opened, after passing
				// through HtmlUtil.unSqlInjection. An empty view ID keeps the ID the viewer
				// already has.
				if (focusViewer != null && !StringUtil.isEmpty(pViewID))
					WebBillViewerContainer.changeViewerID(focusViewer, pClientID, pPreContextID,
							HtmlUtil.unSqlInjection(pViewID));
			} else if (ConfigUtil.isStaticBill(pEntryKey)) {
				BillDocument billDoc = new BillDocument(env, BillMetaUtil.getMetaTable(pEntryKey));
				BillViewer entryViewer = new BillViewer(null, billDoc);
				if (!StringUtil.isEmpty(pViewID))
					WebBillViewerContainer.changeViewerID(entryViewer, pClientID, pPreContextID,
							HtmlUtil.unSqlInjection(pViewID));
				entryViewer.execEntryuiOperation(null, billDoc);
			} else {
				throw new BKError(10000030, "WebDoEntryNew",
						pContext.T("不合法的请求") + ":" + pEntryKey);
			}
		}

		BillViewer bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
		if (bv != null) {
			if (canEvalExp(pEntryExp)) {
				if (bv.getUIExp().evaluate(pEntryExp, "WebDoEntryNew.entryExp") == Boolean.FALSE)
					return null;
			}
		}
		bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
		return new BillViewer[] { bv, billViewer };

	}

	public static JSONObject showContext(String pContextID) {
		IContext pContext = ContextUtil.get();
		String pClientID = pContext.getEnv().getClientID();
		JSONObject json = null;
		BillViewer bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pContextID);
		if (bv != null) {
			json = showViewJSON(bv, pContextID);
		} else {
			throw new BKError(BKError.NO_CONTEXTID_WHEN_SHOWCONTEXT, "ShowContextImpl",
					"在通过contextID打开单据的时候，没有找打相应单据!");
		}
		return json;

	}

	@SneakyThrows
	public static BillViewer[] doEntry(IContext pContext, String pEntryExp, String pEntryKey, String pClientID,
			String pPreContextID, String pViewID, boolean pStartNewBill) {
		// Same flow as doEntryNew, except that the command parts come from the menu data, not from
		// the client. The entry expression is evaluated on the focus viewer, and a false result
		// returns null. The array is then read again, because the expression may change the focus.
		if (!hasEntryRight(pContext, pEntryKey))
			throw new BKError(12345, null, pContext.T("没有入口操作权限") + ",sEntryName=" + pEntryKey);
		Env env = pContext.getEnv();
		BillViewer billViewer = null;

		if (!pStartNewBill) {
			billViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(pClientID, pPreContextID,
					pViewID);
		}

		if (billViewer == null || billViewer.getBillUIForm() == null) {
			ContextUtil.setForceInnerShow(pContext);
			if (BillMetaUtil.getBillMetaData().MetaAllMenuData.containsCommand(pEntryKey)) {

				execMenuCommand(pContext, "WebDoEntry", pEntryKey);
				BillViewer focusViewer = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
				if (focusViewer != null && !StringUtil.isEmpty(pViewID))
					WebBillViewerContainer.changeViewerID(focusViewer, pClientID, pPreContextID,
							HtmlUtil.unSqlInjection(pViewID));
			} else if (ConfigUtil.isStaticBill(pEntryKey)) {
				BillDocument billDoc = new BillDocument(env, BillMetaUtil.getMetaTable(pEntryKey));
				BillViewer entryViewer = new BillViewer(null, billDoc);
				if (!StringUtil.isEmpty(pViewID))
					WebBillViewerContainer.changeViewerID(entryViewer, pClientID, pPreContextID,
							HtmlUtil.unSqlInjection(pViewID));
				entryViewer.execEntryuiOperation(null, billDoc);
			} else {
				throw new BKError(10000030, "WebDoEntry",
						pContext.T("不合法的请求") + ":" + pEntryKey);
			}
		}

		BillViewer bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
		if (bv != null) {
			if (canEvalExp(pEntryExp)) {
				if (bv.getUIExp().evaluate(pEntryExp, "WebDoEntry.entryExp") == Boolean.FALSE)
					return null;
			}
		}
		bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
		return new BillViewer[] { bv, billViewer };

	}

	@SneakyThrows
	public static BillViewer[] doEntryUIOpt(IContext pContext, String pEntryExp, String pEntryKey, String pOptKey,
			String pClientID, String pPreContextID, String pViewID, boolean pStartNewBill) {
		// Variant that carries an operation key. Without a live viewer, UIClose is answered at
		// once by writing a closetab command and returning null, so no entry is opened just to be
		// closed.
		if (!hasEntryRight(pContext, pEntryKey))
			throw new BKError(12345, null, pContext.T("没有入口操作权限") + ",sEntryName=" + pEntryKey);
		Env env = pContext.getEnv();
		BillViewer billViewer = null;
		if (!pStartNewBill) {
			billViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(pClientID, pPreContextID,
					pViewID);
		}

		if (billViewer == null || billViewer.getBillUIForm() == null) {
			ContextUtil.setForceInnerShow(pContext);
			if ("UIClose".equalsIgnoreCase(pOptKey)) {
				JSONObject json = closeTabJSON(pPreContextID, env.getUserName());
				pContext.write("[" + json.toString() + "]");
				return null;
			}

			if (BillMetaUtil.getBillMetaData().MetaAllMenuData.containsCommand(pEntryKey)) {

				execMenuCommand(pContext, "WebDoUIOpt", pEntryKey);
			} else if (!ConfigUtil.isStaticBill(pEntryKey))
				throw new BKError(10000030, "WebDoUIOpt",
						pContext.T("不合法的请求") + ":" + pEntryKey);
			else {
				BillDocument billDoc = new BillDocument(env, BillMetaUtil.getMetaTable(pEntryKey));
				BillViewer entryViewer = new BillViewer(null, billDoc);
				entryViewer.setViewID(pViewID);
				entryViewer.execEntryuiOperation(null, billDoc);

			}
		}

		BillViewer bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
		if (bv != null) {
			if (canEvalExp(pEntryExp)) {
				if (bv.evaluate(pEntryExp, "WebDoEntry.entryExp") == Boolean.FALSE)
					return null;
			}
		}
		bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);

		return new BillViewer[] { bv, billViewer };
	}

	/**
	 * 存在BillViewer时调用
	 * 
	 * @param pEntryExp
	 * @param pClientID
	 * @param pPreContextID
	 * @param pViewID
	 */
	@SneakyThrows
	public static BillViewer[] doEntryCached(String pEntryExp, String pClientID, String pPreContextID, String pViewID) {
		// Resumes an existing viewer only and never creates one. It tries the given view ID, then
		// the main view _context_MV, and raises 10000004 when both miss. The UI form is not
		// required here.
		BillViewer billViewer = null;

		billViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(pClientID, pPreContextID, pViewID);

		if (billViewer == null) {
			String mViewID = "_" + pPreContextID + "_MV";
			billViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(pClientID, pPreContextID,
					mViewID);
		}

		if (billViewer == null) {
			throw new BKError(10000004, "uicommand",
					"页面数据已更新,请重新打开当前页.");
		}

		UICommand.checkViewerAlive(billViewer, false);

		BillViewer bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
		if (bv != null) {
			if (canEvalExp(pEntryExp)) {
				if (bv.evaluate(pEntryExp, "WebDoEntry.entryExp") == Boolean.FALSE)
					return null;
			}
		}
		bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);

		return new BillViewer[] { bv, billViewer };

	}

	@SneakyThrows
	public static BillViewer[] openBv2HTML(IContext pContext, String pEntryExp, String pEntryKey, String pClientID,
			String pPreContextID, String pViewID) {

		// Entry path for HTML rendering. There is no new-bill flag, so a cached viewer is always
		// tried first, and the entry expression goes through evaluateUIExp.
		if (!hasEntryRight(pContext, pEntryKey))
			throw new BKError(12345, null, pContext.T("没有入口操作权限") + ",sEntryName=" + pEntryKey);
		Env env = pContext.getEnv();
		BillViewer billViewer = null;

		billViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(pClientID, pPreContextID, pViewID);

		if (billViewer == null) {
			ContextUtil.setForceInnerShow(pContext);
			if (BillMetaUtil.getBillMetaData().MetaAllMenuData.containsCommand(pEntryKey)) {

				execMenuCommand(pContext, "WebBv2HTML", pEntryKey);
			} else if (!ConfigUtil.isStaticBill(pEntryKey))
				throw new BKError(10000030, "WebBv2HTML",
						pContext.T("不合法的请求") + ":" + pEntryKey);
			else {
				BillDocument billDoc = new BillDocument(env, BillMetaUtil.getMetaTable(pEntryKey));
				BillViewer entryViewer = new BillViewer(null, billDoc);
				entryViewer.setViewID(pViewID);
				entryViewer.execEntryuiOperation(null, billDoc);

			}
		}

		BillViewer bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
		if (bv != null) {
			if (canEvalExp(pEntryExp)) {
				if (bv.evaluateUIExp(pEntryExp) == Boolean.FALSE)
					return null;
			}
		}
		bv = (BillViewer) WebBillViewerContainer.getFocusViewer(pClientID, pPreContextID);
		return new BillViewer[] { bv, billViewer };
	}

	/**
	 * Returns false only when SAFECALL is on and either the document has no filter, or some filter
	 * compares a side with itself. For example, ID=ID splits into two equal parts and fails, while
	 * BillID=5 passes. Filters that do not split into exactly two parts are accepted.
	 */
	private static boolean isFilterSafe(BillDocument doc) {
		if (!DataConstant.SAFECALL)
			return true;
		// 全表获取
		if (doc.isEmptyFilter()) {
			return false;
		}
		// 过滤条件两侧相同,如:ID=ID
		String[] filters = doc.getFilters();
		if (filters != null) {
			for (int i = 0; i < filters.length; i++) {
				if (filters[i] != null) {
					String[] param = StringUtil.split(filters[i].trim(), "=");
					if (param.length == 2) {
						if (param[0].equalsIgnoreCase(param[1])) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * A null key does nothing. The menu data must translate the key into at least a type and an
	 * argument; otherwise the error lists the parts it got.
	 */
	@SneakyThrows
	private static void execMenuCommand(IContext mContext, String opName, String pEntryKey) {
		if (pEntryKey == null)
			return;
		// 菜单命令
		String[] cmd = mContext.getBillMetaData().MetaAllMenuData.transCommand(pEntryKey);
		if (cmd.length < 2) {
			String paras = "";
			for (String para : cmd) {
				paras += (para + " ");
			}
			throw new BKError(12345, null, "菜单配置错误或者菜单权限配置错误,paras=" + paras + ",sEntryName=" + pEntryKey);
		}
		execCommandParts(mContext, cmd);
	}

	@SneakyThrows
	private static void execCommandParts(IContext mContext, String[] cmd) {

		String cmdType = cmd[0];
		String cmdArgv = cmd[1];

		// An exe command evaluates its argument on a temporary viewer built over the first meta
		// table. Any other type is passed as a command to a new BillStock that uses the web viewer
		// manager.
		if (cmdType.equalsIgnoreCase("exe")) {// 表达式
			BillDocument billDoc = new BillDocument(mContext.getEnv(),
					mContext.getBillMetaData().MetaTables.Item(0).getLinkedTable());
			BillViewer viewer = new BillViewer(null, billDoc);
			viewer.getUIExp().evaluate(cmdArgv, "");
		} else {// 标准调用
			new BillStock(mContext.getEnv(), WebBillViewerManager.getInstance()).onCommand(cmdArgv, null);
		}
	}

	/**
	 * Each call asks the factory for a new menu-right object bound to the given context.
	 */
	public static IRfcMenuOpt getRfcMenuOpt(IContext defContext) {
		if (rfcMenuOptFactory != null) {
			return rfcMenuOptFactory.createRfcMenuOpt(defContext);
		}
		throw new BKError("pGetMidRfcMenuOpt失败");
	}

	/**
	 * Checks rights in this order. The role with ID 1 passes; it is matched by containsRole when
	 * roles are merged, and by the role ID otherwise. An empty entry name then fails, and static
	 * bills or bills listed in RightSetConfig pass. Everything else asks the menu-right object,
	 * which loads all menu data once per process and the operator's menus when its meta rights are
	 * not yet set.
	 */
	@SneakyThrows
	private static boolean hasEntryRight(IContext pContext, String pEntryName) {
		Env env = pContext.getEnv();
		if (BillUIHelp.getBillMetaData().MergeRoleRights ? env.containsRole(1)
				: env.getRoleID() == 1) {
			return true;
		} else if (StringUtil.isEmpty(pEntryName)) {
			return false;
		} else if (ConfigUtil.isStaticBill(pEntryName)) {
			return true;
		} else if (RightSetConfig.getInstance().existsBill(pEntryName)) {
			return true;
		} else {
			IRfcMenuOpt rfc = getRfcMenuOpt(pContext);
			if (!allMenuDataInited) {
				synchronized (UICommand.class) {
					if (!allMenuDataInited) {
						rfc.initAllMenuData();
						allMenuDataInited = true;
					}
				}
			}
			if (!rfc.hasSetMetaRight()) {
				rfc.getAllMenuByOperator();
			}
			return rfc.hasEntryRight(pEntryName);
		}
	}

	/**
	 * A blank entry expression is never evaluated. Otherwise an expression passes when ContextUtil
	 * allows it, or for any expression when SAFECALL is off.
	 */
	private static boolean canEvalExp(String entryExp) {
		if (StringUtil.isBlankOrStrNull(entryExp)) {
			return false;
		}
		return ContextUtil.canEvalEntryExp(entryExp) ? true : !DataConstant.SAFECALL;
	}

	/**
	 * Drops everything the viewer provider holds for this client ID.
	 */
	public static void clearClient2(IContext defContext) {
		Env env = defContext.getEnv();
		String clientId = env.getClientID();

		IWebBillViewerProvider provider = WebBillViewerContainer.getProvider();
		provider.clearClient(clientId);
	}

	@SneakyThrows
	public static JSONArray collectOverSessionCommands(IContext pContext) {
		if (pContext == null || pContext.getEnv() == null)
			UICommand.overSession(0);
		JSONArray outJArr = new JSONArray();
		Env pEnv = pContext.getEnv();
		String pClientID = pEnv.getClientID();

		IWebBillViewerProvider provider = WebBillViewerContainer.getProvider();

		IWebClient client = provider.getClient(pClientID);
		if (client == null) {
			DebugUtil.error("OverSession.WebClientLost:" + pClientID);
			return outJArr;
		}
		// A new context ID is the base for viewers without a context: with base c, the first gets
		// c0, the next c1.
		String pContextID = pEnv.createContextID();
		ArrayList<String> m_RemotingKey = new ArrayList<>();
		int i = 0;
		Map<String, IWebBillViewer> viewerPool = client.getViewCache();
		for (Iterator<String> it = viewerPool.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			IWebBillViewer wbv = viewerPool.get(key);
			if (wbv == null) {
				continue;
			}
			IBillViewer selfViewer = wbv.getBillViewer();
			if (selfViewer == null) {
				m_RemotingKey.add(key);
				continue;
			}
			BillViewer pViewer = (BillViewer) selfViewer;
			String metaKey = pViewer.getMetaKey();
			String oldContextID = pViewer.getContextID();
			// Viewers marked as fore commands are always resent first and then flagged to load no
			// more history.
			if (pViewer.isMbForeCommand()) {
				pViewer.setNoMoreLoadHistory(true);
				JSONObject json = showViewJSON(pViewer, oldContextID);
				outJArr.add(json);
			} else if (!pViewer.isMbModal() && !BillMetaData.isPlatformBill(metaKey)) {
				// Non-modal, non-platform viewers from another session are removed. So are viewers
				// already flagged for no more history. Nested children other than _Nest_Inner_Bill
				// are skipped and kept without a command.
				if (pViewer.getEnv().getDSNSessionID() != null
						&& !pViewer.getEnv().getDSNSessionID().equalsIgnoreCase(pEnv.getDSNSessionID())) {
					pViewer.setNoMoreLoadHistory(true);
					m_RemotingKey.add(key);
				} else {
					if (pViewer.getBillChild() != null
							&& !pViewer.getBillChild().getBillTypeString().equals("_Nest_Inner_Bill"))
						continue;
					if (pViewer.isNoMoreLoadHistory()) {
						pViewer.setNoMoreLoadHistory(true);
						m_RemotingKey.add(key);
					} else {
						if (StringUtil.isEmpty(oldContextID)) {
							oldContextID = pContextID + i++;
						}
						// Static bills are closed, and whatever viewer UIClose returns is shown in
						// their place. Other bills are shown as inner-parent views, and they
						// become non-modal unless their meta key starts with Cond_.
						if (ConfigUtil.isStaticBill(metaKey)) {
							pViewer = pViewer.UIClose();
							if (pViewer != null) {
								JSONObject json = showViewJSON(pViewer, oldContextID);
								outJArr.add(json);
							}
						} else {
							if (!metaKey.startsWith("Cond_"))
								pViewer.setMbModal(false);
							pViewer.setMbShowInnerParent(true);
							JSONObject json = showViewJSON(pViewer, oldContextID);
							outJArr.add(json);

						}
						if (pViewer != null && pViewer.isMbForeCommand()) {
							pViewer.setNoMoreLoadHistory(true);
						}
					}
				}
			} else {
				pViewer.setNoMoreLoadHistory(true);
				m_RemotingKey.add(key);
			}
		}
		// Removal runs after the loop, so the client's cache is not changed while it is being
		// iterated. Clear and close failures are logged, and the other keys are still removed.
		for (String rKey : m_RemotingKey) {
			IWebBillViewer billViewer = client.remove(rKey);
			if (billViewer != null) {
				try {
					billViewer.clear();
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
				IBillViewer bv = billViewer.getBillViewer();
				if (bv != null) {
					try {
						bv.close();
					} catch (Throwable e) {
						DebugUtil.error(e);
					}
				}
			}
		}
		return outJArr;
	}

	/**
	 * 创建打印模板
	 * 
	 * @param viewer
	 * @param browserMode
	 * @param orgKey
	 * @param newKey
	 * @return
	 * @throws Throwable
	 */
	public static JSONObject createPrintTemplate(BillViewer viewer, boolean browserMode, String orgKey, String newKey,
			String[] importDataSources) throws Throwable {
		// Builds the command that opens the print template designer, carrying the template keys
		// and the optional import data sources as historyKeys.
		JSONObject json;
		json = new JSONObject();
		json.put("cmd", "createPrintTemplate");
		json.put("printModelKey", orgKey);
		json.put("modelKey", newKey);
		json.put("metaKey", viewer.getMetaKey());
		json.put("contextID", viewer.getContextID());
		json.put("historyKeys", importDataSources);

		// For PrintManage with a parent viewer the bill ID is the parent's, since that is the
		// document being printed; otherwise it is the viewer's own.
		if ("PrintManage".equalsIgnoreCase(viewer.getMetaKey()) && viewer.getBillParent() != null)
			json.put("billID", viewer.getBillParent().getBillDoc().getBillID());
		else
			json.put("billID", viewer.getBillDoc().getBillID());

		return json;
	}

	public static JSONObject createPrintTemplate(BillViewer viewer, boolean browserMode, String orgKey, String newKey)
			throws Throwable {
		// Overload without import data sources, so historyKeys is sent as null.
		return createPrintTemplate(viewer, browserMode, orgKey, newKey, null);
	}

	/**
	 * 修改现有的打印模板
	 * 
	 * @param viewer
	 * @param browserMode
	 * @param orgKey
	 * @param newKey
	 * @return
	 * @throws Throwable
	 */
	public static JSONObject modifyPrintTemplate(BillViewer viewer, boolean browserMode, String orgKey, String newKey)
			throws Throwable {
		// Same fields as createPrintTemplate without historyKeys, and with cmd modifyPrintTemplate
		// for editing an existing template.
		JSONObject json;
		json = new JSONObject();
		json.put("cmd", "modifyPrintTemplate");
		json.put("printModelKey", orgKey);
		json.put("modelKey", newKey);
		json.put("metaKey", viewer.getMetaKey());
		json.put("contextID", viewer.getContextID());

		if ("PrintManage".equalsIgnoreCase(viewer.getMetaKey()) && viewer.getBillParent() != null)
			json.put("billID", viewer.getBillParent().getBillDoc().getBillID());
		else
			json.put("billID", viewer.getBillDoc().getBillID());

		return json;
	}

}
