/*
 * Builds the execution node for each model node and indexes it by key and by numeric id.
 * createNode picks the Exec class from the node type's ordinal, copies id and key, and fills
 * idToKey and nodesByKey together. getByID depends on both maps because it turns the id into a key
 * before looking up the node. The begin node is also kept in its own field so a run can start from
 * it.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.workflow.model.node.Node;

import java.util.Collection;
import java.util.HashMap;

/**
 * 节点集合，缓存相应流程下所有可解析节点以及节点id和key对照信息
 */
public class WFNodeSet {
	// 开始节点对象
	private ExecBegin beginNode = null;
	// id和key关系映射
	private java.util.HashMap idToKey = null;
	// nodes对象集合
	private HashMapKeyIgnoreCase nodesByKey = null;

	public WFNodeSet() {
		this.idToKey = new java.util.HashMap();
		this.nodesByKey = new HashMapKeyIgnoreCase();
	}

	/**
	 * 创建流程节点Exec对象并将其缓存在Map集合中;返回NodeExec节点对象
	 */
	public abstractExecNode createNode(Node modelNode) {
		abstractExecNode node = null;
		// 按节点类型的序号选择对应的执行节点
		switch (modelNode.getNodeType().ordinal()) { 
		case 0:
			node = new ExecBegin();
			break;
		case 1:
			node = new ExecTask();
			break;
		case 2:
			node = new ExecDecision();
			break;
		case 3:
		case 10:
			node = new ExecDecisionTask();
			break;
		case 4:
			node = new ExecFork();
			break;
		case 5:
			node = new ExecJoin();
			break;
		case 6:
			node = new ExecState();
			break;
		case 7:
			node = new ExecBranchEnd();
			break;
		case 8:
			node = new ExecEnd();
			break;
		case 9:
			node = new ExecVoteTask();
			break;
		case 11:
			node = new ExecEmbbed();
			break;
		case 12:
			node = new ExecSub();
			break;
		case 13:
			node = new ExecDataMap();
			break;
		case 14:
			node = new ExecEvent();
			break;
		default:
			break;
		}

		node.setID(modelNode.getId());
		node.setKey(modelNode.getKey());
		// The id-to-key entry is what lets getByID work. A repeated id overwrites the key stored
		// for it earlier.
		this.idToKey.put(Integer.valueOf(modelNode.getId()), modelNode.getKey());
		this.nodesByKey.put(modelNode.getKey(), node);
		// 记录开始节点,方便下一步运行
		if (node instanceof ExecBegin) {
			// If more than one begin node is created, the last one becomes beginNode.
			this.beginNode = ((ExecBegin) node);
		}
		return node;
	}

	// 根据节点id返回执行类型的节点
	public abstractExecNode getByID(int id) {
		// The lookup runs in two steps, id to key and then key to node, so a node is reachable by
		// id only if createNode registered both mappings.
		return (abstractExecNode) this.nodesByKey.get((String) this.idToKey.get(Integer.valueOf(id)));
	}

	public abstractExecNode getByKey(String key) {
		return (abstractExecNode) this.nodesByKey.get(key);
	}

	public Collection values() {
		return this.nodesByKey.values();
	}

	public ExecBegin getBeginNode() {
		return beginNode;
	}
}
