/*
 * Lists the files in a folder under the configuration path and returns their names joined by
 * semicolons.
 */
package com.vellelia.myerp.mobile.webservice;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.webservice.IWSInvoker;

import java.io.File;

public class MapWSGetFileListByPath implements IWSInvoker{

	private static final long	serialVersionUID	= 1L;

	@Override
	public Object doInvoker(IMapContext context, Object[] paras)
			throws Throwable {
		MBillContext billContext=(MBillContext)context;
		String configPath= SysFileBank.GetConfigPath(billContext);
		String sMobilePath= configPath + File.separator + paras[0];
		String sRootPath=new File(configPath).getCanonicalPath();
		String sTargetPath=new File(sMobilePath).getCanonicalPath();
		// Both paths are made canonical, so .. segments are resolved before the comparison. The
		// added separator keeps a sibling such as cfg2 from passing as inside cfg. For example,
		// root /app/cfg with paras[0] ../x resolves to /app/x and is rejected.
		if(!sTargetPath.equals(sRootPath) && !sTargetPath.startsWith(sRootPath + File.separator)){
			throw new IllegalArgumentException("Invalid path: " + paras[0]);
		}
		String[] fileNams=SysFileBank.GetFileList(billContext, sMobilePath);
		String data=StringUtil.toString(fileNams, ";");
		return data;
	}

}
