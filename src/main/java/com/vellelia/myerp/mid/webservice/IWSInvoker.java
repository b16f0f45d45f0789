package com.vellelia.myerp.mid.webservice;

import com.vellelia.myerp.mid.BillMidLib.IMapContext;

import java.io.Serializable;

/**
 * web service上被调用的方法接口，实现类需要在map-wsinvoker-config.xml中进行配置
 */
public interface IWSInvoker extends Serializable {
	/**
	 * 执行方法
	 * 
	 * @param context
	 *            上下文
	 * @param inputParams
	 *            参数
	 * @return 返回值
	 * @throws Throwable
	 */
	Object doInvoker(IMapContext context, Object[] inputParams) throws Throwable;
}
