package com.vellelia.myerp.uicontroldesign.bpmbase.meta.base;

import unnamed.MetaControl;
import unnamed.XmlTargetNode;

/**
 * 元对象工厂的接口.
 * 
 */
public interface IMetaObjectFactory {

	/**
	 * 创建节点
	 * 
	 * @param type
	 *            模型类型
	 * 
	 * @return MetaControl
	 */
	public MetaControl newMetaNode(String type);

	/**
	 * 创建连接
	 * 
	 * @param type
	 *            模型类型
	 * 
	 * @return XmlTargetNode
	 */
	public XmlTargetNode newMetaLink(String type);

}
