/*
 * Deletes one map_cc record and its map_ccitem rows for the integer CCID in value 0 of the input
 * document, items first, and returns null.
 */
package com.vellelia.myerp.mid.BillMidCC;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;
import com.vellelia.myerp.mid.generalcmdimpl.IGeneralCmdService;

public class DeleteCC implements IGeneralCmdService{

	@Override
	public MidGeneralCmdDocument doJob(MBillContext context, MidGeneralCmdDocument inDocument) throws Throwable {
		int CCID = (int)inDocument.getValue(0);
		String sql = "delete from map_ccitem where CCID="+CCID;
		context.getDBM().executeUpdate(sql);
		sql = "delete from  map_cc where CCID="+CCID;
		context.getDBM().executeUpdate(sql);
		return null;
	}

}
