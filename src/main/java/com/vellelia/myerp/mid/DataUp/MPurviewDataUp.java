/*
 * Runs the rights data upgrade as a sub-operation. The only key accepted is PurviewDataUp, matched
 * case-insensitively, which builds an MDataUp and calls its createMeta with the context; any other
 * key throws.
 */
package com.vellelia.myerp.mid.DataUp;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidSubOperation;

/**
*所属模块：数据升级 
*描述：升级权限数据
*/
public class MPurviewDataUp implements IMidSubOperation {

	private static final long serialVersionUID = 1L;

	@Override
	public void operation(MBillContext context, BillDocument oSrcData,
			int billTgtDataIndex, String sOptKey) throws Throwable {
		
		Opt opt = new Opt(sOptKey);
		String optKey = opt.getOptKey();
		
		//权限数据升级
		if (optKey.equalsIgnoreCase("PurviewDataUp")) {
			MDataUp dataUp = new MDataUp();
			dataUp.createMeta(context);
		} else {
			throw new Exception("The call is out! Please check the call to MBillDocEx.");
		}
	}
}
