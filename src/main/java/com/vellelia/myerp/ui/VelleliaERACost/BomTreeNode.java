/*
 * Builds a tree of item IDs from a parent-to-children map and records each node's Level and its
 * Depth, which is the height of the subtree below it. The root constructor makes an Id 0, Level 0
 * node and a level-1 branch for every key of the map. It then drops later branches already found
 * inside an earlier one, and only then computes the root's Depth. Each child is expanded
 * recursively down to iMaxLevel. ContainRelation supports that merge, and QueryList collects the
 * distinct IDs found at one level.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * BOM树
 * 
 */
public class BomTreeNode {
    /**
     * 物料ID
     */
    private int Id;

    /**
     * 在树中的等级 从1开始 物料ID=0为0；
     */
    private int Level;

    /**
     * 在树中的深度 默认从0开始
     */
    private int Depth;

    /**
     * 下级节点 Level+1
     */
    private LinkedHashMap<Integer, BomTreeNode> _SubNodes = null;

    /**
     * 物料ID
     */
    public int getId() {
        return this.Id;
    }

    /**
     * 在树中的等级 从1开始 物料ID=0为0；
     */
    public int getLevel() {
        return this.Level;
    }

    /**
     * 在树中的深度 默认从0开始
     */
    public int getDepth() {
        return this.Depth;
    }

    /**
     * 子树
     */
    public ArrayList<Integer> Children() {
        if (this._SubNodes == null) {
            return new ArrayList<Integer>();
        }
        // Keys come back in insertion order, which is the order of the child IDs in the Relations
        // list; ContainRelation compares children by this order. A child ID listed twice appears
        // only once, because put replaces the earlier entry.
        return new ArrayList<Integer>(this._SubNodes.keySet());
    }

    /**
     * 构造Bom树
     * 
     * @param iId
     *            此树的物料ID
     * @param iLevel
     *            此Bom树在树中的Level
     * @param Relations
     *            子物料集合
     * @param iMaxLevel
     *            最大级别
     */
    public BomTreeNode(int iId, int iLevel, LinkedHashMap<Integer, ArrayList<Integer>> Relations, int iMaxLevel) {
        // Leaves and nodes at iMaxLevel keep _SubNodes null, so Depth stays 0, Children() returns
        // an empty list and GetEnumerator() must not be called on them.
        this.Id = iId;
        this.Level = iLevel;
        int iDepth = 0;
        if (Relations.containsKey(iId)) {
            // Children are not built below iMaxLevel, which also bounds the recursion when
            // Relations maps an ID back to one of its ancestors.
            if (iLevel < iMaxLevel) {
                this._SubNodes = new LinkedHashMap<Integer, BomTreeNode>();
                for (int iSub : Relations.get(iId)) {
                    BomTreeNode oNode = new BomTreeNode(iSub, iLevel + 1, Relations, iMaxLevel);
                    this._SubNodes.put(iSub, oNode);
                    // Leaves iDepth one above the deepest child: with child depths 0 then 2,
                    // iDepth becomes 1 and then 3.
                    if (iDepth <= oNode.getDepth()) {
                        iDepth = oNode.getDepth() + 1;
                    }
                }
            }
        }
        this.Depth = iDepth;
    }

    /**
     * 构造Bom树
     * 
     * @param Relations
     *            子物料集合
     */
    public BomTreeNode(LinkedHashMap<Integer, ArrayList<Integer>> Relations, int iMaxLevel) {
        this.Id = 0;
        this.Level = 0;
        // With an empty map _SubNodes stays null, the return below is taken, and Depth keeps its
        // default 0.
        if (Relations.size() != 0) {
            this._SubNodes = new LinkedHashMap<Integer, BomTreeNode>();
            // Every key becomes a top-level branch, including IDs that also occur as children of
            // other keys, so the same subtree can appear twice until the merge below removes it.
            for (int iId : Relations.keySet()) {
                BomTreeNode oNode = new BomTreeNode(iId, 1, Relations, iMaxLevel);
                this._SubNodes.put(iId, oNode);
            }
        }
        if (this._SubNodes == null) {
            return;
        }

        // 分支合并
        BomTreeNode[] Nodes = this._SubNodes.values().toArray(new BomTreeNode[this._SubNodes.size()]);
        Integer[] Keys = this._SubNodes.keySet().toArray(new Integer[this._SubNodes.size()]);
        // Walks from the last branch down and drops it if any earlier branch holds a node with the
        // same Id and the same ordered direct children. For example, with {5:[7,8], 7:[9]}, branch
        // 7 with children [9] matches node 7 inside branch 5, so only branch 5 is kept.
        for (int i = this._SubNodes.size() - 1; i > 0; i -= 1) {
            int iSubId = Nodes[i].getId();
            ArrayList<Integer> lSubChildren = Nodes[i].Children();
            for (int j = 0; j < i; j += 1) {
                if (Nodes[j].ContainRelation(iSubId, lSubChildren)) {
                    // Nodes and Keys are snapshots taken before removal, but only indices above i
                    // have been removed, and j never reaches them.
                    this._SubNodes.remove(Keys[i]);
                    break;
                }
            }
        }

        // 计算深度
        int iDepth = 0;
        // Depth is taken from the branches left after the merge, using the same max-plus-one rule
        // as the other constructor.
        for (BomTreeNode oSubNode : this._SubNodes.values()) {
            if (iDepth <= oSubNode.getDepth()) {
                iDepth = oSubNode.getDepth() + 1;
            }
        }
        this.Depth = iDepth;
    }

    /**
     * 判断是否包含指定结构的子树
     * 
     * @param iId
     *            子树根ID
     * @param lChildren
     *            子树
     * @return 是否包含
     */
    public boolean ContainRelation(int iId, ArrayList<Integer> lChildren) {
        // A match needs the same Id and the same direct child IDs in the same order; grandchildren
        // are not compared. When the match fails, the search continues through the whole subtree.
        if (this.Id == iId) {
            ArrayList<Integer> lThisChildren = this.Children();
            if (lThisChildren.size() == lChildren.size()) {
                boolean b = true;
                for (int i = 0; i < lChildren.size(); i += 1) {
                    if (!lChildren.get(i).equals(lThisChildren.get(i))) {
                        b = false;
                        break;
                    }
                }
                if (b) {
                    return true;
                }
            }
        }
        if (this._SubNodes != null) {
            for (BomTreeNode oSubNode : this._SubNodes.values()) {
                if (oSubNode.ContainRelation(iId, lChildren)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取指定的Level的Id列表
     * 
     * @param lIds
     *            [out]Id列表
     * @param lExists
     *            去重列表
     * @param iLevel
     *            Level
     */
    public void QueryList(ArrayList<Integer> lIds, ArrayList<Integer> lExists, int iLevel) {
        if (this.Level < iLevel) {
            // Descends only when this subtree reaches the wanted level: a node at Level 1 with
            // Depth 1 goes no deeper than level 2, so a request for level 3 skips it.
            if (this.Depth + this.Level >= iLevel) {
                if (this._SubNodes != null) {
                    for (BomTreeNode oSubNode : this._SubNodes.values()) {
                        oSubNode.QueryList(lIds, lExists, iLevel);
                    }
                }
            }
        } else if (this.Level == iLevel) {
            // An ID is added once, even if it occurs under several parents, and is skipped if the
            // caller already listed it in lExists; nodes below iLevel add nothing.
            if ((!lIds.contains(Id)) && (!lExists.contains(Id))) {
                lIds.add(Id);
            }
        }
    }

    /**
     * 获取枚举类型
     * 
     * @return 枚举
     */
    public Iterator<BomTreeNode> GetEnumerator() {
        return this._SubNodes.values().iterator();
    }

    @Override
    public String toString() {
        String sID, sLevel, sDepth, sSpace;
        sID = "ID=" + String.valueOf(getId()) + " ";
        sLevel = "Level=" + String.valueOf(this.getLevel()) + " ";
        sDepth = "Depth=" + String.valueOf(this.getDepth()) + " ";
        sSpace = StringUtil.Space(this.getLevel() * 4);
        if (this._SubNodes != null) {
            return "\r\n" + sSpace + "{" + sID + sLevel + sDepth + "\r\n" + sSpace + _SubNodes.toString() + "\r\n" + sSpace + "}\r\n" + sSpace;
        } else {
            return "\r\n" + sSpace + "{" + sID + sLevel + sDepth + " null" + "}\r\n" + sSpace;
        }

    }
}
