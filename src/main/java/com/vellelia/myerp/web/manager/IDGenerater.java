package com.vellelia.myerp.web.manager;

import com.vellelia.myerp.web.unitdata.WebComponent;

/**
 * Supplies component ids. The key picks which per-control rule applies.
 */
public interface IDGenerater {
	/**
	 * 
	 * @param t 控件组件
	 * @param key 不同控件的id生成规则
	 * @return 组件id
	 */
	public String createID(WebComponent t,String key);
}
