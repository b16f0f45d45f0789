/*
 * Exposes a BKRowSet as a map data provider with minimal behavior. Row access wraps the row set at
 * a given level, the tree data creator wraps it as well, and filterDataRows maps every row to a
 * zero value. The remaining methods do nothing or return null, 0 or false.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.dataaccess.IMapDataProvider;
import com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess;
import com.vellelia.myerp.datamap.dataaccess.ITreeDataCreator;
import com.vellelia.myerp.datamap.dataaccess.ITreeFieldController;
import com.vellelia.myerp.datamap.maptree.MapData;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RowSetMapDataProvider implements IMapDataProvider
{  
    private BKRowSet rowSet;
  
    public RowSetMapDataProvider(BKRowSet rowSet) { this.rowSet = null; this.rowSet = rowSet; }
  
    @Override
    public final void setMapStatus(boolean inValidStatus)
    {
    }
  
    @Override
    public final boolean isSingleTable(int tableIndex)
    {
        return false;
    }
  
    @Override
    public final IMapDataRowAccess getRowAccess(int tableIndex, int level, boolean isFillData, String key)
    {
        // Each call creates a new accessor over the same row set. tableIndex, isFillData and key
        // are ignored.
        return new RowSetDataRowAccess(this.rowSet, level);
    }
  
    @Override
    public final void getRowAccessByCondition(int tableIndex, String filterStr, List retLst, String key)
    {
    }
  
    @Override
    public final MapData loadMapData(String key, Env mEnv)
    {
        return null;
    }
  
    @Override
    public final void filterDataRows(SectionMapper mapper, String key, boolean isIncludeTotalLevel)
            throws SQLException
    {
        // Earlier row values are cleared, so afterwards the mapper holds only this row set's rows.
        mapper.rowValues.clear();
        // The status is saved before bkFirst and bkNext move through the set and restored
        // afterwards, so the caller sees the same status after the call. A SQLException in the
        // loop propagates before the restore.
        String currentStatus = this.rowSet.getRowSetStatus();
        this.rowSet.bkFirst();
        // every row of the set is mapped with a zero value, rows are numbered from 1
        for (int row = 1; row <= this.rowSet.bkSize(); row++)
        {
            // With three rows the mapper gets rows 1, 2 and 3, each mapped to zero. An empty set
            // adds nothing.
            mapper.addRowValue(row, BigDecimal.ZERO);
            this.rowSet.bkNext();
        }
        this.rowSet.setRowSetStatus(currentStatus);
    }
  
    @Override
    public final IMapDataProvider createTargetProvider(MapData tgtData, String key)
    {
        return null;
    }
  
    @Override
    public final void clearAllGridFilter(int tgtTblIndex)
    {
    }
  
    @Override
    public final ArrayList findRowIndexsByPrimaryValue(SectionMapper pathMapper, HashMap fromMappers, int tablePathIndex)
    {
        return null;
    }
  
    @Override
    public final int getMaxTgtRowIndex(int tblIndex)
    {
        return 0;
    }
  
    @Override
    public final void clearProviderFilter(SectionMapper sourceFieldMapperPath)
    {
    }
  
    @Override
    public final ITreeDataCreator getTreeDataCreator()
    {
        // Unlike the tree field controller accessor, which returns null, this returns a new
        // creator over the row set on every call.
        return new EmptyTreeDataCreator(this.rowSet);
    }
  
    @Override
    public final ITreeFieldController getTreeFieldController()
    {
        return null;
    }
  
    @Override
    public final Object evaluate(String expressStr, String key)
    {
        return null;
    }
  
    @Override
    public final Object getDataProvider()
    {
        return null;
    }
  
    @Override
    public final void backUpFilter(SectionMapper sourceFieldMapperPath)
    {
    }
  
    @Override
    public final void backUpAllFilter()
    {
    }
  
    @Override
    public final String getKey()
    {
        return null;
    }
  
    @Override
    public final int getBillID()
    {
        return 0;
    }
  
    @Override
    public final EBillTableType getTableType()
    {
        return null;
    }
}
