/*
 * Runs a bill sub-operation chosen by the key that Opt parses from sOptKey. Only AuditNotes,
 * matched case-insensitively, is handled: it adds an audit note and passes on the reverse flag.
 * Any other key throws.
 */
package com.vellelia.myerp.mid.BillMidBiz;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidSubOperation;

public class MBillOptEntry implements IMidSubOperation {
	private static final long serialVersionUID = 1L;

	@Override
	public void operation(MBillContext context, BillDocument oSrcData,
			int BillTgtDataIndex, String sOptKey) throws Throwable {
		Opt opt = new Opt(sOptKey);
		String optKey = opt.getOptKey();
		if (optKey.equalsIgnoreCase("AuditNotes")) {
			MAuditMng oMAutid = new MAuditMng();
			oMAutid.addNotes(context, oSrcData, opt.isReverse());
		} else {
			throw new Throwable(
					"The call is out! Please check the call to MBillDocEx.");

		}

	}

}
