/*
 * Gives each workflow group a unique GroupKey built from its name and sets its FatherGroupID to
 * -1. A first pass reads every group into a map from GroupID to key and closes the result set. A
 * second pass then runs one prepared update per map entry. Both fields are instance state, so
 * calling the same object again keeps the keys it handed out before.
 */
package com.vellelia.myerp.workflow.db.datareserve;

import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import lombok.SneakyThrows;

public class GroupDataReserve implements DataReserve{

	/**
	 * Keys already assigned, checked before each new key is accepted.
	 */
	private HashSet usedKeys=new HashSet();
	private HashMap groupKeys=new HashMap();
	
	@SneakyThrows
	public void doReserve(IDBManager dbm) throws SQLException {
		BKRowSet rs = dbm.getResultSet("select GroupID,GroupName from WF_WorkFlowGroup");
		if(rs.bkSize()>0)
		{
			rs.bkFirst();
			while(!rs.bkIsAfterLast())
			{
				String groupName=rs.bkGetString(2);
				// derive a unique key from the group name
				String key=groupName;
				int i=1;
				// A suffix is tried until a free key is found, and i restarts at 1 for each row.
				// Example: names Sales, Sales, Sales yield Sales, Sales_1, Sales_2.
				while(usedKeys.contains(key))
				{
					key=groupName+"_"+i;
					i++;
				}
				usedKeys.add(key);
				int groupID=rs.bkGetInt(1);
				groupKeys.put(groupID, key);
				rs.bkNext();
			}
		}
		rs.close();
		
		Connection conn=dbm.getConnection();
		PreparedStatement ps=conn.prepareStatement("update WF_WorkFlowGroup set GroupKey=? ,FatherGroupID=-1 where GroupID=?");
		Iterator iterator = groupKeys.entrySet().iterator();
		while(iterator.hasNext())
		{
			Entry entry = (Entry)iterator.next();
			String key=(String) entry.getValue();
			int groupID=((Integer)entry.getKey()).intValue();
			ps.setString(1, key);
			ps.setInt(2, groupID);
			ps.executeUpdate();
		}
		ps.close();
	}
}
