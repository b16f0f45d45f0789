/*
 * Runs a query string from paras[0] and returns its rows as JSON text, refusing any text that does
 * not begin with select.
 */
package com.vellelia.myerp.mobile.webservice;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.webservice.IWSInvoker;
import com.vellelia.myerp.mid.webservice.WebServiceUtil;

/** 用于移动开发用的接口，提供更多的自由度给用户
 */
public class MapWSDataQuery implements IWSInvoker{

	private static final long	serialVersionUID	= 1L;

	/**
	 * @see com.vellelia.myerp.mid.webservice.IWSInvoker#doInvoker(com.vellelia.myerp.mid.BillMidLib.IMapContext, java.lang.Object[])
	 */
	@Override
	public Object doInvoker(IMapContext context, Object[] paras)
			throws Throwable {
		/**
		 * 参数信息：
		 *    查询的sql语句；
		 */
		String sSQL =""+paras[0];
		BKRowSet rst = null;
		// The test runs on the lowercased text with no trimming, so a query with leading spaces is
		// refused.
		if(sSQL.toLowerCase().startsWith("select")){
			rst = context.executeSQL(sSQL);
			if(rst ==null){
				 throw new RuntimeException("查询语句["+sSQL+"]查询结果为null.");
			}
			return ""+WebServiceUtil.queryData2Json(rst);
		}
		throw new RuntimeException("请传入查询语句.");
	}

}
