/*
 * Opens a map_cc record for the current operator, reading its bill ID and bill key, requiring the
 * operator to be the recipient, and gathering its field keys into the returned input document.
 */
package com.vellelia.myerp.mid.BillMidCC;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;
import com.vellelia.myerp.mid.generalcmdimpl.IGeneralCmdService;

import java.util.ArrayList;

public class OpenCC implements IGeneralCmdService {

	@Override
	public MidGeneralCmdDocument doJob(MBillContext context, MidGeneralCmdDocument inDocument) throws Throwable {
		int CCID = (int) inDocument.getValue(0);
		int userID = context.getEnv().getOperatorID();
		int billID = -1;
		String metaKey = "";
		ArrayList<String> fieldList = new ArrayList<String>();
		String sql = "select billID,billKey,ccUserID from map_cc where CCID=" + CCID;
		BKRowSet rowSet = context.getDBM().getResultSet(sql);
		if (rowSet.bkSize() > 0) {
			rowSet.bkFirst();
			billID = rowSet.bkGetInt(1);
			metaKey = rowSet.bkGetString(2);
			// A record addressed to another user raises BKError even though it exists.
			if (rowSet.bkGetInt(3) != userID) {
				throw new BKError("没有获得抄送");
			}

			sql = "select fieldKey from map_ccItem where CCID=" + CCID;
			rowSet = context.getDBM().getResultSet(sql);
			if (rowSet.bkSize() > 0) {

				for (rowSet.bkFirst(); !rowSet.bkIsAfterLast(); rowSet.bkNext()) {
					fieldList.add(rowSet.bkGetString(1));
				}
			}

			// Clearing first leaves only bill ID at key 1, bill key at key 3 and the field-key
			// list at key 11, the list being empty when no item rows exist.
			inDocument.clearData();
			inDocument.addData(1, billID);
			inDocument.addData(3, metaKey);
			inDocument.addData(11, fieldList);

			return inDocument;
		} else {
			throw new BKError("指定的抄送不存在");
		}
	}

}
