package com.vellelia.myerp.workflow.archiver;

import unnamed.GraphModel;

/**
 * Writes diagram edits back into a model. The saver's result goes back to the caller.
 */
public interface IModelSaveImpl 
{	
	/*
	 * @param refModel 待保存的流程配置对象
	 * @param temp 临时缓冲对象
	 * @param model 待保存的界面属性对象
	 * @param uri 需要保存的路径
	 */
	public Object save(Object refModel, GraphModel temp, Object model, String uri);
}
