/*
 * Holds one workflow model: its nodes, swimlines, head and entry info lists, shapes, and a
 * WorkflowProperties object that most accessors pass through to. readProperties fills the model
 * from a DOM element in a fixed order: first the profile attributes, then the child elements, then
 * the custom info map, and last the merge of bill permission records into WFBillInfo entries.
 * writeProperties emits the same data back. Lookups by node id and swimline key go through maps
 * that are built on first use. doPostRead or doGenerateUI link each transition to its source and
 * destination nodes by key.
 */
package com.vellelia.myerp.workflow.model;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.model.attribute.BillPerm;
import com.vellelia.myerp.workflow.model.attribute.BillPermDetail;
import com.vellelia.myerp.workflow.model.attribute.CustomInfoUtil;
import com.vellelia.myerp.workflow.model.attribute.EntryInfo;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.HeadInfo;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.attribute.WorkflowProperties;
import com.vellelia.myerp.workflow.model.node.ModelNodeFactory;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.NodeDomUtil;
import com.vellelia.myerp.workflow.model.node.Swimline;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.model.virtualproperty.BillInfo;
import com.vellelia.myerp.workflow.model.virtualproperty.IProperty;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Scalar settings live in properties, not in this class, so the pass-through getters and setters
 * below read and write that shared object.
 */
public class WorkFlow implements PropertyUpdate, WFElement, IProperty, Serializable {
	private static final long serialVersionUID = -3755651765758176074L;

	private List headInfoCollection = new ArrayList();

	private List entryInfoCollection = new ArrayList();

	/**
	 * Filled and written through the dedicated readShapeCollection/writeShapeCollection helpers
	 * rather than the generic collection ones.
	 */
	private List shapeCollection = new ArrayList();
	
	private String typeInfo="";

	/**
	 * Top-level nodes only; assistance nodes hang off each node and are reached here only through
	 * buildMap.
	 */
	private List nodes = new ArrayList();

	private List swimlineCollection = new ArrayList();
	
	private WorkflowProperties properties = new WorkflowProperties();

	/**
	 * Cache from node id to Node, covering top-level and assistance nodes; null until buildMap
	 * runs, and not refreshed by addNode or setNodes.
	 */
	private HashMap mapNodes = null;

	/**
	 * Cache from Swimline.getKey() to Swimline, built together with mapNodes.
	 */
	private HashMap mapSwimline = null;
	
	/**
	 * Kept only in memory; neither readProperties nor writeProperties touches it.
	 */
	private String billInfoKey = "";
	
	public WorkFlow() {
		super();
	}
	
	public void setTypeInfo(String typeInfo) {
		this.typeInfo = typeInfo;
	}

	public String getTypeInfo() {
		return this.typeInfo;
	}

	/**
	 * The TypeInfo attribute is read with an empty fallback, so a missing attribute leaves
	 * typeInfo non-null.
	 */
	public void readProfile(org.w3c.dom.Document doc, org.w3c.dom.Element elmFlow){
		properties.readProfile(doc, elmFlow);
        this.typeInfo = DomHelper.readAttribute(elmFlow, "TypeInfo", "");
	}

	/**
	 * Dispatches one child element by tag name. Any tag ModelNodeFactory accepts as a node is
	 * checked first and becomes one Node appended to nodes in document order. The four named
	 * collection tags fill their matching lists. Every other tag goes to
	 * properties.readCollection, so unrecognised tags are not dropped here.
	 */
	public void readCollection(Document doc, Element elm) {
		String tagName = elm.getTagName();
		if (ModelNodeFactory.isNode(tagName)) {
			Node node = ModelNodeFactory.createElement(tagName);
			node.readProperties(doc, elm);
			this.nodes.add(node);
		} else if ("SwimlineCollection".equals(tagName)) {
			NodeDomUtil.readCollection(doc, elm, this.swimlineCollection, Swimline.class);
		} else if ("HeadInfoCollection".equals(tagName)) {
			NodeDomUtil.readCollection(doc, elm, this.headInfoCollection, HeadInfo.class);
		} else if ("EntryInfoCollection".equals(tagName)) {
			NodeDomUtil.readCollection(doc, elm, this.entryInfoCollection, EntryInfo.class);
		} else if ("ShapeCollection".equals(tagName)) {
			NodeDomUtil.readShapeCollection(doc, elm, this.shapeCollection);
		}else {
			this.properties.readCollection(doc, elm);
		}
	}

	/**
	 * Order matters: the child elements must be read before the bill permission merge, because
	 * that merge looks nodes up by id and reads the permission lists that properties gathered from
	 * those children.
	 */
	public void readProperties(org.w3c.dom.Document doc, org.w3c.dom.Element elmFlow) {
		readProfile(doc, elmFlow);
		NodeDomUtil.readChildElements(doc, elmFlow, this);
		CustomInfoUtil.buildMap(properties.getCustomInfoCollection(), properties.getCustomInfoMap());
		
		List listBillPerm = properties.getListBillPerm();
		List listBillPermDetail = properties.getListBillPermDetail();
		// For each BillPerm, nodeID -1 targets the workflow-level bill info list. Any other id
		// targets the bill info list of the node with that id, but only if that node implements
		// BillInfo. A missing node, or a node of another type, skips the record.
		if(listBillPerm.size() > 0){
			for(Iterator iterBP = listBillPerm.iterator(); iterBP.hasNext();){
				BillPerm bp = (BillPerm)iterBP.next();
				String metaKey = bp.getMetaKey();
				int nodeID = bp.getNodeID();
				List ListInfoCollection = null;
				boolean isAdd = true;
				if(nodeID == -1){
					ListInfoCollection = properties.getBillInfoCollection();
				}else{
					// The first lookup builds mapNodes from the nodes read so far; if the map was
					// already built earlier, it is not refreshed here.
					Node node = getNodeByID(nodeID);
					if(node != null && (node instanceof com.vellelia.myerp.workflow.model.virtualproperty.BillInfo)){
						ListInfoCollection = ((BillInfo)node).getBillInfoCollection();
					}else{
						isAdd = false;
					}
				}
					
				// Prevents duplicates: if the target list already holds an entry with the same
				// metaKey, nothing is added. For example, a BillPerm with metaKey "A" for node 3,
				// where node 3 already has an "A" entry, is skipped.
				if(ListInfoCollection != null){
					WFBillInfo info = null;
					for(Iterator iterInfo = ListInfoCollection.iterator(); iterInfo.hasNext();){
						info = (WFBillInfo)iterInfo.next();
						if(info.getMetaKey().equals(metaKey)){
							isAdd = false;
						}
					}
				}
				
				if(isAdd){
					WFBillInfo billinfo = new WFBillInfo();
					billinfo.setMetaKey(metaKey);
					
					// Only details matching both the metaKey and the nodeID are copied. permType 0
					// becomes a UI operation permission carrying its enable flag, 1 becomes a
					// field permission carrying its editable and visible flags, and any other type
					// is ignored.
					if(listBillPermDetail != null){
						for(Iterator iterD = listBillPermDetail.iterator(); iterD.hasNext();){
							BillPermDetail detail = (BillPermDetail)iterD.next();
							if(detail.getMetaKey().equals(metaKey) && (detail.getNodeID() == nodeID)){
								if(detail.getPermType() == 0){
									UIOptPermission opt = new UIOptPermission();
									opt.setOptKey(detail.getPermKey());
									opt.setEnable(detail.isEnable());
									billinfo.getOptCollection().add(opt);
								}
								else if(detail.getPermType() == 1){
									FieldPermission field = new FieldPermission();
									field.setFieldKey(detail.getPermKey());
									field.setEditable(detail.isEditable());
									field.setVisible(detail.isVisible());
									billinfo.getFieldCollection().add(field);
								}									
							}
						}
					}				
					ListInfoCollection.add(billinfo);
				}				
			}			
		}	
		
	}

	/**
	 * Writes in a fixed order: properties attributes, TypeInfo, then the head, entry, swimline,
	 * shape and node collections.
	 */
	public void writeProperties(org.w3c.dom.Document doc, org.w3c.dom.Element elmFlow) {
		properties.writeProperties(doc, elmFlow);
		DomHelper.writeAttribute(elmFlow, "TypeInfo", this.typeInfo, "", false);
		
		NodeDomUtil.writeCollection(doc, elmFlow, "HeadInfoCollection", this.headInfoCollection);
		NodeDomUtil.writeCollection(doc, elmFlow, "EntryInfoCollection", this.entryInfoCollection);
		NodeDomUtil.writeCollection(doc, elmFlow, "SwimlineCollection", this.swimlineCollection);
		NodeDomUtil.writeShapeCollection(doc, elmFlow, "ShapeCollection", this.shapeCollection);
		NodeDomUtil.writeNodeCollection(doc, elmFlow, this.nodes);
	}

	/**
	 * Stores the given list itself; call buildMap or rebuildMap afterwards so that getNodeByID
	 * does not serve the old nodes.
	 */
	public void setNodes(List nodes) {
		this.nodes = nodes;
	}

	/**
	 * Returns the live object; replacing it with setWorkflowProperties changes what every
	 * delegating accessor below reads and writes.
	 */
	public WorkflowProperties getWorkflowProperties() {
		return this.properties;
	}

	public void setWorkflowProperties(WorkflowProperties properties) {
		this.properties = properties;
	}

	public int getId() {
		return this.properties.getId();
	}

	public void setId(int id) {
		this.properties.setId(id);;
	}

	public String getKey() {
		return this.properties.getKey();
	}

	public void setKey(String key) {
		this.properties.setKey(key);
	}

	public Integer getVersion() {
		return this.properties.getVersion();
	}

	public void setVersion(Integer version) {
		this.properties.setVersion(version);
	}

	public String getCaption() {
		return this.properties.getCaption();
	}

	public void setCaption(String caption) {
		this.properties.setCaption(caption);
	}

	public String getBillKey() {
		return this.properties.getBillKey();
	}

	public void setBillKey(String billKey) {
		this.properties.setBillKey(billKey);
	}

	public String getDesc4Instance() {
		return this.properties.getDesc4Instance();
	}

	public void setDesc4Instance(String desc4Instance) {
		this.properties.setDesc4Instance(desc4Instance);
	}

	/**
	 * Does not update mapNodes; a node added after the map exists is not found by getNodeByID
	 * until the map is rebuilt.
	 */
	public void addNode(Node node) {
		nodes.add(node);
	}

	public List getNodes() {
		return nodes;
	}

	/**
	 * Scans every node's transitions and returns the first one whose source and destination keys
	 * both match, ignoring case, or null. It calls getKey on each transition's source and
	 * destination nodes, so those nodes should already be linked by doPostRead or doGenerateUI.
	 */
	public Transition getTriansition(String sourceNode, String destNode) {
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node) nodes.get(i);
			for (Iterator it = node.getTransitionCollection().iterator(); it.hasNext();) {
				Transition trans = (Transition) it.next();
				if (trans.getSourceNode().getKey().equalsIgnoreCase(sourceNode) && trans.getDestNode().getKey().equalsIgnoreCase(destNode)) {
					return trans;
				}
			}
		}
		return null;
	}

	/**
	 * Reuses the existing maps by clearing them. Assistance nodes go into the same id map, so
	 * getNodeByID finds them; if two nodes share an id, the one put later wins. Only one level of
	 * assistance nodes is walked.
	 */
	public void buildMap() {
		if (mapNodes == null) {
			mapNodes = new HashMap();
		} else {
			mapNodes.clear();
		}

		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			Node node = (Node) iter.next();
			mapNodes.put(node.getId(), node);
			java.util.List assistanceCollection = node.getAssistanceCollection();
			for (Iterator i = assistanceCollection.iterator(); i.hasNext();) {
			      Node n = (Node)i.next();
			      mapNodes.put(n.getId(), n);
			}
		}
		
		if (mapSwimline == null) {
			mapSwimline = new HashMap();
		} else {
			mapSwimline.clear();
		}
		for (Iterator iter = swimlineCollection.iterator(); iter.hasNext();) {
			Swimline sline = (Swimline) iter.next();
			mapSwimline.put(sline.getKey(), sline);
		}
	}
	
	/**
	 * Drops both maps and builds fresh instances; the resulting contents are the same as buildMap
	 * would produce.
	 */
	public void rebuildMap() {
		this.mapNodes = null;
		this.mapSwimline = null;
		this.buildMap();
	}
	
	/**
	 * Builds the maps on first use; returns null for an unknown key.
	 */
	public Swimline getSwimlineByKey(String sKey){
		if (mapSwimline == null) {
			buildMap();
		}
		return (Swimline) mapSwimline.get(sKey);
	}

	/**
	 * Shares the lazy build with getSwimlineByKey, so either call fills both maps.
	 */
	public Node getNodeByID(int id) {
		if (mapNodes == null) {
			buildMap();
		}
		return (Node) mapNodes.get(id);
	}

	/**
	 * Scans only top-level nodes, ignoring case and skipping the map, so assistance nodes are
	 * never returned. key must be non-null, since equalsIgnoreCase is called on it.
	 */
	public Node getNodeByKey(String key) {
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			Node node = (Node) iter.next();
			if (key.equalsIgnoreCase(node.getKey())) {
				return node;
			}
		}
		return null;
	}

	public String getStartAction() {
		return this.properties.getStartAction();
	}

	public void setStartAction(String startAction) {
		this.properties.setStartAction(startAction);
	}

	public String getAuditDenyRouteNode() {
		return this.properties.getAuditDenyRouteNode();
	}

	public void setAuditDenyRouteNode(String auditDenyRouteNode) {
		this.properties.setAuditDenyRouteNode(auditDenyRouteNode);
	}

	public String getAuditDenyOperation() {
		return this.properties.getAuditDenyOperation();
	}

	public void setAuditDenyOperation(String auditDenyOperation) {
		this.properties.setAuditDenyOperation(auditDenyOperation);
	}

	public List getReservedBillColumnCollection() {
		return this.properties.getReservedBillColumnCollection();
	}

	public void setReservedBillColumnCollection(List reservedBillColumnCollection) {
		this.properties.setReservedBillColumnCollection(reservedBillColumnCollection);
	}

	public List getExceptionEntries() {
		return this.properties.getExceptionEntries();
	}

	public void setExceptionEntries(List exceptionEntries) {
		this.properties.setExceptionEntries(exceptionEntries);
	}

	public List getSwimlineCollection() {
		return swimlineCollection;
	}

	public void setSwimlineCollection(List swimlineCollection) {
		this.swimlineCollection = swimlineCollection;
	}

	public List getHeadInfoCollection() {
		return headInfoCollection;
	}

	public void setHeadInfoCollection(List headInfoCollection) {
		this.headInfoCollection = headInfoCollection;
	}

	public List getEnryInfoCollection() {
		return entryInfoCollection;
	}

	public void setEntryInfoCollection(List entryInfoCollection) {
		this.entryInfoCollection = entryInfoCollection;
	}

	public List getShapeCollection() {
		return shapeCollection;
	}

	public void setShapeCollection(List shapeCollection) {
		this.shapeCollection = shapeCollection;
	}

	public void setCustomData(String key, String value) {
		this.properties.setCustomData(key, value);
	}

	public String getCustomData(String key) {
		return this.properties.getCustomData(key);
	}

	public boolean existCustomData(String key) {
		return this.properties.existCustomData(key);
	}

	public List getCustomInfoCollection() {
		return this.properties.getCustomInfoCollection();
	}

	public void setCustomInfoCollection(List customInfoCollection) {
		this.properties.setCustomInfoCollection(customInfoCollection);

	}

	public String getVariableRefDicts() {
		return this.properties.getVariableRefDicts();
	}

	public void setVariableRefDicts(String variableRefDicts) {
		this.properties.setVariableRefDicts(variableRefDicts);
	}

	public void setStartCondition(String startCondition) {
		this.properties.setStartCondition(startCondition);
	}

	public String getStartCondition() {
		return this.properties.getStartCondition();
	}

	public String getPostCreateWorkItemTrigger() {
		return this.properties.getPostCreateWorkItemTrigger();
	}

	public void setPostCreateWorkItemTrigger(String postCreateWorkItemTrigger) {
		this.properties.setPostCreateWorkItemTrigger(postCreateWorkItemTrigger);
	}

	public String getPostFinishWorkItemTrigger() {
		return this.properties.getPostFinishWorkItemTrigger();
	}

	public void setPostFinishWorkItemTrigger(String postFinishWorkItemTrigger) {
		this.properties.setPostFinishWorkItemTrigger(postFinishWorkItemTrigger);
	}

	public void setWorkitemPreAction(String workitemPreAction) {
		this.properties.setWorkitemPreAction(workitemPreAction);
	}

	public String getWorkitemPreAction() {
		return this.properties.getWorkitemPreAction();
	}

	public void setEntryAction(String entryAction) {
		this.properties.setEntryAction(entryAction);
	}

	public String getEntryAction() {
		return this.properties.getEntryAction();
	}

	public String getTagName() {
		return "WorkFlow";
	}

	/**
	 * Runs three passes. First it links each transition to its nodes, then every node generates
	 * its UI, and only then does every transition generate its UI.
	 */
	public void doGenerateUI(INodeUIFacade facade) {
        for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            Node node = (Node) iter.next();
            for (Iterator it = node.getTransitionCollection().iterator(); it.hasNext();) {
                Transition transition = (Transition) it.next();

                // When the target key matches no top-level node, destNode is null, which differs
                // from node, so the destination is set to null. A transition whose target is its
                // own node keeps the source and destination it already had.
                Node destNode = this.getNodeByKey(transition.getTrgNode());
                if (destNode != node) {
                    transition.setDestNode(destNode);
                    transition.setSourceNode(node);
                }
            }
        }

        for (Iterator iter2 = nodes.iterator(); iter2.hasNext();) {
            Node node = (Node) iter2.next();
            node.doGenerateUI(facade);
        }
        for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            Node node = (Node) iter.next();
            for (Iterator it = node.getTransitionCollection().iterator(); it.hasNext();) {
                Transition tran = (Transition) it.next();
                tran.doGenerateUI(facade);
            }
        }
        

    }
	
	 public void doModifyBeforeSave(){
	 }
	
	public void setNodeIDUsedMark(int nodeIDUsedMark){
		this.properties.setNodeIDUsedMark(nodeIDUsedMark);
	}
	
	public int getNodeIDUsedMark(){
		return this.properties.getNodeIDUsedMark();
	}
	
	public void setParticipatorCollection(List participatorCollection){
		this.properties.setParticipatorCollection(participatorCollection);
	}
	
	public List getParticipatorCollection(){
		return this.properties.getParticipatorCollection();
	}
	
	public void setStartInstanceIcon(String startInstanceIcon){
		this.properties.setStartInstanceIcon(startInstanceIcon);
	}
	
	public String getStartInstanceIcon(){
		return this.properties.getStartInstanceIcon();
	}
	
	public void setStartInstancePreCondition(String startInstancePreCondition){
		this.properties.setStartInstancePreCondition(startInstancePreCondition);
	}
	
	public String getStartInstancePreCondition(){
		return this.properties.getStartInstancePreCondition();
	}
	
	public void setPostStartUIAction(String postStartUIAction){
		this.properties.setPostStartUIAction(postStartUIAction);
	}
	
	public String getPostStartUIAction(){
		return this.properties.getPostStartUIAction();
	}
	
	public void setBillInfoCollection(List billInfoCollection){
		this.properties.setBillInfoCollection(billInfoCollection);
	}
	
	public List getBillInfoCollection(){
		return this.properties.getBillInfoCollection();
	}
	
	public String getState(){
		return this.properties.getState();
	}
	
	public void setState(String state){
		this.properties.setState(state);
	}

	public void setOptTrigger(boolean optTrigger) {
		this.properties.setOptTrigger(optTrigger);
	}

	public boolean isOptTrigger() {
		return this.properties.isOptTrigger();
	}

	public void setOptKey(String optKey) {
		this.properties.setOptKey(optKey);
	}

	public String getOptKey() {
		return this.properties.getOptKey();
	}

	public boolean isUseReEnterMode() {
		return this.properties.isUseReEnterMode();
	}

	public void setUseReEnterMode(boolean useReEnterMode) {
		this.properties.setUseReEnterMode(useReEnterMode);
	}
	
	public void setPostStartMidAction(String postStartMidAction){
		this.properties.setPostStartMidAction(postStartMidAction);
	}
	
	public String getPostStartMidAction(){
		return this.properties.getPostStartMidAction();
	}
	
	public void setRelationKeyMapFormula(String formula) {

		this.properties.setRelationKeyMapFormula(formula);
      }
	
	public String getRelationKeyMapFormula() {
		
		return this.properties.getRelationKeyMapFormula();
    }
    
	/**
	 * Matches property names ignoring case; any other name is ignored. Key and Caption call
	 * toString on value, so value must be non-null for them, and ID is converted with
	 * VariantConvertor.toInt.
	 */
	public void updateProperty(String propName, Object value){
       if (propName.equalsIgnoreCase("Key")){
           setKey(value.toString());
       }else if (propName.equalsIgnoreCase("Caption")){
    	   setCaption(value.toString());
       }else if (propName.equalsIgnoreCase("ID")){
           setId(VariantConvertor.toInt(value));
       }
    }
	
	public void loadCustomData(Element customInfoNode) {
		
    }

    public void saveCustomData(Element customInfoNode) {
    	
    }

	public String getBillInfoKey() {
		return billInfoKey;
	}

	public void setBillInfoKey(String billInfoKey) {
		this.billInfoKey = billInfoKey;
	}
	
	/**
	 * Unlike the first pass of doGenerateUI, this sets the source and destination of every
	 * transition, including self-loops. The destination is null when the target key matches no
	 * top-level node.
	 */
	private void extractTransitionInfo() {
		for (Iterator iter = getNodes().iterator(); iter.hasNext();) {
            Node node = (Node) iter.next();
            for (Iterator it = node.getTransitionCollection().iterator(); it.hasNext();) {
                Transition transition = (Transition) it.next();
                Node destNode = this.getNodeByKey(transition.getTrgNode());
                transition.setDestNode(destNode);
                transition.setSourceNode(node);
            }
        }
	}
	
	/**
	 * Call after reading: it fills the id and swimline maps and links every transition's source
	 * and destination.
	 */
	public void doPostRead() {
		this.buildMap();
		this.extractTransitionInfo();
	}
}
