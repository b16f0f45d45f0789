/*
 * Tracks child workflow instances launched from nodes of one instance, loaded from
 * WF_ChildInstanceSync and keyed by instance ID, child instance ID and node ID. instanceStart
 * records a child as PROCESSING only when no row exists yet, while setInstanceEnd always ends up
 * with a CLOSED state. isAllInstanceEnd and isAllInstanceStart judge the visible rows of one node.
 * doRollBack throws to refuse an undo when these rows were written in the step concerned.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DChildInstanceSync;

import java.util.Iterator;

//-------------------------------------------------------------------------------------------------------
public class TChildInstanceSync extends Table
{   public TChildInstanceSync(int _instanceID)
    {  super(3, _instanceID);
    }
	
	@Override
	public void download(DBManager dbm, InstanceDataCache idc) 
	{   String sql = "select * from WF_ChildInstanceSync where InstanceID=?";
		Object[] objects = new Object[] {instanceID};
		BKRowSet dbRS = null;
		try
		{   dbRS = dbm.getPrepareResultSet(sql, objects);
			if(dbRS.bkSize() > 0)
			{   dbRS.bkFirst();
				while(!dbRS.bkIsAfterLast())
				{   DChildInstanceSync row = new DChildInstanceSync(dbRS);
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
		// Any row, visible or not, whose transaction ID equals the cache's transaction ID plus one
		// blocks the rollback. Example: cache ID 7 and a row stamped 8 throws BKError.
		int tranID = idc.getTransactionID()+1;
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DChildInstanceSync row = (DChildInstanceSync)ite.next();
			if(row.getTransactionID() == tranID)
			{
				throw new BKError("当前步骤不能撤销！");
			}
		}
	}
	
	@Override
	public int getTableNO()
	{
		return TableNO.TABLE_CHILDINSTANCESYNC;
	}

	public void setInstanceEnd(int nodeID, int childInstanceID)
	{
		// Key order is instance, child, node, the same order instanceStart uses, so both methods
		// address one row.
		DChildInstanceSync row = (DChildInstanceSync)rows.get(Keys.createMKey(new int[]{instanceID, childInstanceID, nodeID}));
		// An existing row that is not visible is left alone; a new row is created only when the
		// key is absent altogether.
		if(row != null && row.isVisible())
		{
			row.setInstanceState(InstanceState.CLOSED);
		}
		// Covers a child that ends without a recorded start: the row is created directly in the
		// CLOSED state.
		if(row == null)
		{
			row = new DChildInstanceSync();
			row.setInstanceID(instanceID);
			row.setChildInstanceID(childInstanceID);
			row.setNodeID(nodeID);
			row.setInstanceState(InstanceState.CLOSED);
			addRow(row);
		}
	}
	
	
	public void instanceStart(int nodeID, int childInstanceID)
	{
		DChildInstanceSync row = (DChildInstanceSync)rows.get(Keys.createMKey(new int[]{instanceID, childInstanceID, nodeID}));
		if(row == null)
		{
			row = new DChildInstanceSync();
			row.setInstanceID(instanceID);
			row.setChildInstanceID(childInstanceID);
			row.setNodeID(nodeID);
			row.setInstanceState(InstanceState.PROCESSING);
			addRow(row);
		}
		//setInstanceEnd与instanceStart的差别在于，前者一定要设置终止状态，而后者不会去修改已存在行的状态，只有新建一行
	}
	
	public boolean isAllInstanceEnd(int nodeID)
	{
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DChildInstanceSync row = (DChildInstanceSync)ite.next();
			// Non-visible rows and rows of other nodes are ignored, so a node with no matching
			// rows reports true.
			if(!row.isVisible() || row.getNodeID() != nodeID)
			{
				continue;
			}
			if(row.getInstanceState() != InstanceState.CLOSED)
			{
				return false;
			}
		}
		return true;
	}
	
	public boolean isAllInstanceStart(int nodeID)
	{
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DChildInstanceSync row = (DChildInstanceSync)ite.next();
			if(!row.isVisible() || row.getNodeID() != nodeID)
			{
				continue;
			}
			// Any state other than CLOSED or PROCESSING gives false. The answer is true once each
			// visible row of the node has started or finished, and also when there are none.
			if(row.getInstanceState() != InstanceState.CLOSED &&  row.getInstanceState() != InstanceState.PROCESSING)
			{
				return false;
			}
		}
		return true;
	}

	//不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T)t;
	}
}
