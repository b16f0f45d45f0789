/*
 * Orders GroupData items by comparing their data lists position by position on element hash codes,
 * returning the first nonzero result.
 */
package com.vellelia.myerp.billui.treedata;

import java.util.Comparator;

/**
 * 单据列表功能 GroupDataSortUtil 中使用的比较器
 */
class ComparatorGoups implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        GroupData group1 = (GroupData) o1;
        GroupData group2 = (GroupData) o2;
        int num = group1.getData().size();
        int compare = 0;
        // The loop length comes from o1's list, and once compare is nonzero later positions are
        // skipped, e.g. hashes [3, 7] against [3, 9] give -1 from position 1.
        for (int i = 0; i < num; i++) {
            if (compare == 0) {
                int result = Integer.compare(group1.getData().get(i).hashCode(), group2.getData().get(i).hashCode());
                if (result == 0) {
                    compare = 0;
                } else {
                    compare = result;
                }
            }
        }

        return compare;
    }

}
