/*
 * Models a decision task node: a Task that also carries a judge condition, fork and audit-deny
 * routing settings, a state, a trigger flag and a key. readProfile and writeProperties move these
 * fields to and from attributes of one DOM element, after the Task base class handles its own. The
 * virtual property methods turn selected settings into display strings such as the judge summary.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.virtualproperty.JudgeCondition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DecisionTask extends Task implements JudgeCondition {
	private static final long serialVersionUID = 1L;

	/**
	 * Each initializer here matches the fallback passed in readProfile and the value passed to
	 * writeProperties, so keep all three in step when changing a default.
	 */
	private JudgeConditionType judgeConditionType = JudgeConditionType.ON_NODE;
	private String judgeCondition = "";
	private Boolean isForkModel = false;
	private String auditDenyRouteNode = "";
	private String state = "";
	private boolean optTrigger = true;  //是否允许触发
	public String optKey = "";

	@Override
	public void readProfile(Document owner, Element ele) {
		// The base class reads its attributes from the same element first; dropping this call
		// would leave inherited Task settings unread.
		super.readProfile(owner, ele);
		judgeConditionType = WFEnumDomHelper.readAttribute(ele, "JudgeConditionType", JudgeConditionType.ON_NODE);
		judgeCondition = DomHelper.readAttribute(ele, "JudgeCondition", "");
		isForkModel = DomHelper.readAttribute(ele, "isForkModel", false);
		auditDenyRouteNode = DomHelper.readAttribute(ele, "AuditDenyRouteNode", "");
		state = DomHelper.readAttribute(ele, "State", "");
		optTrigger = DomHelper.readAttribute(ele, "OptTrigger", true);
		optKey = DomHelper.readAttribute(ele, "OptKey", "");
	}

	@Override
	public void writeProperties(Document owner, Element ele) {
		// Base attributes are written before this class's own, mirroring the read order in
		// readProfile.
		super.writeProperties(owner, ele);
		WFEnumDomHelper.writeAttribute(ele, "JudgeConditionType", judgeConditionType, JudgeConditionType.ON_NODE, true);
		DomHelper.writeAttribute(ele, "JudgeCondition", judgeCondition, "", true);
		DomHelper.writeAttribute(ele, "isForkModel", isForkModel, false, true);
		DomHelper.writeAttribute(ele, "AuditDenyRouteNode", auditDenyRouteNode, "", true);
		DomHelper.writeAttribute(ele, "State", state, "", true);
		DomHelper.writeAttribute(ele, "OptTrigger", optTrigger, true, true);
		DomHelper.writeAttribute(ele, "OptKey", optKey, "", true);
	}

	@Override
	public NodeType getNodeType() {
		return NodeType.DecisionTask;
	}

	@Override
	public JudgeConditionType getJudgeConditionType() {
		return judgeConditionType;
	}

	@Override
	public void setJudgeConditionType(JudgeConditionType judgeConditionType) {
		this.judgeConditionType = judgeConditionType;
	}

	@Override
	public String getJudgeCondition() {
		return judgeCondition;
	}

	@Override
	public void setJudgeCondition(String judgeCondition) {
		this.judgeCondition = judgeCondition;
	}

	public Boolean getIsForkModel() {
		return isForkModel;
	}

	public void setIsForkModel(Boolean isForkModel) {
		this.isForkModel = isForkModel;
	}

	public void setAuditDenyRouteNode(String auditDenyRouteNode) {
		this.auditDenyRouteNode = auditDenyRouteNode;
	}

	public String getAuditDenyRouteNode() {
		return this.auditDenyRouteNode;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return this.state;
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
		return this.optKey;
	}

	@Override
	public String getTagName() {
		return "DecisionTask";
	}

	/**
	 * One shared static array is handed to every caller of virtualProperty, so callers should
	 * treat it as read-only. Each name listed here is also matched in virtualPropertyToString.
	 */
	private static final String[] virtualPropertyNames = new String[]{"nodeBill","customTimeOut","nodeChartAttribute","customExecuteWorkItemWrap","judge"};

	@Override
	public String[] virtualProperty() {
		return virtualPropertyNames;
	}

	@Override
	public String virtualPropertyToString(String virtualPropertyName) {
		// Names are compared with equals on the argument, so a null name throws
		// NullPointerException. customTimeOut and any unknown name both yield an empty string.
		if (virtualPropertyName.equals("nodeBill")) {
			return nodeBillToString();
		} else if (virtualPropertyName.equals("nodeChartAttribute")) {
			return chartAttributeToString();
		} else if (virtualPropertyName.equals("customExecuteWorkItemWrap")) {
			return customExecuteWorkItemToString();
		} else if (virtualPropertyName.equals("judge")) {
			return judgeConditionToString();
		} else if (virtualPropertyName.equals("customTimeOut")) {
			return "";
		}
		return "";
	}

	@Override
	public String judgeConditionToString() {
		// Builds a label giving the type and then the condition. For example, with the default
		// empty condition the text ends in "判定条件:" with nothing after it.
		return "判定条件类型:" + getJudgeConditionType() + "," + "判定条件:" + getJudgeCondition();
	}
}
