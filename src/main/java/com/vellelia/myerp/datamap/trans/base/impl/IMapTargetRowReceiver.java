/*
 * Gets and sets one target row's values by key and processes the row.
 */
package com.vellelia.myerp.datamap.trans.base.impl;

public interface IMapTargetRowReceiver {
    Object getValue(String key);

    void setValue(String key, Object value);

    void processRow();
}
