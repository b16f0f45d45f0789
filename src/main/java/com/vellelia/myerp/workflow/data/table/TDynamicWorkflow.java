/*
 * Holds the dynamic-workflow adjustments of one instance, loaded from WF_DynamicWorkflow. addNewDw
 * serializes a node definition through NodeUtil and appends a row stamped with the next modify ID.
 * getModifyData returns the visible rows of one version ordered by that ID, and existData reports
 * whether any row is cached.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DDynamicWorkflow;
import com.vellelia.myerp.workflow.model.decode.NodeUtil;
import com.vellelia.myerp.workflow.model.node.Node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

//-------------------------------------------------------------------------------------------------------
public class TDynamicWorkflow extends Table
{   public TDynamicWorkflow(int _instanceID)
    {  super(2, _instanceID);
    }
	
	@Override
	public void download(DBManager dbm, InstanceDataCache idc) 
	{   String sql = "select * from WF_DynamicWorkflow where instanceID=?";
		Object[] objects = new Object[] {instanceID};
		BKRowSet dbRS = null;
		try
		{   dbRS = dbm.getPrepareResultSet(sql, objects);
			if(dbRS.bkSize() > 0)
			{   dbRS.bkFirst();
				while(!dbRS.bkIsAfterLast())
				{   DDynamicWorkflow row = new DDynamicWorkflow(dbRS);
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
		return TableNO.TABLE_DYNAMICWORKFLOW;
	}
	
	public boolean existData()
	{
		// Counts every cached row, including those that are not visible.
		if(!rows.isEmpty())
		{
			return true;
		}
		return false;
	}
	
	public ArrayList getModifyData(int verID)
	{
		ArrayList dws = new ArrayList();
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DDynamicWorkflow row = (DDynamicWorkflow)ite.next();
			if(!row.isVisible() || row.getVerID() != verID)
			{
				continue;
			}
			
			// Insertion sort: the row goes before the first collected row whose modify ID is
			// greater or equal, otherwise at the end. Example: with collected IDs [2,5], ID 4
			// stops at index 1 giving [2,4,5]; ID 9 runs insertPos up to 2 and is appended. A row
			// with an equal ID lands before the existing one.
			int insertPos = 0;
			for(int idx = 0; idx<dws.size(); idx++)
			{
				int modifyID = ((DDynamicWorkflow)dws.get(idx)).getModifyID();
				if(modifyID >= row.getModifyID())
				{
					insertPos = idx;
					break;
				}
				insertPos++;
			}
			dws.add(insertPos, row);
			//保持修改日志的顺序
		}
		return dws;
	}
	
	public void addNewDw(int workitemID, int srcNodeID, int tgtNodeID, Node node, int verID) throws IOException, ParserConfigurationException, TransformerException
	{
		//添加新的动态流程调整数据
		DDynamicWorkflow row = new DDynamicWorkflow();
		row.setInstanceID(instanceID);
		row.setWorkitemID(workitemID);
		row.setSrcNodeID(srcNodeID);
		row.setTgtNodeID(tgtNodeID);
		row.setDefinition(NodeUtil.saveNodeToStream4DW(node));
		row.setVerID(verID);
		// Despite its name this holds modify IDs. The next one is one above the highest across all
		// rows, of any version or visibility, so an empty table yields 1.
		int maxVerID = 0;
		Iterator ite = rows.values().iterator();
		while(ite.hasNext())
		{
			DDynamicWorkflow dw = (DDynamicWorkflow)ite.next();
			maxVerID = Math.max(maxVerID, dw.getModifyID());
		}
		maxVerID++;
		row.setModifyID(maxVerID);
		
		addRow(row);
	}

	//不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T)t;
	}
}
