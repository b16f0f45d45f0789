package com.vellelia.myerp.uicontroldesign.bpmbase.archiver.general;

import unnamed.ExgraphElementBase;

/**
 * 连接加载实现工厂的接口
 * 
 */
public interface ILinkLoadImplFactory {

	/**
	 * 根据连接描述信息获取连接的加载实现.
	 * 
	 * @param key
	 * @return
	 */
	public ExgraphElementBase getLinkLoadImpl(String key);

}
