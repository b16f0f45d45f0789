/*
 * Replaces each node's assistance entries with nodes built from rows of CP_WF_OptModule, and gives
 * a default action to tasks left without any. doProcess walks every node of the workflow and looks
 * up each enabled Variant assistant by its key. One prepared statement is reused for all of these
 * lookups. createNode turns the first matching row into a node of the class named by its
 * wfnodetype column. Built nodes take over the Variant's id and key, so they keep its identity in
 * the graph.
 */
package com.vellelia.myerp.workflow.model.decode.preprocess;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.enums.ConditionType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.Variant;
import com.vellelia.myerp.workflow.model.node.VoteTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import lombok.SneakyThrows;

public class OAWorkflowPreProcess implements IWorkflowPreProcess {
	private static final String packagePath = "com.vellelia.myerp.workflow.model.node.";
	private static final String sql = "select id,code,name,wfnodetype,remark,preevent,postevent,action from CP_WF_OptModule where code = ?";
	
	/**
	 * Assigned to a Task or VoteTask only when none of its assistance entries resolved to a row;
	 * it adds a save step that the VoteTask action set in createNode lacks.
	 */
	private static final String defaultAction = "LockWorkItem()+MidEvalExp({SaveObject()})+ShowMulti(WF_OAAudit)";
	
	@SneakyThrows
	public void doProcess(MBillContext ctx, WorkFlow wf) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
		// Prepared once and re-executed for each lookup; only the code parameter changes between
		// executions.
		PreparedStatement ps = ctx.getDBM().getConnection().prepareStatement(sql);
		
		for(Node node:(List<Node>) wf.getNodes()) {
			// Replaces the node's assistance list at the end, so entries that are not enabled
			// Variants, or whose key matches no row, are dropped rather than kept.
			List collection = new ArrayList();
			List assistances = node.getAssistanceCollection();
			for(Object obj:assistances) {
				Node tempNode = (Node)obj;
				if(tempNode instanceof Variant && ((Variant)tempNode).getAssistOptModelEnable()) {
					ps.setString(1, ((Variant)tempNode).getAssistOptModelKey());
					ResultSet rs = ps.executeQuery();
					Node tempChild = null;
					// A key with no row yields null and adds nothing.
					if( (tempChild = createNode(rs)) != null) {
						tempChild.setId(tempNode.getId());
						tempChild.setKey(tempNode.getKey());
						collection.add(tempChild);
					}
					rs.close();
				}
			}
			
			// Also true when the node had assistants but none resolved; for example, two Variants
			// whose keys both miss the table still leave the node with the default action.
			if(collection.size()==0) {
				if(node instanceof Task) {
					((Task) node).setAction(defaultAction);
				}else if(node instanceof VoteTask) {
					((VoteTask) node).setAction(defaultAction);
				}
			}
			
			node.setAssistanceCollection(collection);
			
		}
		
		ps.close();
	}
	
	/**
	 * Uses the first matching row only and returns null when there is none. The wfnodetype value
	 * must be a simple class name in the node package, e.g. "Task" loads
	 * com.vellelia.myerp.workflow.model.node.Task.
	 */
	private Node createNode(ResultSet rs) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
		if(rs.next()) {
			String type = rs.getString("wfnodetype");
			String action = rs.getString("action");
			// Needs a public no-argument constructor; an unknown name throws
			// ClassNotFoundException, and a class that is not a Node fails the cast.
			Node node = (Node) Class.forName(packagePath+type).newInstance();
			node.setCaption(rs.getString("name"));
			
			// Only Task and VoteTask get extra settings; other node classes keep just the caption
			// here, plus the id and key set by the caller.
			if(node instanceof Task) {
				((Task) node).setPostCreateWorkItemTrigger(rs.getString("PreEvent"));
				((Task) node).setPostFinishWorkItemTrigger(rs.getString("PostEvent"));
				((Task) node).setAssistanceAction(action);
			}else if(node instanceof VoteTask) {
				((VoteTask) node).setAction("LockWorkItem()+ShowMulti(WF_OAAudit)");
				((VoteTask) node).setAssistanceAction(action);
				((VoteTask) node).setVoteConditionType(ConditionType.RATE);
				((VoteTask) node).setVoteCondition("1.0");
				((VoteTask) node).setVoteParticipaterCondition("1.0");
			}
			return node;
		}
		return null;
	}
	
	
}
