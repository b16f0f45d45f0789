package com.vellelia.myerp.uicontroldesign.bpmbase.archiver.general;

import unnamed.AbstractLinkBuilder;

/**
 * 连接保存实现工厂的接口
 * 
 */
public interface ILinkSaveImplFactory {

	/**
	 * 根据连接类型获取连接的保存实现
	 * 
	 * @param type
	 * @return
	 */
	public AbstractLinkBuilder getLinkSaveImpl(int type);

}
