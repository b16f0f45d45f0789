/*
 * Models a join node with a sync count, a flag for clearing related work items and a group key.
 * These are persisted as DOM attributes after the Node base class's own, and the first two are
 * shown as one summary string through a single virtual property.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.NodeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Join extends Node {
	private static final long serialVersionUID = -4573192152162295724L;

	/**
	 * -1 is the initializer, the read fallback and the value passed when writing, so all three
	 * must change together.
	 */
	private Integer joinCount = -1;  //同步个数
	private Boolean clearPeerTask = false; //是否清理相关工作项
	private String groupKey;

	@Override
	public void readProfile(Document owner, Element ele) {
		super.readProfile(owner, ele);
		joinCount = DomHelper.readAttribute(ele, "JoinCount", -1);
		clearPeerTask = DomHelper.readAttribute(ele, "ClearPeerTask", false);
		groupKey = DomHelper.readAttribute(ele, "GroupKey", "");
	}

	@Override
	public void writeProperties(Document owner, Element ele) {
		super.writeProperties(owner, ele);
		DomHelper.writeAttribute(ele, "JoinCount", joinCount, -1, true);
		DomHelper.writeAttribute(ele, "ClearPeerTask", clearPeerTask, false, true);
		DomHelper.writeAttribute(ele, "GroupKey", groupKey, "", true);
	}

	@Override
	public NodeType getNodeType() {
		return NodeType.Join;
	}

	public Integer getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(Integer joinCount) {
		this.joinCount = joinCount;
	}

	public Boolean getClearPeerTask() {
		return clearPeerTask;
	}

	public void setClearPeerTask(Boolean clearPeerTask) {
		this.clearPeerTask = clearPeerTask;
	}
	
	@Override
	public String getTagName() {
		return "Join";
	}

	private final static String[] virtualPropertyNames = new String[]{"joinCondition"};
	
	public String[] virtualProperty() {
		return virtualPropertyNames;
	}

	public String virtualPropertyToString(String virtualPropertyName) {
		// The argument is ignored, so any name returns this summary; a count of 3 with clearing on
		// gives "同步数量：3,清理相关工作项". A null clearPeerTask throws NullPointerException when unboxed in
		// the ternary.
		return "同步数量：" + this.getJoinCount() + "," + (this.getClearPeerTask() ? "清理相关工作项" : "不清理相关工作项");
	}

	public String getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}
}
