/*
 * Sets the ccState of one map_cc row, reading the CCID from value 0 and the new state from value 1
 * of the input document, and returns null.
 */
package com.vellelia.myerp.mid.BillMidCC;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;
import com.vellelia.myerp.mid.generalcmdimpl.IGeneralCmdService;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class CCStateUpdate implements IGeneralCmdService {

	@Override
	public MidGeneralCmdDocument doJob(MBillContext context, MidGeneralCmdDocument inDocument) throws Throwable {
		// Both values must be boxed Integers; any other type fails the cast with
		// ClassCastException.
		int CCID = (int)inDocument.getValue(0);
		int state = (int)inDocument.getValue(1);
		Connection conn = context.getDBM().getConnection();
		String sql = "update map_cc set ccState=? where CCID=?";
		PreparedStatement ps = conn.prepareStatement(sql);

		ps.setInt(1, state);
		ps.setInt(2, CCID);
		ps.executeUpdate();
		return null;
	}

}
