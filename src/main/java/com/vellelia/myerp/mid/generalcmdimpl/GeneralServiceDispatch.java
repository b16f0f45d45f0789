/*
 * Decodes a request document from bytes and picks a service by its command ID: 1 for
 * MBillFunctionStub, 0 for CCServiceCenter. It then runs that service's doJob and returns the
 * reply document encoded with toBytes.
 */
package com.vellelia.myerp.mid.generalcmdimpl;

import com.vellelia.myerp.mid.BillMidCC.CCServiceCenter;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillFunctionStub;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;

public class GeneralServiceDispatch
{
	public byte[] dispatch(MBillContext ctx, byte[] bytes) throws Throwable
	{
		byte[] result = null;
		
		MidGeneralCmdDocument doc = new MidGeneralCmdDocument();
		doc.parse(bytes);
		
		MidGeneralCmdDocument resultdoc = null;
		
		IGeneralCmdService impl = null;
		
		int cmdid = doc.getCmdID();
		switch (cmdid)
		{
			case 1:
			{
				impl = new MBillFunctionStub();
				break;
			}
			case 0:
			{
				impl = new CCServiceCenter();
				break;
			}
		}
		
		resultdoc = impl.doJob(ctx, doc);
		result = resultdoc.toBytes();
		
		return result;
	}
}
