package com.vellelia.myerp.uicontroldesign.wizard;

import java.awt.Component;

/**
 * 实现了向导画面的接口
 * 
 */
public interface IWizardPane {

	/**
	 * 返回向导跳转界面的Component
	 * 
	 * @return
	 */
	public Component toComponent();

	/**
	 * 返回本界面的标题
	 * 
	 * @return
	 */
	public String getWizardPaneTitle();
}
