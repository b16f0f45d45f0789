/*
 * Collects, per linked table, the dictionary IDs in use. A removed ID is remembered per table and
 * blocks any later add of that ID for the same table.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class UseDictIDs {
    public Map<BillMetaLinkedTable, Set<Integer>> allIDs = new HashMap<BillMetaLinkedTable, Set<Integer>>();
    private Map<BillMetaLinkedTable, Set<Integer>> removeIDs = new HashMap<BillMetaLinkedTable, Set<Integer>>();

    /**
     * Ignores IDs previously removed for this table. Otherwise the table's set is created lazily
     * and the ID is added.
     */
    public void addUseDictID(BillMetaLinkedTable metaTable, int id) {
        Set<Integer> tmp = this.removeIDs.get(metaTable);
        if ((tmp != null) && (tmp.contains(Integer.valueOf(id)))) {
            return;
        }
        Set<Integer> ids = this.allIDs.get(metaTable);
        if (ids == null) {
            ids = new HashSet<Integer>();
            this.allIDs.put(metaTable, ids);
        }
        ids.add(id);
    }

    /**
     * The removal is recorded permanently, and the ID is dropped from `allIDs` if that table has a
     * set.
     */
    public void removeUsedDictID(BillMetaLinkedTable metaTable, int id) {
        Set<Integer> tmp = this.removeIDs.get(metaTable);
        if (tmp == null) {
            tmp = new HashSet<Integer>();
            this.removeIDs.put(metaTable, tmp);
        }
        tmp.add(Integer.valueOf(id));

        Set<Integer> ids = this.allIDs.get(metaTable);
        if (ids != null) {
            ids.remove(Integer.valueOf(id));
        }
    }
}
