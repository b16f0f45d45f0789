/*
 * Builds a BPMN diagram node from a workflow Node and an already created FlowNode. The constructor
 * fills a name-to-prototype table. load() looks up the prototype named by the class string, makes
 * a fresh instance, runs the child loader against the FlowNode, then copies the FlowNode's
 * identity and sub nodes plus the Node's size and layer onto the new instance. Subclasses call
 * super.load() first and then add type-specific properties to the result.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeLoadImpl;
import com.vellelia.myerp.workflow.element.bpmnode.BPMAutoTaskNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBaseNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBeginNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMEndNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMEventNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMForkNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMJoinNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMJudgeNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMManualInputNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMManualTaskNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMStateNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMSubProcessNode;
import com.vellelia.myerp.workflow.model.node.Node;

import java.util.HashMap;

import unnamed.FlowNode;

/**
 * 节点图元加载器
 * 加载流程建模相关属性到图元上
 *
 */
public class BPBaseNodeLoadImpl {
	/**
	 * Key into nodeFactories; it picks which BPM node class load() instantiates.
	 */
	private String nodeType = null;
	/**
	 * Fills element with the base properties; it runs at the start of every load().
	 */
	private INodeLoadImpl childLoader = null;
	private FlowNode element = null;
	
	/**
	 * Raw map from node class name to a BPMBaseNode prototype, rebuilt for each loader, so each
	 * loader holds its own prototypes created with its own site.
	 */
	@SuppressWarnings("unchecked")
	private HashMap nodeFactories = null;
	
	/**
	 * Protected so subclasses can cast it to their own model type after super.load() returns.
	 */
	protected Node node = null;
	
	@SuppressWarnings("unchecked")
	public BPBaseNodeLoadImpl(IElementClientSite site, String clazz, INodeLoadImpl child, FlowNode element, Node node)
	{
		 this.nodeType = clazz;
		 this.childLoader = child;
		 this.element = element;
		 this.node = node;
		 
		 nodeFactories = new HashMap();
         // Each node kind has both a BPM-prefixed and a BP-prefixed key mapping to the same class,
         // so either spelling loads; BPMStateNode is reachable only through its BPM-prefixed name.
         Object[][] entries = new Object[][] {
                {"BPMAutoTaskNode", new BPMAutoTaskNode(site)},
                {"BPMBeginNode", new BPMBeginNode(site)},
                {"BPMEndNode", new BPMEndNode(site)},
                {"BPMEventNode", new BPMEventNode(site)},
                {"BPMForkNode", new BPMForkNode(site)},
                {"BPMJoinNode", new BPMJoinNode(site)},
                {"BPMJudgeNode", new BPMJudgeNode(site)}, 
                {"BPMManualInputNode", new BPMManualInputNode(site)},
                {"BPMManualTaskNode", new BPMManualTaskNode(site)},
                {"BPMSubProcessNode", new BPMSubProcessNode(site)},
                {"BPMStateNode", new BPMStateNode(site)},
                
                {"BPAutoTaskNode", new BPMAutoTaskNode(site)},
                {"BPBeginNode", new BPMBeginNode(site)},
                {"BPEndNode", new BPMEndNode(site)},
                {"BPEventNode", new BPMEventNode(site)},
                {"BPForkNode", new BPMForkNode(site)},
                {"BPJoinNode", new BPMJoinNode(site)},
                {"BPJudgeNode", new BPMJudgeNode(site)}, 
                {"BPManualInputNode", new BPMManualInputNode(site)},
                {"BPManualTaskNode", new BPMManualTaskNode(site)},
                {"BPSubProcessNode", new BPMSubProcessNode(site)} 
		 };
		 
         // 节点名 --> 节点原型
         for (int i = 0, l = entries.length; i < l; i++) {
            String   key = (String) entries[i][0];
            BPMBaseNode value = (BPMBaseNode) entries[i][1];
            
            this.nodeFactories.put(key, value);
         }
	}
	
	public FlowNode load()
	{
		// The stored object is only a prototype and is not itself returned; newInstance() supplies
		// the node handed back, so the same prototypes serve repeated calls.
		BPMBaseNode baseNode = (BPMBaseNode) this.nodeFactories.get(this.nodeType);
		BPMBaseNode ret = baseNode.newInstance();
		
		// Runs before the copies below, so everything the child writes onto element, such as the
		// sub nodes BaseNodeLoadImpl adds, is in place when they are read.
		this.childLoader.load();
		
		ret.setInnerNode(this.element);
		ret.setSubNodeList(element.getSubNodeList());
		ret.setID(element.getID());
		ret.setKey(element.getKey());
		ret.setCaption(element.getCaption());
		// Size and layer are taken from the model Node, not from element.
		ret.setWidth(node.getWidth());
		ret.setHeight(node.getHeight());
		ret.setLayerAt(node.getLayerIndex());
		
		return ret;
	}	
}
