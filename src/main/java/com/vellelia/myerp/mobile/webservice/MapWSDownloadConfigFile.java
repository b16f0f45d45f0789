/*
 * Fetches a file through SysFileBank.FileDownload for a mobile client, passing it a String and two
 * Integer objects taken from paras in that order.
 */
package com.vellelia.myerp.mobile.webservice;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.webservice.IWSInvoker;

public class MapWSDownloadConfigFile implements IWSInvoker{

	private static final long	serialVersionUID	= 1L;

	@Override
	public Object doInvoker(IMapContext context, Object[] paras)
			throws Throwable {
		MBillContext billContext=(MBillContext)context;
		RefParameter<Integer> len=new RefParameter<Integer>(0);
		// The casts need exact String and Integer objects. Only the byte array is returned, not
		// the length placed in len.
		byte[] data=SysFileBank.FileDownload(billContext, (String)paras[0], (Integer)paras[1],(Integer)paras[2], len);		
		return data;
	}

}
