/*
 * Turns a grid's flat meta rows plus its rectangular group ranges into a tree of
 * MetaGriRowGroupObject and MetaGridRowObject nodes. The constructor runs translate at once, so
 * getRoot reflects the grid as it was when this object was built. translate parses the ranges and
 * calls fillGroup, which asks findFirstChildGroup for the first range inside the current rows and
 * columns, nests it as a group node and recurses into it one column to the right of that range.
 */
package com.vellelia.myerp.billui.treedata;

import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据MetaGrid中的分组信息,转化成树状的分组组对象和分组数据行对象，主要为了能够自由拼接生成Grid上展示的数据
 */
public class GroupMetaGrid {

    /** 要分组的MetaGrid */
    private BillMetaUIGrid metaGrid = null;
    /** 分组组树状结构的根 */
    private BaseMetaGridRowObject root = null;


    /**
     * 构造方法
     * 
     * @param grid 已经分组展示的Grid
     */
    public GroupMetaGrid(BillMetaUIGrid grid) {
        this.metaGrid = grid;
        translate();
    }

    /**
     * 转换成树状层次的分组组对象MetaGriRowGroupObject和分组数据行MetaGridRowObject
     */
    private void translate() {
        List<BillMetaUIGridRow> rowList = new ArrayList<BillMetaUIGridRow>();
        for (int i = 0; i < this.metaGrid.rows.Count(); i++) {
            rowList.add(this.metaGrid.rows.Item(i));
        }
        List<CellGroup> cellGroupInfo = new ArrayList<CellGroup>();
        String groupInfo = this.metaGrid.rows.GroupFieldKeys;

        if (groupInfo != null && groupInfo.length() > 0) {
            // GroupFieldKeys holds ranges split by ';', each in the x1:y1:x2:y2 form that
            // CellGroup.parse reads; when it is null or empty no range is found, so every row goes
            // straight under the root.
            String[] allGroup = groupInfo.split(";");
            for (String s : allGroup) {
                cellGroupInfo.add(CellGroup.parse(s));
            }
        }

        MetaGriRowGroupObject rootGroup = new MetaGriRowGroupObject();
        // The tree is built over rows 1 to Count, starting from column 0. Rows are numbered as in
        // the group keys, so row y is rowList.get(y - 1).
        fillGroup(rowList, cellGroupInfo, rootGroup, 1, metaGrid.rows.Count(), 0);
        root = rootGroup;
    }

    /**
     * 重新分组，将原来展开分组存储升级为树状对象分组
     * 
     * @param rowList 要处理的MetaUIGrid数据行集合
     * @param cellGroupInfo 要处理的MetaUIGrid分组信息
     * @param parent 分组组的父亲节点
     * @param beginRow 分组组的开始行
     * @param endRow 分组组的结束行
     * @param beginColumn 分组组的开始列
     */
    private void fillGroup(List<BillMetaUIGridRow> rowList, List<CellGroup> cellGroupInfo, MetaGriRowGroupObject parent, int beginRow, int endRow,
                           int beginColumn) {
        // Only this one range is nested per level, and the group node is added before the plain
        // rows, so it comes first among parent's children. Example: with range 1:2:1:4 and rows 1
        // to 5, parent gets the group, then rows 1 and 5, and the recursion puts rows 2 to 4 under
        // the group.
        CellGroup firstChild = findFirstChildGroup(beginRow, endRow, beginColumn, cellGroupInfo);
        if (firstChild != null) {
            MetaGriRowGroupObject group = new MetaGriRowGroupObject();
            parent.addChild(group);

            // 填充本分组中不属于第一个子分组的行
            for (int y = beginRow; y <= endRow; y++) {
                if (y >= firstChild.y1 && y <= firstChild.y2) {
                    continue;
                }
                // 填充本行
                BillMetaUIGridRow metaGridRow = rowList.get(y - 1);
                MetaGridRowObject rowObject = new MetaGridRowObject(metaGridRow);
                parent.addChild(rowObject);
            }

            // 继续填充子分组
            fillGroup(rowList, cellGroupInfo, group, firstChild.y1, firstChild.y2, firstChild.x2 + 1);

        } else {
            // 填充本分组下的所有内容
            for (int y = beginRow; y <= endRow; y++) {
                BillMetaUIGridRow metaGridRow = rowList.get(y - 1);
                MetaGridRowObject rowObject = new MetaGridRowObject(metaGridRow);
                parent.addChild(rowObject);
            }
        }
    }

    /**
     * 从开始列起按列查找行范围内的第一个子分组
     * 
     * @param beginRow 开始行
     * @param endRow 结束行
     * @param beginColumn 开始列
     * @param cellGroupInfo 要处理的MetaUIGrid分组信息
     * @return 第一个找到分组的列中y1最小的CellGroup，未找到时为null
     */
    private CellGroup findFirstChildGroup(int beginRow, int endRow, int beginColumn, List<CellGroup> cellGroupInfo) {
        CellGroup found = null;
        // Columns are scanned left to right up to the column count inclusive; a range counts only
        // if it starts in column x and lies wholly inside beginRow to endRow.
        for (int x = beginColumn; x <= this.metaGrid.MetaUIGridColumns.Count(); x++) {
            // 按列找到分组组情况
            List<CellGroup> list = new ArrayList<CellGroup>();
            for (CellGroup cg : cellGroupInfo) {
                if (cg.x1 != x) {
                    continue;
                }
                if (cg.y1 >= beginRow && cg.y2 <= endRow) {
                    list.add(cg);
                }
            }
            if (list.isEmpty()) {
                continue;
            }
            // Among matches in the first column that has any, the smallest y1 wins, the earliest
            // listed on ties, and the scan stops there.
            found = list.get(0);
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).y1 < found.y1) {
                    found = list.get(i);
                }
            }
            break;
        }
        return found;
    }

    /**
     * 获取GroupMetaGrid的根节点
     * 
     * @return 分组组树状结构的根
     */
    public BaseMetaGridRowObject getRoot() {
        return root;
    }
}
