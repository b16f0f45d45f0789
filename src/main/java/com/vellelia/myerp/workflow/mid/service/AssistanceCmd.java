/*
 * Starts an assistance step on one node of a workflow instance. The constructor reads the work
 * item and assistance key from the request and finds the matching AssistanceItem; callback sets
 * the assistance operators on a task or vote-task node, or none for an event node, marks the
 * context with function 9 and the item, and enters the node. Any other node type, or no node for
 * the ID, throws BKError.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.AssistanceItem;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.ExecEvent;
import com.vellelia.myerp.workflow.engine.nodes.ExecTask;
import com.vellelia.myerp.workflow.engine.nodes.ExecVoteTask;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.engine.participator.PPUtil;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 在流程协办的过程中直接通过该对象来完成对流程的操作。
 */
public class AssistanceCmd extends AbstactInstanceCmd{

	private int nodeID = -1;
	private String key = null;

	//按照流程文档带过来的操作员列表对任务进行设置
	private ArrayList assistanceOperators = null;
	private AssistanceItem assistanceItem = null;

	public AssistanceCmd(WorkflowDocument document){
		super(document);

		// Value 1 must be a WorkItem and value 0 the key; the node ID comes from the work item,
		// not from the document.
		WorkItem workItem = (WorkItem)document.getValue(1);
		this.nodeID = workItem.getNodeID();
		this.key = (String)document.getValue(0);

		ArrayList assistanceList = workItem.getAssistanceList();
		Iterator it = assistanceList.iterator();
		// The first item whose key equals the requested key is kept; if none matches,
		// assistanceItem stays null and null is what callback later sets on the context.
		while(it.hasNext()){
			AssistanceItem assis = (AssistanceItem)it.next();
			if(assis.getKey().equals(this.key)){
				this.assistanceItem = assis;
				break;
			}
		}
	}

	@Override
	public WorkflowDocument callback(WFInstance inst, MWorkflowExecContext ctx) throws SQLException {
		abstractExecNode node = inst.getByID(this.nodeID);
		//如果被委托的节点是用户节点任务节点。
		if(node instanceof ExecTask){
			ExecTask tgtNode = (ExecTask)node;

			// Exactly three values means value 2 is one user ID, wrapped in a one-element list;
			// any other count reads the users from row set 0.
			if(this.document.getValueCount() == 3){
				this.assistanceOperators = new ArrayList();
				assistanceOperators.add(Integer.valueOf(VariantConvertor.toInt(this.document.getValue(2))));
			}else{
				this.assistanceOperators = PPUtil.decodeFromBKRowSet(ctx,this.document.getRowSet(0));
			}
			tgtNode.setAssistanceOperators(ctx,this.key,this.assistanceOperators);

			//然后流程入队，驱动流程（9为协办功能号）
			ctx.setFuntionID(9);
			// The function ID and current item are set before enter, since enter is the call that
			// receives the context.
			ctx.setCurUpdateAssistance(this.assistanceItem);
			tgtNode.enter(ctx);
		}
		//如果被协办的节点是一个投票任务。
		else if (node instanceof ExecVoteTask){
			ExecVoteTask tgtNode = (ExecVoteTask)node;

			if(this.document.getValueCount() == 3){
				this.assistanceOperators = new ArrayList();
				assistanceOperators.add(Integer.valueOf(VariantConvertor.toInt(this.document.getValue(2))));
			}else{
				this.assistanceOperators = PPUtil.decodeFromBKRowSet(ctx,this.document.getRowSet(0));
			}
			tgtNode.setAssistanceOperators(ctx,this.key,this.assistanceOperators);

			//然后流程入队，驱动流程
			ctx.setFuntionID(9);
			ctx.setCurUpdateAssistance(this.assistanceItem);
			tgtNode.enter(ctx);
		}
		else if (node instanceof ExecEvent){
			// Event nodes take no operator list and are entered directly.
			ExecEvent tgtNode = (ExecEvent)node;
			//然后流程入队，驱动流程
			ctx.setFuntionID(9);
			ctx.setCurUpdateAssistance(this.assistanceItem);
			tgtNode.enter(ctx);
		}else{
			throw new BKError("\u6307\u5b9a\u7684\u8282\u70b9\u7684\u4e0d\u5b58\u5728\uff01");
		}

		return null;
	}

}
