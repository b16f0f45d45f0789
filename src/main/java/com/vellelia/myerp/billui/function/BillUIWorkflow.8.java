package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.bpm.AtuoCloseMesDeploy;
import com.vellelia.myerp.billui.bpm.BPMModelDesignPane;
import com.vellelia.myerp.billui.bpm.UnitModelDiagram;
import com.vellelia.myerp.billui.bpm.element.node.property.TWorkflowProperty;
import com.vellelia.myerp.billui.bpm.workflow.WFCheckUtil;
import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.attribute.WFTimeOut;
import com.vellelia.myerp.workflow.model.enums.TimeOutTimeType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.Variant;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import java.util.ArrayList;
import java.util.List;

/**
 * Each inner class is one UI function that reads its arguments by position from paras. Optional
 * trailing arguments are only read when paras is long enough.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BillUIWorkflow implements IUIFunction {
	// This builds the timeout table for one node. A missing pane returns the columns with no rows.
	// A Task or VoteTask always yields at least the two default rows.
	private class LoadTimeOutDataTableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			boolean isFromParent = VarUtil.toBool(paras[2]);

			Object[][] vFieldDefSet = { { "TimeOutType", 12, 255, null },
					{ "TimeOutCaption", 12, 255, null },
					{ "TimeOutTimeType", 12, 255, null },
					{ "TimeOutDay", 4, null, null },
					{ "TimeOutSecond", 4, null, null },
					{ "target", 12, 255, null }, { "Action", 12, 255, null },
					{ "DefaultResult", 4, null, null },
					{ "DefaultOpinion", 12, 255, null },
					{ "TimeOutActive", 4, null, null },
					{ "TimeOutSecondFormula", 12, 255, null } };


			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return ret;
			}

			WorkFlow workFlow = pane.getWorkflow();
			Node node = workFlow.getNodeByKey(nodeKey);
			// An unknown node key gives null here, and any node type other than Task or VoteTask
			// is skipped. Both return the defined columns with no rows.
			if (node instanceof Task || node instanceof VoteTask) {
				List<WFTimeOut> timeOutCollection = null;
				if (node instanceof Task) {
					timeOutCollection = ((Task) node).getTimeOutCollection();
				} else if (node instanceof VoteTask) {
					timeOutCollection = ((VoteTask) node).getTimeOutCollection();
				}

				// 插入超时提醒和超时处理两行，保证至少有这两行
				for (int i = 0; i < 2; i++) {
					ret.bkInsertRow();
					// Default captions are only filled when the node has no timeouts at all. If
					// the node has only a handling entry, row one keeps empty fields.
					if (timeOutCollection.size() == 0) {
						if (i == 0) {
							ret.bkUpdateString("TimeOutCaption", "超时提醒");
						} else if (i == 1) {
							ret.bkUpdateString("TimeOutCaption", "超时处理");
						}
					}
				}

				// Each timeout rewinds to the first row. The reminder caption and any unrecognised
				// caption are written to row one, and the handling caption to row two. With three
				// entries, a later one with another caption overwrites row one.
				for (int i = 0; i < timeOutCollection.size(); i++) {

					ret.bkFirst();
					WFTimeOut timeOut = timeOutCollection.get(i);
					if (timeOut.getCaption().equals("超时提醒")) {// 覆盖默认插入的第一行
					} else if (timeOut.getCaption().equals("超时处理")) {
						ret.bkNext();
					}

					ret.bkUpdateString("TimeOutCaption", timeOut.getCaption());
					ret.bkUpdateString("TimeOutType", TimeOutTimeType.toString(timeOut.getTimeOutTimeType()));
					ret.bkUpdateInt("TimeOutDay", timeOut.getTimeOutWorkday());
					ret.bkUpdateInt("TimeOutSecond", timeOut.getTimeOutSecond());
					ret.bkUpdateString("target", timeOut.getTimeOutParticpatorFormula());
					ret.bkUpdateString("Action", timeOut.getTimeOutTrigger());
					ret.bkUpdateInt("DefaultResult", timeOut.getTimeOutBinaryResult());
					ret.bkUpdateString("DefaultOpinion", timeOut.getTimeOutUserInfo());
					ret.bkUpdateInt("TimeOutActive", (timeOut.isTimeOutActive() ? 1 : 0));
					ret.bkUpdateString("TimeOutSecondFormula", timeOut.getTimeOutSecondFormula());
				}
			}
			return ret;
		}

	}

	private class GetNodeListImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 返回流程设计面板当前的节点列表 参数：单元格标示符 返回的是以;号分隔列表的字符串，每条列表的格式为：节点中文名,节点编码

			String paneKey = (String) paras[0];
			boolean isFromParent = false;

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return null;
			}

			WorkFlow workflow = pane.getWorkflow();
			List<Node> nodeList = workflow.getNodes();

			String result = "";
			for (Node node : nodeList) {
				// Every entry ends with ';', so two nodes give "A,k1;B,k2;" with a trailing
				// separator. GetAllWFNodeImpl returns the same list without it. This function
				// never reads from the parent form.
				result += node.getCaption() + "," + node.getKey() + ";";
			}

			return result;
		}

	}

	// This returns null when the key is empty, the control is missing, or the control is not a
	// model diagram. Callers treat null as "nothing to do".
	private BPMModelDesignPane getBPMModelDesignPane(String paneKey, BillViewer ui, boolean isFromParent) {
		if (paneKey.length() == 0) {
			return null;
		}
		BillForm billForm = ui.getBillForm();
		if (billForm == null) {
			return null;
		}

		// The node's own form is always checked first, even when reading from the parent. So a
		// viewer without its own form returns null before the parent is consulted.
		ControlUnit unit = ui.getBillForm().getControl(paneKey);
		if (isFromParent) {
			unit = ui.getBillParent().getBillForm().getControl(paneKey);
		}

		if (unit == null) {
			return null;
		}

		if (!(unit.getType() instanceof UnitModelDiagram)) {
			return null;
		}

		// The cast relies on every UnitModelDiagram control carrying a BPMModelDesignPane as its
		// heavy component.
		BPMModelDesignPane pane = (BPMModelDesignPane) unit.getHeavyComponent();
		return pane;
	}

	private class GetAllWFNodeImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0]; // 工作流单元格编码
			boolean isFromParent = false;
			if (paras.length > 1) {
				isFromParent = VarUtil.toBool(paras[1]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return null;
			}

			WorkFlow workflow = pane.getWorkflow();
			String allNodes = "";
			for (int i = 0; i < workflow.getNodes().size(); i++) {
				Node node = (Node) workflow.getNodes().get(i);
				allNodes = allNodes + ";" + node.getCaption() + "," + node.getKey();
			}
			if (allNodes.length() > 0) {
				// This drops the leading ';' added before each entry, so "A,k1;B,k2" has no stray
				// separator. An empty workflow returns "".
				allNodes = allNodes.substring(1);
			}

			return allNodes;
		}

	}

	private class GetCustomDataImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0]; // 工作流单元格编码
			boolean isFromParent = false;
			String nodeKey = (String) paras[1]; // 节点或工作流的唯一标识(Key)
			String fieldKey = (String) paras[2]; // 自定义字段Key
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return null;
			}

			WorkFlow workflow = pane.getWorkflow();

			Node node = workflow.getNodeByKey(nodeKey);
			if (node == null)// 如果节点未找到 按工作流处理
			{
				// A key that matches no node is read as a workflow-level custom field. The same
				// key can therefore return workflow data or node data.
				return workflow.getCustomData(fieldKey);
			}

			return node.getCustomData(fieldKey);
		}
	}

	private class CreateWorkFlowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			String wfkey = (String) paras[0];
			String wfname = (String) paras[1];
			String wfbillInfoKey = (String) paras[2];
			WorkFlow workFlow = new WorkFlow();
			workFlow.setKey(wfkey);
			workFlow.setCaption(wfname);
			// Bill info is only attached when a non-empty key is given.
			if (wfbillInfoKey != null && wfbillInfoKey.length() > 0) {
				workFlow.setBillInfoKey(wfbillInfoKey);
				WFBillInfo billInfo = new WFBillInfo();
				billInfo.setMetaKey(wfbillInfoKey);
				workFlow.getBillInfoCollection().add(billInfo);
			}

			// The ID is requested before saving so the saved definition and the returned value
			// share it. Both calls use the parent viewer's environment.
			workFlow.setId(WorkFlowAction.applyNewBPMID(App.getEnv(ui.getBillParent())));

			WorkFlowAction.saveSimpleWorkflow(App.getEnv(ui.getBillParent()), workFlow, "");

			return workFlow.getId();
		}
	}

	private class SetAssistOptCollectionImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			Object value = paras[2]; // 辅助操作集合，行集对象
			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VariantConvertor.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			WorkFlow workflow = pane.getWorkflow();
			Node node = workflow.getNodeByKey(nodeKey);
			if (node == null) {
				return false;
			}

			List<Node> assistanceCollection = node.getAssistanceCollection();

			// 设置所有的辅助决策都不可用，统一处理
			for (int i = 0; i < assistanceCollection.size(); i++) {
				Node assistOptNode = assistanceCollection.get(i);
				if (assistOptNode instanceof Variant) {
					((Variant) assistOptNode).setAssistOptModelEnable(false);
				}
			}
			// 遍历界面勾选的辅助决策模型，并一一赋值
			if (value instanceof BKRowSet) {
				BKRowSet rowset = (BKRowSet) value;
				rowset.bkFirst();
				while (!rowset.bkIsAfterLast()) {
					// 辅助操作模型Key
					String modelkey = rowset.bkGetString("Code");
					// 是否选中
					boolean isSelected = rowset.bkGetBoolean("IsSelect");

					Variant variantNode = null;
					for (int i = 0; i < assistanceCollection.size(); i++) {
						Node assistOptNode = assistanceCollection.get(i);
						if (assistOptNode instanceof Variant) {
							// Model keys match here ignoring case, and only the first matching
							// Variant is updated.
							if (((Variant) assistOptNode).getAssistOptModelKey().equalsIgnoreCase(modelkey)) {
								variantNode = (Variant) assistOptNode;
								variantNode.setAssistOptModelEnable(isSelected);
								break;
							}
						}
					}

					// A new Variant is only created for a checked row with no match. Unchecked
					// unknown rows add nothing.
					if (variantNode == null) {
						if (isSelected) {
							variantNode = new Variant();
							variantNode.setId(pane.getWorkflowDesignerPane().applyNewID(false));
							// The key is built from the new ID, so ID 7 gives "Variant_7".
							variantNode.setKey("Variant_" + (variantNode.getId()));
							variantNode.setAssistOptModelKey(modelkey);
							variantNode.setAssistOptModelEnable(isSelected);

							assistanceCollection.add(variantNode);
						}
					}

					rowset.bkNext();
				}
			}

			return true;
		}
	}

	private class InitAssitOptImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			int gridIndex = VariantConvertor.toInt(paras[2]);
			ControlGrid2 grid = (ControlGrid2) ui.getBillForm().getElementContainer().getGrid(gridIndex);
			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VariantConvertor.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			WorkFlow workflow = pane.getWorkflow();
			Node node = workflow.getNodeByKey(nodeKey);
			if (node == null) {
				return false;
			}

			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaField metaCodeField = metaTable.MetaFields.Item("Code");
			BillMetaField metaSelectField = metaTable.MetaFields.Item("IsSelect");

			List<Node> assistanceCollection = node.getAssistanceCollection();

			int firstRow = ui.getFirstDataRow(gridIndex); // 第一行数据索引
			// 遍历界面辅助操作模型构表的每一行，每行与辅助操作集合中的 辅助操作进行比对，如果模型Key一致，则将辅助操作中是否勾选赋值到表格中，
			// 以进行默认勾选
			for (int i = firstRow; i < grid.getGrid().getRowCount(); i++) {
				String code = (String) ui.getValue(metaCodeField, i);
				for (int j = 0; j < assistanceCollection.size(); j++) {
					// Every assistance node is cast to Variant, so this requires the collection to
					// hold only Variant nodes.
					Variant variant = (Variant) assistanceCollection.get(j);
					String modelKey = variant.getAssistOptModelKey();
					boolean isSelected = variant.getAssistOptModelEnable();
					// Unlike SetAssistOptCollectionImpl, this match is case-sensitive. Grid rows
					// whose code matches no model keep their current check state.
					if (code.equals(modelKey)) {
						ui.setValue(gridIndex, i, metaSelectField, false, false, false, Boolean.valueOf(isSelected));
						break;
					}
				}
			}
			// Success returns null, while a missing pane or node returns false.
			return null;
		}
	}

	private class DeployWorkflowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			if (paneKey.length() == 0) {
				return false;
			}
			ControlUnit unit = ui.getBillForm().getControl(paneKey);
			if (!(unit.getType() instanceof UnitModelDiagram)) {
				return false;
			}
			BPMModelDesignPane pane = (BPMModelDesignPane) unit.getHeavyComponent();
			WorkFlow workFlow = pane.getWorkflow();

			// 如果检测有错误则不允许预部署流程
			String mes = WFCheckUtil.checkBeforeSave(pane.getWorkflowDesignerPane().getModel());
			if (!mes.isEmpty()) {
				AtuoCloseMesDeploy td = new AtuoCloseMesDeploy(mes + "\n当前流程不能进行预部署。", 3);
				td.showMes();
				return false;
			}

			// 先保存工作流定义
			try {
				Env env = App.getEnv(ui);
				// A failed save stops here with false, and deployment is not attempted.
				WorkFlowAction.saveWorkFlow(env, workFlow);
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}

			// 部署工作流
			TWorkflowProperty wp = (TWorkflowProperty) pane.getWorkflowDesignerPane().getModel().getCustomObject();
			// The result only controls the success message. Once the save succeeds, this method
			// returns true even if deployment fails.
			boolean deployFinish = deployWorkflow(wp.getID(), wp.getKey());

			// 如果部署完成则提示
			if (deployFinish) {
				AtuoCloseMesDeploy td = new AtuoCloseMesDeploy("预部署成功！", 3);
				td.showMes();
			}
			return true;
		}

		private boolean deployWorkflow(int workflowID, String workflowKey) {
			{
				WorkflowDocument data = new WorkflowDocument();
				data.setCmdID(104);
				data.addData(5, false);
				data.setWorkflowID(workflowID);
				data.setWorkflowKey(workflowKey);

				try {
					BKMWorkflowRequest.invokeService(data, App.getEnv(null));
				} catch (Throwable e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
	}

	private class TriggerWorkItemActiveImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int workitemID = VariantConvertor.toInt(paras[0]);

			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(178);
			data.addData(1, workitemID);

			try {
				// Service errors are turned into false here. InstanceUndoImpl,
				// DeleteInstanceDataImpl, TransitToImpl and QueryWorkflowStateImpl let them
				// propagate.
				BKMWorkflowRequest.invokeService(data, App.getEnv(null));
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	private class InstanceUndoImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(180);
			data.setInstanceID(VariantConvertor.toInt(paras[0]));

			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}

	}

	private class GetWorkflowCustomDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VariantConvertor.toString(paras[0]);
			// This defaults to the parent viewer, so a single argument reads from the parent's
			// active work item.
			boolean fromParent = true;

			if (paras.length > 1) {
				fromParent = VariantConvertor.toBool(paras[1]);
			}

			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}

			WorkItem workItem = srcUI.getActiveWorkItem();

			String value = "";
			// With no active work item the result is "", not null.
			if (workItem != null) {
				value = workItem.getWorkflowCustomData(key);
			}

			return value;
		}
	}

	private class GetNodeCustomDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VariantConvertor.toString(paras[0]);
			boolean fromParent = true;
			// As in GetWorkflowCustomDataImpl, the parent viewer is the default source and "" is
			// returned with no active work item.
			if (paras.length > 1) {
				fromParent = VariantConvertor.toBool(paras[1]);
			}

			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}

			WorkItem workItem = srcUI.getActiveWorkItem();

			String value = "";
			if (workItem != null) {
				value = workItem.getWorkItemCustomData(key);
			}

			return value;
		}

	}

	private class StopWorkflowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(144);

			int workflowID = VariantConvertor.toInt(paras[0]);
			String workflowKey = "";
			// The workflow key is optional and defaults to "".
			if (paras.length > 1) {
				workflowKey = VariantConvertor.toString(paras[1]);
			}

			data.setWorkflowID(workflowID);
			data.setWorkflowKey(workflowKey);

			boolean successed = true;
			try {
				BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			} catch (Throwable e) {
				e.printStackTrace();
				successed = false;
			}

			return successed;
		}

	}

	private class DeleteWorkflowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(103);

			int workflowID = VariantConvertor.toInt(paras[0]);
			boolean forceDelete = false;

			// Deletion is only forced when the second argument is given and true.
			if (paras.length > 1) {
				forceDelete = VariantConvertor.toBool(paras[1]);
			}

			boolean successed = true;
			data.setWorkflowID(workflowID);
			data.addData(3, "");
			data.addData(5, forceDelete);

			try {
				BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			} catch (Throwable e) {
				e.printStackTrace();
				successed = false;
			}

			return successed;
		}

	}

	private class QueryWorkflowStateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int workflowID = VariantConvertor.toInt(paras[0]);
			int state = -1;

			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(101);
			data.setWorkflowID(workflowID);
			data.addData(3, "");
			data.addData(5, true);

			WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			// The state is taken from the first value of the reply and must be an Integer.
			state = (Integer) resultDocument.getValue(0);

			return state;
		}

	}

	class GetParticipatorFromSqlImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sql = (String) paras[0];
			try {
				BKRowSet rowSet = QueryFunctionHelper.doQueryRowSet(App.getEnv(ui), sql);
				ArrayList<Integer> ret = new ArrayList<Integer>();
				if (rowSet.bkSize() > 0) {
					rowSet.bkFirst();
					while (!rowSet.bkIsAfterLast()) {
						// Only the first column, which is 1-based, of every row is collected. An
						// empty result gives an empty list.
						ret.add(rowSet.bkGetInt(1));
						rowSet.bkNext();
					}
				}
				return ret;
			} catch (Throwable e) {
				// Any failure, including reading a value, is rethrown with the SQL text, and the
				// original exception is not kept.
				throw new BKError("取得参与者时sql执行错误:" + sql);
			}
		}
	}

	class DeleteInstanceDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int instanceID = VariantConvertor.toInt(paras[0]);

			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(183);
			data.setInstanceID(instanceID);

			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}

	}

	class TransitToImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int instanceID = VariantConvertor.toInt(paras[0]);
			// -1 stands for the instance of the current viewer.
			if (instanceID == -1) {
				instanceID = BillUIWorkflow.getInstanceID(ui);
			}

			Integer nodeID = VariantConvertor.toInt(paras[1]);

			WorkflowDocument data = new WorkflowDocument();
			data.addData(1, nodeID);
			data.setCmdID(184);
			data.setInstanceID(instanceID);

			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));

			return true;
		}

	}

}
