/*
 * Walks a workflow graph forward from its Begin node and records, in discovery order, the IDs of
 * reachable nodes of type Task, DecisionTask, Audit, VoteTask or Sub, following only active
 * transitions. getPath calls findNextTaskNodes on the start node and then, round by round, on
 * every node the last round found, until a round finds none. findNextTaskNodes picks a node's
 * active outgoing transitions and recurses through destinations of other types until it meets
 * task-like ones. Both methods share visitedNodeIDs, which blocks repeats, and path, which holds
 * the result; getPath clears neither.
 */
package com.vellelia.myerp.workflow.mid.ppadvance;

import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.model.node.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 按照提前推进任务的规则推进流程，并且将合法的节点返回。
 *                      任务推进的规则：
 *                              1.只会搜索出类型为任务、决策任务、审核、投票任务或子流程的节点。
 *                              2.会忽略掉运行时没有激活的连接线。
 */
public class PPAdvancePathSearcher {
	private WorkFlow workflow = null;
	//用来存储流程发展方向中已经搜索过的节点 编号
	private HashSet visitedNodeIDs = new HashSet();
	//记录流程的推进方向
	private ArrayList path = new ArrayList();

	public PPAdvancePathSearcher(WorkFlow workflow) {
		this.workflow = workflow;
	}

	public ArrayList getPath(MWorkflowExecContext ctx) {
		int nodeID = -1;

		//查找流程的起始节点
		List nodeList = workflow.getNodes();
		// With several Begin nodes the last one in list order wins; with none, nodeID stays -1 and
		// the empty path is returned.
		Iterator it = nodeList.iterator();
		while (it.hasNext()) {
			Node tmpNode = (Node) it.next();
			if (tmpNode instanceof Begin) {
				nodeID = tmpNode.getId();
			}
		}

		if (nodeID != -1) {
			//设定起始节点的编号到父节点列表中
			ArrayList parentNodeIDs = findNextTaskNodes(nodeID, ctx);
			//开始推进任务
			while (parentNodeIDs.size() > 0) {
				// Each round collects the task-like nodes reached from the previous round's nodes.
				// It ends because every ID enters visitedNodeIDs once, so a round only yields
				// unseen IDs. Example: Begin -> Task A -> Task B gives [A] first, then [B], then
				// [], leaving path [A, B].
				ArrayList newParentNodeIDs = new ArrayList();
				//开始，查找本次父节点的集合执行了pp的推进之后，新的子节点集合
				Iterator ppit = parentNodeIDs.iterator();
				while (ppit.hasNext()) {
					Integer tmpNodeID = (Integer) ppit.next();
					newParentNodeIDs.addAll(findNextTaskNodes(tmpNodeID.intValue(), ctx));
				}
				//最新的parentNodeIDs等于newParentNodeIDs
				parentNodeIDs = newParentNodeIDs;
			}
		}

		return path;
	}

	/**
	 * 根据流程中的某一点出发，找到由该点src出发可以到达的所有的任务节点
	 */
	private ArrayList findNextTaskNodes(int srcNodeID, MWorkflowExecContext ctx) {
		ArrayList result = new ArrayList();

		Node pNode = workflow.getNodeByID(srcNodeID);
		List transList = new ArrayList();

		//1.如果是DecisionTask -> 只取条件为true或1的连接
		if (pNode instanceof DecisionTask) {
			List outTrans = pNode.getTransitionCollection();
			Iterator transIt = outTrans.iterator();
			while (transIt.hasNext()) {
				Transition tempTrans = (Transition) transIt.next();
				if (tempTrans.getCondition().equalsIgnoreCase("true")
						|| tempTrans.getCondition().equalsIgnoreCase("1")) {
					transList.add(tempTrans);
				}
			}
		}

		//2.如果是Decison->需要计算出在这个分支中满足条件的连接
		else if (pNode instanceof Decision) {
			//得到节点上的条件类型
			Decision node = (Decision) pNode;
			// ON_NODE compares the node's own condition value with each transition's condition;
			// otherwise each transition's condition is evaluated alone as a boolean.
			JudgeConditionType conditionType = node.getJudgeConditionType();
			boolean judgeConditionTypeIsOnNode = conditionType.equals(JudgeConditionType.ON_NODE);

			List outTrans = pNode.getTransitionCollection();
			Iterator transIt = outTrans.iterator();
			while (transIt.hasNext()) {
				Transition tempTrans = (Transition) transIt.next();
				boolean conditionTure = false;
				//真正判断条件成立与否，计算失败的连接线被忽略
				try {
					//按照连接线的条件类型来判断该连接线是否被激活。
					//2.1判断节点上的计算结果是否与连接线上的条件结果相等
					if (judgeConditionTypeIsOnNode) {
						Object oNodeExpResult = ctx.getWorkflowMidExp().evaluate(node.getJudgeCondition(),
								"\u6d41\u7a0b\u8ba1\u7b97\u51b3\u7b56\u6761\u4ef6");
						Object oTransExpResult;
						String strTransExp = tempTrans.getCondition();
						// The transition text is read as the node result's type so compare sees
						// like with like: an Integer result of 2 takes a transition "2" and skips
						// "3". For a Boolean result, text other than true or false throws BKError,
						// which only drops that transition.
						if (oNodeExpResult instanceof Boolean) {
							if (strTransExp.equalsIgnoreCase("true")) {
								oTransExpResult = true;
							} else if (strTransExp.equalsIgnoreCase("false")) {
								oTransExpResult = false;
							} else {
								throw new BKError("\u8282\u70b9\u4e0a\u7684\u5224\u65ad\u6761\u4ef6\u7ed3\u679c\u4e0e\u8fde\u63a5\u4e0a\u7684\u6761\u4ef6\u7c7b\u578b\u4e0d\u4e00\u81f4");
							}
						} else if (oNodeExpResult instanceof Integer) {
							oTransExpResult = Integer.parseInt(strTransExp);
						} else if (oNodeExpResult instanceof Double) {
							oTransExpResult = Double.parseDouble(strTransExp);
						} else {
							oTransExpResult = ctx.getWorkflowMidExp().evaluate(strTransExp, "\u8ba1\u7b97\u8fc1\u79fb\u6761\u4ef6");
						}

						if (CommonUtils.compare(oNodeExpResult, oTransExpResult) == 0) {
							conditionTure = true;
						}
					} else {
						//2.2判断连接线上的条件是否满足
						conditionTure = ctx.getWorkflowMidExp().evaluateBoolean(tempTrans.getCondition(),
								"\u8ba1\u7b97\u8fc1\u79fb\u6761\u4ef6");
					}
				} catch (Throwable e) {
					// Any failure, parse errors included, skips this one transition rather than
					// ending the search.
					continue;
				}

				if (conditionTure) {
					transList.add(tempTrans);
				}
			}
		}

		//3.其他类型的节点，直接取出所有的连接线．．
		else {
			transList.addAll(pNode.getTransitionCollection());
		}

		//处理当前连接线切入的节点。
		Iterator transList_solveIt = transList.iterator();
		while (transList_solveIt.hasNext()) {
			Transition trans = (Transition) transList_solveIt.next();
			// Marking a node before examining it means a node reached twice is handled once and a
			// cycle stops there.
			int toNodeID = trans.getDestNode().getId();
			//如果已经搜索过则跳过，否则记录为已搜索
			if (visitedNodeIDs.contains(toNodeID)) {
				continue;
			} else {
				visitedNodeIDs.add(toNodeID);
			}
			NodeType type = trans.getDestNode().getNodeType();
			//该节点为一个形成流程方向的节点
			if (type == NodeType.Task || type == NodeType.DecisionTask || type == NodeType.Audit
					|| type == NodeType.VoteTask || type == NodeType.Sub) {
				// Task-like nodes end this branch and feed the next round in getPath; other types
				// are passed through by recursing into them within this same call.
				result.add(toNodeID);
				//记录下流程的推进方向就可以了。
				path.add(toNodeID);
			} else {
				//该节点不是流程的流程的一个推进节点，继续查找后续节点
				result.addAll(findNextTaskNodes(toNodeID, ctx));
			}
		}

		return result;
	}
}
