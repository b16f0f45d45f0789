/*
 * Scans a workflow diagram and collects the records stored alongside it when it is saved. It
 * builds head records for each begin node and each split transition, and entry records for
 * manual-input nodes bound to a bill. Construct the collector with the graph model, call
 * extractInfo, and then read the two lists through the getters. extractInfo only appends, so a
 * second call on the same instance adds every record again. A head record whose workflow ID is -1
 * gets a new ID from WorkFlowAction.applyNewBPMID, and that ID is written back into the matching
 * workflow property.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBeginNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMManualInputNode;
import com.vellelia.myerp.workflow.element.transition.BPMTransitionLink;
import com.vellelia.myerp.workflow.element.wfnode.WFBillBindingNode;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TEntryInfo;
import com.vellelia.myerp.workflow.property.object.THeadInfo;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AbstractLinkElement;
import unnamed.DiagramElement;
import unnamed.FlowNode;
import unnamed.GraphModel;

/**
 * 流程的扩展信息收集器
 */
public class WorkflowExtendInfoCreator {
	
	/**
	 * The diagram being scanned; both its node list and its tag are read.
	 */
	private GraphModel	workflow	= null;
	
	/**
	 * THeadInfo records, one per begin node and one per split transition, in scan order.
	 */
	private List		headInfos	= new ArrayList();
	
	/**
	 * TEntryInfo records, one per bill-bound manual node with a non-empty meta key.
	 */
	private List		entryInfos	= new ArrayList();
	
	public WorkflowExtendInfoCreator(GraphModel workflow) {
		super();
		this.workflow = workflow;
	}
	
	/**
	 * 获取头表信息
	 */
	public List getHeadInfo() {
		// Returns the live list, not a copy; it stays empty until extractInfo has run.
		return this.headInfos;
	}
	
	/**
	 * 获取分录表信息
	 */
	public List getEntryInfo() {
		// Returns the live list, not a copy; it stays empty until extractInfo has run.
		return this.entryInfos;
	}
	
	/**
	 * 对流程进行扫描，提取用以保存的信息
	 */
	public void extractInfo() {
		FlowNode node = null;
		Iterator iter = this.workflow.getNodes().iterator();
		// The runtime environment is fetched once and reused for every new ID request in both the
		// begin-node pass and the split-transition pass.
		Env runtimeEnv = App.getEnv(null);
		while (iter.hasNext()) {
			node = (FlowNode) iter.next();
			
			// 1.收集头表信息
			if (node instanceof BPMBeginNode) {
				BPMBeginNode beginNode = (BPMBeginNode) node;
				TWorkflowProperty tWorkflowProperty = beginNode.getWorkflowProperty();
				
				String workflowKey = tWorkflowProperty.getKey();
				String workflowCaption = tWorkflowProperty.getCaption();
				int workflowID = tWorkflowProperty.getID();
				String entryKey = node.getKey();
				
				THeadInfo headInfo = new THeadInfo();
				headInfo.setWorkflowKey(workflowKey);
				headInfo.setWorkflowCaption(workflowCaption);
				headInfo.setWorkflowID(workflowID);
				headInfo.setWorkflowEntryNodeKey(entryKey);
				
				// 生成新的BPMID,并且保存
				workflowID = headInfo.getWorkflowID();
				// -1 marks a workflow with no ID yet. A new one is allocated and also stored in
				// the begin node's workflow property under id, so the diagram keeps the allocated
				// ID.
				if (workflowID == -1) {
					workflowID = WorkFlowAction.applyNewBPMID(runtimeEnv);
					headInfo.setWorkflowID(workflowID);
					tWorkflowProperty.setPropertyValue("id", workflowID);
				}
				
				this.headInfos.add(headInfo);
			}
		}
		
		// 2.收集分录表信息.
		// 2.1收集绑定业务的手工任务中的信息
		TEntryInfo entryInfo = null;
		FlowNode flowNode = null;
		BPMManualInputNode manualNode = null;
		GraphModel graph = this.workflow;
		// The graph's tag is taken as its workflow property, and its key becomes the key of every
		// entry record.
		TWorkflowProperty tWorkflowProperty = (TWorkflowProperty) graph.tag;
		Iterator it = this.workflow.getNodes().iterator();
		while (it.hasNext()) {
			flowNode = (FlowNode) it.next();
			if (flowNode instanceof BPMManualInputNode) {
				manualNode = (BPMManualInputNode) flowNode;
				
				// The manual node's inner node decides whether the manual node is bill-bound; the
				// cast to WFBillBindingNode happens only after the secondary type check.
				FlowNode secondNode = (FlowNode) manualNode.getInnerNode();
				// 32: 绑定单据的节点
				if (secondNode.getSecondrayType() == 32) {
					WFBillBindingNode billBindingNode = (WFBillBindingNode) secondNode;
					String metaKey = VariantConvertor.toString(billBindingNode.getPropertyValue("MetaKey"));
					String entryNodeCaption = manualNode.getCaption();
					// Nodes with a null or empty MetaKey add no entry record. The entry's caption
					// comes from the manual node, and its participators are the inner node's
					// property object as stored.
					if (metaKey != null && !metaKey.isEmpty()) {
						String description = VariantConvertor
								.toString(manualNode.getPropertyValue("description"));
						entryInfo = new TEntryInfo();
						entryInfo.setMetaKey(metaKey);
						entryInfo.setCaption(entryNodeCaption);
						entryInfo.setDescription(description);
						entryInfo.setKey(tWorkflowProperty.getKey());
						entryInfo.setParticipatorCollection((ParticipatorCollection) billBindingNode
								.getPropertyValue("participatorCollection"));
						this.entryInfos.add(entryInfo);
					}
				}
			}
		}
		
		// 2.2收集转向表达式信息
		List traLinks = new ArrayList();
		// Every element in graph.nodes is checked, and only those of primary type 1 are collected
		// as links.
		List links = graph.nodes;
		Iterator elemIt = links.iterator();
		while (elemIt.hasNext()) {
			DiagramElement lElem = (DiagramElement) elemIt.next();
			// 1: 连线类元素
			if (lElem.getPrimaryType() == 1) {
				traLinks.add((AbstractLinkElement) lElem);
			}
		}
		it = traLinks.iterator();
		while (it.hasNext()) {
			AbstractLinkElement link = (AbstractLinkElement) it.next();
			if (link instanceof BPMTransitionLink) {
				BPMTransitionLink bpmTransitionLink = (BPMTransitionLink) link;
				Object transitionType = bpmTransitionLink.getPropertyValue("TransitionType");
				// Only BPM transition links whose TransitionType is split, compared without regard
				// to case, are counted; a null string never matches.
				if ("split".equalsIgnoreCase(VariantConvertor.toString(transitionType))) {
					TWorkflowProperty workflowProperty = bpmTransitionLink.getWorkflowProperty();
					
					String workflowKey = workflowProperty.getKey();
					String workflowCaption = workflowProperty.getCaption();
					int workflowID = workflowProperty.getID();
					// A split transition gets its own head record, keyed by the link's key instead
					// of a node key, with its workflow property read from the link.
					String entryKey = bpmTransitionLink.getKey();
					
					THeadInfo headInfo = new THeadInfo();
					headInfo.setWorkflowKey(workflowKey);
					headInfo.setWorkflowCaption(workflowCaption);
					headInfo.setWorkflowID(workflowID);
					headInfo.setWorkflowEntryNodeKey(entryKey);
					
					// 生成新的BPMID,并且保存
					workflowID = headInfo.getWorkflowID();
					// Same ID allocation as for begin nodes, with the new ID written back to this
					// link's workflow property.
					if (workflowID == -1) {
						workflowID = WorkFlowAction.applyNewBPMID(runtimeEnv);
						headInfo.setWorkflowID(workflowID);
						workflowProperty.setPropertyValue("id", workflowID);
					}
					
					this.headInfos.add(headInfo);
				}
			}
		}
	}
	
}
