package com.vellelia.myerp.workflow.model.util;

import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 需要读取xml的“元素”接口
 */
public interface WFElement {
	
	/**
	 * 返回该元素的xml标签名
	 */
	public abstract String getTagName();
	
	/**
	 * 用于生成和描画UI
	 */
	public abstract void doGenerateUI(INodeUIFacade uiFacade);
	
	
	/**
	 * 用于在保存前修改一些字段
	 */
	public abstract void doModifyBeforeSave();
	/**
	 * 读取该元素的属性到实现类中
	 * @param wfdom　根节点
	 * @param el　当前的元素
	 */
	public abstract void readProperties(Document wfdom, Element el);
	
	/**
	 * 读取该元素对应的模型(profile)部分
	 * @param wfdom 根节点
	 * @param el 当前的元素
	 */
	public abstract void readProfile(Document wfdom, Element el);
	
	/**
	 * 在profile读完之后的动作，主要用于读取其它的一些子元素(Element)
	 * @param wfdom 根节点
	 * @param el 当前的元素
	 */
	public abstract void readCollection(Document wfdom, Element el);
	
	/**
	 * 将此元素的属性存储到文档中
	 */
	public abstract void writeProperties(Document profile, Element el);
}
