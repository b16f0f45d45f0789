/*
 * Models one task node of a workflow definition and converts it to and from an XML element.
 * readProfile lets the Node base read first, then fills the scalar fields from attributes, using
 * the same defaults the constructor sets. readCollection routes the ParticipatorCollection,
 * BillInfoCollection and TimeOutCollection child elements into three lists and passes any other
 * tag to the base. writeProperties emits base attributes, its own attributes, the three
 * collections, then flat timeout attributes, so timeout data exists in two layouts and the
 * TimeOutSaveType flag decides which one readProfile uses. virtualPropertyToString gives short
 * text summaries of grouped settings.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.attribute.WFTimeOut;
import com.vellelia.myerp.workflow.model.enums.NodeBillType;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.enums.TimeOutActionType;
import com.vellelia.myerp.workflow.model.enums.TimeOutParticpatorType;
import com.vellelia.myerp.workflow.model.enums.TimeOutTimeType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.virtualproperty.Assistance;
import com.vellelia.myerp.workflow.model.virtualproperty.BillInfo;
import com.vellelia.myerp.workflow.model.virtualproperty.ChartAttribute;
import com.vellelia.myerp.workflow.model.virtualproperty.CustomExecuteWorkItem;
import com.vellelia.myerp.workflow.model.virtualproperty.IProperty;
import com.vellelia.myerp.workflow.model.virtualproperty.NodeBill;
import com.vellelia.myerp.workflow.model.virtualproperty.TimeOut;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The three ...ToString overrides below answer the virtual-property interfaces, and
 * virtualProperty lists the names that virtualPropertyToString accepts.
 */
public class Task extends Node implements Assistance, BillInfo, ChartAttribute, CustomExecuteWorkItem, IProperty, NodeBill, TimeOut
{
    private static final long serialVersionUID = -1646329367318398189L;
    private String customUIOpt;
    private String action;
    private String nodeBillKey;
    private NodeBillType nodeBillType;
    private String nodeBillSrc;
    private String preCondition;
    private String enableWhen;
    /**
     * Held as a Boolean but unboxed in writeProperties, so it must not be null when the node is
     * written.
     */
    private Boolean autoTask;
    private String desc4WorkItem;
    /**
     * Filled by readCollection from the ParticipatorCollection child with Participator as the
     * element class and written back under the same tag; the getter hands out this same list, so
     * callers' edits show up in the next write.
     */
    private List participatorCollection;
    /**
     * Handled like participatorCollection, but with WFBillInfo as the element class and
     * BillInfoCollection as the tag.
     */
    private List billInfoCollection;
    private String postCreateWorkItemTrigger;
    private String postFinishWorkItemTrigger;
    /**
     * Unboxed both in writeProperties and in customExecuteWorkItemToString, so a null value fails
     * there; when true, customExecuteWorkItemFormula is appended to the summary text.
     */
    private Boolean customExecuteWorkItem;
    private String customExecuteWorkItemFormula;
    private String resultInfoTable;
    private boolean mobileTask;
    private String assistanceAction;
    private boolean isMainButtonVisable;
    /**
     * Entries must be WFTimeOut, because writeProperties casts the first one to mirror it as flat
     * attributes. Entries come from the TimeOutCollection child element or from the older
     * flat-attribute layout handled in readProfile.
     */
    private List timeOutCollection;
    private String chartGroup;
    /**
     * 0 is both the constructor value and the default used when reading and writing the ChartID
     * attribute.
     */
    private int chartID;
    private boolean isOutsideTask;
    private boolean autoSubmit;// 是否自动提交
    private String autoSubmitUserInfoFormula;// 自动提交人员信息公式

    /**
     * Each default here matches the fallback passed in readProfile and writeProperties. For
     * example, enableWhen starts as "ReadOnly()" and the same literal is the EnableWhen default,
     * so a node read from an element without these attributes gets the same values as a freshly
     * built one.
     */
    public Task()
    {
        this.customUIOpt = "";
        this.action = "";
        this.nodeBillKey = "";
        this.nodeBillType = NodeBillType.None;
        this.nodeBillSrc = "";
        this.preCondition = "";
        this.enableWhen = "ReadOnly()";
        this.autoTask = false;
        this.desc4WorkItem = "";
        this.participatorCollection = new ArrayList();
        this.billInfoCollection = new ArrayList();
        this.postCreateWorkItemTrigger = "";
        this.postFinishWorkItemTrigger = "";
        this.customExecuteWorkItem = false;
        this.customExecuteWorkItemFormula = "";
        this.resultInfoTable = "";
        this.mobileTask = false;
        this.assistanceAction = "";
        this.isMainButtonVisable = false;
        this.timeOutCollection = new ArrayList();
        this.chartGroup = "";
        this.chartID = 0;
        this.isOutsideTask = false;
        this.autoSubmit = false;
        this.autoSubmitUserInfoFormula = "";

    }

    public void readProfile(Document doc, Element nodeEle) {
        // Base attributes are read first; the lines below then set only the fields declared here
        // plus buttonIcon.
        super.readProfile(doc, nodeEle);

        this.customUIOpt = DomHelper.readAttribute(nodeEle, "CustomUIOpt", "");
        this.action = DomHelper.readAttribute(nodeEle, "Action", "");
        this.nodeBillKey = DomHelper.readAttribute(nodeEle, "NodeBillKey", "");
        // Enum attributes go through WFEnumDomHelper rather than DomHelper, with NodeBillType.None
        // as the fallback, the same as the constructor.
        this.nodeBillType = WFEnumDomHelper.readAttribute(nodeEle, "NodeBillType", NodeBillType.None);
        this.nodeBillSrc = DomHelper.readAttribute(nodeEle, "NodeBillSrc", "");
        this.preCondition = DomHelper.readAttribute(nodeEle, "PreCondition", "");
        this.enableWhen = DomHelper.readAttribute(nodeEle, "EnableWhen", "ReadOnly()");
        this.autoTask = DomHelper.readAttribute(nodeEle, "AutoTask", false);
        this.desc4WorkItem = DomHelper.readAttribute(nodeEle, "Desc4WorkItem", "");
        this.postCreateWorkItemTrigger = DomHelper.readAttribute(nodeEle, "PostCreateWorkItemTrigger", "");
        this.postFinishWorkItemTrigger = DomHelper.readAttribute(nodeEle, "PostFinishWorkItemTrigger", "");
        this.customExecuteWorkItem = DomHelper.readAttribute(nodeEle, "CustomExecuteWorkItem", false);
        this.customExecuteWorkItemFormula = DomHelper.readAttribute(nodeEle, "CustomExecuteWorkItemFormula", "");
        this.resultInfoTable = DomHelper.readAttribute(nodeEle, "ResultInfoTable", "");
        this.mobileTask = DomHelper.readAttribute(nodeEle, "MobileTask", false);
        this.assistanceAction = DomHelper.readAttribute(nodeEle, "AssistanceAction", "");
        this.isMainButtonVisable = DomHelper.readAttribute(nodeEle, "IsMainButtonVisable", false);
        // Both flags fall back to false. Elements written by writeProperties always carry
        // TimeOutSaveType true, so for them the branch below is skipped and timeouts come only
        // from TimeOutCollection; otherwise the same settings would be added twice.
        boolean timeOutSaveType = DomHelper.readAttribute(nodeEle, "TimeOutSaveType", false);
        boolean timeOutEnable = DomHelper.readAttribute(nodeEle, "TimeOutEnable", false);
        // 旧格式：超时设置直接保存在节点属性上，没有 TimeOutSaveType 标识
        if (!timeOutSaveType && timeOutEnable) {
            // Builds one WFTimeOut from the flat attributes, and missing ones take the same
            // defaults writeProperties uses. For example, TimeOutEnable="true" alone yields time
            // type WorkDay, all periods 0, binary result 1, participator type Random and action
            // type UpdateWorkitem.
            WFTimeOut timeOut = new WFTimeOut();
            timeOut.setTimeOutTimeType(WFEnumDomHelper.readAttribute(nodeEle, "TimeOutTimeType", TimeOutTimeType.WorkDay));
            timeOut.setTimeOutYear(DomHelper.readAttribute(nodeEle, "TimeOutYear", 0));
            timeOut.setTimeOutMon(DomHelper.readAttribute(nodeEle, "TimeOutMon", 0));
            timeOut.setTimeOutWeek(DomHelper.readAttribute(nodeEle, "TimeOutWeek", 0));
            timeOut.setTimeOutDay(DomHelper.readAttribute(nodeEle, "TimeOutDay", 0));
            timeOut.setTimeOutWorkday(DomHelper.readAttribute(nodeEle, "TimeOutWorkday", 0));
            timeOut.setTimeOutSecond(DomHelper.readAttribute(nodeEle, "TimeOutSecond", 0));
            timeOut.setTimeOutParticpatorType(WFEnumDomHelper.readAttribute(nodeEle, "TimeOutParticpatorType", TimeOutParticpatorType.Random));
            timeOut.setTimeOutParticpatorFormula(DomHelper.readAttribute(nodeEle, "TimeOutParticpatorFormula", ""));
            timeOut.setTimeOutTrigger(DomHelper.readAttribute(nodeEle, "TimeOutTrigger", ""));
            timeOut.setTimeOutBinaryResult(DomHelper.readAttribute(nodeEle, "TimeOutBinaryResult", 1));
            timeOut.setTimeOutUserInfo(DomHelper.readAttribute(nodeEle, "TimeOutUserInfo", ""));
            timeOut.setTimeOutActionType(WFEnumDomHelper.readAttribute(nodeEle, "TimeOutActionType", TimeOutActionType.UpdateWorkitem));
            // Appends without clearing the list, so reading into a Task that already holds
            // timeouts keeps the earlier entries.
            this.timeOutCollection.add(timeOut);
        }
        
        // buttonIcon is not declared in this class; it is inherited from Node and read here.
        this.buttonIcon = DomHelper.readAttribute(nodeEle, "ButtonIcon", "");
        this.chartGroup = DomHelper.readAttribute(nodeEle, "ChartGroup", "");
        this.chartID = DomHelper.readAttribute(nodeEle, "ChartID", 0);
        this.isOutsideTask = DomHelper.readAttribute(nodeEle, "IsOutsideTask", false);
        this.autoSubmit = DomHelper.readAttribute(nodeEle, "AutoSubmit", false);
        this.autoSubmitUserInfoFormula = DomHelper.readAttribute(nodeEle, "AutoSubmitUserInfoFormula", "");
    }

    /**
     * Dispatches on the child element's tag name. Each matched tag returns early so the base never
     * sees it, and any other tag falls through to Node.readCollection.
     */
    public void readCollection(Document doc, Element colEle) {
        String strTagName = colEle.getTagName();
        if ("ParticipatorCollection".equals(strTagName)) {
            NodeDomUtil.readCollection(doc, colEle, this.participatorCollection, Participator.class);
            return;
        }
        if ("BillInfoCollection".equals(strTagName)) {
            NodeDomUtil.readCollection(doc, colEle, this.billInfoCollection, WFBillInfo.class);
            return;
        }
        if ("TimeOutCollection".equals(strTagName)) {
            NodeDomUtil.readCollection(doc, colEle, this.timeOutCollection, WFTimeOut.class);
            return;
        }

        super.readCollection(doc, colEle);
    }

    public void writeProperties(Document doc, Element nodeEle) {
        // Base attributes go first, then this class's attributes in a fixed order, then the child
        // collections.
        super.writeProperties(doc, nodeEle);

        DomHelper.writeAttribute(nodeEle, "CustomUIOpt", this.customUIOpt, "", true);
        DomHelper.writeAttribute(nodeEle, "Action", this.action, "", true);
        DomHelper.writeAttribute(nodeEle, "NodeBillKey", this.nodeBillKey, "", true);
        WFEnumDomHelper.writeAttribute(nodeEle, "NodeBillType", this.nodeBillType, NodeBillType.None, true);
        DomHelper.writeAttribute(nodeEle, "NodeBillSrc", this.nodeBillSrc, "", true);
        DomHelper.writeAttribute(nodeEle, "PreCondition", this.preCondition, "", true);
        DomHelper.writeAttribute(nodeEle, "EnableWhen", this.enableWhen, "ReadOnly()", true);
        // booleanValue() unboxes autoTask here, and customExecuteWorkItem below, so both must be
        // non-null when writing.
        DomHelper.writeAttribute(nodeEle, "AutoTask", this.autoTask.booleanValue(), false, true);
        DomHelper.writeAttribute(nodeEle, "Desc4WorkItem", this.desc4WorkItem, "", true);
        DomHelper.writeAttribute(nodeEle, "PostCreateWorkItemTrigger", this.postCreateWorkItemTrigger, "", true);
        DomHelper.writeAttribute(nodeEle, "PostFinishWorkItemTrigger", this.postFinishWorkItemTrigger, "", true);
        DomHelper.writeAttribute(nodeEle, "CustomExecuteWorkItem", this.customExecuteWorkItem.booleanValue(), false, true);
        DomHelper.writeAttribute(nodeEle, "CustomExecuteWorkItemFormula", this.customExecuteWorkItemFormula, "", true);
        DomHelper.writeAttribute(nodeEle, "ResultInfoTable", this.resultInfoTable, "", true);
        DomHelper.writeAttribute(nodeEle, "MobileTask", this.mobileTask, false, true);
        DomHelper.writeAttribute(nodeEle, "AssistanceAction", this.assistanceAction, "", true);
        DomHelper.writeAttribute(nodeEle, "IsMainButtonVisable", this.isMainButtonVisable, false, true);
        DomHelper.writeAttribute(nodeEle, "ButtonIcon", this.buttonIcon, "", true);
        DomHelper.writeAttribute(nodeEle, "ChartGroup", this.chartGroup, "", true);
        DomHelper.writeAttribute(nodeEle, "ChartID", this.chartID, 0, true);
        DomHelper.writeAttribute(nodeEle, "IsOutsideTask", this.isOutsideTask, false, true);
        DomHelper.writeAttribute(nodeEle, "AutoSubmit", this.autoSubmit, false, true);
        DomHelper.writeAttribute(nodeEle, "AutoSubmitUserInfoFormula", this.autoSubmitUserInfoFormula, "", true);
        
        // The tag names match the ones readCollection tests for, so a write followed by a read
        // routes each list back to its own field.
        NodeDomUtil.writeCollection(doc, nodeEle, "ParticipatorCollection", this.participatorCollection);
        NodeDomUtil.writeCollection(doc, nodeEle, "BillInfoCollection", this.billInfoCollection);
        NodeDomUtil.writeCollection(doc, nodeEle, "TimeOutCollection", this.timeOutCollection);
        
        // Only the first timeout is mirrored as flat attributes. With two entries, the TimeOut*
        // attributes describe entry 0 and the second exists only inside TimeOutCollection; with an
        // empty list no flat timeout attributes are written.
        if (!this.timeOutCollection.isEmpty()) {
            // The cast requires the first entry to be a WFTimeOut; any other type throws
            // ClassCastException.
            WFTimeOut timeOut = (WFTimeOut) this.timeOutCollection.get(0);
            DomHelper.writeAttribute(nodeEle, "TimeOutEnable", true, true, true);
            WFEnumDomHelper.writeAttribute(nodeEle, "TimeOutTimeType", timeOut.getTimeOutTimeType(), TimeOutTimeType.WorkDay, true);
            DomHelper.writeAttribute(nodeEle, "TimeOutYear", timeOut.getTimeOutYear(), 0, true);
            DomHelper.writeAttribute(nodeEle, "TimeOutMon", timeOut.getTimeOutMon(), 0, true);
            DomHelper.writeAttribute(nodeEle, "TimeOutWeek", timeOut.getTimeOutWeek(), 0, true);
            DomHelper.writeAttribute(nodeEle, "TimeOutDay", timeOut.getTimeOutDay(), 0, true);
            DomHelper.writeAttribute(nodeEle, "TimeOutWorkday", timeOut.getTimeOutWorkday(), 0, true);
            DomHelper.writeAttribute(nodeEle, "TimeOutSecond", timeOut.getTimeOutSecond(), 0, true);
            WFEnumDomHelper.writeAttribute(nodeEle, "TimeOutParticpatorType", timeOut.getTimeOutParticpatorType(), TimeOutParticpatorType.Random, true);
            DomHelper.writeAttribute(nodeEle, "TimeOutParticpatorFormula", timeOut.getTimeOutParticpatorFormula(), "", true);
            DomHelper.writeAttribute(nodeEle, "TimeOutTrigger", timeOut.getTimeOutTrigger(), "", true);
            DomHelper.writeAttribute(nodeEle, "TimeOutBinaryResult", timeOut.getTimeOutBinaryResult(), 1, true);
            DomHelper.writeAttribute(nodeEle, "TimeOutUserInfo", timeOut.getTimeOutUserInfo(), "", true);
            WFEnumDomHelper.writeAttribute(nodeEle, "TimeOutActionType", timeOut.getTimeOutActionType(), TimeOutActionType.UpdateWorkitem, true);
        }
        // Written on every save, even with no timeouts, so a later readProfile never rebuilds a
        // timeout from the flat attributes mirrored above.
        DomHelper.writeAttribute(nodeEle, "TimeOutSaveType", true, false, true);// 标识超时设置按新格式保存
    }

    public NodeType getNodeType() {
        return NodeType.Task;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getNodeBillKey() {
        return this.nodeBillKey;
    }

    public void setNodeBillKey(String nodeBillKey) {
        this.nodeBillKey = nodeBillKey;
    }

    public String getDesc4WorkItem() {
        return this.desc4WorkItem;
    }

    public void setDesc4WorkItem(String desc4WorkItem) {
        this.desc4WorkItem = desc4WorkItem;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getParticipatorCollection() {
        return this.participatorCollection;
    }

    /**
     * Replaces the list that readCollection fills and writeProperties emits.
     */
    public void setParticipatorCollection(List participatorCollection) {
        this.participatorCollection = participatorCollection;
    }

    public Boolean getAutoTask() {
        return this.autoTask;
    }

    public void setAutoTask(Boolean autoTask) {
        this.autoTask = autoTask;
    }

    public String getPreCondition() {
        return this.preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    public String getEnableWhen() {
        return this.enableWhen;
    }

    public void setEnableWhen(String enableWhen) {
        this.enableWhen = enableWhen;
    }

    public String getPostCreateWorkItemTrigger() {
        return this.postCreateWorkItemTrigger;
    }

    public void setPostCreateWorkItemTrigger(String postCreateWorkItemTrigger) {
        this.postCreateWorkItemTrigger = postCreateWorkItemTrigger;
    }

    public String getPostFinishWorkItemTrigger() {
        return this.postFinishWorkItemTrigger;
    }

    public void setPostFinishWorkItemTrigger(String postFinishWorkItemTrigger) {
        this.postFinishWorkItemTrigger = postFinishWorkItemTrigger;
    }

    public String getCustomUIOpt() {
        return this.customUIOpt;
    }

    public void setCustomUIOpt(String customUIOpt) {
        this.customUIOpt = customUIOpt;
    }

    public Boolean getCustomExecuteWorkItem() {
        return this.customExecuteWorkItem;
    }

    public void setCustomExecuteWorkItem(Boolean customExecuteWorkItem) {
        this.customExecuteWorkItem = customExecuteWorkItem;
    }

    public String getCustomExecuteWorkItemFormula() {
        return this.customExecuteWorkItemFormula;
    }

    public void setCustomExecuteWorkItemFormula(String customExecuteWorkItemFormula) {
        this.customExecuteWorkItemFormula = customExecuteWorkItemFormula;
    }

    public void setNodeBillSrc(String nodeBillSrc) {
        this.nodeBillSrc = nodeBillSrc;
    }

    public String getNodeBillSrc() {
        return this.nodeBillSrc;
    }

    public void setNodeBillType(NodeBillType NodeBillType) {
        this.nodeBillType = NodeBillType;
    }

    public NodeBillType getNodeBillType() {
        return this.nodeBillType;
    }

    public void setMobileTask(boolean mobileTask) {
        this.mobileTask = mobileTask;
    }

    public boolean isMobileTask() {
        return this.mobileTask;
    }

    public void setResultInfoTable(String resultInfoTable) {
        this.resultInfoTable = resultInfoTable;
    }

    public String getResultInfoTable() {
        return this.resultInfoTable;
    }

    /**
     * Element tag name that pairs with NodeType.Task from getNodeType.
     */
    public String getTagName() {
        return "Task";
    }

    public void setAssistanceAction(String assistanceAction) {
        this.assistanceAction = assistanceAction;
    }

    public String getAssistanceAction() {
        return this.assistanceAction;
    }

    public void setIsMainButtonVisable(boolean isMainButtonVisable) {
        this.isMainButtonVisable = isMainButtonVisable;
    }

    public boolean getIsMainButtonVisable() {
        return this.isMainButtonVisable;
    }

    public String getChartGroup() {
        return this.chartGroup;
    }

    public int getChartID() {
        return this.chartID;
    }

    public void setChartGroup(String chartGroup) {
        this.chartGroup = chartGroup;
    }

    public void setChartID(int chartID) {
        this.chartID = chartID;
    }

    /**
     * Names accepted by virtualPropertyToString. virtualProperty returns this shared array itself,
     * so writing into the result changes it for every Task.
     */
    private static final String[] VP = { "nodeBill", "customTimeOut", "nodeChartAttribute", "customExecuteWorkItemWrap" };

    public String[] virtualProperty() {
        return VP;
    }

    /**
     * Compares with property.equals, so a null name throws NullPointerException. "customTimeOut"
     * and unknown names both give an empty string.
     */
    public String virtualPropertyToString(String property) {
        if (property.equals("nodeBill")) {
            return nodeBillToString();
        }
        else if (property.equals("nodeChartAttribute")) {
            return chartAttributeToString();
        }
        else if (property.equals("customExecuteWorkItemWrap")) {
            return customExecuteWorkItemToString();
        }
        else if (property.equals("customTimeOut")) {
            return "";
        }
        else {
            return "";
        }
    }

    @Override
    public String nodeBillToString() {
        // Joins key, type and source with single spaces. An empty key and source keep both
        // separators, leaving a space before and after the type text.
        return getNodeBillKey() + " " + getNodeBillType() + " " + getNodeBillSrc();
    }

    @Override
    public String chartAttributeToString() {
        // Example: group "A" and ID 3 give "分组A，ID：3"; an empty group leaves only the label before
        // the comma.
        return "分组" + getChartGroup() + "，ID：" + getChartID();
    }

    @Override
    public String customExecuteWorkItemToString() {
        // Unboxing here makes a null customExecuteWorkItem throw. When it is true, the formula is
        // appended directly after the label with no separator.
        if (getCustomExecuteWorkItem()) {
            return "自定义工作项执行窗口，执行公式" + getCustomExecuteWorkItemFormula();
        }
        else {
            return "默认执行";
        }
    }

    public List getTimeOutCollection() {
        return timeOutCollection;
    }

    /**
     * The new list must be non-null and hold only WFTimeOut, since writeProperties calls isEmpty
     * on it and casts its first element.
     */
    public void setTimeOutCollection(List timeOutCollection) {
        this.timeOutCollection = timeOutCollection;
    }

    public void setBillInfoCollection(List billInfoCollection) {
        this.billInfoCollection = billInfoCollection;
    }

    public List getBillInfoCollection() {
        return billInfoCollection;
    }

    public void setIsOutsideTask(boolean isOutsideTask) {
        this.isOutsideTask = isOutsideTask;
    }

    public boolean getIsOutsideTask() {
        return this.isOutsideTask;
    }

	public boolean isAutoSubmit() {
		return autoSubmit;
	}

	public void setAutoSubmit(boolean autoSubmit) {
		this.autoSubmit = autoSubmit;
	}

	/**
	 * Read and written as the AutoSubmitUserInfoFormula attribute with an empty default, alongside
	 * the AutoSubmit flag.
	 */
	public String getAutoSubmitUserInfoFormula() {
		return autoSubmitUserInfoFormula;
	}

	public void setAutoSubmitUserInfoFormula(String autoSubmitUserInfoFormula) {
		this.autoSubmitUserInfoFormula = autoSubmitUserInfoFormula;
	}
}
