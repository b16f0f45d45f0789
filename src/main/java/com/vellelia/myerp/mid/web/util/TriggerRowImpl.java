/*
 * Declares two row-trigger hooks, triggerDB and triggerNone, which take the same arguments: a row
 * set, a JSON array, a JSON object, field metadata and a context.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface TriggerRowImpl {
    void triggerDB(BKRowSet rowSet, JSONArray datas, JSONObject bill, BillMetaField metaField, IContext ctx);

    void triggerNone(BKRowSet rowSet, JSONArray datas, JSONObject bill, BillMetaField metaField, IContext ctx);
}
