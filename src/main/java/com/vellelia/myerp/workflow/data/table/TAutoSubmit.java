/*
 * Keeps per-user auto-submit flags for one workflow instance, loaded from WF_AutoSubmit and keyed
 * by instance ID plus user ID. doUserParticipate takes the current node and work item from the
 * execution context and hands them to doUserParticipate4TransitTo. That method walks the earlier
 * participations supplied by the instance's work-item data and sets or clears each user's aState.
 * isUserHasParticipate reads the flag back, and clearAllData resets every visible flag to 0.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DAutoSubmit;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.ArrayList;
import java.util.Iterator;

//-------------------------------------------------------------------------------------------------------
public class TAutoSubmit extends Table
{   public TAutoSubmit(int _instanceID)
    {  super(2, _instanceID);
    }
	
	@Override
	public void download(DBManager dbm, InstanceDataCache idc) 
	{   String sql = "select * from WF_AutoSubmit where instanceID=?";
		Object[] objects = new Object[] {instanceID};
		BKRowSet dbRS = null;
		try
		{   dbRS = dbm.getPrepareResultSet(sql, objects);
			if(dbRS.bkSize() > 0)
			{   dbRS.bkFirst();
				while(!dbRS.bkIsAfterLast())
				{   DAutoSubmit row = new DAutoSubmit(dbRS);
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
	public int getTableNO()
	{
		return TableNO.TABLE_AUTO_SYBMIT;
	}
	
	/**
	 * Order of the walk matters. Finished items of node type 3 seen before any type-3 item with
	 * binary result 0 set their user's aState to 1, creating the row if missing. Such a result-0
	 * item sets hasPre, and later finished type-3 items then drop a visible flag from 1 to 0.
	 * Example: A (finished, result 1), B (result 0), C (finished, result 1) gives A aState 1, and
	 * C's flag, if set, goes back to 0. Items of other node types change nothing.
	 */
	public void doUserParticipate4TransitTo(int workitemID, int nodeID, InstanceDataCache idc)
	{
		ArrayList participates = idc.getWorkItem().getUserParticipate(workitemID, nodeID);
		// A null participation list means there is nothing to record, so no row is touched.
		if(participates == null)
		{
			return;
		}
		//说明：该方法能够给出到达当前节点之前的所有人的完成任务情况，判断是否用户已经参与都完成审批并同意
		
		//遇到审批不同意的结果后，清除其后已同意用户的参与标记
		boolean hasPre = false;
		Iterator ite = participates.iterator();
		while(ite.hasNext())
		{
			DWorkItem wi = (DWorkItem)ite.next();
			if(wi.getNodeType() == 3 && wi.getBinaryresult() == 0)
			{
				hasPre = true;
				continue;
			}
			if(!hasPre && wi.getNodeType() == 3 && wi.getWorkitemState() == WorkItemState.FINISHED)
			{
				// The key order instance ID then user ID must match the lookup in
				// isUserHasParticipate, or the flag set here would never be found.
				DAutoSubmit row = (DAutoSubmit)rows.get(Keys.createMKey(new int[]{instanceID, wi.getUserID()})); 
				if(row == null)
				{
					// A missing row is created only in memory with aState 1 and registered through
					// addRow.
					row = new DAutoSubmit();
					row.setInstanceID(instanceID);
					row.setUserID(wi.getUserID());
					row.setaState(1);
					addRow(row);
				}
				else if(row.getaState() == 0)
				{
					row.setaState(1);
				}
				continue;
			}
			if(hasPre && wi.getNodeType() == 3 && wi.getWorkitemState() == WorkItemState.FINISHED)
			{
				if(wi.getBinaryresult() == 0)
				{	//一旦发现用户审批不同意
					return;
				}
				DAutoSubmit row = (DAutoSubmit)rows.get(Keys.createMKey(new int[]{instanceID, wi.getUserID()}));
				if(row != null && row.isVisible() && row.getaState() == 1)
				{
					row.setaState(0);
				}
			}
		}
	}
	
	public void doUserParticipate(MWorkflowExecContext wfc)
	{
		int toNodeID = wfc.getCurExecNode().getID();
		InstanceDataCache idc = wfc.getWorkflowInstance().getDataCache();

		// Without a current work item there is no participation history to trace, so no flag
		// changes.
		if(wfc.getCurUpdateWorkItem() != null)
		{
			doUserParticipate4TransitTo(wfc.getCurUpdateWorkItem().getID(), toNodeID, idc);
		}
	}

	public boolean isUserHasParticipate(int userID)
	{
		DAutoSubmit row = (DAutoSubmit)rows.get(Keys.createMKey(new int[]{instanceID, userID}));
		// Only a visible row with aState exactly 1 counts; a missing row gives false.
		if(row != null && row.isVisible() && row.getaState() == 1)
		{
			return true;
		}
		return false;
	}
	
	public void clearAllData()
	{
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DAutoSubmit row = (DAutoSubmit)ite.next();
			if(row.isVisible())
			{
				// Rows stay in the table and only their aState returns to 0.
				row.setaState(0);
			}
		}
	}	

	//不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T)t;
	}
}
