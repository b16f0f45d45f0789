/*
 * Holds the documents bound to one instance, loaded from WF_InstanceDoc and keyed by instance ID
 * plus node ID. The key with 0 in the node position is what getMainDoc fetches. The remaining
 * methods look up, rebind or flag node-bound rows: key lookups read rows directly, while the scans
 * skip rows that are not visible.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DInstanceDoc;

import java.util.Iterator;

//-------------------------------------------------------------------------------------------------------
public class TInstanceDoc extends Table
{   public TInstanceDoc(int _instanceID)
    {  super(2, _instanceID);
    }
	
	@Override
	public void download(DBManager dbm, InstanceDataCache idc) 
	{   String sql = "select * from WF_InstanceDoc where instanceID=?";
		Object[] objects = new Object[] {instanceID};
		BKRowSet dbRS = null;
		try
		{   dbRS = dbm.getPrepareResultSet(sql, objects);
			if(dbRS.bkSize() > 0)
			{   dbRS.bkFirst();
				while(!dbRS.bkIsAfterLast())
				{   DInstanceDoc row = new DInstanceDoc(dbRS);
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
		return TableNO.TABLE_INSTANCEDOC;
	}

	public DInstanceDoc getMainDoc()
	{
		// A direct key lookup returns the row even when it is not visible, unlike getBillByNodeID.
		Keys pks = Keys.createMKey(new int[]{instanceID, 0});
		DInstanceDoc instanceDoc = (DInstanceDoc)rows.get(pks);
		
		return instanceDoc;
	}
	
	public DInstanceDoc getNodeBangdingBill(int nodeID)
	{
		Keys pks = Keys.createMKey(new int[]{instanceID, nodeID});
		DInstanceDoc instanceDoc = (DInstanceDoc)rows.get(pks);

		return instanceDoc;
	}

	public void removeNodeBangdingBill()
	{
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DInstanceDoc nodeBill = (DInstanceDoc)ite.next();
			// Rows reporting isPrimary are kept; every other row, visible or not, is flagged
			// deleted.
			if(nodeBill.isPrimary())
			{
				continue;
			}
			nodeBill.setDelete();
		}
	}
	
	public void updateNodeBillID(int nodeID, int btID)
	{
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DInstanceDoc nodeBill = (DInstanceDoc)ite.next();
			if(!nodeBill.isVisible())
			{
				continue;
			}
			
			// Only the first visible row for the node in iteration order is touched. setBillID is
			// skipped when the ID already matches, and the scan stops either way.
			if(nodeBill.getNodeID() == nodeID)
			{
				if(nodeBill.getBillID() != btID)
				{
					nodeBill.setBillID(btID);
				}
				return;
			}
		}
	}

	public DInstanceDoc getBillByNodeID(int nodeID)
	{
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DInstanceDoc instanceDoc = (DInstanceDoc)ite.next();
			if(!instanceDoc.isVisible())
			{
				continue;
			}
			
			if(instanceDoc.getNodeID() == nodeID)
			{
				return instanceDoc;
			}
		}
		// Null when no visible row carries this node ID.
		return null;
	}

	//不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T)t;
	}
}
