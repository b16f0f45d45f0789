/*
 * Loads the variable values of one workflow instance from WF_VariableValue into the inherited row
 * cache and answers lookups over them. download must run first to fill rows. getAttribute,
 * getValues and clear4Restart then scan the cached rows and act only on those whose isVisible is
 * true. A load failure is rethrown unchanged through sneakyThrow.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

//-------------------------------------------------------------------------------------------------------
public class TAttribute extends Table
{   public TAttribute(int _instanceID)
    {  super(3, _instanceID);
    }
	
	//初始化的时候，装载数据
	@Override
	public void download(DBManager dbm, InstanceDataCache idc) 
	{   String sql = "select * from WF_VariableValue where instanceID=?";
		Object[] objects = new Object[] {instanceID};
		BKRowSet dbRS = null;
		try
		{   dbRS = dbm.getPrepareResultSet(sql, objects);
			if(dbRS.bkSize() > 0)
			{   dbRS.bkFirst();
				while(!dbRS.bkIsAfterLast())
				{   DAttribute row = new DAttribute(dbRS);
					addRow(row);
			
					dbRS.bkNext();
				}
			}
		}
		catch(Throwable t)
		{
			// Rethrows the original Throwable, checked or not, without wrapping it, so callers see
			// the database error exactly as it was thrown.
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public int getTableNO()
	{
		return TableNO.TABLE_ATTRIBUTE;
	}

	//获得变量
	public DAttribute getAttribute(String strVarName, int nodeID)
	{
		// Linear scan over all rows. The name test ignores case, so "Amount" and "AMOUNT" match
		// the same row. The first match in map iteration order wins, and null comes back when
		// nothing matches.
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DAttribute row = (DAttribute)ite.next();
			if(row.isVisible() && row.getNodeID() == nodeID && row.getVarName().equalsIgnoreCase(strVarName))
			{
				return row;
			}
		}
		return null;
	}
	
	public Collection getValues()
	{
		ArrayList attributes = new ArrayList();
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DAttribute row = (DAttribute)ite.next();
			if(row.isVisible())
			{
				attributes.add(row);
			}
		}
		return attributes; 
	}
	
	//清除重启动后的所有变量
	public void clear4Restart()
	{
		// Visible rows are flagged with setDelete rather than removed, so they stay in rows
		// carrying the delete mark.
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DAttribute row = (DAttribute)ite.next();
			if(row.isVisible())
			{
				row.setDelete();
			}
		}
	}

	//不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		// The cast is unchecked and erased, so t is thrown as is; the RuntimeException return type
		// only lets callers write throw sneakyThrow(t).
		throw (T)t;
	}
}
