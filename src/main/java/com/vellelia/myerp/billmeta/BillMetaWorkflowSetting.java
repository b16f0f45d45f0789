/*
 * Holds the workflow settings of a bill's metadata. These are flags, sizes, expressions and action
 * names with defaults, plus three owned sub-objects: function extends, document extends and a
 * dictionary collection. Through the keyed base collection it also holds a list of
 * BillMetaWorkflowSettingItem entries, each with key, value and link fields. The settings move two
 * ways: to and from XML attributes and child elements through ReadProperties and WriteProperties,
 * and as a binary stream through readExternal and writeExternal. Both ways need the sub-objects
 * made by init, which each constructor calls first. copyFrom takes the scalar settings and freshly
 * built copies of the sub-objects from another instance.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Items are created with this object as their parent, both when read from a stream and when added
 * through addValue. The base collection gets the item class and XML_ELEMENTKEY from both
 * constructors.
 */
public class BillMetaWorkflowSetting extends GenericKeyCollection<BillMetaWorkflowSettingItem> implements Externalizable {
	private static final long serialVersionUID = 1L;
	private static String METANAME = "BillMetaWorkflowSetting";
	private static String XML_ELEMENTKEY = "BillMetaWorflowSettingItem";
	
	private boolean useAccpetMode = true; // 默认采用 知会确认模式
	private boolean useRouteLock = true; // 默认使用路由锁
	public BillMetaWorkflowFunExtends FuncExtends = null;
	public BillMetaWorkflowDocumentExtends DocExtends = null;
	public BillMetaWorkflowDicCollection DicCollection = null;

	/**
	 * Uses the same default of 3 in ReadProperties and WriteProperties. Like lowSize and highSize,
	 * it travels as a plain int in the binary stream.
	 */
	private int minTime = 3; 
	private int lowSize = 50; // 流程工作项记录的低速,默认50,
	private int highSize = 100; // 流程工作项记录的高速,默认100

	private String startCondition = "";// 启动条件
	private boolean beginNodeCreateWorkItem = true;// 是否需要在启动节点创建工作树工作项，默认true
	private boolean endNodeCreateWorkItem = true;// 是否需要在结束节点创建工作树工作项，默认true

	private boolean autoRetrieveWorkItem = false;// 是否需要自动重办(重启流程时，将其原来节点的工作项全部回收)，默认false

	/**
	 * In both the XML and the binary path this field goes out as text through
	 * EWorkflowTriggerProcessType.toString and comes back through parse. The text default
	 * "Overwrite" matches this initial value.
	 */
	private EWorkflowTriggerProcessType triggerProcessType = EWorkflowTriggerProcessType.Overwrite;// 为元数据自动触发流程时默认的处理方式，默认：覆盖原流程
	// 流程创建工作项后触发器表达式，此表达式返回false则不能创建任务
	private String postCreateWorkItemTrigger = "";
	// 流程完成工作项后触发器表达式，此表达式返回false则不能完成工作项任务
	private String postFinishWorkItemTrigger = "";
	private String workflowPreProcessClass = "";// 工作流业务流类预处理类（前台流程引擎启动前） 介入点
	private String defaultAuditAction = ""; // 默认 审核/发送 按钮执行的Action（后台FBillEntity），如果表达为空，认为是AuditAction.AUDIT
	private String defaultDecisionTaskAction = ""; // 默认决策任务节点决策按钮执行的Action（后台FBillEntity），如果表达为空，认为是AuditAction.DECISION
	private String defaultDataMapAction = ""; // 默认数据映射按钮执行的Action（后台FBillEntity），如果表达为空，认为是AuditAction.DATAMAP(传播)
	private String defaultVoteTaskAction = ""; // 默认投票按钮执行的Action（后台FBillEntity），如果表达为空，认为是AuditAction.VOTE(传播)
	private String defaultAuditJudge = "";// 默认审核规则，为空使用通用的审核规则,不为空使用此审核规则table(tas_bill_judge_head)
	private String defaultDecisionTaskJudge = ""; // 默认决策任务节点(或附加决策节点)的决策判断公式，为空使用流程的默认规则

	private boolean doPPAdvance = false;

	private boolean lightweightDocSave = false;
	

	private boolean reStartInstance4BeginNode = false;		
	private String postStartUIAction = ""; // 泛流程启动类型的后台meta动作名称，如果填写此参数，将启动此动作而不是默认的FBillEntity

	// 首节点是否自动提交
	private boolean autoSubmit4DefaultOperator = false;	
	private String metaKeyLookup = "";
	private boolean unionToMainConfig = false; // 是否合并到主服务器配置，默认不合并
	
	private String autoSubmitUserInfoFormula = ""; // 自动提交的用户信息公式
	
	private String startInstanceAction = ""; // 启动流程的独立Action名称
	
	/**
	 * Creates a setting with every field at its declared default and no parent item. init must run
	 * here because the read and write methods use the three sub-objects directly.
	 */
	public BillMetaWorkflowSetting() {
		super(BillMetaWorkflowSettingItem.class, XML_ELEMENTKEY);
		init();
	}

	/**
	 * Same as the no-argument constructor, except that the owning metadata object is linked before
	 * the sub-objects are made.
	 */
	public BillMetaWorkflowSetting(XMLPropertyBagBaseObject parent) {
		super(BillMetaWorkflowSettingItem.class, XML_ELEMENTKEY);
		this.setParentItem(parent);
		init();
	}
	
	/**
	 * Makes the three sub-objects, each given this instance as owner. ReadProperties,
	 * WriteProperties, readExternal and writeExternal call into them without a null check, so
	 * without this step those calls would throw a NullPointerException.
	 */
	private void init() {
		this.FuncExtends = new BillMetaWorkflowFunExtends(this);
		this.DocExtends = new BillMetaWorkflowDocumentExtends(this);
		this.DicCollection = new BillMetaWorkflowDicCollection(this);
	}

	/**
	 * Sets each field from an attribute of the element, passing as default the same value the
	 * field is declared with. It then loads the three sub-objects from their named child elements
	 * and last hands the element to the base collection. Example: an element whose only attribute
	 * is LowSize="80" gives lowSize 80, while highSize and minTime take the given defaults 100 and
	 * 3.
	 */
	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.useAccpetMode = XMLPropertyBag.readAttribute(element, "UseAccpetMode", Boolean.valueOf(true));
		this.useRouteLock = XMLPropertyBag.readAttribute(element, "UseRouteLock", Boolean.valueOf(true));
		
		this.minTime = XMLPropertyBag.readAttributeInt(element, "MinTime", 3);
		this.lowSize = XMLPropertyBag.readAttributeInt(element, "LowSize", 50);
		this.highSize = XMLPropertyBag.readAttributeInt(element, "HighSize", 100);	
		this.startCondition = XMLPropertyBag.readAttribute(element, "StartCondition", "");
		this.beginNodeCreateWorkItem = XMLPropertyBag.readAttribute(element, "BeginNodeCreateWorkItem", Boolean.valueOf(true));
		this.endNodeCreateWorkItem = XMLPropertyBag.readAttribute(element, "EndNodeCreateWorkItem", Boolean.valueOf(true));
		this.autoRetrieveWorkItem = XMLPropertyBag.readAttribute(element, "AutoRetrieveWorkItem", Boolean.valueOf(false));
		// The trigger type is read as text and turned into the enum by parse. The text default
		// "Overwrite" matches the field's initial EWorkflowTriggerProcessType.Overwrite.
		String processType = XMLPropertyBag.readAttribute(element, "TriggerProcessType", "Overwrite");
		this.triggerProcessType = EWorkflowTriggerProcessType.parse(processType);
		this.postCreateWorkItemTrigger = XMLPropertyBag.readAttribute(element, "PostCreateWorkItemTrigger", "");
		this.postFinishWorkItemTrigger = XMLPropertyBag.readAttribute(element, "PostFinishWorkItemTrigger", "");
		this.workflowPreProcessClass = XMLPropertyBag.readAttribute(element, "WorkflowPreProcessClass", "");
		this.defaultAuditAction = XMLPropertyBag.readAttribute(element, "DefaultAuditAction", "");
		this.defaultDecisionTaskAction = XMLPropertyBag.readAttribute(element, "DefaultDecisionTaskAction", "");
		this.defaultDataMapAction = XMLPropertyBag.readAttribute(element, "DefaultDataMapAction", "");
		this.defaultVoteTaskAction = XMLPropertyBag.readAttribute(element, "DefaultVoteTaskAction", "");
		this.defaultAuditJudge = XMLPropertyBag.readAttribute(element, "DefaultAuditJudge", "");
		this.defaultDecisionTaskJudge = XMLPropertyBag.readAttribute(element, "DefaultDecisionTaskJudge", "");
		
		this.reStartInstance4BeginNode = XMLPropertyBag.readAttribute(element, "ReStartInstance4BeginNode", Boolean.valueOf(false));
		this.postStartUIAction = XMLPropertyBag.readAttribute(element, "PostStartUIAction", "");
		this.metaKeyLookup = XMLPropertyBag.readAttribute(element, "MetaKeyLookup", "");
		
		this.unionToMainConfig = XMLPropertyBag.readAttribute(element, "UnionToMainConfig", Boolean.valueOf(false));
		this.autoSubmitUserInfoFormula = XMLPropertyBag.readAttribute(element, "AutoSubmitUserInfoFormula", "");
		this.startInstanceAction = XMLPropertyBag.readAttribute(element, "StartInstanceAction", "");
		
		this.doPPAdvance = XMLPropertyBag.readAttribute(element, "DoPPAdvance", Boolean.valueOf(false));
		this.lightweightDocSave = XMLPropertyBag.readAttribute(element, "LightweightDocSave", Boolean.valueOf(false));
		this.autoSubmit4DefaultOperator = XMLPropertyBag.readAttribute(element, "AutoSubmit4DefaultOperator", Boolean.valueOf(false));

		// Each sub-object reads from the child element named here. These names must match the ones
		// used in WriteProperties, or saved values would not come back on the next read.
		XMLPropertyBag.readProperties(doc, "BillMetaWorkflowFunExtends", element, this.FuncExtends, flag);
		XMLPropertyBag.readProperties(doc, "BillMetaWorkflowDocumentExtends", element, this.DocExtends, flag);
		XMLPropertyBag.readProperties(doc, "BillMetaWorkflowDicCollection", element, this.DicCollection, flag);
		
		super.ReadProperties(doc, element, flag);
	}

	/**
	 * Mirrors ReadProperties: each field goes out under the same attribute name. The last argument
	 * is the same default that ReadProperties uses for that attribute. The three sub-objects and
	 * then the base collection follow.
	 */
	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "UseAccpetMode", Boolean.valueOf(this.useAccpetMode), Boolean.valueOf(true));
		XMLPropertyBag.writeAttribute(element, "UseRouteLock", Boolean.valueOf(this.useRouteLock), Boolean.valueOf(true));
		XMLPropertyBag.writeAttribute(element, "MinTime", Integer.valueOf(this.minTime), Integer.valueOf(3));
		XMLPropertyBag.writeAttribute(element, "LowSize", Integer.valueOf(this.lowSize), Integer.valueOf(50));
		XMLPropertyBag.writeAttribute(element, "HighSize", Integer.valueOf(this.highSize), Integer.valueOf(100));
		XMLPropertyBag.writeAttribute(element, "StartCondition", this.startCondition, "");
		XMLPropertyBag.writeAttribute(element, "BeginNodeCreateWorkItem", Boolean.valueOf(this.beginNodeCreateWorkItem), Boolean.valueOf(true));
		XMLPropertyBag.writeAttribute(element, "EndNodeCreateWorkItem", Boolean.valueOf(this.endNodeCreateWorkItem), Boolean.valueOf(true));
		XMLPropertyBag.writeAttribute(element, "AutoRetrieveWorkItem", Boolean.valueOf(this.autoRetrieveWorkItem), Boolean.valueOf(false));
		// The enum goes out as text through toString, the counterpart of the parse call in
		// ReadProperties.
		String processType = EWorkflowTriggerProcessType.toString(this.triggerProcessType);
		XMLPropertyBag.writeAttribute(element, "TriggerProcessType", processType, "Overwrite");
		XMLPropertyBag.writeAttribute(element, "PostCreateWorkItemTrigger", this.postCreateWorkItemTrigger, "");
		XMLPropertyBag.writeAttribute(element, "PostFinishWorkItemTrigger", this.postFinishWorkItemTrigger, "");
		XMLPropertyBag.writeAttribute(element, "WorkflowPreProcessClass", this.workflowPreProcessClass, "");
		XMLPropertyBag.writeAttribute(element, "DefaultAuditAction", this.defaultAuditAction, "");
		XMLPropertyBag.writeAttribute(element, "DefaultDecisionTaskAction", this.defaultDecisionTaskAction, "");
		XMLPropertyBag.writeAttribute(element, "DefaultDataMapAction", this.defaultDataMapAction, "");
		XMLPropertyBag.writeAttribute(element, "DefaultVoteTaskAction", this.defaultVoteTaskAction, "");		
		XMLPropertyBag.writeAttribute(element, "DefaultAuditJudge", this.defaultAuditJudge, "");
		XMLPropertyBag.writeAttribute(element, "DefaultDecisionTaskJudge", this.defaultDecisionTaskJudge, "");
		
		XMLPropertyBag.writeAttribute(element, "UseLoadBalancing", Boolean.valueOf(true), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "DoPPAdvance", Boolean.valueOf(this.doPPAdvance), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "LightweightDocSave", Boolean.valueOf(this.lightweightDocSave), Boolean.valueOf(false));
		
		XMLPropertyBag.writeAttribute(element, "ReStartInstance4BeginNode", Boolean.valueOf(this.reStartInstance4BeginNode), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "PostStartUIAction", this.postStartUIAction, "");
		XMLPropertyBag.writeAttribute(element, "MetaKeyLookup", this.metaKeyLookup, "");
		XMLPropertyBag.writeAttribute(element, "UnionToMainConfig", Boolean.valueOf(this.unionToMainConfig), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "AutoSubmitUserInfoFormula", this.autoSubmitUserInfoFormula, "");
		XMLPropertyBag.writeAttribute(element, "StartInstanceAction", this.startInstanceAction, "");

		XMLPropertyBag.writeAttribute(element, "AutoSubmit4DefaultOperator", Boolean.valueOf(this.autoSubmit4DefaultOperator), Boolean.valueOf(false));
		
		// Sub-objects are written under the same child element names that ReadProperties looks
		// for.
		XMLPropertyBag.writeProperties(doc, "BillMetaWorkflowFunExtends", element, this.FuncExtends, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaWorkflowDocumentExtends", element, this.DocExtends, flag);	
		XMLPropertyBag.writeProperties(doc, "BillMetaWorkflowDicCollection", element, this.DicCollection, flag);
		
		super.WriteProperties(doc, element, flag);
	}

	@Override
	public String getMetaName() {
		return METANAME;
	}

	/**
	 * Rebuilds the object from a stream written by writeExternal and must read in exactly its
	 * order: item count, that many items, the three sub-objects, then the scalar fields. A single
	 * shifted read, such as a boolean read where an int was written, would misalign every value
	 * after it. Items are appended with Add to whatever the collection already holds.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// A count of 0 skips the loop and adds no items. Each item is created with this as parent
		// before it reads its own fields.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			BillMetaWorkflowSettingItem item = new BillMetaWorkflowSettingItem(this);
			item.readExternal(in);
			this.Add(item);
		}
		// The sub-objects must already exist here, which the constructors ensure through init.
		this.FuncExtends.readExternal(in);
		this.DocExtends.readExternal(in);		
		this.DicCollection.readExternal(in);

		this.useAccpetMode = in.readBoolean();
		this.useRouteLock = in.readBoolean();
		this.minTime = in.readInt();
		this.lowSize = in.readInt();
		this.highSize = in.readInt();
		// Strings go through StringUtil.readUTF, paired with StringUtil.writeUTF in writeExternal.
		this.startCondition = StringUtil.readUTF(in);
		this.beginNodeCreateWorkItem = in.readBoolean();
		this.endNodeCreateWorkItem = in.readBoolean();
		this.autoRetrieveWorkItem = in.readBoolean();
		// The trigger type travels as text and is turned back into the enum by parse, as in
		// ReadProperties.
		String processType = StringUtil.readUTF(in);
		this.triggerProcessType = EWorkflowTriggerProcessType.parse(processType);
		this.postCreateWorkItemTrigger = StringUtil.readUTF(in);
		this.postFinishWorkItemTrigger = StringUtil.readUTF(in);
		this.workflowPreProcessClass = StringUtil.readUTF(in);
		this.defaultAuditAction = StringUtil.readUTF(in);
		this.defaultDecisionTaskAction = StringUtil.readUTF(in);
		this.defaultDataMapAction = StringUtil.readUTF(in);
		this.defaultVoteTaskAction = StringUtil.readUTF(in);
		this.defaultAuditJudge = StringUtil.readUTF(in);
		this.defaultDecisionTaskJudge = StringUtil.readUTF(in);
		this.doPPAdvance = in.readBoolean();
		this.lightweightDocSave = in.readBoolean();
		this.reStartInstance4BeginNode = in.readBoolean();
		this.postStartUIAction = StringUtil.readUTF(in);
		// In the stream this flag sits between postStartUIAction and metaKeyLookup, unlike its
		// place among the XML attributes. Only this read order and the write order in
		// writeExternal have to agree.
		this.autoSubmit4DefaultOperator = in.readBoolean();
		this.metaKeyLookup = StringUtil.readUTF(in);
		this.unionToMainConfig = in.readBoolean();
		this.autoSubmitUserInfoFormula = StringUtil.readUTF(in);
		this.startInstanceAction = StringUtil.readUTF(in);
	}

	/**
	 * Writes the binary form in the order readExternal reads it: the item count from Count, each
	 * item by index, the three sub-objects, then the fields. Example: with two items the stream
	 * starts with the int 2, followed by the data of item 0 and then item 1.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		int count = this.Count();
		out.writeInt(count);
		for (int i = 0; i < count; i++) {
			BillMetaWorkflowSettingItem item = this.Item(i);
			item.writeExternal(out);
		}
		// Sub-object data comes before the scalar fields so readExternal can fill them in the same
		// sequence.
		this.FuncExtends.writeExternal(out);
		this.DocExtends.writeExternal(out);
		this.DicCollection.writeExternal(out);
		

		// Booleans and ints use the fixed-size ObjectOutput writes, so readExternal must call
		// readBoolean and readInt at the matching positions.
		out.writeBoolean(this.useAccpetMode);
		out.writeBoolean(this.useRouteLock);
		out.writeInt(this.minTime);
		out.writeInt(this.lowSize);
		out.writeInt(this.highSize);
		StringUtil.writeUTF(out, this.startCondition);
		out.writeBoolean(this.beginNodeCreateWorkItem);
		out.writeBoolean(this.endNodeCreateWorkItem);
		out.writeBoolean(this.autoRetrieveWorkItem);
		String processType = EWorkflowTriggerProcessType.toString(this.triggerProcessType);
		StringUtil.writeUTF(out, processType);
		StringUtil.writeUTF(out, this.postCreateWorkItemTrigger);
		StringUtil.writeUTF(out, this.postFinishWorkItemTrigger);
		StringUtil.writeUTF(out, this.workflowPreProcessClass);
		StringUtil.writeUTF(out, this.defaultAuditAction);
		StringUtil.writeUTF(out, this.defaultDecisionTaskAction);
		StringUtil.writeUTF(out, this.defaultDataMapAction);
		StringUtil.writeUTF(out, this.defaultVoteTaskAction);
		StringUtil.writeUTF(out, this.defaultAuditJudge);		
		StringUtil.writeUTF(out, this.defaultDecisionTaskJudge);
		out.writeBoolean(this.doPPAdvance);
		out.writeBoolean(this.lightweightDocSave);
		out.writeBoolean(this.reStartInstance4BeginNode);
		StringUtil.writeUTF(out, this.postStartUIAction);
		out.writeBoolean(this.autoSubmit4DefaultOperator);
		StringUtil.writeUTF(out, this.metaKeyLookup);
		out.writeBoolean(this.unionToMainConfig);
		StringUtil.writeUTF(out, this.autoSubmitUserInfoFormula);
		StringUtil.writeUTF(out, this.startInstanceAction);
	}

	/**
	 * Builds a new item owned by this collection with the four given texts and appends it with
	 * Add. This method makes no check for an existing item with the same key.
	 */
	public void addValue(String key, String value, String linkKey, String linkValue) {
		BillMetaWorkflowSettingItem item = new BillMetaWorkflowSettingItem(this);
		item.Key = key;
		item.Value = value;
		item.LinkKey = linkKey;
		item.LinkValue = linkValue;
		this.Add(item);
	}

	/**
	 * Looks the item up through Item(key) and returns its Value, or an empty string when no item
	 * is found. A caller therefore cannot tell a missing key from an item whose value is empty.
	 */
	public String getValue(String key) {
		BillMetaWorkflowSettingItem item = this.Item(key);
		if (item != null) {
			return item.Value;
		}
		return "";
	}
	
	/**
	 * Same lookup as getValue, returning LinkKey, or an empty string when Item(key) gives null.
	 */
	public String getLinkKey(String key) {
		BillMetaWorkflowSettingItem item = this.Item(key);
		if (item != null) {
			return item.LinkKey;
		}
		return "";
	}
	
	/**
	 * Same lookup as getValue, returning LinkValue, or an empty string when there is no item.
	 */
	public String getLinkValue(String key) {
		BillMetaWorkflowSettingItem item = this.Item(key);
		if (item != null) {
			return item.LinkValue;
		}
		return "";
	}

	public boolean isUseAccpetMode() {
		return this.useAccpetMode;
	}

	public void setUseAccpetMode(boolean useAccpetMode) {
		this.useAccpetMode = useAccpetMode;
	}
	
	public boolean isUseRouteLock() {
		return this.useRouteLock;
	}

	public void setUseRouteLock(boolean useRouteLock) {
		this.useRouteLock = useRouteLock;
	}

	public int getMinTime() {
		return this.minTime;
	}

	public void setMinTime(int minTime) {
		this.minTime = minTime;
	}

	public int getLowSize() {
		return this.lowSize;
	}

	public void setLowSize(int lowSize) {
		this.lowSize = lowSize;
	}

	public int getHighSize() {
		return this.highSize;
	}

	public void setHighSize(int highSize) {
		this.highSize = highSize;
	}

	public String getStartCondition() {
		return this.startCondition;
	}

	public void setStartCondition(String startCondition) {
		this.startCondition = startCondition;
	}

	public void setBeginNodeCreateWorkItem(boolean beginNodeCreateWorkItem) {
		this.beginNodeCreateWorkItem = beginNodeCreateWorkItem;
	}

	public boolean isBeginNodeCreateWorkItem() {
		return this.beginNodeCreateWorkItem;
	}

	public void setEndNodeCreateWorkItem(boolean endNodeCreateWorkItem) {
		this.endNodeCreateWorkItem = endNodeCreateWorkItem;
	}

	public boolean isEndNodeCreateWorkItem() {
		return this.endNodeCreateWorkItem;
	}

	public boolean isAutoRetrieveWorkItem() {
		return this.autoRetrieveWorkItem;
	}

	public void setAutoRetrieveWorkItem(boolean autoRetrieveWorkItem) {
		this.autoRetrieveWorkItem = autoRetrieveWorkItem;
	}

	public void setReStartInstance4BeginNode(boolean reStartInstance4BeginNode) {
		this.reStartInstance4BeginNode = reStartInstance4BeginNode;
	}

	public EWorkflowTriggerProcessType getTriggerProcessType() {
		return triggerProcessType;
	}

	public void setTriggerProcessType(EWorkflowTriggerProcessType processType) {
		this.triggerProcessType = processType;
	}

	public String getPostCreateWorkItemTrigger() {
		return postCreateWorkItemTrigger;
	}

	public void setPostCreateWorkItemTrigger(String postCreateWorkItemTrigger) {
		this.postCreateWorkItemTrigger = postCreateWorkItemTrigger;
	}

	public String getPostFinishWorkItemTrigger() {
		return postFinishWorkItemTrigger;
	}

	public void setPostFinishWorkItemTrigger(String postFinishWorkItemTrigger) {
		this.postFinishWorkItemTrigger = postFinishWorkItemTrigger;
	}

	public String getWorkflowPreProcessClass() {
		return workflowPreProcessClass;
	}

	public void setWorkflowPreProcessClass(String workflowPreProcessClass) {
		this.workflowPreProcessClass = workflowPreProcessClass;
	}

	public String getDefaultAuditAction() { // 默认 审核/发送 按钮执行的Action（后台FBillEntity），如果表达为空，认为是AuditAction.AUDIT
		return defaultAuditAction;
	}

	public void setDefaultAuditAction(String value) {
		defaultAuditAction = value;
	}

	public String getDefaultDecisionTaskAction() { // 默认决策任务节点决策按钮执行的Action（后台FBillEntity），如果表达为空，认为是AuditAction.DECISION
		return defaultDecisionTaskAction;
	}

	public void setDefaultDecisionTaskAction(String value) {
		defaultDecisionTaskAction = value;
	}

	public String getDefaultDataMapAction() { // 默认数据映射按钮执行的Action（后台FBillEntity），如果表达为空，认为是AuditAction.DATAMAP
		return defaultDataMapAction;
	}

	public void setDefaultDataMapAction(String value) {
		defaultDataMapAction = value;
	}

	public String getDefaultVoteTaskAction() { // 默认投票按钮执行的Action（后台FBillEntity），如果表达为空，认为是AuditAction.VOTE
		return defaultVoteTaskAction;
	}

	public void setDefaultVoteTaskAction(String value) {
		defaultVoteTaskAction = value;
	}	

	public String getDefaultAuditJudge() { // 默认审核规则，为空使用通用的审核规则,不为空使用此审核规则table(tas_bill_judge_head)
		return defaultAuditJudge;
	}

	public void setDefaultAuditJudge(String value) {
		defaultAuditJudge = value;
	}

	public String getDefaultDecisionTaskJudge() { // 默认决策任务节点(或附加决策节点)的决策判断公式，为空使用流程的默认规则
		return defaultDecisionTaskJudge;
	}

	public void setDefaultDecisionTaskJudge(String value) {
		defaultDecisionTaskJudge = value;
	}

	public boolean isDoPPAdvance() {
		return doPPAdvance;
	}

	public void setDoPPAdvance(boolean value) {
		doPPAdvance = value;
	}

	public boolean isLightweightDocSave(){
		return this.lightweightDocSave;
	}
	
	public void setLightweightDocSave(boolean value){
		this.lightweightDocSave = value;
	}
	
	public boolean isReStartInstance4BeginNode(){
		return this.reStartInstance4BeginNode;
	}
	
	public String getPostStartUIAction() { // 泛流程启动类型的后台meta动作名称，如果填写此参数，将启动此动作而不是默认的FBillEntity
		return postStartUIAction;
	}

	public void setPostStartUIAction(String value) {
		postStartUIAction = value;
	}

	public void setAutoSubmit4DefaultOperator(boolean autoSubmit4DefaultOperator) {
		this.autoSubmit4DefaultOperator = autoSubmit4DefaultOperator;
	}

	public boolean isAutoSubmit4DefaultOperator() {
		return autoSubmit4DefaultOperator;
	}

	public void setMetaKeyLookup(String value) {
		this.metaKeyLookup = value;
	}
	
	public String getMetaKeyLookup() {
		return this.metaKeyLookup;
	}

	/**
	 * Copies each scalar setting from source, so both objects then refer to the same String and
	 * enum values. The sub-objects are not shared: each non-null one is rebuilt as a new instance
	 * owned by this object and filled by its own copyFrom. The keyed items are not copied by this
	 * method.
	 */
	public void copyFrom(BillMetaWorkflowSetting source) {
		this.useAccpetMode = source.useAccpetMode;
		this.useRouteLock = source.useRouteLock;
		this.minTime = source.minTime;
		this.lowSize = source.lowSize;
		this.highSize = source.highSize;
		this.startCondition = source.startCondition;
		this.beginNodeCreateWorkItem = source.beginNodeCreateWorkItem;
		this.endNodeCreateWorkItem = source.endNodeCreateWorkItem;
		this.autoRetrieveWorkItem = source.autoRetrieveWorkItem;
		this.triggerProcessType = source.triggerProcessType;
		this.postCreateWorkItemTrigger = source.postCreateWorkItemTrigger;
		this.postFinishWorkItemTrigger = source.postFinishWorkItemTrigger;
		this.workflowPreProcessClass = source.workflowPreProcessClass;
		this.defaultAuditAction = source.defaultAuditAction;
		this.defaultDecisionTaskAction = source.defaultDecisionTaskAction;
		this.defaultDataMapAction = source.defaultDataMapAction;
		this.defaultVoteTaskAction = source.defaultVoteTaskAction;
		this.defaultAuditJudge = source.defaultAuditJudge;
		this.defaultDecisionTaskJudge = source.defaultDecisionTaskJudge;
		this.doPPAdvance = source.doPPAdvance;
		this.lightweightDocSave = source.lightweightDocSave;
		
		this.reStartInstance4BeginNode = source.reStartInstance4BeginNode;
		this.postStartUIAction = source.postStartUIAction;
		this.autoSubmit4DefaultOperator = source.autoSubmit4DefaultOperator;
		this.metaKeyLookup = source.metaKeyLookup;
		this.unionToMainConfig = source.unionToMainConfig;
		this.autoSubmitUserInfoFormula = source.autoSubmitUserInfoFormula;
		this.startInstanceAction = source.startInstanceAction;
		
		// A null sub-object in the source makes this field null too. Otherwise the new copy gets
		// this object as owner rather than the source.
		if (source.FuncExtends == null) {
			this.FuncExtends = null;
		} else {
			this.FuncExtends = new BillMetaWorkflowFunExtends(this);
			this.FuncExtends.copyFrom(source.FuncExtends);
		}

		if (source.DocExtends == null) {
			this.DocExtends = null;
		} else {
			this.DocExtends = new BillMetaWorkflowDocumentExtends(this);
			this.DocExtends.copyFrom(source.DocExtends);
		}
		
		// Rebuilt only when the source has one, in the same way as the two sub-objects above, with
		// this object as owner.
		if (source.DicCollection != null) {
			this.DicCollection = new BillMetaWorkflowDicCollection(this);
			this.DicCollection.copyFrom(source.DicCollection);
		}
	}

	public boolean isUnionToMainConfig() {
		return this.unionToMainConfig;
	}

	public void setUnionToMainConfig(boolean unionToMainConfig) {
		this.unionToMainConfig = unionToMainConfig;
	}

	/**
	 * The formula is held as text only. Within this class it is only stored, copied and
	 * serialized, never evaluated.
	 */
	public String getAutoSubmitUserInfoFormula() {
		return this.autoSubmitUserInfoFormula;
	}

	public void setAutoSubmitUserInfoFormula(String autoSubmitUserInfoFormula) {
		this.autoSubmitUserInfoFormula = autoSubmitUserInfoFormula;
	}

	public String getStartInstanceAction() {
		return this.startInstanceAction;
	}

	public void setStartInstanceAction(String startInstanceAction) {
		this.startInstanceAction = startInstanceAction;
	}
}
