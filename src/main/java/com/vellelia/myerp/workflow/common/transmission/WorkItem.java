/*
 * Holds the data of one workflow work item: ids of the instance, node, user and bills, state
 * codes, permission lists, sub-workflow and dynamic-workflow data, assistance items and custom
 * data. It moves that data in two forms. writeProperty and readProperty map fields onto attributes
 * and child elements of a DOM Element through XMLPropertyBag and WorkItemIOUtil. write and read
 * stream the same fields through ObjectOutput/ObjectInput in one fixed order that both methods
 * must keep in step. Nested objects (DynamicWorkflowInfo, AssistanceItem, DataMapInfo,
 * TCustomData) handle their own part of each form, and in the XML path they receive the same
 * BillItem argument. buildCustomDataMap turns the custom-data lists into HashMapKeyIgnoreCase
 * maps, and it must run before the single-value custom-data getters can return anything but an
 * empty string.
 */
package com.vellelia.myerp.workflow.common.transmission;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;

import com.vellelia.myerp.workflow.common.WorkItemState;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Besides implementing Serializable, the class offers two hand-written transfer pairs, write/read
 * and writeProperty/readProperty. showModal, varlist, mapExData and the two custom-data maps
 * appear in neither pair, so only in-memory code sees them.
 */
public class WorkItem implements Serializable
{
	
	/**
	 * 序列号。
	 */
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * 是否以模式化窗口打开
	 */
	private boolean showModal = false;
	
	/**
	 * 打开工作项的事件。
	 */
	private String openWorkitemEvent = "";
	
	/**
	 * WORKITEMID
	 */
	private int id = -1;

	/**
	 * Defaults to an empty string, which is also the default passed for the key attribute by both
	 * XML methods.
	 */
	private String key = "";

	/**
	 * 名称
	 */
	private String name = "";

	/**
	 * 描述
	 */
	private String WorkItemDesc = "";

	/**
	 * -1 marks an unset id here and in the XML defaults; the other int ids below follow the same
	 * convention.
	 */
	private int InstanceID = -1;

	/**
	 * ExecutionID
	 */
	private int ExecID = -1;

	/**
	 * 节点ID
	 */
	private int NodeID = -1;

	/**
	 * String carried in both forms between NodeID and Action, exposed through getCustomUIOpt and
	 * setCustomUIOpt.
	 */
	private String customUIOpt = "";

	/**
	 * 动作
	 */
	private String Action = "";

	/**
	 * -1 until a user id is assigned; carried in both forms directly before state.
	 */
	private int UserID = -1;

	/**
	 * 状态
	 */
	private int state = 0;

	/**
	 * Second state code kept beside state and newState; unlike newState, its setter accepts any
	 * int.
	 */
	private int exState = 0;

	/**
	 * Key string carried in both forms between exState and nodeNewBillOpt.
	 */
	private String nodeBillKey = "";

	private String nodeNewBillOpt = "";

	/**
	 * 文单类型
	 */
	private int docType = 0;

	/**
	 * 单据ID OID
	 */
	private int docID = -1;

	/**
	 * 单据ID OID
	 */
	private int billID = -1;

	/**
	 * 活动节点文单类型
	 */
	private int nodeDocType = 0;

	/**
	 * Changed only through setNodeDocID; neither setNodeBillID overload touches it, so it can
	 * differ from nodeBillID.
	 */
	private int nodeDocID = -1;

	/**
	 * 关联的单据
	 */
	private int nodeBillID = -1;

	/**
	 * 创建时间
	 */
	private Date createTime = null;

	/**
	 * 投票使用字段
	 */
	private boolean isVote = false;

	/**
	 * 前置条件
	 */
	private String preCondition = "";

	/**
	 * 动作启用条件
	 */
	private String enableWhen = "ReadOnly()";

	/**
	 * 禁止项是否已定义
	 */
	private boolean denyOptItemDefined = false;

	/**
	 * 禁止的操作项
	 */
	private List            arrDenyOptItem = null;

	/**
	 * 可操作字段是否已定义
	 */
	private boolean enableFieldDefined = false;

	/**
	 * 可操作的字段
	 */
	private List          arrEnableField = null;

	/**
	 * 不可见字段是否已定义
	 */
	private boolean       notVisibleFieldDefined = false;

	/**
	 * 不可见的字段
	 */
	private List    arrNotVisibleField = null;
	
	/**
	 * 打开业务表单的事件。
	 */
	private String openEvent = "";	
	
	/**
	 * 二元结果
	 */
	private Integer binaryResult = 0;	

	/**
	 * 用户信息
	 */
	private String userInfo = "";	
	
	/**
	 * 工作流ID
	 */
	private int workFlowID = -1;

	/**
	 * 父活动的工作项ID
	 */
	private int parentWorkItemID = -1;

	/**
	 * 元数据Key
	 */
	private String metaKey = "";

	/**
	 * 新状态
	 */
	private int newState = 0;

	/**
	 * 子工作流的主工作流Key
	 */
	private String subWorkflowKey = "";

	/**
	 * 子工作流的主单据Key
	 */
	private String subWorkflowBillKey = "";

	/**
	 * 回调参数
	 */
	private String callback = "";

	/**
	 * 是否关联到单据。
	 */
	private boolean attach2Doc = true;

	/**
	 * 客户端图标文件名
	 */
	private String clientIcon = "";

	/**
	 * 活动类型
	 */
	private String nodeType = "";

	/**
	 * 加锁字段
	 */
	private boolean locked = false;

	/**
	 * 动态流相关信息
	 */
	private DynamicWorkflowInfo dynamicWorkflowInfo = null;

	/**
	 * 是否为动态流相关任务
	 */
	private boolean isDynamicTask = false;

	/**
	 * 工作项操作前预执行表达式
	 */
	private String workitemPreAction = "";

	/**
	 * 单据进入运行中的预执行表达式 
	 */
	private String entryAction = "";

	/**
	 * Flag carried in the binary form directly after entryAction and before the dynamic-workflow
	 * block.
	 */
	private boolean isNodeBillNew = false;

	/**
	 * 辅助审批单列表
	 */
	private ArrayList assistanceList = null;

	/**
	 * 标识是否需要弹出辅助审批页面
	 */
	private boolean showSelf4Assistance = false;

	/**
	 * 辅助审批按钮图标
	 */
	private String buttonIcon = "";

	/**
	 * -1 when unset; written after buttonIcon in the binary form and as the SuspendUserID
	 * attribute in XML.
	 */
	private int suspendUserID = -1;

	/**
	 * Holds DataMapInfo objects. read always replaces it with a new list, which is empty when the
	 * stream count is zero.
	 */
	private ArrayList   dataMapList = null;	
	
	/**
	 * 工作流自定义数据表
	 */
	private ArrayList workflowCustomDataList = null;
	
	/**
	 * 工作项自定义数据表
	 */
	private ArrayList workitemCustomDataList = null;
	
	/**
	 * 工作流自定义数据Map
	 */
	private HashMapKeyIgnoreCase workflowCustomDataMap = null;
	
	/**
	 * 工作项自定义数据Map
	 */
	private HashMapKeyIgnoreCase workitemCustomDataMap = null;
	
	
	/**
	 * Defaults to 0 rather than -1, matching the default used for the ItemType attribute by both
	 * XML methods.
	 */
	private int itemType = 0;

	/**
	 * 变量列表
	 */
	private ArrayList varlist = null;
	
	/**
	 * Returns the field itself, so changes the caller makes to the list are included by the next
	 * write or writeProperty.
	 */
	public ArrayList getDataMapList() {
		return dataMapList;
	}
	
	public void setDataMapList(ArrayList dataMapList) {
		this.dataMapList = dataMapList;
	}	

	/**
	 * Creates varlist on the first call and appends one Var per call. A repeated varKey is
	 * appended again rather than replacing the earlier entry, and the list is carried by none of
	 * the four transfer methods.
	 */
	public void putVar(String varKey, String varType, Object varValue) {
		if (this.varlist == null) {
			this.varlist = new ArrayList();
		}
		this.varlist.add(new Var(varKey, varType, varValue));
	}

	/**
	 * Null until putVar has been called at least once.
	 */
	public ArrayList getVarlist() {
		return this.varlist;
	}

	/**
	 * Each scalar field goes to an attribute named after it, with a default passed alongside.
	 * Lists and nested objects go to child content through WorkItemIOUtil under DenyOptItem,
	 * EnableField, NotVisibleField, DynamicWorkflowInfo, Assistance, DataMap, WFCustomData and
	 * WICustomData, the same names readProperty looks up. BillItem is handed unchanged to every
	 * nested writer.
	 */
	public void writeProperty(Document doc, Element nd, int BillItem)
	{
		XMLPropertyBag.writeAttribute(nd, "id", Integer.valueOf(this.id), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "key", this.key, "");
		XMLPropertyBag.writeAttribute(nd, "name", this.name, "");
		XMLPropertyBag.writeAttribute(nd, "WorkItemDesc", this.WorkItemDesc, "");
		XMLPropertyBag.writeAttribute(nd, "InstanceID", Integer.valueOf(this.InstanceID), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "ExecID", Integer.valueOf(this.ExecID), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "NodeID", Integer.valueOf(this.NodeID), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "customUIOpt", this.customUIOpt, "");
		XMLPropertyBag.writeAttribute(nd, "Action", this.Action, "");
		XMLPropertyBag.writeAttribute(nd, "UserID", Integer.valueOf(this.UserID), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "state", Integer.valueOf(this.state), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "exState", Integer.valueOf(this.exState), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "nodeBillKey", this.nodeBillKey, "");
		XMLPropertyBag.writeAttribute(nd, "nodeNewBillOpt", this.nodeNewBillOpt, "");
		XMLPropertyBag.writeAttribute(nd, "docType", Integer.valueOf(this.docType), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "docID", Integer.valueOf(this.docID), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "billID", Integer.valueOf(this.billID), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "nodeDocType", Integer.valueOf(this.nodeDocType), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "nodeDocID", Integer.valueOf(this.nodeDocID), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "nodeBillID", Integer.valueOf(this.nodeBillID), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "createTime", this.createTime, null);
		XMLPropertyBag.writeAttribute(nd, "isVote", Boolean.valueOf(this.isVote), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(nd, "preCondition", this.preCondition, "");
		XMLPropertyBag.writeAttribute(nd, "enableWhen", this.enableWhen, "");
		XMLPropertyBag.writeAttribute(nd, "openEvent", this.openEvent, "");
		XMLPropertyBag.writeAttribute(nd, "binaryResult", this.binaryResult, Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "userInfo", this.userInfo, "");
		XMLPropertyBag.writeAttribute(nd, "workFlowID", Integer.valueOf(this.workFlowID), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "parentWorkItemID", Integer.valueOf(this.parentWorkItemID), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "metaKey", this.metaKey, "");
		XMLPropertyBag.writeAttribute(nd, "newState", Integer.valueOf(this.newState), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(nd, "subWorkflowKey", this.subWorkflowKey, "");
		XMLPropertyBag.writeAttribute(nd, "subWorkflowBillKey", this.subWorkflowBillKey, "");
		XMLPropertyBag.writeAttribute(nd, "callback", this.callback, "");
		XMLPropertyBag.writeAttribute(nd, "attach2Doc", Boolean.valueOf(this.attach2Doc), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(nd, "clientIcon", this.clientIcon, "");
		XMLPropertyBag.writeAttribute(nd, "nodeType", this.nodeType, "");
		XMLPropertyBag.writeAttribute(nd, "locked", Boolean.valueOf(this.locked), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(nd, "isDynamicTask", Boolean.valueOf(this.isDynamicTask), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(nd, "workitemPreAction", this.workitemPreAction, "");
		XMLPropertyBag.writeAttribute(nd, "entryAction", this.entryAction, "");
		XMLPropertyBag.writeAttribute(nd, "isNodeBillNew", Boolean.valueOf(this.isNodeBillNew), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(nd, "denyOptItemDefined", Boolean.valueOf(this.denyOptItemDefined), Boolean.valueOf(false));
		// Each Defined flag is written just before its list, so a flag and its list stay paired;
		// the flag is stored on its own and does not depend on whether the list is null or empty.
		WorkItemIOUtil.stringListWriteProperty(doc, nd, "DenyOptItem", this.arrDenyOptItem);
		XMLPropertyBag.writeAttribute(nd, "enableFieldDefined", Boolean.valueOf(this.enableFieldDefined), Boolean.valueOf(false));
		WorkItemIOUtil.stringListWriteProperty(doc, nd, "EnableField", this.arrEnableField);
		XMLPropertyBag.writeAttribute(nd, "notVisibleFieldDefined", Boolean.valueOf(this.notVisibleFieldDefined), Boolean.valueOf(false));
		WorkItemIOUtil.stringListWriteProperty(doc, nd, "NotVisibleField", this.arrNotVisibleField);
		WorkItemIOUtil.TMObjectWriteProperty(doc, nd, "DynamicWorkflowInfo", this.dynamicWorkflowInfo, BillItem);
		// The count is stored apart from the Assistance children because readProperty collects
		// those children only when this attribute is above zero. A null list is written as count
		// 0.
		XMLPropertyBag.writeAttribute(nd, "assistanceListCount", Integer.valueOf((this.assistanceList == null) ? 0 : this.assistanceList.size()), Integer.valueOf(0));
		WorkItemIOUtil.objectListWriteProperty(doc, nd, "Assistance", this.assistanceList, BillItem);
		XMLPropertyBag.writeAttribute(nd, "ShowSelf4Assistance", Boolean.valueOf(this.showSelf4Assistance), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(nd, "ButtonIcon", this.buttonIcon, "");
		XMLPropertyBag.writeAttribute(nd, "OpenWorkitemEvent", this.openWorkitemEvent, "");
		XMLPropertyBag.writeAttribute(nd, "SuspendUserID", Integer.valueOf(this.suspendUserID), Integer.valueOf(-1));
		WorkItemIOUtil.objectListWriteProperty(doc, nd, "DataMap", this.dataMapList, BillItem);
		WorkItemIOUtil.objectListWriteProperty(doc, nd, "WFCustomData", this.workflowCustomDataList, BillItem);
		WorkItemIOUtil.objectListWriteProperty(doc, nd, "WICustomData", this.workitemCustomDataList, BillItem);
		XMLPropertyBag.writeAttribute(nd, "ItemType", Integer.valueOf(this.itemType), Integer.valueOf(0));
	}

	/**
	 * Emits each carried field in a fixed order, and read consumes exactly the same sequence. Any
	 * field added, removed or moved here must change read at the same position, or every later
	 * value would be read from the wrong bytes.
	 */
	public void write(ObjectOutput out) throws IOException
	{
		out.writeInt(this.id);
		StringUtil.writeUTF(out, this.key);
		StringUtil.writeUTF(out, this.name);
		StringUtil.writeUTF(out, this.WorkItemDesc);
		out.writeInt(this.InstanceID);
		out.writeInt(this.ExecID);
		out.writeInt(this.NodeID);
		StringUtil.writeUTF(out, this.customUIOpt);
		StringUtil.writeUTF(out, this.Action);
		out.writeInt(this.UserID);
		out.writeInt(this.state);
		out.writeInt(this.exState);
		StringUtil.writeUTF(out, this.nodeBillKey);
		StringUtil.writeUTF(out, this.nodeNewBillOpt);
		out.writeInt(this.docType);
		out.writeInt(this.docID);
		out.writeInt(this.billID);
		out.writeInt(this.nodeDocType);
		out.writeInt(this.nodeDocID);
		out.writeInt(this.nodeBillID);
		// createTime must be set before write is called, since its millisecond value is taken
		// directly. read rebuilds the date from this long.
		out.writeLong(this.createTime.getTime());
		out.writeBoolean(this.isVote);
		StringUtil.writeUTF(out, this.preCondition);
		
		StringUtil.writeUTF(out, this.enableWhen);
		
		//权限部分
		out.writeBoolean(this.denyOptItemDefined);
		// After each Defined flag, read consumes an int count followed by that many UTF strings,
		// so this layout must come out of stringListWrite for the two methods to stay aligned.
		WorkItemIOUtil.stringListWrite(out,this.arrDenyOptItem);
		out.writeBoolean(this.enableFieldDefined);
		WorkItemIOUtil.stringListWrite(out,this.arrEnableField);
		out.writeBoolean(this.notVisibleFieldDefined);
		WorkItemIOUtil.stringListWrite(out,this.arrNotVisibleField);
		
		StringUtil.writeUTF(out, this.openEvent);
		
		// The Integer field is unboxed to a plain int for the stream; read stores the int back
		// through autoboxing.
		out.writeInt(binaryResult);
		
		StringUtil.writeUTF(out, this.userInfo);
		
		out.writeInt(this.workFlowID);
		out.writeInt(this.parentWorkItemID);

		StringUtil.writeUTF(out, this.metaKey);

		out.writeInt(this.newState);

		StringUtil.writeUTF(out, this.subWorkflowKey);

		StringUtil.writeUTF(out, this.subWorkflowBillKey);
		
		StringUtil.writeUTF(out, this.callback);
		
		out.writeBoolean(this.attach2Doc);
		
		StringUtil.writeUTF(out, this.clientIcon);
		
		StringUtil.writeUTF(out, this.nodeType);
		
		out.writeBoolean(this.locked);
		
		out.writeBoolean(this.isDynamicTask);
		
		StringUtil.writeUTF(out, this.workitemPreAction);
		
		StringUtil.writeUTF(out, this.entryAction);
		
		out.writeBoolean(this.isNodeBillNew);
		
		//写入dynamicWorkflowInfo
		WorkItemIOUtil.TMObjectwrite(out,this.dynamicWorkflowInfo);
		
		//写入辅助审批单
		WorkItemIOUtil.objectListWrite(out,this.assistanceList);
		
		// Between isNodeBillNew and this flag, read expects a boolean telling whether
		// dynamic-workflow data follows, then that data, then an int count of assistance items and
		// the items themselves. The two WorkItemIOUtil calls above must produce that layout.
		out.writeBoolean(this.showSelf4Assistance);
		
		StringUtil.writeUTF(out, this.buttonIcon);
		out.writeInt(this.suspendUserID);
		// dataMapList sits between suspendUserID and itemType in the stream; read rebuilds its
		// entries as DataMapInfo objects.
		WorkItemIOUtil.objectListWrite(out,this.dataMapList);
		
		// itemType is written before the two custom-data lists, following read's order rather than
		// the order in which the fields are declared.
		out.writeInt(this.itemType);
		
		//写入自定义数据
		WorkItemIOUtil.objectListWrite(out,this.workflowCustomDataList);
		
		// On the reading side each custom-data list is rebuilt only when its count is positive; a
		// count of 0 leaves that field as it was.
		WorkItemIOUtil.objectListWrite(out,this.workitemCustomDataList);
		// openWorkitemEvent is the final value in the stream, and read takes it last, after both
		// custom-data lists.
		StringUtil.writeUTF(out, this.openWorkitemEvent);
	}	
	
	/**
	 * Fills the fields from an element written by writeProperty, using the same attribute names.
	 * When an attribute is absent, the field receives the default given in that call, which
	 * replaces the field's initializer value, so several ints become -1 and several strings become
	 * empty.
	 */
	public void readProperty(Document doc, Element nd, int BillItem)
	{
		this.id = XMLPropertyBag.readAttributeInt(nd, "id", -1);
		this.key = XMLPropertyBag.readAttribute(nd, "key", "");
		this.name = XMLPropertyBag.readAttribute(nd, "name", "");
		this.WorkItemDesc = XMLPropertyBag.readAttribute(nd, "WorkItemDesc", "");
		this.InstanceID = XMLPropertyBag.readAttributeInt(nd, "InstanceID", -1);
		this.ExecID = XMLPropertyBag.readAttributeInt(nd, "ExecID", -1);
		this.NodeID = XMLPropertyBag.readAttributeInt(nd, "NodeID", -1);
		this.customUIOpt = XMLPropertyBag.readAttribute(nd, "customUIOpt", "");
		this.Action = XMLPropertyBag.readAttribute(nd, "Action", "");
		this.UserID = XMLPropertyBag.readAttributeInt(nd, "UserID", -1);
		this.state = XMLPropertyBag.readAttributeInt(nd, "state", -1);
		this.exState = XMLPropertyBag.readAttributeInt(nd, "exState", -1);
		this.nodeBillKey = XMLPropertyBag.readAttribute(nd, "nodeBillKey", "");
		this.nodeNewBillOpt = XMLPropertyBag.readAttribute(nd, "nodeNewBillOpt", "");
		this.docType = XMLPropertyBag.readAttributeInt(nd, "docType", -1);
		this.docID = XMLPropertyBag.readAttributeInt(nd, "docID", -1);
		this.billID = XMLPropertyBag.readAttributeInt(nd, "billID", -1);
		this.nodeDocType = XMLPropertyBag.readAttributeInt(nd, "nodeDocType", -1);
		this.nodeDocID = XMLPropertyBag.readAttributeInt(nd, "nodeDocID", -1);
		this.nodeBillID = XMLPropertyBag.readAttributeInt(nd, "nodeBillID", -1);
		// createTime is assigned only when the attribute is present, otherwise the earlier value
		// stays. The java.util.Date that is returned is rewrapped as a java.sql.Date through its
		// millisecond value.
		java.util.Date date = XMLPropertyBag.readDateAttribute(nd, "createTime", null);
		if (date != null){
			this.createTime = new Date(date.getTime());
		}
		this.isVote = XMLPropertyBag.readAttribute(nd, "isVote", Boolean.valueOf(false));
		this.preCondition = XMLPropertyBag.readAttribute(nd, "preCondition", "");
		this.enableWhen = XMLPropertyBag.readAttribute(nd, "enableWhen", "");
		this.openEvent = XMLPropertyBag.readAttribute(nd, "openEvent", "");
		this.binaryResult = XMLPropertyBag.readAttributeInt(nd, "binaryResult", -1);
		this.userInfo= XMLPropertyBag.readAttribute(nd, "userInfo", "");
		this.workFlowID = XMLPropertyBag.readAttributeInt(nd, "workFlowID", -1);
		this.parentWorkItemID = XMLPropertyBag.readAttributeInt(nd, "parentWorkItemID", -1);
		this.metaKey = XMLPropertyBag.readAttribute(nd, "metaKey", "");
		this.newState = XMLPropertyBag.readAttributeInt(nd, "newState", -1);
		this.subWorkflowKey = XMLPropertyBag.readAttribute(nd, "subWorkflowKey", "");
		this.subWorkflowBillKey = XMLPropertyBag.readAttribute(nd, "subWorkflowBillKey", "");
		this.callback = XMLPropertyBag.readAttribute(nd, "callback", "");
		this.attach2Doc = XMLPropertyBag.readAttribute(nd, "attach2Doc", Boolean.valueOf(false));
		this.clientIcon = XMLPropertyBag.readAttribute(nd, "clientIcon", "");
		this.nodeType = XMLPropertyBag.readAttribute(nd, "nodeType", "");
		this.locked = XMLPropertyBag.readAttribute(nd, "locked", Boolean.valueOf(false));
		this.isDynamicTask = XMLPropertyBag.readAttribute(nd, "isDynamicTask", Boolean.valueOf(false));
		this.workitemPreAction = XMLPropertyBag.readAttribute(nd, "workitemPreAction", "");
		this.entryAction = XMLPropertyBag.readAttribute(nd, "entryAction", "");
		this.isNodeBillNew = XMLPropertyBag.readAttribute(nd, "isNodeBillNew", Boolean.valueOf(false));
		this.denyOptItemDefined = XMLPropertyBag.readAttribute(nd, "denyOptItemDefined", Boolean.valueOf(false));
		// Each list is read from the child content named like its writeProperty counterpart, and
		// each Defined flag is restored separately just before its list.
		this.arrDenyOptItem= WorkItemIOUtil.stringListReadProperty(doc, nd, "DenyOptItem");
		this.enableFieldDefined = XMLPropertyBag.readAttribute(nd, "enableFieldDefined", Boolean.valueOf(false));
		this.arrEnableField= WorkItemIOUtil.stringListReadProperty(doc, nd, "EnableField");
		this.notVisibleFieldDefined = XMLPropertyBag.readAttribute(nd, "notVisibleFieldDefined", Boolean.valueOf(false));
		this.arrNotVisibleField= WorkItemIOUtil.stringListReadProperty(doc, nd, "NotVisibleField");
		
		// A fresh DynamicWorkflowInfo is passed to the reader to fill; the field takes whatever
		// object the call returns, cast back to DynamicWorkflowInfo.
		this.dynamicWorkflowInfo = (DynamicWorkflowInfo) WorkItemIOUtil.TMObjectReadProperty(doc, nd, "DynamicWorkflowInfo", new DynamicWorkflowInfo(), BillItem);
		// The count only gates the loop: when it is above zero, every Assistance child found is
		// read, whatever their number. With a count of 0 or no attribute, assistanceList keeps its
		// previous value, which is null on a new instance.
		int assCount = XMLPropertyBag.readAttributeInt(nd, "assistanceListCount", 0);
		if (assCount > 0)
		{
			this.assistanceList = new ArrayList();
			
			List assNodes = XMLPropertyBag.enumChildren(doc, nd, "Assistance");
			for (Iterator itr = assNodes.iterator(); itr.hasNext();){
				Element assNd = (Element)itr.next();
				AssistanceItem item = new AssistanceItem();
				item.readProperty(doc, assNd, BillItem);
				
				this.assistanceList.add(item);
			}	
		}
		
		this.showSelf4Assistance = XMLPropertyBag.readAttribute(nd, "ShowSelf4Assistance", Boolean.valueOf(false));
		this.buttonIcon = XMLPropertyBag.readAttribute(nd, "ButtonIcon", "");
		this.openWorkitemEvent = XMLPropertyBag.readAttribute(nd, "OpenWorkitemEvent", "");
		this.suspendUserID = XMLPropertyBag.readAttributeInt(nd, "SuspendUserID", -1);
		
		// DataMap children are gated in the same way by a DataMapListCount attribute, and each one
		// becomes a DataMapInfo read with the same BillItem.
		int dataMapListCount = XMLPropertyBag.readAttributeInt(nd, "DataMapListCount", 0);
		if (dataMapListCount > 0)
		{
			this.dataMapList = new ArrayList();
			
			List dataMapNodes = XMLPropertyBag.enumChildren(doc, nd, "DataMap");
			for (Iterator itr = dataMapNodes.iterator(); itr.hasNext();){
				Element dataMapNd = (Element)itr.next();
				
				DataMapInfo item = new DataMapInfo();
				item.readProperty(doc, dataMapNd, BillItem);
				
				this.dataMapList.add(item);
			}	
		}

		this.itemType = XMLPropertyBag.readAttributeInt(nd, "ItemType", 0);
		WorkItemIOUtil.objectListWriteProperty(doc, nd, "WFCustomData", this.workflowCustomDataList, BillItem);
		WorkItemIOUtil.objectListWriteProperty(doc, nd, "WICustomData", this.workitemCustomDataList, BillItem);
		// WFCustomData and WICustomData children follow the same pattern: each kind is gated by
		// its own ListCount attribute and turned into TCustomData objects in document order.
		int wfcustomDatCount = XMLPropertyBag.readAttributeInt(nd, "WFCustomDataListCount", 0);
		if (wfcustomDatCount > 0)
		{
			this.workflowCustomDataList = new ArrayList();
			
			List wfcustomDataNds = XMLPropertyBag.enumChildren(doc, nd, "WFCustomData");
			for (Iterator itr = wfcustomDataNds.iterator(); itr.hasNext();){
				Element assNd = (Element)itr.next();
				TCustomData item = new TCustomData();
				item.readProperty(doc, assNd, BillItem);
				
				this.workflowCustomDataList.add(item);
			}	
		}
		int wicustomDataCount = XMLPropertyBag.readAttributeInt(nd, "WICustomDataListCount", 0);
		if (wicustomDataCount > 0)
		{
			this.workitemCustomDataList = new ArrayList();
			
			List wicustomDataNds = XMLPropertyBag.enumChildren(doc, nd, "WICustomData");
			for (Iterator itr = wicustomDataNds.iterator(); itr.hasNext();){
				Element assNd = (Element)itr.next();
				TCustomData item = new TCustomData();
				item.readProperty(doc, assNd, BillItem);
				
				this.workitemCustomDataList.add(item);
			}	
		}
	}
	
	/**
	 * Mirrors write field by field. If the stream ends early it throws IOException, and the object
	 * is left partly filled, because each field is assigned as soon as its value is read.
	 */
	public void read(ObjectInput in) throws IOException
	{
		this.id = in.readInt();
		this.key = StringUtil.readUTF(in);
		this.name = StringUtil.readUTF(in);
		this.WorkItemDesc = StringUtil.readUTF(in);
		this.InstanceID = in.readInt();
		this.ExecID = in.readInt();
		this.NodeID = in.readInt();
		this.customUIOpt = StringUtil.readUTF(in);
		this.Action = StringUtil.readUTF(in);
		this.UserID = in.readInt();
		this.state = in.readInt();
		this.exState = in.readInt();
		this.nodeBillKey = StringUtil.readUTF(in);
		this.nodeNewBillOpt = StringUtil.readUTF(in);
		this.docType = in.readInt();
		this.docID = in.readInt();
		this.billID = in.readInt();
		this.nodeDocType = in.readInt();
		this.nodeDocID = in.readInt();
		this.nodeBillID = in.readInt();
		// The long is the millisecond value that write took from createTime, so after a successful
		// read createTime is never null.
		this.createTime = new Date(in.readLong());
		this.isVote = in.readBoolean();
		this.preCondition = StringUtil.readUTF(in);
		this.enableWhen = StringUtil.readUTF(in);
		//权限部分
		this.denyOptItemDefined = in.readBoolean();
		// Each permission list is an int count followed by that many strings. A count of 0 or less
		// leaves the list field untouched, so on a new instance it stays null rather than becoming
		// empty; a count of 3 reads three strings in order.
		int len = in.readInt();
		if (len > 0)
		{
			this.arrDenyOptItem = new ArrayList();
			for (int i = 0; i < len; i++)
				arrDenyOptItem.add(StringUtil.readUTF(in));
		}
		
		this.enableFieldDefined = in.readBoolean();
		len = in.readInt();
		if (len > 0)
		{
			this.arrEnableField = new ArrayList();
			for (int i = 0; i < len; i++)
				arrEnableField.add(StringUtil.readUTF(in));
		}	
			
		this.notVisibleFieldDefined = in.readBoolean();
		len = in.readInt();
		if (len > 0)
		{
			this.arrNotVisibleField = new ArrayList();
			for (int i = 0; i < len; i++)
				arrNotVisibleField.add(StringUtil.readUTF(in));
		}		
				
		this.openEvent = StringUtil.readUTF(in);
		this.binaryResult = in.readInt();
		this.userInfo = StringUtil.readUTF(in);
		this.workFlowID = in.readInt();
		this.parentWorkItemID = in.readInt();
		this.metaKey = StringUtil.readUTF(in);
		// Because the value goes through setNewState, a stream value outside the four allowed
		// states throws BKError here and stops the read, leaving the fields after this point
		// unset.
		this.setNewState(in.readInt());
		this.subWorkflowKey = StringUtil.readUTF(in);
		this.subWorkflowBillKey = StringUtil.readUTF(in);
		this.callback = StringUtil.readUTF(in);
		this.attach2Doc = in.readBoolean();
		this.clientIcon = StringUtil.readUTF(in);
		this.nodeType = StringUtil.readUTF(in);
		this.locked = in.readBoolean();
		this.isDynamicTask = in.readBoolean();
		this.workitemPreAction = StringUtil.readUTF(in);
		this.entryAction = StringUtil.readUTF(in);
		this.isNodeBillNew = in.readBoolean();
		
		// When the flag is false, no DynamicWorkflowInfo data follows and dynamicWorkflowInfo
		// keeps its previous value.
		boolean existDW = in.readBoolean();
		if (existDW)
		{
			this.dynamicWorkflowInfo = new DynamicWorkflowInfo();
			this.dynamicWorkflowInfo.read(in);
		}
		
		// 读取辅助审批单列表
		int assCount = in.readInt();
		// Unlike the permission and custom-data lists, assistanceList is always replaced by a new
		// list. A count of 0 gives an empty list, and a count of 2 reads two AssistanceItem
		// records in stream order.
		this.assistanceList = new ArrayList();
		for (int i = 0; i < assCount; i++)
		{
			AssistanceItem item = new AssistanceItem();
			item.read(in);
			this.assistanceList.add(item);
		}
		
		this.showSelf4Assistance = in.readBoolean();
		this.buttonIcon = StringUtil.readUTF(in);
		
		this.suspendUserID = in.readInt();
		
		int dataMapCount = in.readInt();
		// Same always-replace rule as assistanceList, with DataMapInfo records.
		this.dataMapList = new ArrayList();
		for (int i = 0; i < dataMapCount; i++)
		{
			DataMapInfo item = new DataMapInfo();
			item.read(in);
			this.dataMapList.add(item);
		}	

		this.itemType = in.readInt();
		// The custom-data lists are created only for a positive count, so a count of 0 keeps
		// whatever list the field already held.
		int wfcustomDataCount = in.readInt();
		if (wfcustomDataCount > 0)
		{
			this.workflowCustomDataList = new ArrayList();
			for (int i = 0; i < wfcustomDataCount; i++)
			{
				TCustomData item = new TCustomData();
				item.read(in);
				this.workflowCustomDataList.add(item);
			}	
		}

		int wicustomDataCount = in.readInt();
		if (wicustomDataCount > 0)
		{
			this.workitemCustomDataList = new ArrayList();
			for (int i = 0; i < wicustomDataCount; i++)
			{
				TCustomData item = new TCustomData();
				item.read(in);
				this.workitemCustomDataList.add(item);
			}	
		}
		this.openWorkitemEvent = StringUtil.readUTF(in);
	}	
	
	public int getID()
	{
		return id;
	}

	public void setID(int id)
	{
		this.id = id;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getWorkItemDesc()
	{
		return WorkItemDesc;
	}

	public void setWorkItemDesc(String workItemDesc)
	{
		WorkItemDesc = workItemDesc;
	}

	public int getInstanceID()
	{
		return InstanceID;
	}

	public void setInstanceID(int instanceID)
	{
		InstanceID = instanceID;
	}

	public int getExecID()
	{
		return ExecID;
	}

	public void setExecID(int execID)
	{
		ExecID = execID;
	}

	public int getNodeID()
	{
		return NodeID;
	}

	public void setNodeID(int nodeID)
	{
		NodeID = nodeID;
	}

	public String getAction()
	{
		return Action;
	}

	public void setAction(String action)
	{
		Action = action;
	}

	public int getUserID()
	{
		return UserID;
	}

	public void setUserID(int userID)
	{
		UserID = userID;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public int getExState()
	{
		return exState;
	}

	public void setExState(int exState)
	{
		this.exState = exState;
	}

	public String getNodeBillKey()
	{
		return nodeBillKey;
	}

	public void setNodeBillKey(String nodeBillKey)
	{
		this.nodeBillKey = nodeBillKey;
	}

	/**
	 * 获取节点新单打开的公式
	 */
	public String getNodeNewBillOpt()
	{
		return nodeNewBillOpt;
	}

	/**
	 * 设置节点新单打开的公式
	 */
	public void setNodeNewBillOpt(String nodeNewBillOpt)
	{
		this.nodeNewBillOpt = nodeNewBillOpt;
	}
	
	public String getMetaKey()
	{
		return metaKey;
	}

	public void setMetaKey(String metaKey)
	{
		this.metaKey = metaKey;
	}

	/**
	 * 得到单据类型。
	 */
	public int getDocType()
	{
		return this.docType;
	}
	
	/**
	 * 得到单据ID。
	 */
	public int getBillID()
	{
		return this.billID;
	}

	/**
	 * 设置单据ID，并将文单类型重置为0。
	 * @param billID
	 */
	public void setBillID(int billID)
	{
		// Setting the id alone resets docType to 0, so a caller that needs a nonzero type must use
		// the two-argument overload instead.
		this.billID = billID;
		this.docType = 0;
	}

	/**
	 * 指定的文单类型及单据ID为指定的值。
	 * @param billID
	 * @param docType
	 */
	public void setBillID(int billID, int docType)
	{
		// Sets both values together, with no reset of either.
		this.billID = billID;
		this.docType = docType;
	}		

	/**
	 * 设置单据ID。
	 * @param docID
	 */
	public void setDocID(int docID)
	{
		// docID is independent of billID, and neither setBillID overload changes it.
		this.docID = docID;
	}
	
	/**
	 * 得到宿主单据ID。
	 */
	public int getDocID()
	{
		return this.docID;
	}
	
	public int getNodeBillID()
	{
		return nodeBillID;
	}

	/**
	 * 设置节点单据ID，并将节点文单类型重置为0。
	 * 
	 * @param nodeBillID
	 */
	public void setNodeBillID(int nodeBillID)
	{
		// Like setBillID(int), this resets the node doc type to 0, going through setNodeDocType.
		this.nodeBillID = nodeBillID;
		this.setNodeDocType(0);
	}
	
	/**
	 * 设置节点的文单类型及单据ID。
	 * 
	 * @param billID
	 * @param docType
	 */
	public void setNodeBillID(int billID, int docType)
	{
		this.nodeBillID = billID;
		this.setNodeDocType(docType);
	}	
	
	/**
	 * 得到节点宿主单据ID。
	 */
	public int getNodeDocID()
	{
		return this.nodeDocID;
	}	
	
	/**
	 * 设置节点宿主单据ID。
	 * @param nodeDocID
	 */
	public void setNodeDocID(int nodeDocID)
	{
		this.nodeDocID = nodeDocID;
	}

	public void setPreCondition(String preCondition)
	{
		this.preCondition = preCondition;
	}

	public String getPreCondition()
	{
		return preCondition;
	}
	
	public void setEnableWhen(String enableWhen)
	{
		this.enableWhen = enableWhen;
	}

	public String getEnableWhen()
	{
		return enableWhen;
	}	

	@Override
	public String toString()
	{
		// Only the id appears, so all items still holding id -1 print identically.
		return "WorkItem: WorkItemID=" + id;
	}

	public Date getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(Date createTime)
	{
		this.createTime = createTime;
	}

	public boolean isVote()
	{
		return isVote;
	}

	public void setVote(boolean isVote)
	{
		this.isVote = isVote;
	}
	
	//权限处理方面
	// 设置禁止项定义
	public void setDenyOptPermDefined(boolean denyOptItemDefined)
	{
		this.denyOptItemDefined = denyOptItemDefined;
	}
	// 是否被定义禁止项
	public boolean isDenyOptPermDefined()
	{
		return this.denyOptItemDefined;
	}
	/**
	 * Stores the list passed in, so the caller's later changes reach this item. The matching
	 * Defined flag must be set on its own through setDenyOptPermDefined; it is not derived from
	 * the list.
	 */
	public void setDenyOptPerm(List denyOptItem)
	{
		this.arrDenyOptItem = denyOptItem;
	}	
	public List getDenyOptPerm()
	{
		return this.arrDenyOptItem;
	}
	// 设置是否定义了可操作的字段
	public void setEnableFieldPermDefined(boolean enableField)
	{
		this.enableFieldDefined = enableField;
	}
	// 是否定义了可操作的字段
	public boolean isEnableFieldPermDefined()
	{
		return this.enableFieldDefined;
	}
	/**
	 * Same rule as setDenyOptPerm: the list is kept as given, and enableFieldDefined is set
	 * separately.
	 */
	public void setEnableFieldPerm(List arrEnableField)
	{
		this.arrEnableField = arrEnableField;
	}	
	public List getEnableFieldPerm()
	{
		return this.arrEnableField;
	}
	// 设置是否定义了不可见的字段
	public void setNotVisibleFieldPermDefined(boolean notVisibleFieldPerm)
	{
		this.notVisibleFieldDefined = notVisibleFieldPerm;
	}	
	public boolean isNotVisibleFieldPermDefined()
	{
		return this.notVisibleFieldDefined;
	}
	// 设置不可见的字段
	public void setNotVisibleFieldPerm(List notVisibleFieldPerm)
	{
		// Same rule again: the list is kept as given, and notVisibleFieldDefined is set
		// separately.
		this.arrNotVisibleField = notVisibleFieldPerm;
	}	
	
	public List getNotVisibleFieldPerm()
	{
		return this.arrNotVisibleField;
	}	

	public void setSubWorkflowKey(String subWorkflowKey)
	{
		this.subWorkflowKey = subWorkflowKey;
	}

	public String getSubWorkflowKey()
	{
		return subWorkflowKey;
	}

	public void setSubWorkflowBillKey(String subWorkflowBillKey)
	{
		this.subWorkflowBillKey = subWorkflowBillKey;
	}

	public String getSubWorkflowBillKey()
	{
		return subWorkflowBillKey;
	}
	
	public void setNodeDocType(int nodeDocType)
	{
		// Both setNodeBillID overloads call this setter, so changing it also changes their
		// behavior.
		this.nodeDocType = nodeDocType;
	}
	
	public int getNodeDocType()
	{
		return this.nodeDocType;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}
	
	public boolean isLocked()
	{
		return this.locked;
	}
	
	/**
	 * 获取辅助审批单数
	 */
	public int getAssitantItemCount()
	{
		// A null list counts as zero items, so callers need no null check before using the count.
		if (this.assistanceList == null)
		{
			return 0;
		}
		
		return this.assistanceList.size();
	}

	/**
	 * 设置工作项状态
	 * 有效值：1、0、2、4
	 */
	public void setNewState(int newState)
	{
		// Only the four WorkItemState constants pass; any other value throws BKError and leaves
		// newState unchanged. read also sets the field through this check.
		if (newState != WorkItemState.ACCEPTED && newState != WorkItemState.NEW && newState != WorkItemState.FINISHED && newState != WorkItemState.SUSPEND)
		{
			throw new BKError("错误的工作项状态修改");
		}
		this.newState = newState;
	}
	
	public int getNewState()
	{
		return this.newState;
	}

	public void setCustomUIOpt(String customUIOpt) {
		
		this.customUIOpt = customUIOpt;
	}

	public String getCustomUIOpt() {
		
		return customUIOpt;
	}
	
	public void setOpenEvent(String openEvent) {
		
		this.openEvent = openEvent;
	}

	public String getOpenEvent() {
		
		return openEvent;
	}
	
	public void setBinaryResult(int binaryResult) {
		
		// The int is boxed into the Integer field, and getBinaryResult unboxes it again.
		this.binaryResult = binaryResult;
	}

	public int getBinaryResult() {
		
		return binaryResult;
	}		
	
	public void setUserInfo(String userInfo) {
		
		this.userInfo = userInfo;
	}

	public String getUserInfo() {
		
		return userInfo;
	}
	
	public void setWorkFlowID(int workFlowID) {
		
		this.workFlowID = workFlowID;
	}

	public int getWorkFlowID() {
		
		return workFlowID;
	}	
	
	/**
	 * 设置回调参数
	 * 
	 * @param callback
	 */
	public void setCallback(String callback)
	{
		this.callback = callback;
	}

	// 仅在已有回调参数时替换
	public void setNewCallback(String callback)
	{
		// A null or empty current callback leaves the field unchanged. For example, with callback
		// "" a call with "x" does nothing, while with callback "a" the same call sets it to "x".
		if (this.callback == null || this.callback.isEmpty())
		{
			return;
		}
		
		this.setCallback(callback);
	}	
	
	/**
	 * 获取回调参数
	 */
	public String getCallback()
	{
		return this.callback;
	}
	
	/**
	 * 设置是否关联到单据。
	 * 
	 * @param attach2Doc
	 */
	public void setAttach2Doc(boolean attach2Doc)
	{
		this.attach2Doc = attach2Doc;
	}

	/**
	 * 判断是否关联到单据。
	 */
	public boolean isAttach2Doc()
	{
		return this.attach2Doc;
	}	
	
	/**
	 * 设置活动类型。
	 * 
	 * @param nodeType
	 */
	public void setNodeType(String nodeType)
	{
		this.nodeType = nodeType;
	}
	
	/**
	 * 得到活动类型。
	 */
	public String getNodeType()
	{
		return this.nodeType;
	}	
	
	/**
	 * 设置客户端图标。
	 * 
	 * @param clientIcon
	 */
	public void setClientIcon(String clientIcon)
	{
		this.clientIcon = clientIcon;
	}
	
	/**
	 * 得到客户端图标。
	 */
	public String getClientIcon()
	{
		return this.clientIcon;
	}
	
	/**
	 * 设置父活动的工作项ID。
	 * @param parentWorkItemID
	 */
	public void setParentWorkItemID(int parentWorkItemID)
	{
		this.parentWorkItemID = parentWorkItemID;
	}
	
	/**
	 * 取得父活动的工作项ID。
	 */
	public int getParentWorkItemID()
	{
		return this.parentWorkItemID;
	}

	/**
	 * 设置动态流相关信息。
	 * 
	 * @param dynamicWorkflowInfo
	 */
	public void setDynamicWorkflowInfo(DynamicWorkflowInfo dynamicWorkflowInfo)
	{
		this.dynamicWorkflowInfo = dynamicWorkflowInfo;
	}
	
	/**
	 * 取得动态流相关信息。
	 */
	public DynamicWorkflowInfo getDynamicWorkflowInfo()
	{
		return this.dynamicWorkflowInfo;
	}
	
	/**
	 * 设置是否为动态流相关任务
	 * 
	 * @param dynamic
	 */
	public void setDynamicTask(boolean dynamic)
	{
		// isDynamicTask is a flag of its own; setting dynamicWorkflowInfo does not change it, and
		// the two are carried separately in both forms.
		this.isDynamicTask = dynamic;
	}
	
	/**
	 * 是否为动态流任务。
	 */
	public boolean isDynamicTask()
	{
		return this.isDynamicTask;
	}
	
	public void setWorkitemPreAction(String action)
	{
		this.workitemPreAction = action;
	}
	
	public String getWorkitemPreAction()
	{
		return this.workitemPreAction;
	}
	
	/**
	 * 设置单据进入运行中的预执行表达式
	 */
	public void setEntryAction(String entryAction){
		this.entryAction = entryAction;
	}
	
	public String getEntryAction(){
		return this.entryAction;
	}
	
	public boolean isNodeBillNew()
	{
		return this.isNodeBillNew;
	}
	
	public void setNodeBillNew(boolean isNew)
	{
		this.isNodeBillNew = isNew;
	}
	
	/**
	 * 设置辅助审批单列表。
	 */
	public void setAssistanceList(ArrayList assistanceList)
	{
		// getAssitantItemCount and both write methods use this list directly, so changes the
		// caller makes later show up there.
		this.assistanceList = assistanceList;
	}		
	
	/**
	 * 取得辅助审批单列表。
	 */
	public ArrayList getAssistanceList()
	{
		return this.assistanceList;
	}
	
	public void setWorkflowCustomDataList(ArrayList arrayList)
	{
		workflowCustomDataList = arrayList;
	}
	
	
	public ArrayList getWorkflowCustomDataList()
	{
		return workflowCustomDataList;
	}
	
	
	public void setWorkItemCustomDataList(ArrayList arrayList)
	{
		workitemCustomDataList = arrayList;
	}
	
	
	public ArrayList getWorkItemCustomDataList()
	{
		return workitemCustomDataList;
	}

	
	//动态扩展属性
	private HashMapKeyIgnoreCase        mapExData;
	/**
	 * mapExData is created on the first call, so until then getAllExValues returns null and
	 * clearExData does nothing.
	 */
	public void addExData(String key, Object value)
	{
		if(mapExData == null)
		{
			mapExData = new HashMapKeyIgnoreCase();
		}
		mapExData.put(key, value);
	}
	
	public void clearExData()
	{
		if(mapExData!=null)
		{
			mapExData.clear();
		}
	}
	
	public Object getExValue(String key)
	{
		return mapExData.get(key);
	}	
	
	public HashMapKeyIgnoreCase getAllExValues()
	{
		return mapExData;
	}
	
	/**
	 * 设置是否弹出辅助审批页面
	 * 
	 * @param show
	 */
	public void setShowSelf4Assistance(boolean show)
	{
		this.showSelf4Assistance = show;
	}
	
	/**
	 * 是否弹出辅助审批页面
	 */
	public boolean isShowSelf4Assistance()
	{
		return this.showSelf4Assistance;
	}
	
	/**
	 * 设置辅助审批按钮图标
	 * 
	 * @param buttonIcon
	 */
	public void setButtonIcon(String buttonIcon)
	{
		this.buttonIcon = buttonIcon;
	}
	
	/**
	 * 取得辅助审批按钮图标
	 */
	public String getButtonIcon()
	{
		return this.buttonIcon;
	}

	public int getSuspendUserID(){
		return this.suspendUserID;
	}
	public void setSuspendUserID(int suspendUserID){
		this.suspendUserID = suspendUserID;
	}
	
	/**
	 * 取得工作项类型。
	 */
	public int getItemType()
	{
		return this.itemType;
	}
	
	/**
	 * 设置工作项类型。
	 * 
	 * @param itemType
	 */
	public void setItemType(int itemType)
	{
		this.itemType = itemType;
	}
	
	/**
	 * Copies each TCustomData key and value into the matching map, creating either map if absent.
	 * Existing entries are never cleared, so calling it again after the lists change adds or
	 * overwrites keys but keeps keys that are no longer in the lists.
	 */
	public void buildCustomDataMap()
	{
		if (this.workflowCustomDataMap == null)
		{
			this.workflowCustomDataMap = new HashMapKeyIgnoreCase();
		}
		
		if (this.workflowCustomDataList != null)
		{
			java.util.Iterator it = this.workflowCustomDataList.iterator();
			while(it.hasNext())
			{
				TCustomData customData = (TCustomData)it.next();
				this.workflowCustomDataMap.put(customData.getKey(), customData.getValue());
			}
		}
		
		if (this.workitemCustomDataMap == null)
		{
			this.workitemCustomDataMap = new HashMapKeyIgnoreCase();
		}		
		
		if (this.workitemCustomDataList != null )
		{
			java.util.Iterator it = this.workitemCustomDataList.iterator();
			while(it.hasNext())
			{
				TCustomData customData = (TCustomData)it.next();
				this.workitemCustomDataMap.put(customData.getKey(), customData.getValue());
			}
		}
	}
	
	/**
	 * Returns "" both when the map has not been built and when the key is absent, so a missing key
	 * and an empty value look the same. The stored value is cast to String.
	 */
	public String getWorkflowCustomData(String key)
	{
		String value = null;
		
		if (this.workflowCustomDataMap!= null) 
		{
			value = (String)this.workflowCustomDataMap.get(key);
		}
		
		if (value == null)
		{
			value = "";
		}		
		
		return value;
	}

	/**
	 * Same lookup as getWorkflowCustomData, against the work-item map built by buildCustomDataMap.
	 */
	public String getWorkItemCustomData(String key)
	{
		String value = null;
		
		if (this.workitemCustomDataMap!= null) 
		{
			value = (String)this.workitemCustomDataMap.get(key);
		}
		
		if (value == null)
		{
			value = "";
		}		
		
		return value;	
	}
	/**
	 * 是否以模式窗口打开
	 */
	public boolean isShowModal() {
		return showModal;
	}

	/**
	 * 设置模式窗口打开
	 * @param showModal
	 */
	public void setShowModal(boolean showModal) {
		this.showModal = showModal;
	}

	/**
	 * Carried as the last string of the binary form and as the OpenWorkitemEvent attribute in XML.
	 */
	public String getOpenWorkitemEvent() {
		return openWorkitemEvent;
	}

	public void setOpenWorkitemEvent(String openWorkitemEvent) {
		this.openWorkitemEvent = openWorkitemEvent;
	}

	
}
