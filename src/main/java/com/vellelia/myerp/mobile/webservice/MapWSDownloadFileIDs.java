/*
 * Returns the bytes SysFileBank.DownloadMobileFileIDs produces for the string in paras[0], using
 * the context cast to MBillContext.
 */
package com.vellelia.myerp.mobile.webservice;

import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.webservice.IWSInvoker;

public class MapWSDownloadFileIDs implements IWSInvoker{

	private static final long	serialVersionUID	= 1L;

	@Override
	public Object doInvoker(IMapContext context, Object[] paras)
			throws Throwable {
		MBillContext billContext=(MBillContext)context;
		byte[] data=SysFileBank.DownloadMobileFileIDs(billContext, (String)paras[0]);		
		return data;
	}

}
