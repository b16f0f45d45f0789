/*
 * Breaks a workflow graph into one WorkFlow per Begin node, nesting each piece inside the piece
 * whose walk reached its Begin. split() preprocesses the original and finds the Begin nodes not
 * reachable from another Begin. It then walks transitions depth-first from each of them,
 * collecting nodes into SubWorkflowInfo records. A visited-id set shared by all walks puts each
 * node in at most one piece. Each record is then turned into a WorkFlow; for a nested piece, the
 * node that entered it is rewired to skip the piece and is given the data to start it instead.
 */
package com.vellelia.myerp.workflow.model.decode.split;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.InstanceSplitterInfo;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.line.WFBrokenLine;
import com.vellelia.myerp.workflow.model.decode.WorkflowPreProcess;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.virtualproperty.InstanceSplitter;

import java.awt.Point;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 流程拆分器，在开始节点处将流程拆分为子流程。
 */
public class WorkflowSplitter {
	private WorkFlow orgWorkFlow = null;
	/**
	 * Ids of nodes already visited; cleared before each of the two walk phases so the begin search
	 * does not block the split walk.
	 */
	private HashSet mapTraversal = null;
	/**
	 * Records in creation order, so a parent always comes before its nested pieces.
	 */
	private LinkedList listSubWorkflowInfo = null;
	
	public WorkflowSplitter(WorkFlow orgWorkFlow) {
		this.orgWorkFlow = orgWorkFlow;
		this.listSubWorkflowInfo = new LinkedList();
		this.mapTraversal = new HashSet();
	}
	
	public List split() {
		WorkflowPreProcess workflowPreProcess = new WorkflowPreProcess(this.orgWorkFlow);
		workflowPreProcess.doProcess();
		
		LinkedList listWorkFlow = new LinkedList();
		this.listSubWorkflowInfo.clear();
		
		this.mapTraversal.clear();
		LinkedList listOutsideBeginNode = findOutsideBeginNodes();
		
		this.mapTraversal.clear();
		if (listOutsideBeginNode != null && listOutsideBeginNode.isEmpty() == false) {
			for (Iterator iterator = listOutsideBeginNode.iterator(); iterator.hasNext();) {
				Node nodeBegin = (Node)iterator.next();
				this.mapTraversal.add(nodeBegin.getId());
				// The Begin id is marked first, so a transition looping back to it stops instead
				// of opening a second piece.
				this.split(null, (Begin)nodeBegin, null);
			}
		}
		
		//将划分的信息，构造workflow
		for (Iterator iterator = listSubWorkflowInfo.iterator(); iterator.hasNext();) {
			SubWorkflowInfo workflowInfo = (SubWorkflowInfo)iterator.next();
			WorkFlow workflow = new WorkFlow();
			this.createWorkflow(workflowInfo, workflow);
			listWorkFlow.add(workflow);
		}
		
		//将拆分的模式进行改变，开启ReEnter模式
		for (Iterator iterator = listWorkFlow.iterator(); iterator.hasNext();) {
			WorkFlow workflow = (WorkFlow)iterator.next();
			workflow.setUseReEnterMode(true);		
		}
		
		return listWorkFlow;		
	}
	
	private void createWorkflow(SubWorkflowInfo workflowInfo, WorkFlow workflow){
		workflow.setId(workflowInfo.getWorkflowID());
		workflow.setKey(workflowInfo.getWorkflowKey());
		workflow.setCaption(workflowInfo.getWorkflowCaption());
		
		// The cast holds because split() creates every record with a Begin node.
		Begin beginNode = (Begin)workflowInfo.getBeginNode();
		workflow.setWorkflowProperties(beginNode.getWorkflowProperties());
		
		//设置泳道集合
		workflow.setSwimlineCollection(this.orgWorkFlow.getSwimlineCollection());
		
		List listNode = workflow.getNodes();
		for (Iterator iterator = workflowInfo.iterator(); iterator.hasNext();) {
			Node node = (Node)iterator.next();
			listNode.add(node);
		}
		
		if (workflowInfo.getParentSubWorkflowInfo() != null) {
			// The node that transitioned into this piece's Begin; in the parent it now hands off
			// to this piece through its splitter info.
			Node nodeBegin = workflowInfo.getFromNode();
			
			// Must run before the End node's transitions are cleared below, since it reads them.
			Node nodeFrom = this.findSubWorkflowOutEntry(workflowInfo);
			InstanceSplitterInfo instanceSplitterInfo = new InstanceSplitterInfo();
			instanceSplitterInfo.setBPMID(workflowInfo.getWorkflowID());
			instanceSplitterInfo.setWFKey(workflowInfo.getWorkflowKey());
			
			if (nodeBegin instanceof InstanceSplitter) {
				((InstanceSplitter)nodeBegin).setInstanceSplitterInfo(instanceSplitterInfo);	
			} else {
				throw new BKError("错误的图结构，指向开始节点的节点没有实例拆分功能！");
			}
			
			// Clearing removes every transition of the entering node, including the one into this
			// piece's Begin, before the single bypass transition is added.
			List listTransitionBegin = nodeBegin.getTransitionCollection();
			listTransitionBegin.clear();
			
			
			Node nodeEnd = workflowInfo.getEndNode();
			List listTransitionEnd = nodeEnd.getTransitionCollection();
			listTransitionEnd.clear();
			
			// Links the entering node straight to where this piece's End led. For B1 → T1 → B2 →
			// T2 → E2 → T3 → E1 with T1 an InstanceSplitter, piece {B2, T2, E2} makes T1 → T3 in
			// the parent {B1, T1, T3, E1}.
			Transition transition = new Transition();
			transition.setTrgNode(nodeFrom.getKey());
			transition.setSourceNode(nodeBegin);
			transition.setDestNode(nodeFrom);
			
			WFBrokenLine wfBrokenLine = new WFBrokenLine();		
			
			Point point = WorkflowPreProcess.getNewPositionPos(nodeBegin, nodeFrom);
			wfBrokenLine.setX(point.x);
			wfBrokenLine.setY(point.y);
			
			transition.setLine(wfBrokenLine);
			
			listTransitionBegin.add(transition);
		}
		
		workflow.doPostRead();
	}
	
	/**
	 * Returns the first non-null destination among the End node's transitions, or null if there is
	 * none.
	 */
	private Node findSubWorkflowOutEntry(SubWorkflowInfo workflowInfo) {
		Node nodeResult = null;
		
		Node nodeEnd = workflowInfo.getEndNode();
		List listTransitionEnd = nodeEnd.getTransitionCollection();
		for (Iterator iterator = listTransitionEnd.iterator(); iterator.hasNext();) {
			Transition transition = (Transition)iterator.next();
			Node nodeDest = transition.getDestNode();
			
			if (nodeDest != null) {
				nodeResult = nodeDest;
				break;			
			}
		}
		
		return nodeResult;
	}
	
	/**
	 * The new record is listed before its nodes are walked, which keeps parents ahead of their
	 * children in listSubWorkflowInfo.
	 */
	private void split(Node nodeFrom, Begin nodeBegin, SubWorkflowInfo parentWorkflowInfo) {
		SubWorkflowInfo subWorkflowInfo = new SubWorkflowInfo(nodeBegin.getWorkflowID(), nodeBegin.getWorkflowKey(), nodeBegin.getWorkflowCaption());
		subWorkflowInfo.setParentSubWorkflowInfo(parentWorkflowInfo);
		subWorkflowInfo.setBeginNode(nodeBegin);
		subWorkflowInfo.setFromNode(nodeFrom);
		this.listSubWorkflowInfo.add(subWorkflowInfo);
		
		subWorkflowInfo.addNode(nodeBegin);
		List listTransition = nodeBegin.getTransitionCollection();
		
		if (listTransition != null) {
			for (Iterator iterator = listTransition.iterator(); iterator.hasNext();) {
				Transition transition = (Transition)iterator.next();
				Node destNode = transition.getDestNode();
				
				if (destNode != null) {
					this.traversal(nodeBegin, destNode, subWorkflowInfo);
				}
			}
		}		
	}
	
	/**
	 * Marks the id before looking at the node type, so a Begin or End reached again by another
	 * path is not processed twice.
	 */
	private void traversal(Node sourceNode, Node destNode, SubWorkflowInfo workflowInfo) {
		if (this.mapTraversal.contains(destNode.getId())) {
			return;
		}
		
		this.mapTraversal.add(destNode.getId());		
		List listTransition = destNode.getTransitionCollection();
		
		NodeType nodeType = destNode.getNodeType();
		if (nodeType == NodeType.End) {	//结束节点
			if (listTransition == null || listTransition.isEmpty()) { //是否有Transition			
				workflowInfo.addNode(destNode);
				// An End without transitions becomes the end node only of a top-level piece; in a
				// nested piece it is collected but left unset.
				if (workflowInfo.getParentSubWorkflowInfo() == null) {
					workflowInfo.setEndNode(destNode);					
				}
				
				return;
			}
			
			// An End with transitions closes a nested piece: its successors belong to the parent,
			// so the walk continues into the parent record.
			workflowInfo.addNode(destNode);	
			//进行结束节点的出口发现
			workflowInfo.setEndNode(destNode);
			
			SubWorkflowInfo parentWorkflowInfo = workflowInfo.getParentSubWorkflowInfo();
			// A top-level piece has no parent to continue into, so an End with outgoing
			// transitions there is rejected.
			if (parentWorkflowInfo == null) {
				throw new RuntimeException("Program error");
			} else {
				for (Iterator iterator = listTransition.iterator(); iterator.hasNext();) {
					Transition transition = (Transition)iterator.next();
					Node nodeDest = transition.getDestNode();
					
					if (nodeDest != null) {
						this.traversal(destNode, nodeDest, parentWorkflowInfo);
					}
				}
			}		
		} else if (nodeType == NodeType.Begin) {
			// sourceNode becomes the new piece's from node, and the current record becomes its
			// parent.
			this.split(sourceNode, (Begin)destNode, workflowInfo);
			
			return;
		} else {
			workflowInfo.addNode(destNode);
			
			//继续遍历后续节点
			if (listTransition != null) {
				for (Iterator iterator = listTransition.iterator(); iterator.hasNext();) {
					Transition transition = (Transition)iterator.next();
					Node nodeDest = transition.getDestNode();
					
					if (nodeDest != null) {
						this.traversal(destNode, nodeDest, workflowInfo);
					}
				}
			}		
		}
	}
	
	/**
	 * Starts from every Begin node, then removes each one found reachable from a different Begin.
	 */
	private LinkedList findOutsideBeginNodes() {
		LinkedList listOutsideBeginNodes = new LinkedList();
		
		List listNode = this.orgWorkFlow.getNodes();
		for (Iterator iterator = listNode.iterator(); iterator.hasNext();) {
			Node node = (Node)iterator.next();
			if (node.getNodeType() == NodeType.Begin) {
				listOutsideBeginNodes.add(node);
			}
		}
		
		// Iterates a copy because traversalBegin removes entries from the original list.
		LinkedList listClone = new LinkedList();
		listClone.addAll(listOutsideBeginNodes);
		
		for (Iterator iterator = listClone.iterator(); iterator.hasNext();) {
			Node nodeBegin = (Node)iterator.next();
			this.traversalBegin(nodeBegin, nodeBegin, listOutsideBeginNodes);
		}
		
		return listOutsideBeginNodes;
	}
	
	/**
	 * sourceNode is the most recent Begin on the path. Reaching a different Begin removes it
	 * before the visited check, so a Begin already walked from its own start is still removed, and
	 * the walk then goes on with that Begin as the source.
	 */
	private void traversalBegin(Node sourceNode, Node destNode, LinkedList listBeginNode) {
		if (this.mapTraversal.contains(destNode.getId())) {
			return;
		}
		
		this.mapTraversal.add(destNode.getId());		
		List listTransition = destNode.getTransitionCollection();
		
		if (listTransition != null) {
			for (Iterator iterator = listTransition.iterator(); iterator.hasNext();) {
				Transition transition = (Transition)iterator.next();
				
				Node nodeDest = transition.getDestNode();
				if (nodeDest != null) {
					if (nodeDest.getNodeType() == NodeType.Begin) {
						if (sourceNode != nodeDest) {
							listBeginNode.remove(nodeDest);
						}
						
						this.traversalBegin(nodeDest, nodeDest, listBeginNode);						
					} else {
						this.traversalBegin(sourceNode, nodeDest, listBeginNode);
					}			
				}
			}		
		}	
	}
}
