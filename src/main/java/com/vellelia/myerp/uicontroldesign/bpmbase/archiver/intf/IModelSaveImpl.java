package com.vellelia.myerp.uicontroldesign.bpmbase.archiver.intf;

import unnamed.GraphModel;

/**
 * 模型保存实现的接口.
 * 
 */
public interface IModelSaveImpl {

	/**
	 * 将模型保存到模型（xml）,返回保存结果
	 * 
	 * @param top
	 *            模型。xml绑定对象
	 * @return 
	 */
	public Object save(Object top, GraphModel model, Object context);

}
