/*
 * Holds the settings of a voting workflow node and moves them between a DOM element and Java
 * fields. readProfile fills the scalar fields from the element's attributes, readCollection fills
 * the participator, bill-info and time-out lists from child elements chosen by tag name, and
 * writeProperties writes all of it back after the parent Node's own data. Time-out settings exist
 * in two forms: entries in timeOutCollection and a flat set of attributes on the element. Reading
 * builds one entry from the attributes only in the flat form, while writing always writes the list
 * and also mirrors its first entry as attributes. The remaining methods are accessors and text
 * renderings for virtual properties.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.attribute.WFTimeOut;
import com.vellelia.myerp.workflow.model.enums.ConditionType;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.enums.TimeOutActionType;
import com.vellelia.myerp.workflow.model.enums.TimeOutParticpatorType;
import com.vellelia.myerp.workflow.model.enums.TimeOutTimeType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.virtualproperty.Assistance;
import com.vellelia.myerp.workflow.model.virtualproperty.BillInfo;
import com.vellelia.myerp.workflow.model.virtualproperty.ChartAttribute;
import com.vellelia.myerp.workflow.model.virtualproperty.IProperty;
import com.vellelia.myerp.workflow.model.virtualproperty.JudgeCondition;
import com.vellelia.myerp.workflow.model.virtualproperty.TimeOut;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each scalar field starts at the same default that readProfile falls back to and that
 * writeProperties passes as its default, so a freshly built node and one read from an element
 * without those attributes hold equal values.
 */
public class VoteTask extends Node implements Assistance, BillInfo,ChartAttribute,
										IProperty, JudgeCondition, TimeOut {

	private static final long serialVersionUID = 5735225075495448192L;
	/**
	 * Raw lists: readCollection fills this one with Participator entries, and the getter hands out
	 * the live list rather than a copy.
	 */
	private List participatorCollection = new ArrayList();
	private List billInfoCollection = new ArrayList();
	// 民主投票节点属性
	private ConditionType voteConditionType = ConditionType.NUMBER;
	private String voteCondition = "";
	private String voteParticipaterCondition = "";
	private String desc4WorkItem = "";
	private String action = "";
	private String postCreateWorkItemTrigger = "";
	private String postFinishWorkItemTrigger = "";
	private String resultInfoTable = "";
	private boolean mobileTask = false;
	private String assistanceAction = "";
	private JudgeConditionType judgeConditionType = JudgeConditionType.ON_NODE;
	private String judgeCondition = "";
	/**
	 * Can receive entries from two places: at most one built from flat attributes in readProfile,
	 * plus any read from a TimeOutCollection child in readCollection.
	 */
	private List timeOutCollection = new ArrayList();
	private String chartGroup = "";
	/**
	 * Zero is both the initial value and the read/write default, so an unset chart ID never
	 * appears as an attribute value different from the default.
	 */
	private int chartID = 0;

	public void readProfile(Document document, Element element) {
		// The base Node reads its shared attributes; only the vote-specific ones are read below.
		super.readProfile(document, element);
		// 节点属性
		this.voteConditionType = WFEnumDomHelper.readAttribute(element, "VoteConditionType", ConditionType.NUMBER);
		this.voteCondition = DomHelper.readAttribute(element, "VoteCondition", "");
		this.voteParticipaterCondition = DomHelper.readAttribute(element, "VoteParticipaterCondition","");
		this.desc4WorkItem = DomHelper.readAttribute(element, "Desc4WorkItem", "");
		this.action = DomHelper.readAttribute(element, "Action", "");
		this.postCreateWorkItemTrigger = DomHelper.readAttribute(element, "PostCreateWorkItemTrigger", "");
		this.postFinishWorkItemTrigger = DomHelper.readAttribute(element, "PostFinishWorkItemTrigger", "");
		this.resultInfoTable = DomHelper.readAttribute(element, "ResultInfoTable", "");
		this.mobileTask = DomHelper.readAttribute(element, "MobileTask", false);
		this.assistanceAction = DomHelper.readAttribute(element, "AssistanceAction", "");
		this.judgeConditionType = WFEnumDomHelper.readAttribute(element, "JudgeConditionType", JudgeConditionType.ON_NODE);
		this.judgeCondition = DomHelper.readAttribute(element, "JudgeCondition", "");
		// 超时信息保存类型，按属性保存时读取为单个超时设置
		boolean timeOutSaveType = DomHelper.readAttribute(element, "TimeOutSaveType", false);
		boolean timeOutEnable = DomHelper.readAttribute(element, "TimeOutEnable", false);
		// Example: TimeOutSaveType absent (false) and TimeOutEnable="true" builds one WFTimeOut,
		// with missing numeric parts read as 0 and TimeOutBinaryResult as 1; any other combination
		// adds nothing here.
		if (!timeOutSaveType && timeOutEnable) {
			WFTimeOut wfTimeOut = new WFTimeOut();
			wfTimeOut.setTimeOutTimeType(WFEnumDomHelper.readAttribute(element, "TimeOutTimeType", // 时限时间类型
							TimeOutTimeType.WorkDay)); 
			wfTimeOut.setTimeOutYear(DomHelper.readAttribute(element, "TimeOutYear", 0));
			wfTimeOut.setTimeOutMon(DomHelper.readAttribute(element, "TimeOutMon", 0));
			wfTimeOut.setTimeOutWeek(DomHelper.readAttribute(element, "TimeOutWeek", 0));
			wfTimeOut.setTimeOutDay(DomHelper.readAttribute(element, "TimeOutDay", 0));
			wfTimeOut.setTimeOutWorkday(DomHelper.readAttribute(element, "TimeOutWorkday", 0));
			wfTimeOut.setTimeOutSecond(DomHelper.readAttribute(element, "TimeOutSecond", 0));
			wfTimeOut.setTimeOutParticpatorType(WFEnumDomHelper.readAttribute(element, "TimeOutParticpatorType", // 时限处理人类型
									TimeOutParticpatorType.Random));
			wfTimeOut.setTimeOutParticpatorFormula(DomHelper.readAttribute(element, "TimeOutParticpatorFormula", ""));// 时限处理人对象
			wfTimeOut.setTimeOutTrigger(DomHelper.readAttribute(element, "TimeOutTrigger", ""));// 时限触发器
			wfTimeOut.setTimeOutBinaryResult(DomHelper.readAttribute(element, "TimeOutBinaryResult", 1));
			wfTimeOut.setTimeOutUserInfo(DomHelper.readAttribute(element, "TimeOutUserInfo", ""));
			wfTimeOut.setTimeOutActionType(WFEnumDomHelper.readAttribute(element, "TimeOutActionType", // 时限对应动作
											TimeOutActionType.UpdateWorkitem));
			// Appends rather than replaces, so entries already in the list stay.
			this.timeOutCollection.add(wfTimeOut);
		}
		// buttonIcon is inherited from Node, yet this class reads and writes it itself.
		this.buttonIcon = DomHelper.readAttribute(element, "ButtonIcon", ""); // 按钮图标
		this.chartGroup = DomHelper.readAttribute(element, "ChartGroup", "");
		this.chartID = DomHelper.readAttribute(element, "ChartID", 0);
	}

	public void readCollection(Document document, Element element) {
		// The child's tag name selects which list receives its entries; a tag not matched here is
		// passed to Node unchanged.
		java.lang.String name = element.getTagName();
		if ("ParticipatorCollection".equals(name)) {
			// The element class passed here tells NodeDomUtil what type each read entry should be.
			NodeDomUtil.readCollection(document, element, participatorCollection, Participator.class);
		} else if ("BillInfoCollection".equals(name)) {
			NodeDomUtil.readCollection(document, element, billInfoCollection, WFBillInfo.class);
		} else if ("TimeOutCollection".equals(name)) {
			NodeDomUtil.readCollection(document, element, timeOutCollection, WFTimeOut.class);
		} else {
			super.readCollection(document, element);
		}
	}

	public void writeProperties(Document document, Element element) {
		super.writeProperties(document, element);
		// 节点属性
		NodeDomUtil.writeCollection(document, element, "ParticipatorCollection", this.participatorCollection);
		WFEnumDomHelper.writeAttribute(element, "VoteConditionType", this.voteConditionType, ConditionType.NUMBER, true);
		DomHelper.writeAttribute(element, "VoteCondition", this.voteCondition, "", true);
		DomHelper.writeAttribute(element, "VoteParticipaterCondition", this.voteParticipaterCondition, "", true);
		DomHelper.writeAttribute(element, "Desc4WorkItem", this.desc4WorkItem, "", true);
		DomHelper.writeAttribute(element, "Action", this.action, "", true);
		DomHelper.writeAttribute(element, "PostCreateWorkItemTrigger", this.postCreateWorkItemTrigger, "", true);
		DomHelper.writeAttribute(element, "PostFinishWorkItemTrigger", this.postFinishWorkItemTrigger, "", true);
		DomHelper.writeAttribute(element, "ResultInfoTable", this.resultInfoTable, "", true);
		DomHelper.writeAttribute(element, "MobileTask", this.mobileTask, false, true);
		DomHelper.writeAttribute(element, "AssistanceAction", this.assistanceAction, "", true);
		DomHelper.writeAttribute(element, "ButtonIcon", this.buttonIcon, "", true);
		DomHelper.writeAttribute(element, "ChartGroup", this.chartGroup, "", true);
		DomHelper.writeAttribute(element, "ChartID", this.chartID, 0, true);
		// 判定条件
		WFEnumDomHelper.writeAttribute(element, "JudgeConditionType", this.judgeConditionType, JudgeConditionType.ON_NODE, true);
		DomHelper.writeAttribute(element, "JudgeCondition", this.judgeCondition, "", true);
		NodeDomUtil.writeCollection(document, element,
				"BillInfoCollection", this.billInfoCollection);
		// Written as true whatever the list holds, which steers a later readProfile away from the
		// flat time-out attributes.
		DomHelper.writeAttribute(element, "TimeOutSaveType", true, false, true);
		NodeDomUtil.writeCollection(document, element, "TimeOutCollection", this.timeOutCollection);
		// With an empty list no TimeOutEnable or other flat time-out attribute is written at all.
		if (!timeOutCollection.isEmpty()) {// 首个超时设置同时以属性形式写出
			// Requires every entry to be a WFTimeOut; another type in the first slot makes this
			// cast throw ClassCastException.
			WFTimeOut wfTimeOut = (WFTimeOut) timeOutCollection.get(0);
			DomHelper.writeAttribute(element, "TimeOutEnable", true, true, true);
			WFEnumDomHelper.writeAttribute(element, "TimeOutTimeType", wfTimeOut.getTimeOutTimeType(),
											TimeOutTimeType.WorkDay, true);// 时限时间类型
			DomHelper.writeAttribute(element, "TimeOutYear", wfTimeOut.getTimeOutYear(), 0, true);
			DomHelper.writeAttribute(element, "TimeOutMon", wfTimeOut.getTimeOutMon(), 0, true);
			DomHelper.writeAttribute(element, "TimeOutWeek", wfTimeOut.getTimeOutWeek(), 0, true);
			DomHelper.writeAttribute(element, "TimeOutDay", wfTimeOut.getTimeOutDay(), 0, true);
			DomHelper.writeAttribute(element, "TimeOutWorkday", wfTimeOut.getTimeOutWorkday(), 0, true);
			DomHelper.writeAttribute(element, "TimeOutSecond", wfTimeOut.getTimeOutSecond(), 0, true);
			WFEnumDomHelper.writeAttribute(element, "TimeOutParticpatorType", wfTimeOut.getTimeOutParticpatorType(),
											TimeOutParticpatorType.Random, true);// 时限处理人类型
			DomHelper.writeAttribute(element, "TimeOutParticpatorFormula", wfTimeOut.getTimeOutParticpatorFormula(), "", true);// 时限处理人对象
			DomHelper.writeAttribute(element, "TimeOutTrigger", wfTimeOut.getTimeOutTrigger(), "", true);// 时限触发器
			// The default of 1 matches the one used when reading, so the round trip keeps the
			// value.
			DomHelper.writeAttribute(element, "TimeOutBinaryResult", wfTimeOut.getTimeOutBinaryResult(), 1, true);
			DomHelper.writeAttribute(element, "TimeOutUserInfo", wfTimeOut.getTimeOutUserInfo(), "", true);
			WFEnumDomHelper.writeAttribute(element, "TimeOutActionType", wfTimeOut.getTimeOutActionType(),
											TimeOutActionType.UpdateWorkitem, true);// 时限对应动作
		}
	}

	public com.vellelia.myerp.workflow.model.enums.NodeType getNodeType() {
		// The type is fixed for this class and does not depend on any field.
		return NodeType.VoteTask;
	}

	public ConditionType getVoteConditionType() {
		return voteConditionType;
	}

	public void setVoteConditionType(ConditionType voteConditionType) {
		this.voteConditionType = voteConditionType;
	}

	public String getVoteCondition() {
		return voteCondition;
	}

	public void setVoteCondition(String voteCondition) {
		this.voteCondition = voteCondition;
	}

	public String getDesc4WorkItem() {
		return desc4WorkItem;
	}

	public void setDesc4WorkItem(String desc4WorkItem) {
		this.desc4WorkItem = desc4WorkItem;
	}

	public List getParticipatorCollection() {
		return participatorCollection;
	}

	public void setParticipatorCollection(List participatorCollection) {
		this.participatorCollection = participatorCollection;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setVoteParticipaterCondition(String voteParticipaterCondition) {
		this.voteParticipaterCondition = voteParticipaterCondition;
	}

	public String getVoteParticipaterCondition() {
		// The setter accepts null; this getter alone maps it to an empty string, while the other
		// getters return their field as is.
		if (this.voteParticipaterCondition == null) {
			return "";
		} else {
			return voteParticipaterCondition;
		}
	}

	public void setPostCreateWorkItemTrigger(String postCreateWorkItemTrigger) {
		this.postCreateWorkItemTrigger = postCreateWorkItemTrigger;
	}

	public String getPostCreateWorkItemTrigger() {
		return postCreateWorkItemTrigger;
	}

	public void setPostFinishWorkItemTrigger(String postFinishWorkItemTrigger) {
		this.postFinishWorkItemTrigger = postFinishWorkItemTrigger;
	}

	public String getPostFinishWorkItemTrigger() {
		return postFinishWorkItemTrigger;
	}

	public void setMobileTask(boolean mobileTask) {
		this.mobileTask = mobileTask;
	}

	public boolean isMobileTask() {
		return mobileTask;
	}

	/**
	 * List setters store the caller's list itself, so later changes made through either reference
	 * are seen by both.
	 */
	public void setTimeOutCollection(List timeOutCollection) {
		this.timeOutCollection = timeOutCollection;
	}

	public List getTimeOutCollection() {
		return timeOutCollection;
	}

	public void setResultInfoTable(String resultInfoTable) {
		this.resultInfoTable = resultInfoTable;
	}

	public String getResultInfoTable() {
		return resultInfoTable;
	}

	public java.lang.String getTagName() {
		// Fixed tag name for this node's element.
		return "VoteTask";
	}
	
	public void setAssistanceAction(String action) {
		this.assistanceAction = action;
	}

	public String getAssistanceAction() {
		return this.assistanceAction;
	}
	
	public void setChartGroup(String chartGroup) {
		this.chartGroup = chartGroup;
	}

	public String getChartGroup() {
		return this.chartGroup;
	}

	public void setChartID(int chartID) {
		this.chartID = chartID;
	}

	public int getChartID() {
		return this.chartID;
	}

	/**
	 * One shared static array is returned to every caller, so changing its contents changes it for
	 * all instances.
	 */
	private static final String[] VP = { "customTimeOut", "nodeChartAttribute" };

	public String[] virtualProperty() {
		return VP;
	}

	/**
	 * A null propertyName throws NullPointerException at the first equals call.
	 */
	public String virtualPropertyToString(String propertyName) {
		// Example: "nodeChartAttribute" returns the chart text; "customTimeOut" and any unknown
		// name both return an empty string.
		if (propertyName.equals("nodeChartAttribute")) {
			return this.chartAttributeToString();
		}
		else if (propertyName.equals("customTimeOut")) {
			return "";
		}
		return "";
	}

	public String chartAttributeToString() {
		// Example: group "A" and ID 3 give "分组A，ID：3"; an unset node gives "分组，ID：0".
		return "分组" + this.getChartGroup() + "，ID：" + this.getChartID();
	}
	
	public void setBillInfoCollection(List tagList) {
		this.billInfoCollection = tagList;
	}

	public List getBillInfoCollection() {
		return billInfoCollection;
	}

	public JudgeConditionType getJudgeConditionType() {
		return judgeConditionType;
	}

	public void setJudgeConditionType(JudgeConditionType judgeConditionType) {
		this.judgeConditionType = judgeConditionType;
	}

	public String getJudgeCondition() {
		return judgeCondition;
	}

	public void setJudgeCondition(String judgeCondition) {
		this.judgeCondition = judgeCondition;
	}
	
	/**
	 * The type part uses the enum's toString, for example the text of ON_NODE when the default is
	 * still in place.
	 */
	public String judgeConditionToString() {
		return "判定条件类型:" + this.getJudgeConditionType() + ",判定条件:"
				+ this.getJudgeCondition();
	}
}
