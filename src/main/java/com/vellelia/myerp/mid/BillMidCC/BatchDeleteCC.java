/*
 * Deletes the map_cc rows and their map_ccitem rows for a list of integer CCIDs taken from value 0
 * of the input document, and returns null.
 */
package com.vellelia.myerp.mid.BillMidCC;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;
import com.vellelia.myerp.mid.generalcmdimpl.IGeneralCmdService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

public class BatchDeleteCC implements IGeneralCmdService {

	@Override
	public MidGeneralCmdDocument doJob(MBillContext context, MidGeneralCmdDocument inDocument) throws Throwable {
		ArrayList<Integer> CCIDList = (ArrayList<Integer>)inDocument.getValue(0);
		Connection conn = context.getDBM().getConnection();
		PreparedStatement ps = conn.prepareStatement("delete from map_ccitem where CCID=?");
		PreparedStatement fieldPs = conn.prepareStatement("delete from  map_cc where CCID=?");
		
		// For each ID the map_ccitem rows go first, then the map_cc row; an empty list runs no
		// deletes.
		for(int CCID:CCIDList){
			ps.setInt(1, CCID);
			ps.executeUpdate();
			
			fieldPs.setInt(1, CCID);
			fieldPs.executeUpdate();
			
		}
		ps.close();
		fieldPs.close();
		return null;
	}
	

}
