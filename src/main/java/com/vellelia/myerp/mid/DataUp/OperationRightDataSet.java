/*
 * Holds one role's bill operation rights as OperationRightData objects keyed by upper-cased bill
 * key. These are filled from rowset rows whose META_KEY has the form "bill,item". toObject filters
 * the rowset to the OperationRight rows of one role and passes each row to toSingleObject, while
 * RoleRightData feeds single rows into toSingleObject and toSingleFieldObject. toRowSet writes
 * every entry back through the entry's own toRowSet, and backup, restore and clone copy entries
 * with each entry's clone().
 */
package com.vellelia.myerp.mid.DataUp;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.HashMap;
import java.util.Iterator;

public class OperationRightDataSet {
    // BillKey=OperationRightData的集合
    private HashMap<String, OperationRightData> mapOptRightData;

    public OperationRightDataSet() {
        mapOptRightData = new HashMap<String, OperationRightData>();
    }

    /**
     * Lookups, adds and removes upper-case the key first, so "saleorder" and "SaleOrder" reach the
     * same entry; a null key throws NullPointerException.
     */
    public boolean exists(String billKey) {
        billKey = billKey.toUpperCase();
        return mapOptRightData.containsKey(billKey);
    }

    public OperationRightData addOptRightData(String billKey) {
        billKey = billKey.toUpperCase();
        // Replaces any entry already stored under the same key, dropping the lists it held.
        OperationRightData data = new OperationRightData(billKey);
        mapOptRightData.put(billKey, data);
        return data;
    }

    public void addOptRightData(OperationRightData data) {
        // Keyed by getBillKey() as it stands, without upper-casing, so the string lookups find it
        // only if that key is already upper case.
        mapOptRightData.put(data.getBillKey(), data);
    }

    public OperationRightData getOptRightData(String billKey) {
        billKey = billKey.toUpperCase();
        return mapOptRightData.get(billKey);
    }

    public void removeOptRightData(String billKey) {
        billKey = billKey.toUpperCase();
        mapOptRightData.remove(billKey);
    }

    public void removeAll() {
        mapOptRightData.clear();
    }

    // flag为0时是可见字段，否则是可编辑字段
    public boolean toSingleFieldObject(BKRowSet rst, int roleID, int flag) {
        // Splits META_KEY at the first comma: "SaleOrder,Qty" gives bill "SaleOrder" (stored as
        // "SALEORDER") and field "Qty", and the entry is created on first use. A key with no comma
        // or a leading comma (position -1 or 0) adds nothing but still returns true; a null
        // META_KEY or a rowset error prints the trace and returns false.
        try {
            String metaKey = null;
            String billKey = null;
            String fieldKey = null;
            OperationRightData data;

            metaKey = rst.bkGetString("META_KEY");
            int commaPos = metaKey.indexOf(',');
            if (commaPos > 0) {
                billKey = metaKey.substring(0, commaPos);
                fieldKey = metaKey.substring(commaPos + 1);
                data = getOptRightData(billKey);
                if (data == null) {
                    data = addOptRightData(billKey);
                }
                if (flag == 0) {
                    data.addVisibleField(fieldKey);
                } else {
                    data.addEnableField(fieldKey);
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean toSingleObject(BKRowSet rst, int roleID) {
        // Uses the same split as toSingleFieldObject, but the part after the comma is added as an
        // operation key, e.g. "SaleOrder,Audit" adds "Audit" under SALEORDER.
        try {
            String metaKey = null;
            String billKey = null;
            String optKey = null;
            OperationRightData data;

            metaKey = rst.bkGetString("META_KEY");
            int commaPos = metaKey.indexOf(',');
            if (commaPos > 0) {
                billKey = metaKey.substring(0, commaPos);
                optKey = metaKey.substring(commaPos + 1);
                data = getOptRightData(billKey);
                if (data == null) {
                    data = addOptRightData(billKey);
                }
                data.addOpt(optKey);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean toObject(BKRowSet rst, int roleID) {
        // Clearing first means the set holds only this role's rows after the call.
        removeAll();
        try {
            // 单据权限
            rst.setFilter("META_TYPE='OperationRight' and META_NR_ROLE=" + roleID);
            rst.bkFirst();
            while (rst.bkIsAfterLast() == false) {
                toSingleObject(rst, roleID);
                rst.bkNext();
            }

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean toRowSet(BKRowSet rst, int roleID) {
        Iterator<OperationRightData> it = mapOptRightData.values().iterator();
        OperationRightData data = null;

        while (it.hasNext()) {
            data = it.next();
            // Stops at the first entry that fails, leaving the rows already written by earlier
            // entries in rst; entries are visited in HashMap iteration order.
            if (data.toRowSet(rst, roleID) == false) {
                return false;
            }
        }

        return true;
    }

    private OperationRightDataSet INSTANCE = null;

    public OperationRightDataSet getInstance(boolean reset) {
        // A reset only clears an instance that already exists; a newly created one is empty
        // anyway.
        if (INSTANCE == null) {
            INSTANCE = new OperationRightDataSet();
        } else if (reset) {
            INSTANCE.removeAll();
        }

        return INSTANCE;
    }

    private HashMap<String, OperationRightData> mapBackupOptRightData = null;

    public void backup() {
        // Each call replaces any earlier snapshot with clones, so later changes to the live
        // entries do not reach the snapshot.
        mapBackupOptRightData = new HashMap<String, OperationRightData>();
        Iterator<OperationRightData> it = mapOptRightData.values().iterator();
        OperationRightData data = null;
        OperationRightData newData = null;

        while (it.hasNext()) {
            data = it.next();
            newData = data.clone();
            mapBackupOptRightData.put(newData.getBillKey(), newData);
        }
    }

    public void restore() {
        // Needs an earlier backup(), otherwise the snapshot map is null and iterating it throws
        // NullPointerException. Entries are cloned again here, so the same snapshot can be
        // restored several times.
        removeAll();
        Iterator<OperationRightData> it = mapBackupOptRightData.values().iterator();
        OperationRightData data = null;
        OperationRightData newData = null;

        while (it.hasNext()) {
            data = it.next();
            newData = data.clone();
            mapOptRightData.put(newData.getBillKey(), newData);
        }
    }

    @Override
    public OperationRightDataSet clone() {
        // Copies go through addOptRightData(data), which keys them by each clone's getBillKey().
        OperationRightDataSet newSet = new OperationRightDataSet();
        Iterator<OperationRightData> it = mapOptRightData.values().iterator();
        OperationRightData data = null;
        OperationRightData newData = null;

        while (it.hasNext()) {
            data = it.next();
            newData = data.clone();
            newSet.addOptRightData(newData);
        }

        return newSet;
    }
}
