package com.vellelia.myerp.uicontroldesign.bpmbase.archiver.intf;

import unnamed.GraphModel;

/**
 * 模型加载实现的接口.
 * 
 */
public interface IModelLoadImpl {

	/**
	 * 根据模型输入模型（xml）,加载返回
	 * 
	 * @param top
	 *            模型。xml绑定对象
	 */
	public void load(Object top, GraphModel model);

}
