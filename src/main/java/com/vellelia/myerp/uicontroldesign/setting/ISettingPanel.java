package com.vellelia.myerp.uicontroldesign.setting;

import org.dom4j.Element;

/**
 * UI设计器配置面板
 * 
 */
public interface ISettingPanel {
	/**
	 * 装载配置
	 * 
	 * @param root
	 */
	void load(Element root);

	/**
	 * 保存配置
	 * 
	 * @param root
	 */
	boolean save(Element root);

	/**
	 * 配置面版是否有更改
	 * 
	 * @return
	 */
	boolean isModified();
}
