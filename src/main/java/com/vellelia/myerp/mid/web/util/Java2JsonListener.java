/*
 * Callback that handles one meta field specially when a BKRowSet is turned into JSON, given the
 * current row, model, field and context.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 通过此类可以指定rowset转json时，某一个meta字段是否需要特殊处理
 * 
 */
public interface Java2JsonListener {

    public void action(BKRowSet rs, JSONArray row, JSONObject model, BillMetaField meta, IContext ic);

}
