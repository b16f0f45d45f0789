package com.vellelia.myerp.uicontroldesign.toolbar;

/**
 * 处理工具栏不同的功能
 * 
 */
public interface IToolHandler {

	/**
	 * 执行事件
	 * 
	 * @param cmd
	 * @param key
	 * @return
	 */
	Object runExp(String cmd, String key);

	/**
	 * 设置视图
	 * 
	 * @param type
	 */
	void setPerspective(int type);
}
