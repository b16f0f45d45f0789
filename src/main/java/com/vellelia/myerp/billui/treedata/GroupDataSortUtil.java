/*
 * Reorders the bookmarks of a row set so rows with equal group field values sit together: each
 * row's group values and bookmark are collected, sorted with ComparatorGoups, and the bookmarks
 * are returned in the new order.
 */
package com.vellelia.myerp.billui.treedata;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单据数据结果分组顺序重新整理工具类
 */
public class GroupDataSortUtil {

    public static ArrayList<BKBookmark> sortBkRowRet(BKRowSet rowSet, List<BillMetaField> groupFields)
            throws SQLException {

        ArrayList<GroupData> m_BkListRet = new ArrayList<GroupData>();
        rowSet.bkFirst();
        while (!rowSet.bkIsAfterLast()) {
            GroupData groupData = new GroupData();
            ArrayList listGroup = new ArrayList();
            // Fields are read last to first, so for fields [A, B] the key list is [B, A] and the
            // sort compares B before A.
            for (int i = groupFields.size() - 1; i >= 0; i--) {
                Object m_data = null;
                int columType = rowSet.getColumnType(rowSet.getColumIndexByColumnName(groupFields.get(i).getKey()));
                // Column type 4 is read as an int and 12 as a string; any other type puts null in
                // the key list.
                if (columType == 4) {
                    m_data = rowSet.bkGetInt(groupFields.get(i).getKey());
                } else if (columType == 12) {
                    m_data = rowSet.bkGetString(groupFields.get(i).getKey());
                }
                listGroup.add(m_data);
            }
            groupData.setData(listGroup);
            groupData.setBookMark(rowSet.getBookMark());

            m_BkListRet.add(groupData);

            // The walk ends with the cursor after the last row.
            rowSet.bkNext();
        }

        // 获取比较器
        ComparatorGoups comparator = new ComparatorGoups();
        // 对集合元素排序
        Collections.sort(m_BkListRet, comparator);

        // Collections.sort is stable, so bookmarks of rows with equal keys keep their row-set
        // order here.
        ArrayList<BKBookmark> m_bk_Grouped = new ArrayList<BKBookmark>();
        for (int i = 0; i < m_BkListRet.size(); i++) {
            m_bk_Grouped.add(m_BkListRet.get(i).getBookMark());
        }

        return m_bk_Grouped;
    }

}
