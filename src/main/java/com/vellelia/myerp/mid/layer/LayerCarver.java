/*
 * Builds a flat JSON array describing a tree of node data, rooted at a node chosen by
 * NodeDataManager. Each node becomes one object whose parentId links it to its parent. The result
 * is the array's JSON text.
 */
package com.vellelia.myerp.mid.layer;

import com.vellelia.myerp.datamap.mid.data.INodeData;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.ArrayList;
import java.util.Hashtable;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LayerCarver {

	private static Hashtable<INodeData, Integer> table = new Hashtable<INodeData, Integer>();

	/**
	 * 获取树类型数据
	 */
	public static Object getLayerDrawData(MBillContext ctx, String layerRelationKey, String layerItemKey, int id, String code, String name, int returnLevelCount) throws Throwable {
		JSONArray resultArray = new JSONArray();
		table.clear();
		INodeData nodeData = null;
		// "@Map", in any case, selects the bill map tree. traverseMap first walks getChildNodes
		// down to returnLevelCount levels, then traverseMapJson emits every node reachable through
		// getChildNodes with no depth limit.
		if ("@Map".equalsIgnoreCase(layerRelationKey)) {
			nodeData = NodeDataManager.getMapNodeData(ctx, layerItemKey, id);
			if (nodeData != null) {

				traverseMap(nodeData, 1, returnLevelCount); // 根据条件载入字典
				traverseMapJson(nodeData, resultArray); // 构建层次树需要的数据
			}
		} else {
			nodeData = NodeDataManager.getLayerNodeData(ctx, layerRelationKey, layerItemKey, id, code, name);
			if (nodeData != null) {

				traverse(nodeData, // 待遍历的目标节点数据
						resultArray, 1, // 所遍历的层级
						returnLevelCount // 最多返回层级数
				);
			}
		}
		return resultArray.toString();
	}

	/**
	 * Pre-order: a node is added before its children. The root is depth 1, so returnLevelCount 2
	 * gives the root and its direct children, while 1 or less gives the root alone. Children are
	 * fetched only when the next level is allowed.
	 */
	private static void traverse(INodeData nodeData, JSONArray resultArray, int currentDepth, int returnLevelCount) throws Throwable {

		JSONObject jo = createJson(nodeData);
		resultArray.add(jo);

		if (currentDepth + 1 <= returnLevelCount) {
			ArrayList<INodeData> childs = nodeData.getChildNodes();
			for (INodeData sLayerNodeData : childs) {
				traverse(sLayerNodeData, resultArray, currentDepth + 1, returnLevelCount);
			}
		}
	}

	// 根据完整的层次关系，载入字典
	private static void traverseMap(INodeData nodeData, int currentDepth, int returnLevelCount) throws Throwable {

		if (currentDepth + 1 <= returnLevelCount) {
			ArrayList<INodeData> childs = nodeData.getChildNodes();
			for (INodeData sLayerNodeData2 : childs) {
				traverseMap(sLayerNodeData2, currentDepth + 1, returnLevelCount);
			}
		}
	}

	private static void traverseMapJson(INodeData nodeData, JSONArray resultArray) throws Throwable {

		JSONObject rootJo = createJson(nodeData);
		resultArray.add(rootJo);
		ArrayList<INodeData> childs = nodeData.getChildNodes();
		for (INodeData sLayerNodeData : childs) {
			traverseMapJson(sLayerNodeData, resultArray);
		}
	}

	/**
	 * parentId is -1 for a node without a parent, and the id goes into both dictId and ID. Any
	 * error is printed, and the object is returned with the fields set so far.
	 */
	private static JSONObject createJson(INodeData layerNode) {
		JSONObject rootJo = new JSONObject();
		try {
			layerNode.getPrimaryID();
			rootJo.put("primaryID", layerNode.getPrimaryID());
			if (layerNode.getPerantNodeData() != null) {
				rootJo.put("parentId", layerNode.getPerantNodeData().getPrimaryID());
			} else {
				rootJo.put("parentId", -1);
			}
			rootJo.put("dictId", layerNode.getId());
			rootJo.put("ID", layerNode.getId());
			rootJo.put("dictCode", layerNode.getCode());
			rootJo.put("dictName", layerNode.getName());
			rootJo.put("layerIndex", layerNode.getLayerIndex());
			rootJo.put("layerItemKey", layerNode.getLayerItemKey());

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rootJo;
	}
}
