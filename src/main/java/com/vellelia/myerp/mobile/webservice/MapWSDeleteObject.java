/*
 * Deletes one bill, named by its meta key in paras[0] and its ID in paras[1], and reports the
 * outcome as a boolean.
 */
package com.vellelia.myerp.mobile.webservice;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.dev.MapMidHelper;
import com.vellelia.myerp.mid.webservice.IWSInvoker;

/** WS删除单据
 */
public class MapWSDeleteObject implements IWSInvoker {
	private static final long	serialVersionUID	= 1L;

	/**
	 * @see com.vellelia.myerp.mid.webservice.IWSInvoker#doInvoker(com.vellelia.myerp.mid.BillMidLib.IMapContext, java.lang.Object[])
	 */
	@Override
	public Object doInvoker(IMapContext context, Object[] paras) throws Throwable {
		System.out.println("delete Object .........................................");
		/**
		 * 删除一张单据；
		 * 参数为
		 * sBillmetaKey 对应的单据metaKey
		 * nBill  对应的单据ID。
		 */
		String sBillmetaKey=VariantConvertor.toString(paras[0]);
		int nBill=VariantConvertor.toInt(paras[1]);
		
		// Any Throwable from the delete, errors included, is printed and turned into false instead
		// of reaching the caller. True means the delete call returned normally.
		try {
			MapMidHelper.deleteObject(context, sBillmetaKey, nBill);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
