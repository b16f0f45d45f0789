/*
 * Fills WF_WorkitemExt.instanceid from the matching WF_WorkItem row. A left join first reads each
 * work item ID with its instance ID into the instanceIds field, and the result set is closed. One
 * prepared update per map entry then writes the instance back. Because the map is an instance
 * field, its entries persist across calls on the same object.
 */
package com.vellelia.myerp.workflow.db.datareserve;

import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import lombok.SneakyThrows;

public class WorkitemExtReserve implements DataReserve{

	private HashMap instanceIds=new HashMap();

	@SneakyThrows
	public void doReserve(IDBManager dbm) throws SQLException {
		BKRowSet rs=dbm.getResultSet("select WF_WorkitemExt.WorkItemID,WF_WorkItem.InstanceID  from WF_WorkitemExt left join WF_WorkItem on WF_WorkitemExt.WorkItemID=WF_WorkItem.WorkItemID");
		if(rs.bkSize()>0)
		{
			rs.bkFirst();
			while(!rs.bkIsAfterLast())
			{
				// A repeated work item ID replaces the earlier instance, so each work item
				// receives one update.
				instanceIds.put(rs.bkGetInt(1), rs.bkGetInt(2));
				rs.bkNext();
			}
		}
		rs.close();
		Connection conn=dbm.getConnection();
		PreparedStatement ps=conn.prepareStatement("update WF_WorkitemExt set instanceid=? where workitemID=?");
		Iterator iterator = instanceIds.entrySet().iterator();
		while(iterator.hasNext())
		{
			Entry entry = (Entry)iterator.next();
			// The value is unboxed to int before binding.
			int instanceID=((Integer) entry.getValue()).intValue();
			int workitemID=((Integer)entry.getKey()).intValue();
			ps.setInt(1, instanceID);
			ps.setInt(2, workitemID);
			ps.executeUpdate();
		}
		ps.close();
	}
}
