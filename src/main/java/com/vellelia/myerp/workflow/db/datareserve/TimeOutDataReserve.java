/*
 * Copies each WF_TimeOut row into WF_TimeOutEvent, carrying the work item, instance, create time
 * and out time, with EventID fixed at 1. The insert is prepared once before the read and runs once
 * per row.
 */
package com.vellelia.myerp.workflow.db.datareserve;

import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class TimeOutDataReserve implements DataReserve{

	@SneakyThrows
	public void doReserve(IDBManager dbm) throws SQLException {
		String sql="select * from WF_TimeOut";
		PreparedStatement pst=dbm.getConnection().prepareStatement("Insert into WF_TimeOutEvent(WorkitemID,EventID,InstanceID,CreateTime,OutTime) values(?,?,?,?,?)");
		BKRowSet rs=dbm.getResultSet(sql);
		// An empty WF_TimeOut table skips the loop, so nothing is inserted.
		if(rs.bkSize()>0)
		{
			rs.bkFirst();
			while(!rs.bkIsAfterLast())
			{
				pst.setInt(1, rs.bkGetInt("WorkitemID"));
				pst.setInt(2, 1);
				pst.setInt(3, rs.bkGetInt("InstanceID"));
				pst.setTimestamp(4,rs.bkGetTimestamp("CreateTime"));
				pst.setTimestamp(5,rs.bkGetTimestamp("OutTime"));
		        pst.executeUpdate();
		        rs.bkNext();
			}
		}
		rs.close();
		// Both the row set and the statement are closed after the loop.
		pst.close();
	}
}
