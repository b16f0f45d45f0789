package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.PluginContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;
import com.vellelia.myerp.workflow.uiclient.oldui.BaseDicSelectDialog;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkflowProcessSettingPanel;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Workflow-related UI functions. Each inner class answers one function through eval(ui, funcName,
 * paras) and reads its arguments by position from paras.
 */
public class BillUIWorkflow implements IUIFunction {

	private class StdUpdateVarImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String varName = (String) paras[0];
			String title = (String) paras[1];
			String desc = (String) paras[2];
			String items = (String) paras[3];
			String nodeKey = null, varKey = null;
			// "Node.Var" splits at the first dot. A leading dot (pos == 0) does not split. Without
			// a dot, the active work item's key is used as the node key. With no active work item,
			// both keys stay null.
			int pos = varName.indexOf('.');
			if (pos > 0) {
				nodeKey = varName.substring(0, pos);
				varKey = varName.substring(pos + 1);
			} else {
				if (null != ui.getActiveWorkItem()) {
					nodeKey = ui.getActiveWorkItem().getKey();
					varKey = varName;
				}
			}
			// On the web middle tier the dialog cannot block. A DelayExp is returned instead, and
			// it runs StdUpdateVarConfirm when the dialog result variable equals 1, otherwise
			// StdUpdateVarCancel. Both keys are pasted inside braces, so a null key becomes the
			// text "null".
			if (App.isWebMid()) {
				ModUIHelper.showStdUpdateVarDialog(ui, title, desc, items);
				com.vellelia.myerp.exp.Node node = Exp
						.getParseNode("Switch(GetVariable(__Exp_DialogRet)=1,StdUpdateVarConfirm({"
								+ nodeKey
								+ "},{"
								+ varKey
								+ "}),StdUpdateVarCancel(),-1)");
				DelayExp exp = new DelayExp(ui, node);
				return exp;

			}
			JDialog dlg = ui.getDialog();
			Frame frame = null;
			SteUpdateVarDialog varDlg = null;
			if (null != dlg) {
				varDlg = new SteUpdateVarDialog(dlg, title, true);
			} else {
				frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
						ui.getBillUIForm().toHostComponent());
				varDlg = new SteUpdateVarDialog(frame, title, true);
			}
			varDlg.setDesc(desc);
			varDlg.setItems(items);
			varDlg.init();

			// The work item is locked before the modal dialog opens. setVisible blocks until the
			// dialog closes, and the lock is released only on the confirm path.
			WorkItem item = ui.getActiveWorkItem();
			item.setLocked(true);
			varDlg.setVisible(true);
			if (varDlg.isComfirmed()) {
				int instanceID = getInstanceID(ui);
				// The value is stored only when the bill has a workflow instance (id other than
				// -1).
				if (instanceID != -1) {
					Object varValue = varDlg.getResult();
					ui.getActiveWorkItem().putVar(nodeKey, varKey, varValue);
				}
				item.setLocked(false);
				return true;
			}
			return false;
		}

	}
	
	private class StartSubWorkFlowImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			Env env=App.getEnv(ui);
			BillStock bs = new BillStock(env, ui.getInstanceViewerMgr());
			String subWorkFlowBillKey= ui.getSubWorkFlowBillKey();
			String subWorkFlowKey=ui.getSubWorkFlowKey();
			int parentInstanceID=ui.getParentInstanceID();
			
			// The sub-workflow keys and the parent instance id reach the opened bill through this
			// context.
			PluginContext context=new PluginContext();
			context.addParameter("SubWorkFlowBillKey", subWorkFlowBillKey);
			context.addParameter("SubWorkFlowKey", subWorkFlowKey);
			context.addParameter("ParentInstanceID", parentInstanceID);
			
			bs.onCommand(subWorkFlowBillKey, null, null,context);
			
			return true;
		}
		
	}
	
	private class StdAssignOperatorImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			Env env = App.getEnv(ui);

			BaseDicSelectDialog dialog = null;

			// The dialog is owned by the bill's own dialog when there is one, otherwise by the
			// window holding the bill form, so it stays modal over the right window.
			if (null == ui.getDialog()) {
				Frame owner = (Frame) SwingUtilities
						.getWindowAncestor(ui.getBillForm().toComponent());
				dialog = new BaseDicSelectDialog(env, owner, App
						.t("选择节点操作员"), true);
			} else {
				dialog = new BaseDicSelectDialog(env, ui.getDialog(), App
						.t("选择节点操作员"), true);
			}

			dialog.init(null, null);
			dialog.setVisible(true);
			if (dialog.isComfirmed()) {
				Integer selectedOperatorID = dialog.getSelectedOperatorID();

				// The node key is read only after the user confirms; on cancel nothing is sent and
				// the result is still true.
				String nodeKey = (String) paras[0];

				WorkflowDocument data = new WorkflowDocument();
				data.setCmdID(119);
				data.setInstanceID(getInstanceID(ui));
				data.addData(3, nodeKey);

				ArrayList<Integer> arrOperator = new ArrayList<Integer>();
				arrOperator.add(selectedOperatorID.intValue());

				data.addData(10, arrOperator);
				
				BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			}
			return true;
		}
	}

	private class UISetWfOperatorIDImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			// -1 means "no operator given". It is also the default when no argument is passed, and
			// it opens the selection dialog.
			Integer operatorID = Integer.valueOf(-1);

			if (paras.length > 0) {
				operatorID = VarUtil.toInt(paras[0]);
			}
			Env env = App.getEnv(ui);
			if (operatorID.intValue() == -1) {

				BaseDicSelectDialog dialog = null;

				if (null == ui.getDialog()) {
					Frame owner = (Frame) SwingUtilities
							.getWindowAncestor(ui.getBillForm().toComponent());
					dialog = new BaseDicSelectDialog(env, owner, App
							.t("选择节点操作员"), true);
				} else {
					dialog = new BaseDicSelectDialog(env, ui.getDialog(), App
							.t("选择节点操作员"), true);
				}

				dialog.init(null, null);
				dialog.setVisible(true);
				if (dialog.isComfirmed()) {
					operatorID = dialog.getSelectedOperatorID();
				}
			}
			// A cancelled dialog leaves -1, so no request is sent and false is returned.
			if (operatorID.intValue() != -1) {

				WorkflowDocument data = new WorkflowDocument();
				data.setCmdID(14);
				int instanceID = getInstanceID(ui);
				data.setInstanceID(instanceID);
				data.addData(1, operatorID);
				BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
				return true;
			}

			return false;
		}

	}

	private class AssignOperatorImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// An instance id of -1 means the active work item's instance. That case needs an
			// active work item.
			int instanceID = VarUtil.toInt(paras[0]);
			if (instanceID == -1) {
				instanceID = ui.getActiveWorkItem().getInstanceID();
			}
			WorkflowDocument data = new WorkflowDocument();

			String nodeKey = (String) paras[1];
			ArrayList<Object> arrTmpData = null;

			// Operators may be a list, a BKRowSet or a single value. A row set is attached as-is
			// and no id list is added.
			Object objOperator = paras[2];
			if (objOperator instanceof ArrayList) {
				arrTmpData = (ArrayList<Object>) objOperator;
			} else if (objOperator instanceof BKRowSet) {
				data.addRowSet((BKRowSet) objOperator);
			} else {

				arrTmpData = new ArrayList<Object>();
				arrTmpData.add(objOperator);

			}

			data.setCmdID(119);
			data.setInstanceID(instanceID);
			data.addData(3, nodeKey);

			if (null != arrTmpData) {
				ArrayList<Integer> arrOperator = new ArrayList<Integer>();
				Object o = null;
				Iterator<Object> it = arrTmpData.iterator();
				while (it.hasNext()) {
					o = it.next();
					// Null entries are skipped. Every other entry is converted with VarUtil.toInt.
					if (null != o) {
						arrOperator.add(VarUtil.toInt(o));
					}
				}
				data.addData(10, arrOperator);
			}
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));

			return true;
		}
	}
	
	private class AssignNextNodeOperatorImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int instanceID = VarUtil.toInt(paras[0]);
			boolean fromParent = VarUtil.toBoolean(paras[1]);
			int nodeID = VarUtil.toInt(paras[2]);
			// fromParent makes the parent viewer the source for the -1 defaults of instance and
			// node.
			BillViewer srcUI = fromParent ? ui.getBillParent() : ui;
			if (instanceID == -1) {
				instanceID = srcUI.getActiveWorkItem().getInstanceID();
			}
			if (nodeID == -1) {
				nodeID = srcUI.getActiveWorkItem().getNodeID();
			}
			WorkflowDocument data = new WorkflowDocument();

			ArrayList<Object> arrTmpData = null;

			Object objOperator = paras[3];
			if (objOperator instanceof ArrayList) {
				arrTmpData = (ArrayList<Object>) objOperator;
			} else if (objOperator instanceof BKRowSet) {
				data.addRowSet((BKRowSet) objOperator);
			} else {

				arrTmpData = new ArrayList<Object>();

				// several operators may be given as one ";"-separated string
				String participatorStr = VarUtil.toString(paras[3]);
				// Only a ";" after the first character triggers splitting. For example, "12;34"
				// yields operators 12 and 34. String.split drops trailing empty pieces, so
				// "12;34;" gives the same two.
				if (participatorStr.indexOf(";") > 0) {
					String[] participatorArr = participatorStr.split(";");
					for (int i = 0; i < participatorArr.length; i++) {
						arrTmpData.add(participatorArr[i]);
					}
				} else {
					// The original argument is added here, not its string form.
					arrTmpData.add(objOperator);
				}

			}

			data.setCmdID(182);
			data.setInstanceID(instanceID);
			data.addData(1, nodeID);

			if (null != arrTmpData) {
				ArrayList<Integer> arrOperator = new ArrayList<Integer>();
				Object o = null;
				Iterator<Object> it = arrTmpData.iterator();
				while (it.hasNext()) {
					o = it.next();
					if (null != o) {
						arrOperator.add(VarUtil.toInt(o));
					}
				}
				data.addData(10, arrOperator);
			}
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));

			return true;
		}
	}

	private class BatchAssignOperatorImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			Object objInstanceData = paras[0];
			ArrayList<Object> arrTmpInstanceData = null;

			if (objInstanceData instanceof ArrayList) {
				arrTmpInstanceData = (ArrayList<Object>) objInstanceData;
			} else {
				arrTmpInstanceData = new ArrayList<Object>();
				arrTmpInstanceData.add(objInstanceData);
			}

			String nodeKey = (String) paras[1];

			Object objOperatorData = paras[2];
			ArrayList<Object> arrTmpOperatorData = null;

			if (objOperatorData instanceof ArrayList) {
				arrTmpOperatorData = (ArrayList<Object>) objOperatorData;
			} else {
				arrTmpOperatorData = new ArrayList<Object>();
				arrTmpOperatorData.add(objOperatorData);
			}

			// An empty or missing node key ends the call with false before any request is built.
			if ((null == nodeKey) || (nodeKey.isEmpty())) {
				return false;
			}

			if ((null == arrTmpInstanceData) || (null == arrTmpOperatorData)) {
				return false;
			}

			ArrayList<Integer> arrInstance = new ArrayList<Integer>();
			Object o = null;
			Iterator<Object> it = arrTmpInstanceData.iterator();
			while (it.hasNext()) {
				o = it.next();
				if (null != o) {
					arrInstance.add(VarUtil.toInt(o));
				}
			}

			ArrayList<Integer> arrOperator = new ArrayList<Integer>();
			it = arrTmpOperatorData.iterator();
			while (it.hasNext()) {
				o = it.next();
				if (null != o) {
					arrOperator.add(VarUtil.toInt(o));
				}
			}

			WorkflowDocument data = new WorkflowDocument();

			data.setCmdID(134);
			// The instances travel in the data list, not in the instance id, which is set to -1.
			data.setInstanceID(-1);

			// Instances and operators both use data type 10. They are told apart only by position,
			// so instances must be added before the node key and operators after it.
			data.addData(10, arrInstance);
			data.addData(3, nodeKey);
			data.addData(10, arrOperator);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}

	private class WorkflowProcessSetting implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			WorkflowProcessSettingPanel panel = new WorkflowProcessSettingPanel(
					App.getEnv(ui).getOperatorID());
			Frame owmer = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
					ui.getMainFrame());
			CommonDialog dialog = new CommonDialog(owmer, panel, "任务处理方式设置");
			dialog.setVisible(true);
			return true;
		}

		class CommonDialog extends JDialog {
			private final Dimension size = new Dimension(800, 600);

			private static final long serialVersionUID = 1L;

			public CommonDialog(Frame owner, JPanel panel, String title) {
				super(owner, title, true);
				Dimension screensize = Toolkit.getDefaultToolkit()
						.getScreenSize();
				// The fixed 800x600 dialog is centred on the screen. On a 1920x1080 screen it is
				// placed at x = 560, y = 240.
				setBounds(screensize.width / 2 - size.width / 2,
						screensize.height / 2 - size.height / 2, size.width,
						size.height);
				setResizable(false);
				add(panel);
			}
		}
	}

	private class QueryInstanceListImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			WorkflowDocument document = new WorkflowDocument();

			document.setCmdID(110);

			int size = paras.length;

			if (size > 0) {
				ArrayList<Integer> al = new ArrayList<Integer>();
				// The first argument must be an int[]. Any other type fails the cast.
				int[] keys = (int[]) paras[0];
				for (int s : keys) {
					al.add(s);
				}

				document.addData(10, al);
			}

			// The second and third arguments are both added under type 7, in argument order, and
			// only when present.
			if (size > 1) {
				document.addData(7, paras[1]);
			}

			if (size > 2) {
				document.addData(7, paras[2]);
			}

			WorkflowDocument resultDocument = BKMWorkflowRequest
					.invokeService(document, App.getEnv(ui));

			BKRowSet rowset = resultDocument.getRowSet(0);

			return rowset;
		}
	}

	private class QueryWorkItemListImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int workItemState = 0;
			String filter = "";

			// Any state other than "New" or "ACCEPTED" leaves the default 0, the same as "New".
			// The filter sent is always empty.
			if (paras.length > 0) {
				String state = (String) paras[0];
				if (state.equalsIgnoreCase("New")) {
					workItemState = 0;
				} else if (state.equalsIgnoreCase("ACCEPTED")) {
					workItemState = 1;
				}
			}

			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(106);
			data.addData(1, workItemState);
			data.addData(3, filter);
			WorkflowDocument resultDocument = BKMWorkflowRequest
					.invokeService(data, App.getEnv(ui));
			return resultDocument.getRowSet(0);
		}
	}

	private class QueryWorkflowTaskListImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int workflowID = VarUtil.toInt(paras[0]);
			WorkFlow workflow = WorkFlowAction.downloadWorkFlow(App.getEnv(ui),
					null, workflowID, "");
			BKRowSet rowSet = new BKRowSet();
			RowSetMetaDataImpl md = new RowSetMetaDataImpl();
			md.setColumnCount(3);
			md.setColumnName(1, "TaskID");
			md.setColumnName(2, "TaskKey");
			md.setColumnName(3, "TaskName");
			md.setColumnType(1, Types.INTEGER);
			md.setColumnType(2, Types.VARCHAR);
			md.setColumnType(3, Types.VARCHAR);
			rowSet.setMetaData(md);

			// If the workflow cannot be loaded, an empty row set with the three columns is still
			// returned.
			if (workflow != null) {
				ArrayList<Node> list = (ArrayList<Node>) workflow.getNodes();

				for (Node node : list) {
					// Only Task nodes become rows. Columns are 1 TaskID, 2 TaskKey, 3 TaskName.
					if (node instanceof Task) {
						rowSet.bkInsertRow();
						Task task = (Task) node;
						rowSet.bkUpdateInt(1, task.getId().intValue());
						rowSet.bkUpdateString(2, task.getKey());
						rowSet.bkUpdateString(3, task.getCaption());
					}
				}
				// Inserted rows are committed once, after all tasks have been written.
				rowSet.bkUpdateBatch();
			}
			return rowSet;
		}
	}

	private class QueryWorkflowListImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String filter = "";
			WorkflowDocument data = new WorkflowDocument();
			boolean deployOnly = false;
			if (paras.length > 0) {
				filter = VarUtil.toString(paras[0]);
			}
			if (paras.length > 1) {
				deployOnly = VarUtil.toBool(paras[1]);
			}

			data.setCmdID(116);
			data.addData(5, deployOnly);
			
			WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			
			BKRowSet rowset = resultDocument.getRowSet(0);

			return rowset;
		}
	}

	private class WFPredefinedFilterImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int index = VarUtil.toInt(paras[0]);
			String filter = null;
			Date now = new Date();
			// move the start date back according to the chosen period
			switch (index) {
			case 1:
				now = DateUtil.dateAdd("dd", -2, now);
				break;
			case 2:
				now = DateUtil.dateAdd("dd", -6, now);
				break;
			case 3:
				now = DateUtil.dateAdd("mm", -1, now);
				break;
			default:
				break;
			}
			// The filter keeps instances started strictly after the computed date.
			filter = " StartTime >'" + DateUtil.format(now, "YYYY-MM-DD") + "'";
			return filter;
		}
	}

	private class ActiveWorkflowInstanceImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int id = -1;
			boolean fromParent = false;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}
			WorkItem item = srcUI.getActiveWorkItem();
			// Without an active work item, the instance attached to the bill document is used. The
			// result is -1 when neither exists.
			if (null == item) {
				BillDocument doc = srcUI.getBillDoc();
				if (null != doc) {
					id = doc.getAttachedWorkflowInstance();
				}
			} else {
				id = item.getInstanceID();
			}
			return id;
		}
	}

	private class ActiveWorkItemImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int id = -1;
			boolean fromParent = false;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}
			WorkItem item = srcUI.getActiveWorkItem();
			// -1 is returned when the source viewer has no active work item.
			if (null != item) {
				id = item.getID();
			}
			return id;
		}
	}

	private class ActiveWorkItemBillKeyImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String billKey = "";
			boolean fromParent = false;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}
			WorkItem item = srcUI.getActiveWorkItem();
			if (null != item) {
				String nodeBillKey = item.getNodeBillKey();
				// The node's own bill key wins. The work item's meta key is used only when the
				// node key is null or empty.
				if (null == nodeBillKey || nodeBillKey.isEmpty()) {
					billKey = item.getMetaKey();
				} else {
					billKey = nodeBillKey;
				}
			}
			return billKey;
		}
	}

	private class LockWorkItemImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			boolean fromParent = false;
			BillViewer srcUI = null;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			if (fromParent) {
				srcUI = ui.getBillParent();
			} else {
				srcUI = ui;
			}
			WorkItem item = srcUI.getActiveWorkItem();
			// Locking assumes an active work item. Unlocking, below, tolerates its absence.
			item.setLocked(true);
			return true;
		}
	}

	private class UnLockWorkItemImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			boolean fromParent = false;
			BillViewer srcUI = null;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			if (fromParent) {
				srcUI = ui.getBillParent();
			} else {
				srcUI = ui;
			}
			WorkItem item = srcUI.getActiveWorkItem();
			if (null != item) {
				item.setLocked(false);
			}
			return true;
		}
	}
	
	private class ConvertBillKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			IContext context = ContextUtil.get();
			boolean isMobile=ContextUtil.isMobile(context);
			String billKey=VarUtil.toString(paras[0]);
			DebugUtil.debug("isMobile:" + isMobile);
			// On mobile clients the key gets the "_Mobile" suffix. For example, "Order" becomes
			// "Order_Mobile".
			if(isMobile) {
				billKey=billKey+"_Mobile";
			}
			return billKey;
		}
	}

	private class OpenWorkItemFrameImpl implements IUIFunctionImpl{
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			Env env=App.getEnv(ui);
			WorkItemAction.openWorkItemFrame(env, ui.getInstanceViewerMgr(), paras);
			return true;
		}
	}
}
