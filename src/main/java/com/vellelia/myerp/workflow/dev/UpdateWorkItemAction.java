/*
 * Applies a decision to a work item. It downloads the item by ID, overwrites new state, user,
 * binary result and user info from this object's fields, then passes it to WorkItemHelper.doUpdate
 * together with the context's current workflow instance.
 */
package com.vellelia.myerp.workflow.dev;

import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;
import lombok.SneakyThrows;

/**
 * 审批WI生效代码
 */
public class UpdateWorkItemAction
	implements MidAction{

	private int workItemID=-1;
	private int newState=-1;
	private int userID=-1;
	/**
	 * Stays 0 unless setBinaryresult is called before doAction.
	 */
	private int binaryResult=0;
	/**
	 * Stays empty unless setUserinfo is called before doAction.
	 */
	private String userInfo="";
	
	public UpdateWorkItemAction(int _workItemID,int _newState,int _userID){
		this.setWorkItemID(_workItemID);
		this.setNewState(_newState);
		this.setUserID(_userID);
	}

	@Override
	@SneakyThrows
	public void doAction(MWorkflowExecContext _ctx)
	{
		//下载WI
		WorkItem wi=WorkItemHelper.downloadWorkItem(_ctx, this.workItemID);
		//修改WI
		wi.setNewState(this.newState);
		wi.setUserID(this.userID);
		wi.setBinaryResult(this.binaryResult);
		wi.setUserInfo(this.userInfo);
		// The downloaded item carries the fields set above; null and false are passed as given.
		WorkItemHelper.doUpdate(_ctx, _ctx.getWorkflowInstance(), wi, null, false);
	}
	
	public void setWorkItemID(int workItemID){
		this.workItemID=workItemID;
	}
	public int getWorkItemID(){
		return workItemID;
	}
	public void setNewState(int newState){
		this.newState=newState;
	}
	public int getNewState(){
		return newState;
	}
	public void setUserID(int userID){
		this.userID=userID;
	}
	public int getUserID(){
		return userID;
	}
	/**
	 * The only way to change binaryResult; no getter exists.
	 */
	public void setBinaryresult(int binaryResult){
		this.binaryResult=binaryResult;
	}
	public void setUserinfo(String userInfo){
		this.userInfo=userInfo;
	}

}
