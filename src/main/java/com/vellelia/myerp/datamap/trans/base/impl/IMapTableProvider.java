/*
 * Lifecycle and identity shared by mapping sources and target receivers.
 */
package com.vellelia.myerp.datamap.trans.base.impl;

public interface IMapTableProvider {
    void startMap();

    String getKey();

    int getBillID();

    Object getDataSupportor();

    void endMap();
}
