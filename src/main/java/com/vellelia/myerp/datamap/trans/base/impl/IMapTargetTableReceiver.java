/*
 * Target side of a mapping: picks rows to write by grid and row index, reports each grid's last
 * row, exposes its Env, evaluates formulas for a cell key and takes the MapData.
 */
package com.vellelia.myerp.datamap.trans.base.impl;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.datamap.maptree.MapData;

public interface IMapTargetTableReceiver extends IMapTableProvider {
    int getLastRowIndex(int gridIndex);

    IMapTargetRowReceiver selectTargetRow(int gridIndex, int rowIndex);

    Env getEnv();

    Object evaluate(String formula, String cellKey);

    void setMapData(MapData mapData);
}
