/*
 * Caches the workflow events of one instance from WF_Event and lets callers flag the event of a
 * work item as deleted. download fills the rows, and deleteEvent finds an event through a
 * single-field key built from the work item ID.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DEvent;

//-------------------------------------------------------------------------------------------------------
public class TEvent extends Table
{   public TEvent(int _instanceID)
    {  super(1, _instanceID);
    }
	
	@Override
	public void download(DBManager dbm, InstanceDataCache idc) 
	{   String sql = "select * from WF_Event where instanceID=?";
		Object[] objects = new Object[] {instanceID};
		BKRowSet dbRS = null;
		try
		{   dbRS = dbm.getPrepareResultSet(sql, objects);
			if(dbRS.bkSize() > 0)
			{   dbRS.bkFirst();
				while(!dbRS.bkIsAfterLast())
				{   DEvent row = new DEvent(dbRS);
					addRow(row);
			
					dbRS.bkNext();
				}
			}
		}
		catch(Throwable t)
		{
			// The original Throwable, checked or not, propagates unwrapped through sneakyThrow.
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public int getTableNO()
	{
		return TableNO.TABLE_EVENT;
	}
	
	public void deleteEvent(int workitemID)
	{
		// A missing or non-visible event is ignored, so repeated calls for the same work item
		// change nothing further.
		DEvent event = (DEvent)rows.get(Keys.createSKey(workitemID));
		if(event != null && event.isVisible())
		{
			event.setDelete();
		}
	}

	//不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T)t;
	}
}
