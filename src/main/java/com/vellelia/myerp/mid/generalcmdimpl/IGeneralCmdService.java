/*
 * Contract for a service that takes a decoded command document and returns the reply document.
 */
package com.vellelia.myerp.mid.generalcmdimpl;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;

public interface IGeneralCmdService
{
	public MidGeneralCmdDocument doJob(MBillContext ctx, MidGeneralCmdDocument doc) throws Throwable;
}
