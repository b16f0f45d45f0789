/*
 * Rebuilds an editable diagram in a GraphModel from a stored workflow definition. It clears the
 * model, adds swim lanes with their participants, turns each workflow node into a typed diagram
 * node through loadNodeProperty, then draws the transitions between nodes already in the model.
 * After that it adds text-area shapes and their outgoing links, and finally copies workflow-level
 * properties onto the model's tag. Each link's key is the source node key followed by the target
 * key, and hasGroup on that key skips pairs already linked, so all nodes must be in the model
 * before any linking pass runs. Per-type loader objects do the actual copying of node and link
 * properties when their load() is called.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.archiver.IModelLoadImpl;
import com.vellelia.myerp.workflow.archiver.workflow.intf.ILinkLoadImpl;
import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeLoadImpl;
import com.vellelia.myerp.workflow.element.NodeCreateFactory;
import com.vellelia.myerp.workflow.element.bpmnode.BPMTextAreaNode;
import com.vellelia.myerp.workflow.element.commonnode.BaseSwimLineNode;
import com.vellelia.myerp.workflow.element.transition.BPMTransitionLink;
import com.vellelia.myerp.workflow.element.transition.TransitionLink;
import com.vellelia.myerp.workflow.element.wfnode.WFAuditNode;
import com.vellelia.myerp.workflow.element.wfnode.WFBeginNode;
import com.vellelia.myerp.workflow.element.wfnode.WFBillBindingNode;
import com.vellelia.myerp.workflow.element.wfnode.WFBranchEndNode;
import com.vellelia.myerp.workflow.element.wfnode.WFDataMapNode;
import com.vellelia.myerp.workflow.element.wfnode.WFDecisionNode;
import com.vellelia.myerp.workflow.element.wfnode.WFDecisionTaskNode;
import com.vellelia.myerp.workflow.element.wfnode.WFEmbbedNode;
import com.vellelia.myerp.workflow.element.wfnode.WFEndNode;
import com.vellelia.myerp.workflow.element.wfnode.WFEventNode;
import com.vellelia.myerp.workflow.element.wfnode.WFForkNode;
import com.vellelia.myerp.workflow.element.wfnode.WFJoinNode;
import com.vellelia.myerp.workflow.element.wfnode.WFStateNode;
import com.vellelia.myerp.workflow.element.wfnode.WFSubNode;
import com.vellelia.myerp.workflow.element.wfnode.WFTaskNode;
import com.vellelia.myerp.workflow.element.wfnode.WFVariantNode;
import com.vellelia.myerp.workflow.element.wfnode.WFVoteTaskNode;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.enums.ShapeType;
import com.vellelia.myerp.workflow.model.node.Audit;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.BillBinding;
import com.vellelia.myerp.workflow.model.node.BranchEnd;
import com.vellelia.myerp.workflow.model.node.DataMap;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.model.node.Embbed;
import com.vellelia.myerp.workflow.model.node.End;
import com.vellelia.myerp.workflow.model.node.Event;
import com.vellelia.myerp.workflow.model.node.Fork;
import com.vellelia.myerp.workflow.model.node.Join;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Shape;
import com.vellelia.myerp.workflow.model.node.State;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.Swimline;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.TextArea;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.DefaultNodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import java.util.List;

import unnamed.FlowNode;
import unnamed.GraphModel;
import unnamed.LinkElement;

/**
 * Loader used to fill a GraphModel from a WorkFlow, either passed directly or downloaded by its
 * database id.
 */
public class WorkflowLoadImpl implements IModelLoadImpl
{
	/**
	 * @param objectName
	 *            是WorkFlow对象或WorkFlowDbID
	 */
	@Override
	public void load(Object objectName, GraphModel graphModel, String version)
	{
		// Any exception or error below is printed and the method returns normally, leaving in the
		// model whatever was added before the failure.
		try
		{
			WorkFlow workFlow;
			// An Integer is treated as a workflow id and downloaded for the given version;
			// anything else is cast to WorkFlow, and a wrong type throws ClassCastException into
			// the catch below.
			if (objectName instanceof Integer)
			{
				DefaultNodeUIFacade defaultNodeUIFacade = new DefaultNodeUIFacade();
				workFlow = WorkFlowAction.downloadWorkFlow(App.getEnv(null), defaultNodeUIFacade, (Integer) objectName, version);// 流程id
			}
			else
			{
				workFlow = (WorkFlow) objectName;
				workFlow.getId();
			}
			// Clearing first makes a reload replace the previous diagram instead of adding to it.
			graphModel.clearAll();
			List<Swimline> LaneList = workFlow.getSwimlineCollection();// 泳道对象
			// Swim lanes are added before the flow nodes so they are in the model ahead of every
			// other element.
			for (Swimline swimline : LaneList)
			{
				// 泳道元素节点
				BaseSwimLineNode node = (BaseSwimLineNode) NodeCreateFactory.getNodeByType(
						graphModel.clientSite, swimline.getDirection(), swimline.getKey(), swimline.getCaption());
				// The factory already receives key and caption; they are set again explicitly on
				// the created lane node.
				node.setKey(swimline.getKey());
				node.setCaption(swimline.getCaption());
				node.setLayerAt(swimline.getLayerIndex());// 设置图层
				// 位置
				node.setX(swimline.getPosX());
				node.setY(swimline.getPosY());
				// 宽高
				node.setWidth(swimline.getWidth());
				node.setHeight(swimline.getHeight());
				// A fresh collection is built for every lane, so the participator property is
				// always set, empty when the stored lane has no participator list.
				ParticipatorCollection participatorCollection = new ParticipatorCollection();// 泳道属性
				List<Participator> pcollection = swimline.getParticipatorCollection();
				if (pcollection != null)
				{
					for (Participator participator : pcollection)
					{
						TParticipator ttParticipator = new TParticipator();
						ttParticipator.setScope(participator.getScope());
						ttParticipator.setKey(participator.getKey());
						ttParticipator.setId(participator.getId());
						ttParticipator.setContent(participator.getContent());// 参与者
						ttParticipator.setType(participator.getType());// 参与者类型
						participatorCollection.addParticipator(ttParticipator);
					}
				}
				// The lane's participants are stored under the property name
				// participatorCollection as TParticipator copies of the model objects.
				node.setPropertyValue("participatorCollection", participatorCollection);
				graphModel.addNode(node);
			}
			// All nodes are added in one pass before any link is drawn, because a transition may
			// point to a node that appears later in the list and findNode must be able to see it.
			List<Node> lists = workFlow.getNodes();
			// 添加节点
			for (Node node : lists)
			{
				graphModel.addNode(loadNodeProperty(graphModel.clientSite, node));
			}

			// Second pass: each node's outgoing transitions become links between the diagram nodes
			// created above.
			for (Node node : lists)
			{
				List<Transition> transitionList = node.getTransitionCollection();
				// List<Transition>来连线
				if (transitionList != null)
				{
					for (Transition transition : transitionList)
					{
						String targetNodeImplName = transition.getTrgNode();// 终点nodeKey
						// A transition without a target key is skipped rather than drawn as a
						// dangling link.
						if (targetNodeImplName == null || targetNodeImplName.isEmpty())
						{
							continue;
						}
						// 连线已存在则跳过
						if (graphModel.hasGroup(transition.getSourceNode().getKey() + targetNodeImplName))
						{
							continue;
						}
						FlowNode sourceNode = graphModel.findNode(transition.getSourceNode().getKey());

						FlowNode targetNode = graphModel.findNode(targetNodeImplName);
						// Targets that produced no diagram node are skipped, so a reference to a
						// missing key is silently dropped.
						if (targetNode == null)
						{
							continue;
						}
						LinkElement link = null;
						String facadeInfo = transition.getFacadeInfo();
						ILinkLoadImpl linkLoadImpl = null;
						// A blank facade gives a plain TransitionLink; the value BPTransitionLink,
						// matched case-insensitively, gives a BPMTransitionLink with its own
						// loader.
						if (facadeInfo == null || facadeInfo.isEmpty())
						{
							link = new TransitionLink(graphModel.clientSite);
							linkLoadImpl = new TransitionLinkLoadImpl(transition, (TransitionLink) link);
						}
						else
						{
							if (facadeInfo.equalsIgnoreCase("BPTransitionLink"))
							{
								link = new BPMTransitionLink(graphModel.clientSite);
								linkLoadImpl = new BPTransitionLinkLoadImpl(transition, (BPMTransitionLink) link);
							}
						}
						// Key is source key plus target key, e.g. source A and target B give AB,
						// the same string hasGroup checked above, so a second transition between
						// the same pair is not drawn twice.
						link.setKey(transition.getSourceNode().getKey() + targetNodeImplName);
						// 抽离link的赋值过程
						linkLoadImpl.load();
						// The link is connected only after its loader has copied the transition's
						// properties into it.
						graphModel.connect(sourceNode, targetNode, link);
					}
				}
			}
			// 节点形状
			loadShapes(workFlow, graphModel);
			// 流程属性
			TWorkflowProperty workflowProperty = (TWorkflowProperty) graphModel.tag;
			// The model's tag is expected to hold a TWorkflowProperty, which receives the
			// workflow-level properties.
			PropertyLoadUtil.transferTo(workFlow.getWorkflowProperties(), workflowProperty);
			// Extent is recomputed last so it covers every lane, node and shape added above.
			graphModel.updateExtent();

		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Adds decorative shapes and their links; runs after all flow nodes and node links exist, so
	 * shape links can target any of them.
	 */
	private static void loadShapes(WorkFlow workFlow, GraphModel graphModel)
	{
		List<Shape> listOfShape = workFlow.getShapeCollection();
		for (Shape shape : listOfShape)
		{
			ShapeType shapeType = shape.getShapeType();
			BPMTextAreaNode node = null;
			INodeLoadImpl nodeLoadImpl = null;
			// Only TextArea shapes become diagram nodes; the switch is the single place a new
			// shape type would be mapped.
			switch (shapeType)
			{
				case TextArea:
					node = new BPMTextAreaNode(graphModel.clientSite);
					nodeLoadImpl = new TextAreaLoadImpl((TextArea) shape, node);

					break;
				default:
					// This continue applies to the enclosing for loop, so other shape kinds are
					// skipped together with their transitions.
					continue;

			}
			// The node is added after its loader has run; its getKey() is then used as the source
			// half of each link key below.
			nodeLoadImpl.load();
			graphModel.addNode(node);
			List<Transition> transitionList = shape.getTransitionCollection();
			if (transitionList != null)
			{
				for (Transition transition : transitionList)
				{
					String targetNodeImplName = transition.getTrgNode();// 终点nodeKey
					if (targetNodeImplName == null || targetNodeImplName.isEmpty())
					{
						continue;
					}
					// 连线已存在则跳过
					if (graphModel.hasGroup(node.getKey() + targetNodeImplName))
					{
						continue;
					}
					// The source is the shape node just created, so no lookup is needed, unlike
					// the node pass in load.
					FlowNode sourceNode = node;
					FlowNode targetNode = graphModel.findNode(targetNodeImplName);
					if (targetNode == null)
					{
						continue;
					}
					LinkElement link = null;
					String facadeInfo = transition.getFacadeInfo();
					ILinkLoadImpl linkLoadImpl = null;
					if (facadeInfo == null || facadeInfo.isEmpty())
					{
						link = new TransitionLink(graphModel.clientSite);
						linkLoadImpl = new TransitionLinkLoadImpl(transition, (TransitionLink) link);
					}
					else
					{
						if (facadeInfo.equalsIgnoreCase("BPTransitionLink"))
						{
							link = new BPMTransitionLink(graphModel.clientSite);
							linkLoadImpl = new BPTransitionLinkLoadImpl(transition, (BPMTransitionLink) link);
						}
					}
					// Same key scheme as node links: shape key followed by target key.
					link.setKey(node.getKey() + targetNodeImplName);
					// 抽离link的赋值过程
					linkLoadImpl.load();
					graphModel.connect(sourceNode, targetNode, link);
				}
			}
		}
	}

	/**
	 * Maps a stored node to its diagram node by NodeType, runs the matching loader, then places
	 * the node from its position text; public and static so it can be called without a loader
	 * instance.
	 */
	public static FlowNode loadNodeProperty(IElementClientSite clientSite, Node node)
	{
		FlowNode flowNode = null;
		NodeType nodeType = node.getNodeType();
		INodeLoadImpl nodeLoadImpl = null;
		// Each case pairs a WF diagram class with a loader taking the typed model node; a type not
		// listed leaves both flowNode and nodeLoadImpl null.
		switch (nodeType)
		{
			case Begin:
				flowNode = new WFBeginNode(clientSite);
				nodeLoadImpl = new BeginNodeLoadImpl((Begin) node, (WFBeginNode) flowNode);
				break;
			case Task:
				flowNode = new WFTaskNode(clientSite);
				nodeLoadImpl = new TaskNodeLoadImpl((Task) node, (WFTaskNode) flowNode);
				break;
			case Decision:
				flowNode = new WFDecisionNode(clientSite);
				nodeLoadImpl = new DecisionNodeLoadImpl((Decision) node, (WFDecisionNode) flowNode);
				break;
			case DecisionTask:
				flowNode = new WFDecisionTaskNode(clientSite);
				nodeLoadImpl = new DecisionTaskNodeLoadImpl((DecisionTask) node, (WFDecisionTaskNode) flowNode);
				break;
			case Fork:
				flowNode = new WFForkNode(clientSite);
				nodeLoadImpl = new ForkNodeLoadImpl((Fork) node, (WFForkNode) flowNode);
				break;
			case Join:
				flowNode = new WFJoinNode(clientSite);
				nodeLoadImpl = new JoinNodeLoadImpl((Join) node, (WFJoinNode) flowNode);
				break;
			case State:
				flowNode = new WFStateNode(clientSite);
				nodeLoadImpl = new StateNodeLoadImpl((State) node, (WFStateNode) flowNode);
				break;
			case BranchEnd:
				flowNode = new WFBranchEndNode(clientSite);
				nodeLoadImpl = new BranchEndNodeLoadImpl((BranchEnd) node, (WFBranchEndNode) flowNode);
				break;
			case End:
				flowNode = new WFEndNode(clientSite);
				nodeLoadImpl = new EndNodeLoadImpl((End) node, (WFEndNode) flowNode);
				break;
			case Event:
				flowNode = new WFEventNode(clientSite);
				nodeLoadImpl = new EventNodeLoadImpl((Event) node, (WFEventNode) flowNode);
				break;
			case VoteTask:
				flowNode = new WFVoteTaskNode(clientSite);
				nodeLoadImpl = new VoteTaskNodeLoadImpl((VoteTask) node, (WFVoteTaskNode) flowNode);
				break;
			case Audit:
				flowNode = new WFAuditNode(clientSite);
				nodeLoadImpl = new AuditNodeLoadImpl((Audit) node, (WFAuditNode) flowNode);
				break;
			case Embbed:
				flowNode = new WFEmbbedNode(clientSite);
				nodeLoadImpl = new EmbbedNodeLoadImpl((Embbed) node, (WFEmbbedNode) flowNode);
				break;
			case Sub:
				flowNode = new WFSubNode(clientSite);
				nodeLoadImpl = new SubNodeLoadImpl((Sub) node, (WFSubNode) flowNode);
				break;
			case DataMap:
				flowNode = new WFDataMapNode(clientSite);
				nodeLoadImpl = new DataMapNodeLoadImpl((DataMap) node, (WFDataMapNode) flowNode);
				break;
			case Variant:
				flowNode = new WFVariantNode(clientSite);
				// Variant's loader takes the node and diagram node without casts.
				nodeLoadImpl = new VariantNodeLoadImpl(node, flowNode);
				break;
			case BillBinding:
				flowNode = new WFBillBindingNode(clientSite);
				// BillBinding casts the model node but passes the diagram node as a plain
				// FlowNode.
				nodeLoadImpl = new BillBindingNodeLoadImpl((BillBinding) node, flowNode);
				break;
			default:
				break;
		}
		BPBaseNodeLoadImpl bpBaseNodeLoadImpl = null;
		String _facadeInfo = node.getFacadeInfo();
		// A non-empty facade name means the node is wrapped by a BP loader; its load() returns the
		// diagram node to use, which replaces flowNode.
		if (_facadeInfo != null && _facadeInfo.isEmpty() == false)
		{
			// Both begin-node facade names, compared case-insensitively, get the begin-specific
			// wrapper; every other facade gets the base wrapper.
			if ("BPMBeginNode".equalsIgnoreCase(_facadeInfo)
					|| "BPBeginNode".equalsIgnoreCase(_facadeInfo))
			{
				bpBaseNodeLoadImpl = new BPBeginNodeLoadImpl(clientSite, _facadeInfo, nodeLoadImpl, flowNode, node);
			}
			else
			{
				bpBaseNodeLoadImpl = new BPBaseNodeLoadImpl(clientSite, _facadeInfo, nodeLoadImpl, flowNode, node);
			}
			flowNode = bpBaseNodeLoadImpl.load();
		}
		// The plain loader is called here only when no wrapper was made; otherwise it was handed
		// to the wrapper instead.
		if (bpBaseNodeLoadImpl == null)
		{
			nodeLoadImpl.load();
		}
		// Position is stored as x,y text: 120,45 gives x 120 and y 45, and text without a comma
		// places the node at 0,0.
		String position = node.getPosition();
		String x, y;
		int index = position.indexOf(',');
		if (index >= 0)
		{
			x = position.substring(0, index);
			y = position.substring(index + 1);
		}
		else
		{
			x = "0";
			y = "0";
		}
		// Integer.parseInt takes no surrounding spaces, so text such as 120, 45 throws
		// NumberFormatException here.
		flowNode.setX(Integer.parseInt(x));
		flowNode.setY(Integer.parseInt(y));
		return flowNode;
	}
}
