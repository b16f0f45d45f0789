/*
 * Converts a designer GraphModel into a WorkFlow model object and persists it. save casts the id
 * and mode arguments, builds the WorkFlow through createWorkFlowFromModel, then stores it as
 * either a simple or a complex workflow. For a complex workflow it registers a bill map for each
 * entry whose meta key the WorkflowCache does not know, then reloads the cached metas.
 * createWorkFlowFromModel copies the workflow properties plus head and entry info, then scans
 * model.nodes three times by grouping flag: once for swimlines, once for flow nodes and once for
 * text-area shapes. saveNodeProperty maps each node's secondary type to a model node and a
 * per-type save helper, and assigns the swimline that contains the node.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.workflow.archiver.IModelSaveImpl;
import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeSaveImpl;
import com.vellelia.myerp.workflow.element.GroupingFlag;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBaseNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBeginNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMTextAreaNode;
import com.vellelia.myerp.workflow.element.commonnode.BaseSwimLineNode;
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
import com.vellelia.myerp.workflow.element.wfnode.WFVoteTaskNode;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.EntryInfo;
import com.vellelia.myerp.workflow.model.attribute.HeadInfo;
import com.vellelia.myerp.workflow.model.attribute.Participator;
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
import com.vellelia.myerp.workflow.model.node.State;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.Swimline;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.TextArea;
import com.vellelia.myerp.workflow.model.node.Variant;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TEntryInfo;
import com.vellelia.myerp.workflow.property.object.THeadInfo;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.WorkflowCache;
import unnamed.LabelledText;
import unnamed.DiagramElement;
import unnamed.FlowNode;
import unnamed.GraphModel;

/**
 * Holds no fields, so each call depends only on its arguments, the static helpers and the caches
 * reached through the key.
 */
public class WorkflowSaveImpl implements IModelSaveImpl {

	/**
	 * id and mode must be Integers or the casts throw ClassCastException. key selects the
	 * WorkflowCache instance and is passed to every WorkFlowAction call. The return value is the
	 * flow id, which is a newly applied id when the given id was zero or negative.
	 */
	@Override
	public Object save(Object id, GraphModel model, Object mode, String key) {
		int flowId = (Integer) id;
		// The flow is built before the try, so failures while converting the model are not passed
		// through BKException.dealEx.
		WorkFlow flow = this.createWorkFlowFromModel(flowId, model);
		int saveMode = (Integer) mode;

		try {
			// Only mode 0 takes the simple path, which does no cache work. Any other value, e.g. 1
			// or -1, takes the complex path.
			if (saveMode == 0) {
				WorkFlowAction.saveSimpleWorkflow(App.getEnv(null), flow, key);
			} else {
				WorkFlowAction.saveComplexWorkflow(App.getEnv(null), flow, key);
				WorkflowCache cache = WorkflowCache.getInstance(key);
				Iterator entryIter = flow.getEnryInfoCollection().iterator();

				while (entryIter.hasNext()) {
					EntryInfo entry = (EntryInfo) entryIter.next();
					LabelledText meta = cache.getMeta(entry.getMetaKey());
					// An entry whose meta key has no cached meta gets a new bill map, built from
					// its meta key, its entry key and a fixed caption literal. Entries already in
					// the cache are skipped.
					if (meta == null) {
						WorkFlowAction.addNewBillMap(entry.getMetaKey(), entry.getKey(), "提交", key);
					}
				}

				// Reloaded once after the loop, so the bill maps added above are reflected in the
				// cache metas.
				cache.reloadMetas();
			}
		} catch (Throwable e) {
			// Any Throwable, Errors included, is handed to BKException.dealEx and its result is
			// thrown.
			throw BKException.dealEx(e);
		}

		// model.tag must be a TWorkflowProperty. Writing the id back means the model holds the id
		// assigned in createWorkFlowFromModel, e.g. the fresh one applied when 0 was passed.
		TWorkflowProperty property = (TWorkflowProperty) model.tag;
		property.setPropertyValue("id", flow.getId());
		flowId = flow.getId();
		// The process cache and the workflow resource tree are reloaded after a successful save so
		// both reflect the stored flow.
		WorkflowCache.getInstance(key).reloadProcesses();
		DesignerUtil.getResourceTreeMgr().reloadWorkFlowRootNode();
		return flowId;
	}

	/**
	 * A non-positive id, e.g. 0 or -1, is replaced by a fresh id from
	 * WorkFlowAction.applyNewBPMID. Positive ids are kept as given.
	 */
	public WorkFlow createWorkFlowFromModel(int id, GraphModel model) {
		WorkFlow flow = new WorkFlow();
		if (id <= 0) {
			id = WorkFlowAction.applyNewBPMID(App.getEnv(null));
		}

		flow.setId(id);
		TWorkflowProperty property = (TWorkflowProperty) model.tag;
		PropertySaveUtil.transferTo(property, flow.getWorkflowProperties());
		// Head and entry lists come from this creator after extractInfo runs. A null list leaves
		// the matching collection on the flow untouched instead of setting it to an empty list.
		WorkflowExtendInfoCreator creator = new WorkflowExtendInfoCreator(model);
		creator.extractInfo();
		List headInfos = creator.getHeadInfo();
		Iterator headIter;
		if (headInfos != null) {
			ArrayList headList = new ArrayList();
			headIter = headInfos.iterator();

			// Each THeadInfo is copied field by field into a new HeadInfo, keeping the source
			// order.
			while (headIter.hasNext()) {
				THeadInfo source = (THeadInfo) headIter.next();
				HeadInfo target = new HeadInfo();
				target.setWorkflowID(source.getWorkflowID());
				target.setWorkflowKey(source.getWorkflowKey());
				target.setWorkflowCaption(source.getWorkflowCaption());
				target.setWorkflowEntryNodeKey(source.getWorkflowEntryNodeKey());
				headList.add(target);
			}

			flow.setHeadInfoCollection(headList);
		}

		List entryInfos = creator.getEntryInfo();
		if (entryInfos != null) {
			ArrayList entryList = new ArrayList();
			Iterator entryIter = entryInfos.iterator();

			while (entryIter.hasNext()) {
				TEntryInfo source = (TEntryInfo) entryIter.next();
				EntryInfo target = new EntryInfo();
				target.setMetaKey(source.getMetaKey());
				target.setCaption(source.getCaption());
				target.setKey(source.getKey());
				target.setDescription(source.getDescription());
				// The source participator collection is iterated without a null check, so each
				// entry needs a collection, possibly an empty one. Participators here copy tag
				// along with the other fields.
				ArrayList participators = new ArrayList();
				ParticipatorCollection sourceParticipators = source.getParticipatorCollection();
				Iterator participatorIter = sourceParticipators.iterator();

				while (participatorIter.hasNext()) {
					TParticipator sourceParticipator = (TParticipator) participatorIter.next();
					Participator participator = new Participator();
					participator.setScope(sourceParticipator.getScope());
					participator.setTag(sourceParticipator.getTag());
					participator.setKey(sourceParticipator.getKey());
					participator.setContent(sourceParticipator.getContent());
					participator.setId(sourceParticipator.getId());
					participator.setType(sourceParticipator.getType());
					participators.add(participator);
				}

				target.setParticipatorCollection(participators);
				entryList.add(target);
			}

			flow.setEntryInfoCollection(entryList);
		}

		// Each helper scans model.nodes on its own. saveNodes derives swimline keys from the graph
		// elements rather than from the Swimline list saved first.
		saveSwimlines(model, flow);
		saveNodes(model, flow);
		saveTextAreas(model, flow);

		return flow;

	}

	/**
	 * Replaces the flow's swimline collection with one Swimline per SwimLine element. The
	 * collection is set even when it is empty.
	 */
	private static void saveSwimlines(GraphModel model, WorkFlow workflow) {
		ArrayList swimlines = new ArrayList();
		Iterator iter = model.nodes.iterator();

		while (iter.hasNext()) {
			DiagramElement element = (DiagramElement) iter.next();
			if (element.getGroupingFlag() == GroupingFlag.SwimLine) {
				BaseSwimLineNode swimlineNode = (BaseSwimLineNode) element;
				Swimline swimline = new Swimline();
				swimline.setKey(swimlineNode.getKey());
				swimline.setCaption(swimlineNode.getCaption());
				swimline.setLayerIndex(swimlineNode.getLayerIndex());
				// The swimline's secondary type is stored as its direction.
				swimline.setDirection(swimlineNode.getSecondrayType());
				swimline.setPosX(swimlineNode.getX());
				swimline.setPosY(swimlineNode.getY());
				swimline.setWidth(swimlineNode.getWidth());
				swimline.setHeight(swimlineNode.getHeight());
				// Participators come from the element's property bag, and a null value leaves the
				// list empty. Unlike entry participators, tag is not copied here.
				ParticipatorCollection sourceParticipators = (ParticipatorCollection) swimlineNode.getPropertyValue("participatorCollection");
				if (sourceParticipators != null) {
					Iterator participatorIter = sourceParticipators.iterator();

					while (participatorIter.hasNext()) {
						TParticipator sourceParticipator = (TParticipator) participatorIter.next();
						Participator participator = new Participator();
						participator.setScope(sourceParticipator.getScope());
						participator.setKey(sourceParticipator.getKey());
						participator.setId(sourceParticipator.getId());
						participator.setContent(sourceParticipator.getContent());
						participator.setType(sourceParticipator.getType());
						swimline.getParticipatorCollection().add(participator);
					}
				}

				swimlines.add(swimline);
			}
		}

		workflow.setSwimlineCollection(swimlines);
	}

	/**
	 * Only Shape elements are handled. Secondary type 36 builds a TextArea filled by
	 * TextAreaSaveImpl from the BPMTextAreaNode, and the TextArea is added to the shape collection
	 * after its helper runs.
	 */
	private static void saveTextAreas(GraphModel model, WorkFlow workflow) {
		Iterator iter = model.nodes.iterator();

		while (iter.hasNext()) {
			DiagramElement element = (DiagramElement) iter.next();
			if (element.getGroupingFlag() == GroupingFlag.Shape) {
				INodeSaveImpl saveImpl = null;
				TextArea textArea = null;
				int secondrayType = element.getSecondrayType();

				switch (secondrayType) {
				case 36:
					textArea = new TextArea();
					saveImpl = new TextAreaSaveImpl(textArea, (BPMTextAreaNode) element);
					break;
				default:
					break;
				}

				saveImpl.save();
				workflow.getShapeCollection().add(textArea);
			}
		}

	}

	// Returns the key of the first swimline whose bounds fully contain the node, or "" if none does.
	private static String findSwimlineKey(LinkedList swimlines, FlowNode flowNode) {
		String key = "";
		Iterator iter = swimlines.iterator();

		while (iter.hasNext()) {
			BaseSwimLineNode swimline = (BaseSwimLineNode) iter.next();
			int left = swimline.getX();
			int top = swimline.getY();
			int right = swimline.getRight();
			int bottom = swimline.getBottom();
			int nodeLeft = flowNode.getX();
			int nodeTop = flowNode.getY();
			int nodeRight = flowNode.getRight();
			int nodeBottom = flowNode.getBottom();

			// Edges count as inside. A node spanning x 10..50 inside a swimline spanning 10..100
			// matches; a node spanning 5..50 does not, because nodeLeft < left.
			boolean contained = !(nodeRight > right || nodeLeft < left || nodeBottom > bottom || nodeTop < top);
			if (contained) {
				key = swimline.getKey();
				break;
			}
		}

		return key;
	}

	/**
	 * Every Node element goes through saveNodeProperty with the model, so each node also gets a
	 * swimline lookup.
	 */
	private static void saveNodes(GraphModel model, WorkFlow workflow) {

		Iterator iter = model.nodes.iterator();

		while (iter.hasNext()) {
			DiagramElement graphNode = (DiagramElement) iter.next();
			if (graphNode.getGroupingFlag() == GroupingFlag.Node) {
				Node node = saveNodeProperty(model, graphNode);
				workflow.getNodes().add(node);
			}
		}
	}

	/**
	 * The model type comes from the inner node's secondary type, while the position and the
	 * swimline test use the outer flowNode. A null model skips the swimline lookup and leaves the
	 * swimline ID unset.
	 */
	public static Node saveNodeProperty(GraphModel model, DiagramElement element) {
		Node node = null;
		INodeSaveImpl saveImpl = null;
		FlowNode flowNode = (FlowNode) element;
		FlowNode innerNode = flowNode;
		BPBaseNodeSaveImpl bpSaveImpl = null;

		// BPM nodes wrap a workflow node that decides the model type
		if (flowNode instanceof BPMBaseNode) {
			BPMBaseNode bpmNode = (BPMBaseNode) flowNode;
			innerNode = (FlowNode) bpmNode.getInnerNode();
		}

		// For example, 2 creates a Task filled by TaskNodeSaveImpl from the WFTaskNode. Each case
		// casts innerNode to its matching WF class, so a node whose class does not match its type
		// throws ClassCastException.
		int secondrayType = innerNode.getSecondrayType();
		switch (secondrayType) {
		case 1:
			node = new Begin();
			saveImpl = new BeginNodeSaveImpl((Begin) node, (WFBeginNode) innerNode);
			break;
		case 2:
			node = new Task();
			saveImpl = new TaskNodeSaveImpl((Task) node, (WFTaskNode) innerNode);
			break;
		case 3:
			node = new Decision();
			saveImpl = new DecisionNodeSaveImpl((Decision) node, (WFDecisionNode) innerNode);
			break;
		case 4:
			node = new DecisionTask();
			saveImpl = new DecisionTaskNodeSaveImpl((DecisionTask) node, (WFDecisionTaskNode) innerNode);
			break;
		case 5:
			node = new Fork();
			saveImpl = new ForkNodeSaveImpl((Fork) node, (WFForkNode) innerNode);
			break;
		case 6:
			node = new Join();
			saveImpl = new JoinNodeSaveImpl((Join) node, (WFJoinNode) innerNode);
			break;
		case 7:
			node = new State();
			saveImpl = new StateNodeSaveImpl((State) node, (WFStateNode) innerNode);
			break;
		case 8:
			node = new BranchEnd();
			saveImpl = new BranchEndNodeSaveImpl((BranchEnd) node, (WFBranchEndNode) innerNode);
			break;
		case 9:
			node = new End();
			saveImpl = new EndNodeSaveImpl((End) node, (WFEndNode) innerNode);
			break;
		case 10:
			node = new VoteTask();
			saveImpl = new VoteTaskNodeSaveImpl((VoteTask) node, (WFVoteTaskNode) innerNode);
			break;
		case 11:
			node = new Audit();
			saveImpl = new AuditNodeSaveImpl((Audit) node, (WFAuditNode) innerNode);
			break;
		case 12:
			node = new Embbed();
			saveImpl = new EmbbedNodeSaveImpl((Embbed) node, (WFEmbbedNode) innerNode);
			break;
		case 13:
			node = new Sub();
			saveImpl = new SubNodeSaveImpl((Sub) node, (WFSubNode) innerNode);
			break;
		case 14:
			node = new DataMap();
			saveImpl = new DataMapNodeSaveImpl((DataMap) node, (WFDataMapNode) innerNode);
			break;
		case 31:
			node = new Variant();
			// The Variant helper receives node and innerNode without casts.
			saveImpl = new VariantNodeSaveImpl(node, innerNode);
			break;
		case 32:
			node = new BillBinding();
			saveImpl = new BillBindingNodeSaveImpl((BillBinding) node, (WFBillBindingNode) innerNode);
			break;
		case 35:
			node = new Event();
			saveImpl = new EventNodeSaveImpl((Event) node, (WFEventNode) innerNode);
			break;
		default:
			break;
		}

		LinkedList swimlines;
		if (model != null) {
			// The swimline list is rebuilt on every call by scanning all elements, so saving n
			// nodes scans the model n more times.
			swimlines = new LinkedList();
			Iterator iter = model.nodes.iterator();

			while (iter.hasNext()) {

				DiagramElement candidate = (DiagramElement) iter.next();
				if (candidate.getGroupingFlag() == GroupingFlag.SwimLine) {
					swimlines.add((BaseSwimLineNode) candidate);
				}
			}

			node.setSwimlineID(findSwimlineKey(swimlines, flowNode));
		}

		// The check is made on the outer flowNode. The BP helper wraps the type helper, and a
		// BPMBeginNode gets its own subclass.
		if (flowNode instanceof BPMBaseNode) {
			BPMBaseNode bpmNode = (BPMBaseNode) flowNode;
			if (flowNode instanceof BPMBeginNode) {
				bpSaveImpl = new BPBeginNodeSaveImpl(saveImpl, bpmNode, node);
			} else {
				bpSaveImpl = new BPBaseNodeSaveImpl(saveImpl, bpmNode, node);
			}
		}

		// Only one helper runs: the BP wrapper when present, otherwise the type helper.
		if (bpSaveImpl != null) {
			bpSaveImpl.save();
		} else if (saveImpl != null) {
			saveImpl.save();
		}
		// The position is stored as "x,y" text, e.g. x 120 and y 40 give "120,40".
		node.setPosition(flowNode.getX() + "," + flowNode.getY());
		return node;
	}

}
