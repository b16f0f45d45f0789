/*
 * Serializable view over a Join node that forwards every getter and setter to it, so changes made
 * here land on that Join.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

import com.vellelia.myerp.workflow.model.node.Join;

import java.io.Serializable;

public class JoinCondition  implements Serializable{
	/**
	 * 序列化ＩＤ
	 */
	private static final long serialVersionUID = 1L; 
 
	private Join join;

	public JoinCondition(Join join) {
		this.join = join;
	}

	public  Integer getJoinCount() {
		return join.getJoinCount();
	}
	public  void setJoinCount(Integer joinCount) {
		join.setJoinCount(joinCount);
	}
	public   Boolean getClearPeerTask() {
		return join.getClearPeerTask();
	}
	public  void setClearPeerTask(Boolean clearPeerTask) {
		join.setClearPeerTask(clearPeerTask);
	}
	
	@Override
	public   String toString() {
		return "joinCount:" + getJoinCount();
	}

}
