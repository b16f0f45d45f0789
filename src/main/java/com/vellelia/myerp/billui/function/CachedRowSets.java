/*
 * Keeps SQL text by key, matched without regard to case, plus the row sets those queries return.
 * The SQL map is the record of which keys are registered. The row set map is a small cache that
 * add may empty, and get refills it on demand by re-running the stored SQL.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

class CachedRowSets {

    private HashMapKeyIgnoreCase<BKRowSet> rsmap = new HashMapKeyIgnoreCase<BKRowSet>();
    private HashMapKeyIgnoreCase<String> sqlmap = new HashMapKeyIgnoreCase<String>();

    public BKRowSet get(String key, Env env) {
        // Unregistered keys yield null; a registered key whose row set was evicted is queried
        // again and cached.
        if (!sqlmap.containsKey(key)) return null;
        BKRowSet rst = rsmap.get(key);
        if (rst == null) {
            rst = BillMidLib.MBillContext_DBQuery(sqlmap.get(key), true, false, env);
            rsmap.put(key, rst);
        }
        return rst;
    }

    public void add(String key, String sSQL, Env env) {
        sqlmap.put(key, sSQL);
        // Once more than five row sets are held, all are dropped; their SQL stays, so later get
        // calls rebuild them.
        if (rsmap.size() > 5) rsmap.clear();
        BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, true, false, env);
        rsmap.put(key, rst);
    }

    public void remove(String key) {
        sqlmap.remove(key);
        rsmap.remove(key);
    }

    public boolean containsKey(String key) {
        return sqlmap.containsKey(key);
    }

    /**
     * Drops the cached row set for the key and runs its stored SQL again, so the key must have
     * been added before.
     */
    public void refresh(String key, Env env) {
        rsmap.remove(key);
        BKRowSet rst = BillMidLib.MBillContext_DBQuery(sqlmap.get(key), true, false, env);
        rsmap.put(key, rst);
    }
}
