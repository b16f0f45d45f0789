package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.bpm.BPMModelDesignPane;
import com.vellelia.myerp.billui.bpm.UnitModelDiagram;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.enums.Mode;
import com.vellelia.myerp.workflow.model.node.DataMap;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.model.node.Fork;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.State;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * UI functions that read and write the workflow model held by a BPM design pane, exchanging it
 * with forms as single-row BKRowSets.
 */
public class BillUIWorkflow implements IUIFunction {

	private class MultiDicSplitImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			ArrayList<Integer> ret = new ArrayList<Integer>();
			
			String s = (String) paras[0];
			String splitRegex = (String) paras[1];

			// splitRegex is a regular expression, so characters such as "|" or "." must be
			// escaped; trailing empty pieces are dropped by String.split. Example: "1,2,3" with
			// "," gives [1, 2, 3].
			String[] ss = s.split(splitRegex);

			for (String d : ss) {
				ret.add(VarUtil.toInt(d));
			}
			return ret;
		}
	}

	private class LoadWorkFlowImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			// The form must be initialised before getBillForm() can resolve the pane control.
			if (!ui.isBillUIFormInited()) ui.initBillUIForm(false);
			
			final String paneKey = (String) paras[0];
			final int workflowID = VarUtil.toInt(paras[1]);

			final ControlUnit unit = ui.getBillForm().getControl(paneKey);
			// Returns false without loading anything when the key names no control or a control
			// that is not a model diagram.
			if (unit != null && unit.getType() instanceof UnitModelDiagram) {
				final BPMModelDesignPane pane = (BPMModelDesignPane) unit.getHeavyComponent();
				pane.loadWorkFlow(workflowID);
				// Loading a workflow leaves the form editable, and the UI status is marked to be
				// refreshed afterwards.
				ui.getBillUIForm().setReadOnly(false);
				ui.setWillSetUIStatus();
				return true;
			}
			return false;
		}
	}

	private class LoadWorkFlowDataTableImpl implements IUIFunctionImpl {

		
		@Override
		public Object eval(BillViewer ui, String formKey, Object[] paras) throws Throwable {
			
			// Each entry is column name, java.sql.Types code, length (null for integers), and a
			// fourth value that is always null here.
			Object[][] vFieldDefSet = {
					{ "Key", Types.VARCHAR, 255, null },
					{ "Caption", Types.VARCHAR, 255, null },
					{ "ID", Types.INTEGER, null, null },
					{ "Version", Types.INTEGER, null, null },
					{ "Desc4Instance", Types.VARCHAR, 255, null },
					{ "StartAction", Types.VARCHAR, 255, null },
					{ "AuditDenyRouteNode", Types.VARCHAR, 255, null },
					{ "VariableRefDicts", Types.VARCHAR, 255, null },
					{ "StartCondition", Types.VARCHAR, 255, null },
					{ "PostCreateWorkItemTrigger", Types.VARCHAR, 255, null },
					{ "PostFinishWorkItemTrigger", Types.VARCHAR, 255, null },
					{ "WorkitemPreAction", Types.VARCHAR, 255, null },
					{ "EntryAction", Types.VARCHAR, 255, null },
					{ "NodeIDUsedMark", Types.INTEGER, null, null },
					{ "StartInstanceIcon", Types.VARCHAR, 255, null },
					{ "StartInstancePreCondition", Types.VARCHAR, 255, null },
					{ "BillInfoKey", Types.VARCHAR, 255, null },
					{ "AuditDenyOperation", Types.VARCHAR, 255, null },
					{ "PostStartMidAction", Types.VARCHAR, 255, null }
			};
			
			String paneKey = (String) paras[0];
			boolean isFromParent = false;
			ArrayList<String> customKeys = new ArrayList<String>();
			
			// Parameters: paras[0] is the pane key, paras[1] is optional isFromParent, and every
			// parameter from index 2 onward is a custom-data key.
			if (paras.length > 1) {
				isFromParent = VarUtil.toBool(paras[1]);
			}
			
			// support custom data
			if (paras.length > 2) {
				for (int i = 2; i < paras.length; i++) {
						customKeys.add(paras[i].toString());
				}
			}
			
			final BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			
			if (pane == null) {
				return null;
			}
			
			WorkFlow workFlow = pane.getWorkflow();
			
			if (workFlow == null)
				return null;
			
			// Custom keys become extra VARCHAR(255) columns after the fixed ones. Example: two
			// custom keys give 19 + 2 = 21 columns.
			Object[][] fieldDefSet = new Object[vFieldDefSet.length + customKeys.size()][4];
			
			for (int i = 0; i < fieldDefSet.length; i++) {
				if (i < vFieldDefSet.length) {
					fieldDefSet[i][0] = vFieldDefSet[i][0];
					fieldDefSet[i][1] = vFieldDefSet[i][1];
					fieldDefSet[i][2] = vFieldDefSet[i][2];
					fieldDefSet[i][3] = vFieldDefSet[i][3];
				} else {
					fieldDefSet[i][0] = customKeys.get(i - vFieldDefSet.length);
					fieldDefSet[i][1] = Types.VARCHAR;
					fieldDefSet[i][2] = 255;
					fieldDefSet[i][3] = null;
				}
			}

			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(fieldDefSet);
			ret.bkInsertRow();
			ret.bkUpdateString("Key", workFlow.getKey());
			ret.bkUpdateString("Caption", workFlow.getCaption());
			ret.bkUpdateInt("ID", workFlow.getId());
			ret.bkUpdateInt("Version", workFlow.getVersion());
			ret.bkUpdateString("Desc4Instance", workFlow.getDesc4Instance());
			ret.bkUpdateString("StartAction", workFlow.getStartAction());
			ret.bkUpdateString("AuditDenyRouteNode", workFlow.getAuditDenyRouteNode());
			ret.bkUpdateString("VariableRefDicts", workFlow.getVariableRefDicts());
			ret.bkUpdateString("StartCondition", workFlow.getStartCondition());
			ret.bkUpdateString("PostCreateWorkItemTrigger", workFlow.getPostCreateWorkItemTrigger());
			ret.bkUpdateString("PostFinishWorkItemTrigger", workFlow.getPostFinishWorkItemTrigger());
			ret.bkUpdateString("WorkitemPreAction", workFlow.getWorkitemPreAction());
			ret.bkUpdateString("EntryAction", workFlow.getEntryAction());
			ret.bkUpdateInt("NodeIDUsedMark", workFlow.getNodeIDUsedMark());
			ret.bkUpdateString("StartInstanceIcon", workFlow.getStartInstanceIcon());
			ret.bkUpdateString("StartInstancePreCondition", workFlow.getStartInstancePreCondition());
			
			String billInfoKey = workFlow.getBillInfoKey();
			
			// When bill infos exist, the first one's meta key wins if it differs, ignoring case,
			// from the workflow's own key. If the two match ignoring case, the workflow's own
			// casing is kept.
			if (workFlow.getBillInfoCollection().size() > 0) {
				String key= ((WFBillInfo) workFlow.getBillInfoCollection().get(0)).getMetaKey();
				if (!billInfoKey.equalsIgnoreCase(key))
					billInfoKey = key;
			}
			
			ret.bkUpdateString("BillInfoKey",  billInfoKey);
			ret.bkUpdateString("AuditDenyOperation", workFlow.getAuditDenyOperation());
			
			// support custom data
			for (int i = 0; i < customKeys.size(); i++) {
				String key = customKeys.get(i);
				if (!workFlow.existCustomData(key)) {
					workFlow.setCustomData(key, "");
				}
				ret.bkUpdateString(key, workFlow.getCustomData(key));
			}

			return ret;
		}
	}

	private class LoadWFNodeDataTableImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String formKey, Object[] paras) throws Throwable {
			
			Object[][] vFieldDefSet = {
					{ "key", Types.VARCHAR, 255, null },
					{ "caption", Types.VARCHAR, 255, null },
					{ "id", Types.INTEGER, null, null },
					{ "nodeTypeString", Types.VARCHAR, 255, null },
					{ "description", Types.VARCHAR, 255, null },
					{ "clientIcon", Types.VARCHAR, 255, null },
					{ "customData", Types.VARCHAR, 255, null },
					
					{ "action", Types.VARCHAR, 255, null },
					{ "customUIOpt", Types.VARCHAR, 255, null },
					{ "enableWhen", Types.VARCHAR, 255, null },
					{ "preCondition", Types.VARCHAR, 255, null },
					{ "desc4WorkItem", Types.VARCHAR, 255, null },
					{ "resultInfoTable", Types.VARCHAR, 255, null },
					{ "mobileTask", Types.INTEGER, null, null },
					{ "autoTask", Types.INTEGER, null, null },
					{ "postCreateWorkItemTrigger", Types.VARCHAR, 255, null },
					{ "postFinishWorkItemTrigger", Types.VARCHAR, 255, null },
					{ "assistanceAction", Types.VARCHAR, 255, null },
					{ "nodeBillKey", Types.VARCHAR, 255, null },
					
					{ "judge", Types.VARCHAR, 255, null },
					{ "isForkModel", Types.INTEGER, null, null },
					{ "AuditDenyRouteNode", Types.VARCHAR, 255, null },
					{ "state", Types.VARCHAR, 255, null },
					{ "forkType", Types.VARCHAR, 255, null },
					
					{ "optTrigger", Types.INTEGER, null, null },
					{ "optKey", Types.VARCHAR, 255, null },
					{ "voteConditionType", Types.VARCHAR, 255, null },
					{ "voteCondition", Types.VARCHAR, 255, null },
					{ "voteParticipaterCondition", Types.VARCHAR, 255, null },
					{ "buttonIcon", Types.VARCHAR, 255, null },
					{ "syncMode", Types.INTEGER, null, null },
					{ "subWorkFlowKey", Types.VARCHAR, 255, null },

					{ "StartCaption", Types.VARCHAR, 255, null },
					{ "isMidDataMap", Types.INTEGER, null, null },
					{ "userDefinedDataMapButton", Types.INTEGER, null, null },
					{ "userDefinedDataMapRunClass", Types.VARCHAR, 255, null },
					{ "AutoSubmit", Types.INTEGER, null, null },
					{ "isForkModel", Types.INTEGER, null, null },
					{ "JudgeConditionType", Types.INTEGER, null, null },
					{ "SubInstanceTrigger", Types.VARCHAR, 255, null }
			};
			
			
			// Parameters: paras[0] is the pane key, paras[1] is the node key, paras[2] is optional
			// isFromParent, and every parameter from index 3 onward is a custom-data key.
			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			boolean isFromParent = false;
			if (paras.length > 2) {
				isFromParent = VarUtil.toBool(paras[2]);
			}
			
			// 支持在前端取自定义数据
			ArrayList<String> customKeys = new ArrayList<String>();
			if (paras.length > 3) {
				for (int i = 3; i < paras.length; i++) {
						customKeys.add(paras[i].toString());
				}
			}
			
			Object[][] fieldDefSet = new Object[vFieldDefSet.length + customKeys.size()][4];
			
			for (int i = 0; i < fieldDefSet.length; i++) {
				if (i < vFieldDefSet.length) {
					fieldDefSet[i][0] = vFieldDefSet[i][0];
					fieldDefSet[i][1] = vFieldDefSet[i][1];
					fieldDefSet[i][2] = vFieldDefSet[i][2];
					fieldDefSet[i][3] = vFieldDefSet[i][3];
				} else {
					fieldDefSet[i][0] = customKeys.get(i - vFieldDefSet.length);
					fieldDefSet[i][1] = Types.VARCHAR;
					fieldDefSet[i][2] = 255;
					fieldDefSet[i][3] = null;
				}
			}

			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(fieldDefSet);
			
			final BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);

			if (pane == null) {
				return null;
			}

			WorkFlow workFlow = pane.getWorkflow();
			
			// A missing workflow yields a rowset with no rows, while a missing pane yields null.
			if (workFlow == null)
				return ret;
			
			Node node = workFlow.getNodeByKey(nodeKey);
			// The row is inserted before the node check, so an unknown node key still returns one
			// row with every column unset.
			ret.bkInsertRow();
			
			if (node == null)
				return ret;

			ret.bkUpdateString("key", node.getKey());
			ret.bkUpdateString("caption", node.getCaption());
			ret.bkUpdateInt("id", node.getId());
			ret.bkUpdateString("nodeTypeString", node.getTagName());
			ret.bkUpdateString("description", node.getDescription());
			ret.bkUpdateString("clientIcon", node.getClientIcon());
			ret.bkUpdateString("customData", node.getCustomData());

			// These type checks are not exclusive. If a node matches several of them, a later
			// block overwrites shared columns such as action or desc4WorkItem.
			if (node instanceof Task) {
				Task taskNode = (Task)node;
				ret.bkUpdateString("action", ((Task) node).getAction());
				ret.bkUpdateString("customUIOpt", ((Task) node).getCustomUIOpt());
				ret.bkUpdateString("enableWhen", ((Task) node).getEnableWhen());
				ret.bkUpdateString("preCondition", ((Task) node).getPreCondition());
				ret.bkUpdateString("desc4WorkItem", ((Task) node).getDesc4WorkItem());
				ret.bkUpdateString("resultInfoTable", ((Task) node).getResultInfoTable());
				// Math.abs keeps the stored flag non-negative whatever sign toInt gives for true.
				ret.bkUpdateInt("mobileTask", Math.abs(VarUtil.toInt(((Task) node).isMobileTask())));
				ret.bkUpdateInt("autoTask", Math.abs(VarUtil.toInt(((Task) node).getAutoTask())));
				ret.bkUpdateString("postCreateWorkItemTrigger", ((Task) node).getPostCreateWorkItemTrigger());
				ret.bkUpdateString("postFinishWorkItemTrigger", ((Task) node).getPostFinishWorkItemTrigger());
				ret.bkUpdateString("assistanceAction", ((Task) node).getAssistanceAction());
				ret.bkUpdateString("nodeBillKey", ((Task) node).getNodeBillKey());
				ret.bkUpdateInt("AutoSubmit", taskNode.isAutoSubmit() ? 1: 0);
			}

			if (node instanceof DecisionTask) {
				DecisionTask decisionTask = (DecisionTask)node;
				ret.bkUpdateString("judge", ((DecisionTask) node).getJudgeCondition());
				ret.bkUpdateInt("isForkModel", Math.abs(VarUtil.toInt(((DecisionTask) node).getIsForkModel())));
				ret.bkUpdateString("AuditDenyRouteNode", ((DecisionTask) node).getAuditDenyRouteNode());
				ret.bkUpdateString("state", ((DecisionTask) node).getState());
				// ON_NODE is stored as 0 and every other condition type as 1.
				ret.bkUpdateInt("JudgeConditionType", decisionTask.getJudgeConditionType() == JudgeConditionType.ON_NODE ? 0: 1);
			}

			if (node instanceof Fork) {
				ret.bkUpdateString("forkType", ((Fork) node).getForkType().toString());
			}

			if (node instanceof Decision) {
				Decision decision = (Decision)node;
				ret.bkUpdateString("judge", ((Decision) node).getJudgeCondition());
				ret.bkUpdateInt("isForkModel", Math.abs(VarUtil.toInt(((Decision) node).getIsForkModel())));
				ret.bkUpdateInt("JudgeConditionType", decision.getJudgeConditionType() == JudgeConditionType.ON_NODE ? 0: 1);
			}

			if (node instanceof State) {
				ret.bkUpdateInt("optTrigger", Math.abs(VarUtil.toInt(((State) node).isOptTrigger())));
				ret.bkUpdateString("optKey", ((State) node).getOptKey());
			}

			if (node instanceof VoteTask) {
				ret.bkUpdateString("voteConditionType", ((VoteTask) node).getVoteConditionType().toString());
				ret.bkUpdateString("voteCondition", ((VoteTask) node).getVoteCondition());
				ret.bkUpdateString("voteParticipaterCondition",
						((VoteTask) node).getVoteParticipaterCondition());
				ret.bkUpdateString("desc4WorkItem", ((VoteTask) node).getDesc4WorkItem());
				ret.bkUpdateString("action", ((VoteTask) node).getAction());
				ret.bkUpdateString("postCreateWorkItemTrigger", ((VoteTask) node).getPostCreateWorkItemTrigger());
				ret.bkUpdateString("postFinishWorkItemTrigger", ((VoteTask) node).getPostFinishWorkItemTrigger());
				ret.bkUpdateString("resultInfoTable", ((VoteTask) node).getResultInfoTable());
				ret.bkUpdateInt("mobileTask", Math.abs(VarUtil.toInt(((VoteTask) node).isMobileTask())));
				ret.bkUpdateString("assistanceAction", ((VoteTask) node).getAssistanceAction());
				ret.bkUpdateString("buttonIcon", ((VoteTask) node).getButtonIcon());
			}

			if (node instanceof Sub) {
				// A DataMap reaching this branch leaves StartCaption unset.
				if (!(node instanceof DataMap)) {
					ret.bkUpdateString("StartCaption", ((Sub) node).getStartCaption());
				}
				ret.bkUpdateString("action", ((Sub) node).getAction());
				ret.bkUpdateString("customUIOpt", ((Sub) node).getCustomUIOpt());
				ret.bkUpdateString("postCreateWorkItemTrigger", ((Sub) node).getPostCreateWorkItemTrigger());
				ret.bkUpdateString("postFinishWorkItemTrigger", ((Sub) node).getPostFinishWorkItemTrigger());
				ret.bkUpdateString("preCondition", ((Sub) node).getPreCondition());
				ret.bkUpdateString("enableWhen", ((Sub) node).getEnableWhen());
				ret.bkUpdateInt("mobileTask", Math.abs(VarUtil.toInt(((Sub) node).isMobileTask())));
				ret.bkUpdateString("desc4WorkItem", ((Sub) node).getDesc4WorkItem());
				ret.bkUpdateString("buttonIcon", ((Sub) node).getButtonIcon());
				ret.bkUpdateString("nodeBillKey", ((Sub) node).getNodeBillKey());
				ret.bkUpdateString("subWorkFlowKey", ((Sub) node).getSubWorkFlowKey());
				// Synchronous is stored as 1 and every other mode as 0.
				ret.bkUpdateInt("syncMode", ((Sub) node).getMode() == Mode.Synchronous ? 1: 0);
				ret.bkUpdateString("SubInstanceTrigger", ((Sub) node).getSubInstanceTrigger());
			}

			if (node instanceof DataMap) {
				ret.bkUpdateInt("isMidDataMap", Math.abs(VarUtil.toInt(((DataMap) node).getIsMidDataMap())));
				ret.bkUpdateInt("userDefinedDataMapButton",
						Math.abs(VarUtil.toInt(((DataMap) node).isUserDefinedDataMapButton())));
				ret.bkUpdateString("userDefinedDataMapRunClass",
						((DataMap) node).getUserDefinedDataMapRunClass());
			}
			// support custom data
			for (int i = 0; i < customKeys.size(); i++) {
				String key = customKeys.get(i);
				// A missing custom key is written into the node as "", so reading here also
				// changes the model.
				if (!node.existCustomData(key)) {
					node.setCustomData(key, "");
				}
				ret.bkUpdateString(key, node.getCustomData(key));
			}
			return ret;
		}
	}

	private class LoadWFTransitionDataTableImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			
			// Parameters: paras[0] is the pane key, paras[1] is the transition key, and paras[2]
			// is optional isFromParent. paras[1] is only read after the pane and workflow are
			// found.
			String paneKey = (String) paras[0];
			boolean isFromParent = false;
			if (paras.length > 2) {
				isFromParent = VarUtil.toBool(paras[2]);
			}
			final BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);

			if (pane == null) {
				return null;
			}
			
			WorkFlow workFlow = pane.getWorkflow();
			if (workFlow == null)
				return null;

			String transitionKey = (String) paras[1];
			Transition transition = getTransitionByKey(transitionKey, workFlow.getNodes());
			
			Object[][] vFieldDefSet = {
					{ "Condition", Types.VARCHAR, 255, null },
					{ "description", Types.VARCHAR, 255, null },
					{ "state", Types.VARCHAR, 255, null }};
			
			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
			// Once the workflow exists, the result always has exactly one row, and that row stays
			// blank when no transition matches.
			ret.bkInsertRow();

			if (transition == null) {
				return ret;
			}
			
			ret.bkUpdateString("Condition", transition.getCondition());
			ret.bkUpdateString("description", transition.getDescription());
			ret.bkUpdateString("state", transition.getState());
			return ret;
		}
	}

	private class GetCurrentElementKeyImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			final String paneKey = (String) paras[0];
			boolean isFromParent = false;
			if (paras.length > 1) {
				isFromParent = VarUtil.toBool(paras[1]);
			}
			
			final BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				// Returns "" rather than null when there is no pane or no current element.
				return "";
			}
			
			BaseElement element = pane.getWorkflowDesignerPane().getCurrentElement();
			if (element != null) {
				return element.getKey();
			} else {
				return "";
			}
		}
	}

	/**
	 * A transition key is the source node key followed directly by the target node key, compared
	 * ignoring case. Example: node "N1" with target "N2" matches "n1n2". Nodes are scanned in list
	 * order and the first match is returned.
	 */
	private Transition getTransitionByKey(String transitionkey, List<Node> listNode) {
		Iterator<Node> itNode = listNode.iterator();
		while (itNode.hasNext()) {
			Node node = itNode.next();
			List<Transition> listTransition = node.getTransitionCollection();
			Transition transition = null;
			if (listTransition != null) {
				Iterator<Transition> itTransition = listTransition.iterator();
				while (itTransition.hasNext()) {
					transition = itTransition.next();
					String tgtKey = transition.getTrgNode();
					// The comparison uses the owning node's key, because the transition itself is
					// only asked for its target.
					if (transitionkey.equalsIgnoreCase(node.getKey() + tgtKey)) {
						return transition;
					}
				}
			}
		}

		return null;
	}

	private class UpdateWorkFlowUseDataTableImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			
			String paneKey = (String) paras[0];
			ControlUnit unit = ui.getBillForm().getControl(paneKey);
			// A control that is not a model diagram returns false and leaves the workflow
			// unchanged.
			if (!(unit.getType() instanceof UnitModelDiagram)) {
				return false;
			}
			BKRowSet rowSet = (BKRowSet) paras[1];

			BPMModelDesignPane pane = (BPMModelDesignPane)unit.getHeavyComponent();

			// The pane applies the rowset to the workflow; this function only locates the pane.
			pane.getWorkflowDesignerPane().updateWorkflow(rowSet);
			
			return true;
		}
	}

	private class UpdateWFNodeUseDataTableImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			BKRowSet rowSet = (BKRowSet)paras[2];
			
			// Empty pane or node keys return false before any control lookup.
			if (paneKey.length() == 0) {
				return false;
			}
			
			if (nodeKey.length() == 0) {
				return false;
			}
			
			ControlUnit unit = ui.getBillForm().getControl(paneKey);
			if (!(unit.getType() instanceof UnitModelDiagram)) {
				return false;
			}
			
			BPMModelDesignPane pane = (BPMModelDesignPane)unit.getHeavyComponent();
			
			// The node is addressed by key inside the pane, so the same key rules as the load
			// functions apply.
			pane.getWorkflowDesignerPane().updateWorkflowNode(nodeKey, rowSet);
			return true;
		}
	}

}
