/*
 * Holds the synchronization links of one instance, loaded from WF_InstanceSync. getSyncSet turns
 * the visible rows into InstanceNodeItem values keyed by sync instance ID, and values exposes the
 * row map's contents. doRollBack blocks the undo of a step that wrote any of these rows.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.InstanceNodeItem;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DInstanceSync;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

//-------------------------------------------------------------------------------------------------------
public class TInstanceSync extends Table
{   public TInstanceSync(int _instanceID)
    {  super(3, _instanceID);
    }
	
	@Override
	public void download(DBManager dbm, InstanceDataCache idc) 
	{   String sql = "select * from WF_InstanceSync where InstanceID=?";
		Object[] objects = new Object[] {instanceID};
		BKRowSet dbRS = null;
		try
		{   dbRS = dbm.getPrepareResultSet(sql, objects);
			if(dbRS.bkSize() > 0)
			{   dbRS.bkFirst();
				while(!dbRS.bkIsAfterLast())
				{   DInstanceSync row = new DInstanceSync(dbRS);
					addRow(row);
			
					dbRS.bkNext();
				}
			}
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public void doRollBack(DBManager dbm, InstanceDataCache idc)
	{
		// Same rule as the child-instance table: with cache transaction 7, any row stamped 8 makes
		// the rollback throw BKError.
		int tranID = idc.getTransactionID()+1;
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DInstanceSync row = (DInstanceSync)ite.next();
			if(row.getTransactionID() == tranID)
			{
				throw new BKError("当前步骤不能撤销！");
			}
		}
	}
	
	@Override
	public int getTableNO()
	{
		return TableNO.TABLE_INSTANCESYNC;
	}
    
    /**
     * 返回出现同步的边表，以SyncInstanceID为键。
     * @return	SyncInstanceID -- 由SyncInstanceID、NodeID、RelationKey构成的InstanceNodeItem
     */
    public TreeMap getSyncSet()
    {
    	TreeMap<Integer, InstanceNodeItem> items=new TreeMap<Integer, InstanceNodeItem>();
        Iterator ite = rows.values().iterator();
    	while(ite.hasNext())
    	{
    		DInstanceSync row = (DInstanceSync )ite.next();
    		if(!row.isVisible())
    			continue;
    		InstanceNodeItem item=new InstanceNodeItem(row.getSyncInstanceID(),-1,row.getNodeID(),row.getRelationKey());
    		// Keys are sync instance IDs, so when several visible rows share one, the last in
    		// iteration order wins. The TreeMap returns the entries in ascending ID order.
    		items.put(row.getSyncInstanceID(), item);
    	}
    	return items;
    }
    public Collection values()
    {
        // Returns the row map's own values, non-visible rows included, unlike getSyncSet.
        return rows.values() ;
    }    

	//不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T)t;
	}
}
