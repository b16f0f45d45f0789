/*
 * Builds a flat, ordered list of dictionary node IDs for a tree drop-down, and a shown subset
 * limited to maxLevel. The constructor fills both lists once through initChildIDs. The source is
 * existIDs as given for chain data items, the whole dictionary when existIDs is null, and
 * otherwise the dictionary narrowed by existIDs. getNode later reads the full list. For a non-leaf
 * node it treats the run of following entries with a deeper level as that node's descendants, so
 * allIDs must hold nodes in depth-first order.
 */
package com.vellelia.myerp.expand;

import com.vellelia.myerp.common.IntArrayList;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.NodeType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 树
 */
class Tree
{
	// 字典数据访问接口
	IDictionary dic;
	// 树的节点集合(全部)
	ArrayList<Integer> allIDs;
	// 树的节点集合(显示部分)
	ArrayList<Integer> ids;
	// 已存在的节点ID数组
	Integer[] existIDs;
	// 最大级别(0:表示显示全部级次)
	int maxLevel;
	// 树的级别
	int levelCount = 0;

	/**
	 * 构造函数
	 * 
	 * @param dic
	 *            字典数据访问接口
	 * @param maxLevel
	 *            树形下拉框显示的树的级别
	 * @param existIDs
	 *            明细表中已有数据的选项ID集合
	 */
	public Tree(IDictionary dic, int maxLevel, Integer[] existIDs)
	{
		this.dic = dic;
		this.maxLevel = maxLevel;
		this.existIDs = existIDs;
		allIDs = new ArrayList<Integer>();
		ids = new ArrayList<Integer>();
		initChildIDs(-1);
	}

	/**
	 * 初始化树的子节点ID
	 * 
	 * @param parentID
	 *            节点ID
	 */
	private void initChildIDs(Object parentID)
	{
		Integer[] allChildIDs = null;
		// For chain items the given IDs are the tree itself, so the dictionary is not asked for
		// children.
		if (dic.isChainDataItem() || dic.isNewChainDataItem())
		{
			allChildIDs = existIDs;
		}
		else if (existIDs == null)
		{
			allChildIDs = dic.getAllChildren();
		}
		else
		{
			allChildIDs = dic.getAllChildren(-1, new ArrayList<Integer>(Arrays.asList(existIDs)));
		}
		// allIDs is replaced here while ids is only appended to, so this runs once, from the
		// constructor.
		allIDs = new ArrayList<Integer>();
		allIDs.addAll(Arrays.asList(allChildIDs));
		int count = allChildIDs.length;
		int level = 0;
		for (int i = 0; i < count; i++)
		{
			level = dic.getLevel(allChildIDs[i]);
			// A maxLevel of 0 means no cap. With maxLevel 2, a level-3 node is left out of ids but
			// stays in allIDs.
			if (maxLevel == 0 || level <= maxLevel)
			{
				ids.add(allChildIDs[i]);
			}

			// levelCount is the deepest level among all nodes, including those hidden by maxLevel.
			levelCount = Math.max(levelCount, level);
		}
	}

	/**
	 * 取节点数
	 * 
	 * @return 节点数
	 */
	int getCount()
	{
		return ids.size();
	}

	/**
	 * 取节点ID
	 * 
	 * @param index
	 *            节点索引
	 * @return 节点ID
	 */
	Integer get(int index)
	{
		return ids.get(index);
	}

	/**
	 * 取节点层次
	 * 
	 * @param id
	 *            节点ID
	 * @return 节点层次
	 */
	int getLevel(int id)
	{
		return dic.getLevel(id);
	}

	/**
	 * 取父节点ID
	 * 
	 * @param id
	 *            节点ID
	 * @return 父节点ID
	 */
	Object getParentID(int id)
	{
		return dic.getParentID(id);
	}

	/**
	 * 是否节点为末级
	 * 
	 * @param id
	 *            节点ID
	 * @return true:末级 false:非末级
	 */
	boolean isLeaf(int id)
	{
		return dic.getNodeType(id) == NodeType.LEAF;
	}

	/**
	 * 取下拉框树的节点
	 * 
	 * @param id
	 *            节点ID
	 * @return 下拉框树的节点
	 */
	DicTreeNode getNode(int id)
	{
		int level = getLevel(id);
		boolean isLeaf = isLeaf(id);
		int[] childrenAndMeArray = null;
		// Leaves get a null array; only branch nodes carry their own and their descendants'
		// values.
		if (!isLeaf)
		{
			IntArrayList list = new IntArrayList();
			// The node's own value comes first, then its descendants in list order.
			list.add(dic.getValue(id));

			// 获取其子节点或本身节点
			int count = allIDs.size();
			for (int index = allIDs.indexOf(id) + 1; index < count; index++)
			{
				// The scan stops at the first entry that is not deeper. For a level-1 node
				// followed by levels 2, 3, 2, 1, the first three are collected and the scan stops
				// at the second level-1 entry.
				if (getLevel(allIDs.get(index)) > level)
				{
					list.add(dic.getValue(allIDs.get(index)));
				}
				else
				{
					break;
				}
			}
			childrenAndMeArray = list.toIntArray();
		}

		return new DicTreeNode(id, level, isLeaf, childrenAndMeArray, dic.getValue(id), this);
	}

	public boolean isSonOrMe(int sonOrMe, int parent)
	{
		if (sonOrMe == parent)
		{
			return true;
		}
		int tempParentId = dic.getParentID(sonOrMe);
		// Walks up the parent chain until getParentID gives zero or less. For the chain 7 → 3 → 0,
		// isSonOrMe(7, 3) is true and isSonOrMe(3, 7) is false.
		while (tempParentId > 0)
		{
			if (tempParentId == parent)
			{
				return true;
			}
			else
			{
				tempParentId = dic.getParentID(tempParentId);
			}
		}
		return false;
	}

}
