/*
 * Implements both trigger hooks identically, passing their arguments to each listener in the list
 * given at construction, in list order.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.ArrayList;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class UITriggerRow implements TriggerRowImpl {

    /**
     * The caller's list is stored as given, so later changes to it change who is notified; each
     * element must be a Java2JsonListener or the cast throws ClassCastException.
     */
    private transient ArrayList listeners;

    public UITriggerRow(ArrayList arr) {
        listeners = arr;
    }

    private void notifyListeners(BKRowSet rowSet, JSONArray bills, JSONObject datas, BillMetaField metaField, IContext ctx) {
        // A null row set, JSON object or field metadata skips all listeners; a null JSON array or
        // context is passed through unchanged.
        if (rowSet == null) {
            return;
        }

        if (datas == null) {
            return;
        }

        if (metaField == null) {
            return;
        }

        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            Java2JsonListener listener = (Java2JsonListener) iter.next();
            listener.action(rowSet, bills, datas, metaField, ctx);
        }
    }

    @Override
    public void triggerDB(BKRowSet rowSet, JSONArray bills, JSONObject datas, BillMetaField metaField, IContext ctx) {
        notifyListeners(rowSet, bills, datas, metaField, ctx);
    }

    @Override
    public void triggerNone(BKRowSet rowSet, JSONArray bills, JSONObject datas, BillMetaField metaField, IContext ctx) {
        notifyListeners(rowSet, bills, datas, metaField, ctx);
    }
}
