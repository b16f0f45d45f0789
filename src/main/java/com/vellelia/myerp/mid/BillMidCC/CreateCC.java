/*
 * Creates one map_cc row per recipient user for a bill, with the current operator as sender, and
 * copies the given field keys into map_ccitem under each new CCID. Input values are bill ID (0),
 * bill key (1), recipient IDs (2) and field keys (3); it returns null.
 */
package com.vellelia.myerp.mid.BillMidCC;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;
import com.vellelia.myerp.mid.generalcmdimpl.IGeneralCmdService;
import com.vellelia.myerp.mid.mapseed.MapSeed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

public class CreateCC implements IGeneralCmdService {

	@Override
	public MidGeneralCmdDocument doJob(MBillContext context, MidGeneralCmdDocument inDocument) throws Throwable {
		int billID = (Integer) inDocument.getValue(0);
		String billKey = (String) inDocument.getValue(1);
		ArrayList<Integer> ccUserIDlist = (ArrayList<Integer>) inDocument.getValue(2);
		ArrayList<String> fieldList = (ArrayList<String>) inDocument.getValue(3);
		int userID = context.getEnv().getOperatorID();

		String sql = "insert into map_cc(CCID,billID,billKey,userID,ccUserID,ccState) " + "values(?,?,?,?,?,?)";
		Connection conn = context.getDBM().getConnection();
		PreparedStatement ps = conn.prepareStatement(sql);
		String fieldSql = "insert into map_ccitem(CCID,fieldKey) values(?,?)";
		PreparedStatement fieldPs = conn.prepareStatement(fieldSql);

		for (int ccUserID : ccUserIDlist) {
			// Each recipient gets its own CCID from MapSeed.applySeed, which also keys that
			// recipient's map_ccitem rows.
			int CCID = com.vellelia.myerp.mid.mapseed.MapSeed.applySeed(context, 0);
			ps.setInt(1, CCID);
			ps.setInt(2, billID);
			ps.setString(3, billKey);
			ps.setInt(4, userID);
			ps.setInt(5, ccUserID);
			// New records start with ccState 0.
			ps.setInt(6, 0);
			ps.executeUpdate();

			// A null field list inserts only the map_cc rows.
			if (fieldList != null) {
				for(String fieldKey:fieldList){
					fieldPs.setInt(1, CCID);
					fieldPs.setString(2, fieldKey);
					fieldPs.executeUpdate();
				}
			}

		}
		return null;
	}

}
