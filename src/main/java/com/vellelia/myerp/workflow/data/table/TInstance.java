/*
 * Loads the WF_Instance row of one instance and keeps a direct reference to it alongside the
 * inherited row map. Both addRow overloads go through the DInstance version, so each added row,
 * whether from download or from a caller, becomes the one getInstance returns.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DInstance;

//-------------------------------------------------------------------------------------------------------
public class TInstance extends Table
{	private DInstance instance = null;
	
    public TInstance(int _instanceID)
    {  super(1, _instanceID);
    }
	
	@Override
	public void download(DBManager dbm, InstanceDataCache idc) 
	{   String sql = "select * from WF_Instance where instanceID=?";
		Object[] objects = new Object[] {instanceID};
		BKRowSet dbRS = null;
		try
		{   dbRS = dbm.getPrepareResultSet(sql, objects);
			if(dbRS.bkSize() > 0)
			{   dbRS.bkFirst();
				while(!dbRS.bkIsAfterLast())
				{   instance = new DInstance(dbRS);
					addRow(instance);
			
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
		return TableNO.TABLE_INSTANCE;
	}
	
	/**
	 * Null until download finds a row or a caller adds one.
	 */
	public DInstance getInstance()
	{
		return instance;
	}
	
	public void addRow(DInstance row)
	{
		super.addRow(row);
		this.instance = row; 
	}
	
    @Override
    public void addRow(Row row)
    {
    	// The cast throws ClassCastException for any row that is not a DInstance, so only instance
    	// rows reach the map.
    	addRow((DInstance)row);
    }

	//不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T)t;
	}
}
