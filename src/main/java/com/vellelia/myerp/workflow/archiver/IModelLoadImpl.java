package com.vellelia.myerp.workflow.archiver;

import unnamed.GraphModel;

/**
 * Loads a stored model into a graph buffer. There is one implementation per model type.
 */
public interface IModelLoadImpl 
{
	/*
	 * @param model 通过文件路径获得的节点配置文件
	 * @param temp 文件临时缓冲区
	 * @param uri 配置文件路径
	 */
	public void load(Object model, GraphModel temp, String uri); 
}
