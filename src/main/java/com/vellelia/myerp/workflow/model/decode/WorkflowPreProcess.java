/*
 * Rewrites a loaded workflow so that split and join transitions become explicit nodes. doProcess
 * walks a copy of the node list and, for each node, a copy of its outgoing transitions. A Split
 * transition is replaced by a new Begin node and a Join transition by a new End node, each placed
 * midway between the two ends and wired in with two fresh transitions. Transitions of function
 * type Link are removed. Copies are taken because processNode adds nodes and removes and adds
 * transitions on the live lists.
 */
package com.vellelia.myerp.workflow.model.decode;

import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.line.WFBrokenLine;
import com.vellelia.myerp.workflow.model.enums.TransitionFunctionType;
import com.vellelia.myerp.workflow.model.enums.TransitionType;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.End;
import com.vellelia.myerp.workflow.model.node.Node;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 工作流模型预处理
 */
public class WorkflowPreProcess {
	/**
	 * 工作流定义
	 */
	private WorkFlow workFlow = null;

	public WorkflowPreProcess(WorkFlow workFlow) {
		super();
		this.workFlow = workFlow;
	}

	/**
	 * 执行预处理
	 */
	public void doProcess() {
		// Walking a copy means nodes added during processing are not processed themselves, and the
		// live list can grow without a ConcurrentModificationException.
		List nodes = workFlow.getNodes();
		List tempList = new ArrayList();
		tempList.addAll(nodes);
		Iterator iterator = tempList.iterator();
		while (iterator.hasNext()) {
			Node node = (Node) iterator.next();
			processNode(node);
		}
		// Called once, after every inserted Begin and End node is already in the node list.
		workFlow.buildMap();
	}

	/**
	 * 处理单个节点
	 * 
	 * @param node
	 */
	private void processNode(Node node) {
		// 本节点的出线（转移线）
		List transitions = node.getTransitionCollection();
		List tempList = new ArrayList();
		tempList.addAll(transitions);
		Iterator transitionIterator = tempList.iterator();
		while (transitionIterator.hasNext()) {
			Transition transition = (Transition) transitionIterator.next();
			TransitionType transitionType = transition.getTransitionType();
			// 目标结点
			Node trgNode = workFlow.getNodeByKey(transition.getTrgNode());
			// The new node's key joins the source and target keys with an underscore, for example
			// A and B give A_B.
			String newKey = node.getKey() + "_" + trgNode.getKey();
			Node newNode = null;
			if (TransitionType.Split.equals(transitionType)) {
				// 分支转移线
				Begin begin = new Begin();
				// The Begin node takes its id, caption and workflow properties from the split
				// transition it replaces.
				begin.setId(transition.getId());
				begin.setKey(newKey);
				begin.setCaption(transition.getDescription());
				begin.setWorkflowProperties(transition.getWorkflowProperties());
				// The position is the integer midpoint of the two nodes' x,y positions, computed
				// by getNewPosition.
				String position = getNewPosition(node, trgNode);
				begin.setPosition(position);
				begin.setFacadeInfo("BPBeginNode");
				begin.setWidth(80);
				begin.setHeight(40);
				newNode = begin;
			} else if (TransitionType.Join.equals(transitionType)) {
				// 汇聚转移线
				End end = new End();
				// The End node takes only its id from the join transition it replaces.
				end.setId(transition.getId());
				end.setKey(newKey);
				String position = getNewPosition(node, trgNode);
				end.setPosition(position);
				end.setFacadeInfo("BPEndNode");
				end.setWidth(80);
				end.setHeight(40);
				newNode = end;
			} else if (transition.getTransitionFunctionType() == TransitionFunctionType.Link) {
				// 超链接线不做处理
				transitions.remove(transition);
			}
			// 处理新生成的结点
			if (newNode != null) {
				// The original transition becomes two. transition1 runs from the source to the new
				// node and stays in the source's list. transition2 runs from the new node to the
				// original target and goes into the new node's own list. Each one gets a
				// WFBrokenLine at the midpoint of its two ends.
				Transition origTransition = transition;
				// 增加一个转移线变成2条，连接新节点
				Transition transition1 = new Transition();
				transition1.setTrgNode(newKey);
				transition1.setSourceNode(node);
				transition1.setDestNode(newNode);
				WFBrokenLine line = new WFBrokenLine();
				Point newPos = getNewPositionPos(node, newNode);
				line.setX(newPos.x);
				line.setY(newPos.y);
				transition1.setLine(line);
				Transition transition2 = new Transition();
				transition2.setTrgNode(trgNode.getKey());
				transition2.setSourceNode(newNode);
				transition2.setDestNode(trgNode);
				WFBrokenLine line2 = new WFBrokenLine();
				Point newPos2 = getNewPositionPos(newNode, trgNode);
				line2.setX(newPos2.x);
				line2.setY(newPos2.y);
				transition2.setLine(line2);
				transitions.remove(origTransition);
				workFlow.getNodes().add(newNode);
				// Because the loop walks tempList, transition1 is added to the live list without
				// being revisited by this loop.
				transitions.add(transition1);
				newNode.getTransitionCollection().add(transition2);
			}
		}
	}

	/**
	 * 根据2个箭头节点，计算得到新出现的新节点的位置（屏幕的位置，非逻辑的位置）
	 * 
	 * @param src
	 * @param trg
	 * @return
	 */
	public static Point getNewPositionPos(Node src, Node trg) {
		// Parses each position as x,y integers and returns the midpoint, halving both sums with an
		// arithmetic shift. Example: 100,40 and 301,120 give 200,80. A position without a comma,
		// or with parts that are not plain integers, throws.
		String srcPositon = src.getPosition();
		String trgPositon = trg.getPosition();
		String[] src_str = srcPositon.split(",");
		int src_x = Integer.parseInt(src_str[0]);
		int src_y = Integer.parseInt(src_str[1]);
		String[] trg_str = trgPositon.split(",");
		int trg_x = Integer.parseInt(trg_str[0]);
		int trg_y = Integer.parseInt(trg_str[1]);
		int middle_x = (src_x + trg_x) >> 1;
		int middle_y = (src_y + trg_y) >> 1;
		return new Point(middle_x, middle_y);
	}

	/**
	 * 根据2个箭头节点，计算得到新出现的新节点的逻辑位置(x,y)
	 * 
	 * @param src
	 * @param trg
	 * @return
	 */
	public static String getNewPosition(Node src, Node trg) {
		// Same midpoint as getNewPositionPos but returned as an x,y string for setPosition. For
		// example, 0,0 and 10,5 give 5,2, since 5 shifted right once is 2.
		String srcPositon = src.getPosition();
		String trgPositon = trg.getPosition();
		String[] src_str = srcPositon.split(",");
		int src_x = Integer.parseInt(src_str[0]);
		int src_y = Integer.parseInt(src_str[1]);
		String[] trg_str = trgPositon.split(",");
		int trg_x = Integer.parseInt(trg_str[0]);
		int trg_y = Integer.parseInt(trg_str[1]);
		int middle_x = (src_x + trg_x) >> 1;
		int middle_y = (src_y + trg_y) >> 1;
		return middle_x + "," + middle_y;
	}
}
