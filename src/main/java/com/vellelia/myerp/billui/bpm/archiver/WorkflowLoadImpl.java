/*
 * Rebuilds a diagram model from a workflow fetched by id. load downloads the WorkFlow, empties the
 * model and adds one swim-lane unit per swim lane. It then turns each workflow node into a model
 * node through a per-type loader, places it from its "x,y" position string and attaches a NodeUI
 * to the source node. Only after every node is in the model does a second pass turn transitions
 * into links, since each link looks up both ends by key. Finally the workflow's id, key and
 * caption are copied into the model's TWorkflowProperty; any failure on the way yields null.
 */
package com.vellelia.myerp.billui.bpm.archiver;

import com.vellelia.myerp.billform.classicgraph.BaseModel;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billui.bpm.archiver.workflow.AuditNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.BeginNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.BranchEndNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.DataMapNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.DecisionNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.DecisionTaskNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.EmbbedNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.EndNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.ForkNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.JoinNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.StateNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.SubNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.TaskNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.TransitionLinkLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.VoteTaskNodeLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.intf.ILinkLoadImpl;
import com.vellelia.myerp.billui.bpm.archiver.workflow.intf.INodeLoadImpl;
import com.vellelia.myerp.billui.bpm.element.BPMSwimLineUnit;
import com.vellelia.myerp.billui.bpm.element.TransitionLink;
import com.vellelia.myerp.billui.bpm.element.node.AuditNode;
import com.vellelia.myerp.billui.bpm.element.node.BeginNode;
import com.vellelia.myerp.billui.bpm.element.node.BranchEndNode;
import com.vellelia.myerp.billui.bpm.element.node.DataMapNode;
import com.vellelia.myerp.billui.bpm.element.node.DecisionNode;
import com.vellelia.myerp.billui.bpm.element.node.DecisionTaskNode;
import com.vellelia.myerp.billui.bpm.element.node.EmbbedNode;
import com.vellelia.myerp.billui.bpm.element.node.EndNode;
import com.vellelia.myerp.billui.bpm.element.node.ForkNode;
import com.vellelia.myerp.billui.bpm.element.node.JoinNode;
import com.vellelia.myerp.billui.bpm.element.node.StateNode;
import com.vellelia.myerp.billui.bpm.element.node.SubNode;
import com.vellelia.myerp.billui.bpm.element.node.TaskNode;
import com.vellelia.myerp.billui.bpm.element.node.VoteTaskNode;
import com.vellelia.myerp.billui.bpm.element.node.property.TWorkflowProperty;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Audit;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.BranchEnd;
import com.vellelia.myerp.workflow.model.node.DataMap;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.model.node.Embbed;
import com.vellelia.myerp.workflow.model.node.End;
import com.vellelia.myerp.workflow.model.node.Fork;
import com.vellelia.myerp.workflow.model.node.Join;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.State;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.Swimline;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.DefaultNodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.NodeUI;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;

/**
 * 实现从平台系统返回的工作流数据模型(WorkFlow)，产生默认UI界面显示所需要的数据
 */
public class WorkflowLoadImpl {
	/**
	 * Requires the model's custom object to be a TWorkflowProperty. On success the downloaded
	 * WorkFlow is returned with a NodeUI set on each node; if anything throws after removeAll, the
	 * model keeps whatever had been added up to that point.
	 */
	public WorkFlow load(int workflowId, BaseModel model) {
		try {
			int id = Integer.valueOf(workflowId);
			// One facade is shared by the download call and by every NodeUI built below.
			DefaultNodeUIFacade uiFacade = new DefaultNodeUIFacade();
			WorkFlow workFlow = WorkFlowAction.downloadWorkFlow(App.getEnv(null), uiFacade, id, "");
			// 首先清除模型中所有的数据
			model.removeAll();
			// 加载泳道
			List<Swimline> listSwimline = workFlow.getSwimlineCollection();
			Swimline swimline = null;
			Iterator<Swimline> itSwimline = listSwimline.iterator();
			while (itSwimline.hasNext()) {
				// Each swim lane is copied field by field into a new BPMSwimLineUnit and added in
				// list order, always with index -1.
				swimline = itSwimline.next();
				// 设置模型泳道
				BPMSwimLineUnit modelSwimline = new BPMSwimLineUnit();
				modelSwimline.setKey(swimline.getKey());
				modelSwimline.setCaption(swimline.getCaption());
				modelSwimline.setDirect(swimline.getDirection());
				modelSwimline.width = swimline.getWidth();
				modelSwimline.height = swimline.getHeight();
				// 添加到模型泳道列表中
				model.addSwimLineUnitAt(-1, modelSwimline);
			}
			// 加载节点信息
			List<Node> listNode = workFlow.getNodes();
			Node node = null;
			Iterator<Node> itNode = listNode.iterator();
			// Reassigned for each node by the switch; it must be set before the position and
			// NodeUI steps that read it.
			BaseAbstractNode modelNode = null;
			int commaPos = -1;
			while (itNode.hasNext()) {
				node = itNode.next();
				NodeType nodeType = node.getNodeType();
				INodeLoadImpl loadImpl = null;
				// Each case pairs the workflow node with a new model node of the matching class,
				// keyed and captioned from the source, and with a loader that is given both
				// objects.
				switch (nodeType) {
				case Begin: {
					modelNode = new BeginNode(node.getKey(), node.getCaption());
					loadImpl = new BeginNodeLoadImpl((Begin) node, (BeginNode) modelNode);
					break;
				}
				case Task: {
					modelNode = new TaskNode(node.getKey(), node.getCaption());
					loadImpl = new TaskNodeLoadImpl((Task) node, (TaskNode) modelNode);
					break;
				}
				case Decision: {
					modelNode = new DecisionNode(node.getKey(), node.getCaption());
					loadImpl = new DecisionNodeLoadImpl((Decision) node, (DecisionNode) modelNode);
					break;
				}
				case DecisionTask: {
					modelNode = new DecisionTaskNode(node.getKey(), node.getCaption());
					loadImpl = new DecisionTaskNodeLoadImpl((DecisionTask) node, (DecisionTaskNode) modelNode);
					break;
				}

				case Fork: {
					modelNode = new ForkNode(node.getKey(), node.getCaption());
					loadImpl = new ForkNodeLoadImpl((Fork) node, (ForkNode) modelNode);
					break;
				}
				case Join: {
					modelNode = new JoinNode(node.getKey(), node.getCaption());
					loadImpl = new JoinNodeLoadImpl((Join) node, (JoinNode) modelNode);
					break;
				}
				case State: {
					modelNode = new StateNode(node.getKey(), node.getCaption());
					loadImpl = new StateNodeLoadImpl((State) node, (StateNode) modelNode);
					break;
				}
				case BranchEnd: {
					modelNode = new BranchEndNode(node.getKey(), node.getCaption());
					loadImpl = new BranchEndNodeLoadImpl((BranchEnd) node, (BranchEndNode) modelNode);
					break;
				}
				case End: {
					modelNode = new EndNode(node.getKey(), node.getCaption());
					loadImpl = new EndNodeLoadImpl((End) node, (EndNode) modelNode);
					break;
				}
				case VoteTask: {
					modelNode = new VoteTaskNode(node.getKey(), node.getCaption());
					loadImpl = new VoteTaskNodeLoadImpl((VoteTask) node, (VoteTaskNode) modelNode);
					break;
				}
				case Audit: {
					modelNode = new AuditNode(node.getKey(), node.getCaption());
					loadImpl = new AuditNodeLoadImpl((Audit) node, (AuditNode) modelNode);
					break;
				}
				case Embbed: {
					modelNode = new EmbbedNode(node.getKey(), node.getCaption());
					loadImpl = new EmbbedNodeLoadImpl((Embbed) node, (EmbbedNode) modelNode);
					break;
				}
				case Sub: {
					modelNode = new SubNode(node.getKey(), node.getCaption());
					loadImpl = new SubNodeLoadImpl((Sub) node, (SubNode) modelNode);
					break;
				}
				case DataMap: {
					modelNode = new DataMapNode(node.getKey(), node.getCaption());
					loadImpl = new DataMapNodeLoadImpl((DataMap) node, (DataMapNode) modelNode);
					break;
				}
				default:
					break;
				}
				// The loader runs before the position is applied and before the node is added to
				// the model.
				loadImpl.load();
				// 节点坐标加载
				String position = node.getPosition();

				// 设置位置信息，格式是"50,60"
				// x坐标
				commaPos = position.indexOf(',');
				// For "50,60" commaPos is 2, so strX is "50" and strY is "60"; a position without
				// a comma makes indexOf return -1 and substring throw, which ends the load with
				// null.
				String strX = position.substring(0, commaPos);// 提取x坐标
				String strY = position.substring(commaPos + 1);// 提取y坐标
				// parseInt accepts only bare digits with an optional sign, so "50, 60" fails on "
				// 60" and the whole load returns null.
				modelNode.setStartX(Integer.parseInt(strX));
				modelNode.setStartY(Integer.parseInt(strY));

				// The NodeUI takes its position from the parsed model coordinates and is stored
				// back on the workflow node, so the returned WorkFlow carries them too.
				NodeUI ui = new NodeUI(uiFacade, node);
				ui.setPosition(new Point(modelNode.getStartX(), modelNode.getStartY()));
				node.setUi(ui);

				// 添加节点信息到模型中
				model.addNode(modelNode);
			}
			// 线的信息的加载
			itNode = listNode.iterator();
			// Links are built in a second pass so that a transition can reach a target node that
			// appears later in the node list.
			while (itNode.hasNext()) {
				node = itNode.next();
				List<Transition> listTransition = node.getTransitionCollection();
				Transition transiton = null;
				// A node with a null transition collection adds no links.
				if (listTransition != null) {
					Iterator<Transition> itTransition = listTransition.iterator();
					while (itTransition.hasNext()) {
						transiton = itTransition.next();
						String tgtKey = transiton.getTrgNode();
						// The link key is the source key followed by the target key, e.g. "T1" and
						// "T2" give "T1T2"; a key already in the model skips the transition, so
						// repeated source-target pairs add only one link.
						if (model.containLink(transiton.getSourceNode().getKey() + tgtKey))
							continue;

						BaseAbstractNode fromNode = model.getNode(transiton.getSourceNode().getKey());
						BaseAbstractNode toNode = model.getNode(tgtKey);
						// A transition whose source or target key has no model node is dropped
						// without error.
						if (fromNode == null || toNode == null)
							continue;
						// 添加线信息,同时设置线中的ui数据
						TransitionLink link = new TransitionLink(fromNode, toNode);
						// Uses the same concatenated key that the duplicate check above looks for.
						link.setKey(transiton.getSourceNode().getKey() + tgtKey);
						// 修改线信息
						ILinkLoadImpl linkLoadImpl = new TransitionLinkLoadImpl(transiton, link);
						// The loader updates the link from the transition before it is added to
						// the model.
						linkLoadImpl.load();
						model.addLink(link);
					}
				} // if(listTransition!=null) end
			}
			// 属性信息的加载
			loadWFProperty(workFlow, (TWorkflowProperty) model.getCustomObject());

			return workFlow;
		} catch (Throwable e1) {
			// Catches every Throwable, including failures from the download and from parsing; the
			// trace is printed and null returned, so callers cannot tell the cause from the
			// result.
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes three entries, under the names "id", "key" and "caption", into the model's property
	 * object, which must be non-null.
	 */
	private void loadWFProperty(WorkFlow workFlow, TWorkflowProperty property) {
		property.setPropertyValue("id", workFlow.getId());
		property.setPropertyValue("key", workFlow.getKey());
		property.setPropertyValue("caption", workFlow.getCaption());
	}
}
