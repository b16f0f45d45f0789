/*
 * Source side of a table mapping: hands out row providers by bookmark, tree data creators and
 * target receivers, clears and resets grid filters, lists selected bookmarks, builds flat row
 * trees, and resolves the mapping relation and MapData.
 */
package com.vellelia.myerp.datamap.trans.base.impl;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.dataaccess.ITreeDataCreator;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;

import java.sql.SQLException;
import java.util.List;

import unnamed.NodeTree;

public interface IMapSourceTableProvider extends IMapTableProvider {
    IMapSourceRowProvider selectSourceRow(int tableIndex, BKBookmark bookMark, String metaKey);

    ITreeDataCreator getTreeDataCreator();

    IMapTargetTableReceiver createTargetTableReceiver(String tableKey);

    boolean evaluateCondition(String formula);

    /**
     * MapSourceBillViewerProvider treats the int argument of the filter, bookmark and
     * hasSelectedDtl methods as a table index and maps it to a grid itself.
     */
    void clearGridFilter(int gridIndex);

    void clearAllGridFilter();

    void backupGridFilter(int gridIndex);

    void backupAllGridFilter();

    EBillTableType getTableType();

    List getSelectedBookMark(int gridIndex, String filter);

    NodeTree getNormalData(int masterTable) throws SQLException;

    MapMetaLinkedRelation getMapMetaRelation(MultiMapInfo mapInfo);

    MapData loadMapData(String mapKey, Env env);

    boolean hasSelectedDtl(int sourceTable);
}
