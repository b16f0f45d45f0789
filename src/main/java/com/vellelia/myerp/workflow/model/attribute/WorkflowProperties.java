/*
 * Holds the workflow-level settings of a workflow definition and moves them to and from an XML DOM
 * element. Scalar settings are XML attributes: readProfile reads them and writeProperties writes
 * them, each with a default. Seven lists correspond to named child collection elements, which
 * readCollection routes by tag name and writeProperties writes back. readProperties reads the
 * attributes, then the child elements through NodeDomUtil, then rebuilds the custom-info map from
 * the list. Custom data is looked up in that map and edited through setCustomData, which updates
 * the list and the map together. Getters return the live lists and map, so callers change this
 * object's state directly.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.workflow.model.node.NodeDomUtil;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkflowProperties implements WFElement {
	/**
	 * Raw lists of BillPerm and BillPermDetail items, filled by readCollection from
	 * BillPermCollection and BillPermDetailCollection; there are getters but no setters, so only
	 * DOM reading or edits to the returned list change them.
	 */
	private List listBillPerm = new ArrayList();
	private List listBillPermDetail = new ArrayList();

	private int id = -1; // WorkflowID
	private String key = "";

	/**
	 * Boxed Integer: writeProperties unboxes it with intValue(), so passing null to setVersion
	 * makes a later write throw NullPointerException.
	 */
	private Integer version = 1;

	private String caption = "示例流程";

	private String desc4Instance = "";

	private String billKey = "";

	private String startAction = "";

	private String auditDenyRouteNode = "";

	private String state = "";

	private boolean optTrigger = true;

	/**
	 * Public field, so it can be assigned directly as well as through setOptKey; readProfile and
	 * writeProperties both use "" as its default.
	 */
	public String optKey = "";

	private String auditDenyOperation = "";

	private List billInfoCollection = new ArrayList();

	private List reservedBillColumnCollection = new ArrayList();

	private List exceptionEntries = new ArrayList();

	/**
	 * Starts as null, but readProfile stores "" when the attribute is absent, so a new object and
	 * one read from XML hold different values here; startCondition below behaves the same way.
	 */
	private String variableRefDicts = null;

	private String startCondition = null;
	
	// 创建工作项任务后触发的公式
	private String postCreateWorkItemTrigger = "";
	
	// 工作项完成后触发的公式
	private String postFinishWorkItemTrigger = "";
	
	private String workitemPreAction = "";
	
	private String entryAction = "";
	
	private List participatorCollection = new ArrayList();
	
	private int nodeIDUsedMark = -1;
	
	private String startInstanceIcon = "StartInstance";
	
	/**
	 * A new object starts with "true", but readProfile falls back to "" and writeProperties uses
	 * "" as the default, so an object read from an element without this attribute holds "" rather
	 * than "true".
	 */
	private String startInstancePreCondition = "true";
	
	private int reStartInstance4BeginNode = -1;
	
	private String postStartUIAction = "";
	
	private String postStartMidAction = "";
	
	private String relationKeyMapFormula = "";
	
	/**
	 * 客户化信息
	 */
	private List customInfoCollection = new ArrayList();
	
	/**
	 * 客户化信息
	 */
	private HashMapKeyIgnoreCase mapCustomInfo = new HashMapKeyIgnoreCase();
	
	/**
	 * 是否采用假UI节点模式
	 */
	private boolean useReEnterMode = false;
	
	/**
	 * The order of steps matters: buildMap copies from customInfoCollection, so it runs after the
	 * child elements that fill that list have been read; run any earlier, it would see the list as
	 * it stood before reading.
	 */
	@Override
	public void readProperties(Document doc, Element element) {
		readProfile(doc, element);

		NodeDomUtil.readChildElements(doc, element, this);
		
		//buildMap
		if(this.customInfoCollection != null){
			// Fills mapCustomInfo from the list so getCustomData and existCustomData see the
			// entries just read; the null check guards against setCustomInfoCollection(null).
			CustomInfoUtil.buildMap(this.customInfoCollection, this.mapCustomInfo);
		}
		
	}

	/**
	 * The third argument of each call is the default value, and most defaults mirror the field
	 * initializers. useReEnterMode and the lists are not touched here.
	 */
	@Override
	@SuppressWarnings(value = { "unchecked" })
	public void readProfile(Document doc, Element element) {
		id = DomHelper.readAttribute(element, "ID", -1);
		key = DomHelper.readAttribute(element, "Key", "");
		version = DomHelper.readAttribute(element, "Version", 1);
		caption = DomHelper.readAttribute(element, "Caption", "示例流程");
		desc4Instance = DomHelper.readAttribute(element, "Desc4Instance", "");
		billKey = DomHelper.readAttribute(element, "BillKey", "");
		startAction = DomHelper.readAttribute(element, "StartAction", "");
		auditDenyRouteNode = DomHelper.readAttribute(element, "AuditDenyRouteNode", "");
		state = DomHelper.readAttribute(element, "State", "");
		optTrigger = DomHelper.readAttribute(element, "OptTrigger", true);
		optKey = DomHelper.readAttribute(element, "OptKey", "");
		
		auditDenyOperation = DomHelper.readAttribute(element, "AuditDenyOperation", "");
		variableRefDicts = DomHelper.readAttribute(element, "VariableRefDicts", "");
		startCondition = DomHelper.readAttribute(element, "StartCondition", "");
		postCreateWorkItemTrigger = DomHelper.readAttribute(element, "PostCreateWorkItemTrigger", "");
		postFinishWorkItemTrigger = DomHelper.readAttribute(element, "PostFinishWorkItemTrigger", "");
		workitemPreAction = DomHelper.readAttribute(element, "WorkitemPreAction", "");
		entryAction = DomHelper.readAttribute(element, "EntryAction", "");
		nodeIDUsedMark = DomHelper.readAttribute(element, "NodeIDUsedMark", -1);
		startInstanceIcon = DomHelper.readAttribute(element, "StartInstanceIcon", "StartInstance");
		startInstancePreCondition = DomHelper.readAttribute(element, "StartInstancePreCondition", "");
		reStartInstance4BeginNode = DomHelper.readAttribute(element, "ReStartInstance4BeginNode", -1);
		postStartUIAction = DomHelper.readAttribute(element, "PostStartUIAction", "");
		postStartMidAction = DomHelper.readAttribute(element, "PostStartMidAction", "");
		relationKeyMapFormula = DomHelper.readAttribute(element, "RelationKeyMapFormula", "");
	}
	
	public List getListBillPerm() {
		return listBillPerm;
	}
	public List getListBillPermDetail() {
		return listBillPermDetail;
	}

	/**
	 * Handles one child element: its tag name picks the list that receives the items and the class
	 * each item is built as. A tag matching none of the seven names is ignored. The lists
	 * currently held by the fields are passed, so a list set through a setter beforehand is the
	 * one filled.
	 */
	@Override
	@SuppressWarnings(value = { "unchecked" })
	public void readCollection(Document doc, Element element) {
		String name = element.getTagName();
		if ("ReservedBillColumnCollection".equals(name)) {
			NodeDomUtil.readCollection(doc, element, this.reservedBillColumnCollection, ReservedBillColumn.class);
		} else if ("ExceptionEntries".equals(name)) {
			NodeDomUtil.readCollection(doc, element, exceptionEntries, ExceptionEntry.class);
		} else if ("ParticipatorCollection".equals(name)) {
			NodeDomUtil.readCollection(doc, element, participatorCollection, Participator.class);
		} else if ("BillInfoCollection".equals(name)) {
			NodeDomUtil.readCollection(doc, element, this.billInfoCollection, WFBillInfo.class);
		} else if ("CustomInfoCollection".equals(name)) {
			NodeDomUtil.readCollection(doc, element, this.customInfoCollection, CustomInfo.class);
		} else if ("BillPermCollection".equals(name)) {
			NodeDomUtil.readCollection(doc, element, this.listBillPerm, BillPerm.class);
		} else if ("BillPermDetailCollection".equals(name)) {
			NodeDomUtil.readCollection(doc, element, this.listBillPermDetail, BillPermDetail.class);
		}
	}

	/**
	 * Attribute names and defaults match readProfile one for one, and useReEnterMode is not
	 * written. The fifth argument is true for every attribute except State.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void writeProperties(Document doc, Element root) {
		DomHelper.writeAttribute(root, "ID", id, -1, true);
		DomHelper.writeAttribute(root, "Key", key, "", true);
		DomHelper.writeAttribute(root, "Version", version.intValue(), 1, true);
		DomHelper.writeAttribute(root, "Caption", caption, "示例流程", true);
		DomHelper.writeAttribute(root, "Desc4Instance", desc4Instance, "", true);
		DomHelper.writeAttribute(root, "BillKey", billKey, "", true);
		DomHelper.writeAttribute(root, "StartAction", startAction, "", true);
		DomHelper.writeAttribute(root, "AuditDenyRouteNode", auditDenyRouteNode, "", true);
		DomHelper.writeAttribute(root, "State", state, "", false);
		DomHelper.writeAttribute(root, "OptTrigger", this.optTrigger, true, true);
		DomHelper.writeAttribute(root, "OptKey", this.optKey, "", true);
		DomHelper.writeAttribute(root, "AuditDenyOperation", auditDenyOperation, "", true);
		DomHelper.writeAttribute(root, "VariableRefDicts", variableRefDicts, "", true);
		DomHelper.writeAttribute(root, "StartCondition", startCondition, "", true);
		DomHelper.writeAttribute(root, "PostCreateWorkItemTrigger", postCreateWorkItemTrigger, "", true);
		DomHelper.writeAttribute(root, "PostFinishWorkItemTrigger", postFinishWorkItemTrigger, "", true);
		DomHelper.writeAttribute(root, "WorkitemPreAction", workitemPreAction, "", true);
		DomHelper.writeAttribute(root, "EntryAction", entryAction, "", true);
		DomHelper.writeAttribute(root, "NodeIDUsedMark", nodeIDUsedMark, -1, true);
		DomHelper.writeAttribute(root, "StartInstanceIcon", startInstanceIcon, "StartInstance", true);
		DomHelper.writeAttribute(root, "StartInstancePreCondition", startInstancePreCondition, "", true);
		DomHelper.writeAttribute(root, "ReStartInstance4BeginNode", reStartInstance4BeginNode, -1, true);
		DomHelper.writeAttribute(root, "PostStartUIAction", postStartUIAction, "", true);
		DomHelper.writeAttribute(root, "PostStartMidAction", postStartMidAction, "", true);
		DomHelper.writeAttribute(root, "RelationKeyMapFormula", relationKeyMapFormula, "", true);
		
		// Child collections are written after all attributes, in this fixed order, under the tag
		// names readCollection recognises.
		NodeDomUtil.writeCollection(doc, root, "ReservedBillColumnCollection", reservedBillColumnCollection);
		NodeDomUtil.writeCollection(doc, root, "ExceptionEntries", exceptionEntries);
		NodeDomUtil.writeCollection(doc, root, "ParticipatorCollection", participatorCollection);
		NodeDomUtil.writeCollection(doc, root, "BillInfoCollection", billInfoCollection);
		NodeDomUtil.writeCollection(doc, root, "CustomInfoCollection", customInfoCollection);
		NodeDomUtil.writeCollection(doc, root, "BillPermCollection", listBillPerm);
		NodeDomUtil.writeCollection(doc, root, "BillPermDetailCollection", listBillPermDetail);
	}

	@Override
	public String getTagName() {
		// Returns null; this class supplies no tag name of its own.
		return null;
	}

	/**
	 * No UI is generated from these settings, and the body is empty.
	 */
	@Override
	public void doGenerateUI(INodeUIFacade nodeUIFacade) {
	}

	@Override
	public void doModifyBeforeSave() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns null only after setVersion(null); readProfile always supplies a value.
	 */
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public String getBillKey() {
		return billKey;
	}

	public void setBillKey(String billKey) {
		this.billKey = billKey;
	}
	
	public String getDesc4Instance() {
		return desc4Instance;
	}

	public void setDesc4Instance(String desc4Instance) {
		this.desc4Instance = desc4Instance;
	}

	public String getStartAction() {
		return startAction;
	}

	public void setStartAction(String startAction) {
		this.startAction = startAction;
	}

	public String getAuditDenyRouteNode() {
		return auditDenyRouteNode;
	}

	public void setAuditDenyRouteNode(String auditDenyRouteNode) {
		this.auditDenyRouteNode = auditDenyRouteNode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setOptTrigger(boolean optTrigger) {
		this.optTrigger = optTrigger;
	}

	public boolean isOptTrigger() {
		return optTrigger;
	}

	public void setOptKey(String optKey) {
		this.optKey = optKey;
	}

	public String getOptKey() {
		return optKey;
	}

	public String getAuditDenyOperation() {
		return this.auditDenyOperation;
	}

	public void setAuditDenyOperation(String operation) {
		this.auditDenyOperation = operation;
	}

	public String getPostStartUIAction() {
		return this.postStartUIAction;
	}

	public void setPostStartUIAction(String postStartUIAction) {
		this.postStartUIAction = postStartUIAction;
	}
	

	/**
	 * 返回ReservedBillColumnCollection
	 * @return
	 */
	public List getReservedBillColumnCollection() {
		return reservedBillColumnCollection;
	}

	/**
	 * 设置流程预留列字段集合 
	 * @param reservedBillColumnCollection
	 */
	public void setReservedBillColumnCollection(List reservedBillColumnCollection) {
		this.reservedBillColumnCollection = reservedBillColumnCollection;
	}


	/**
	 * Returns the live list that readCollection fills and writeProperties saves, not a copy.
	 */
	public List getExceptionEntries() {
		return exceptionEntries;
	}

	public void setExceptionEntries(List exceptionEntries) {
		this.exceptionEntries = exceptionEntries;
	}
	/**
	 * 设置扩展信息
	 * @param key
	 * @param value
	 */
	public void setCustomData(String key, String value) {
		
		// Updates the first list entry whose key matches ignoring case, or appends a new
		// CustomInfo if none matches, then stores the pair in the map. Example: given an entry
		// Color=red, setCustomData("color","blue") sets that entry's value to blue, leaves its
		// stored key as Color, and puts color->blue into the map.
		boolean exist = false;
		
		// Each element is cast to CustomInfo, so a list holding any other type throws
		// ClassCastException here.
		for (Object obj : this.customInfoCollection) {
			CustomInfo ci = (CustomInfo)obj;
			// Called on the stored key, so an entry with a null key throws NullPointerException. A
			// null argument matches nothing, so a new entry with a null key is added.
			if (ci.key.equalsIgnoreCase(key)) {
				ci.value = value;
				exist = true;
				// The loop stops at the first match, so any later entries with an equal key keep
				// their old values.
				break;
			}
		}
		
		if (!exist) {
			CustomInfo newInfo = new CustomInfo();
			newInfo.key = key;
			newInfo.value = value;
			this.customInfoCollection.add(newInfo);
		}
		// The put runs in both branches so the map holds the latest value whether the list entry
		// was updated or added.
		this.mapCustomInfo.put(key, value);
		

	}
	/**
	 * 返回扩展信息的值
	 * @param key
	 * @return
	 */
	public String getCustomData(String key) {
		// Reads only the map, so entries put into the list through getCustomInfoCollection or
		// setCustomInfoCollection are not seen until readProperties rebuilds the map or
		// setCustomData is called for that key.
		return (String)this.mapCustomInfo.get(key);
	}
	/**
	 * 判断扩展信息中是否有指定的key的值
	 * @param key
	 * @return
	 */
	public boolean existCustomData(String key) {
		// Checks only the map, so the same limits as getCustomData apply.
		return this.mapCustomInfo.containsKey(key);
	}
	/**
	 * 返回流程扩展信息集合
	 * @return
	 */
	public List getCustomInfoCollection() {
		// The live list that writeProperties saves; adding to it does not update mapCustomInfo.
		return this.customInfoCollection;
	}
	/**
	 * 设置流程的扩展信息集合
	 * @param infoCollection
	 */
	public void setCustomInfoCollection(List infoCollection) {
		// Replaces only the list; mapCustomInfo keeps its previous entries until readProperties or
		// setCustomData changes it.
		this.customInfoCollection = infoCollection;
	}
	/**
	 * 返回流程扩展信息集合
	 * @return
	 */
	public HashMapKeyIgnoreCase getCustomInfoMap() {
		// The live map; changes made to it are not copied into the list, and writeProperties saves
		// only the list.
		return this.mapCustomInfo;
	}
	/**
	 * 获取变量定义涉及到的数据对象集合
	 * @return
	 */
	public String getVariableRefDicts() {
		return this.variableRefDicts;
	}
	/**
	 * 变量定义涉及到的数据对象集合的标识串
	 * @param dictTags
	 */
	public void setVariableRefDicts(String dictTags) {
		this.variableRefDicts = dictTags;
	}
	/**
	 * 设置流程启动条件
	 * @param condition
	 */
	public void setStartCondition(String condition) {
		this.startCondition = condition;
	}
	/**
	 * 返回流程启动条件
	 * @return
	 */
	public String getStartCondition() {
		return this.startCondition;
	}
	
	/**
	 * 返回创建工作项任务后触发的公式
	 * @return
	 */
	public String getPostCreateWorkItemTrigger() {
		return this.postCreateWorkItemTrigger;
	}
	/**
	 * 创建工作项任务后触发的公式
	 * @param formula
	 */
	public void setPostCreateWorkItemTrigger(String formula){
		this.postCreateWorkItemTrigger = formula;
	}
	/**
	 * 返回工作项完成后触发的公式
	 * @return
	 */
	public String getPostFinishWorkItemTrigger() {
		return this.postFinishWorkItemTrigger;
	}
	/**
	 * 工作项完成后触发的公式
	 * @param formula
	 */
	public void setPostFinishWorkItemTrigger(String formula) {
		this.postFinishWorkItemTrigger = formula;
	}
	
	/**
	 * 设置工作项任务处理之前触发的公式
	 * @param formula
	 */
	public void setWorkitemPreAction(String formula) {
		this.workitemPreAction = formula;
	}
	/**
	 * 返回工作项任务处理之前触发的公式
	 * @return
	 */
	public String getWorkitemPreAction() {
		return this.workitemPreAction;
	}
	/**
	 * 设置流程进入后触发的公式
	 * @param formula
	 */
	public void setEntryAction(String formula) {
		this.entryAction = formula;
	}
	/**
	 * 返回流程进入后触发的公式
	 * @return String
	 */
	public String getEntryAction() {
		return this.entryAction;
	}
	
	/**
	 * 设置节点ID的使用标识
	 * @param nodeIDUsedMark
	 */
	public void setNodeIDUsedMark(int nodeIDUsedMark) {
		this.nodeIDUsedMark = nodeIDUsedMark;
	}
	
	/**
	 * 返回节点ID的使用标识
	 * @return
	 */
	public int getNodeIDUsedMark() {
		return nodeIDUsedMark;
	}
	
	/**
	 * Replacing the list means later readCollection calls fill the new list and writeProperties
	 * saves it.
	 */
	public void setParticipatorCollection(List participatorCollection) {
		this.participatorCollection = participatorCollection;
	}
	
	public List getParticipatorCollection() {
		return participatorCollection;
	}
	
	public void setStartInstanceIcon(String startInstanceIcon){
		this.startInstanceIcon = startInstanceIcon;
	}
	
	public String getStartInstanceIcon(){
		return startInstanceIcon;
	}
	
	public void setStartInstancePreCondition(String startInstancePreCondition){
		this.startInstancePreCondition = startInstancePreCondition;
	}
	
	public String getStartInstancePreCondition(){
		return startInstancePreCondition;
	}

	/**
	 * Same as for participators: the list passed here is the one readCollection fills and
	 * writeProperties saves.
	 */
	public void setBillInfoCollection(List billInfoCollection) {
		this.billInfoCollection = billInfoCollection;
	}

	public List getBillInfoCollection() {
		return billInfoCollection;
	}
	
	public void setReStartInstance4BeginNode(int reStartInstance4BeginNode) {
		this.reStartInstance4BeginNode = reStartInstance4BeginNode;
	}
	
	public int getReStartInstance4BeginNode() {
		return reStartInstance4BeginNode;
	}
	/**
	 * 返回是否采用假UI节点模式
	 * @return
	 */
	public boolean isUseReEnterMode() {
		// Held only in memory: neither readProfile nor writeProperties handles it, so a newly
		// built object starts with false and reading XML leaves the value unchanged.
		return useReEnterMode;
	}
	/**
	 * 设置是否采用假UI节点模式
	 * @param useReEnterMode
	 */
	public void setUseReEnterMode(boolean useReEnterMode) {
		this.useReEnterMode = useReEnterMode;
	}
	/**
	 * 返回工作项处理中间节点触发的公式
	 * @return
	 */
	public String getPostStartMidAction() {
		return postStartMidAction;
	}
	/**
	 * 设置工作项处理中间节点触发的公式
	 * @param postStartMidAction
	 */
	public void setPostStartMidAction(String postStartMidAction) {
		this.postStartMidAction = postStartMidAction;
	}

	/**
	 * 获取流程实例关联公式
	 * @return
	 */
	public String getRelationKeyMapFormula() {
		return relationKeyMapFormula;
	}
	/**
	 * 设置流程实例关联公式
	 * @param relationKeyMapFormula
	 */
	public void setRelationKeyMapFormula(String relationKeyMapFormula) {
		// Stored as given; it is read and written as the RelationKeyMapFormula attribute with ""
		// as the default.
		this.relationKeyMapFormula = relationKeyMapFormula;
	}

}
