package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billmeta.BillMetaField;

/**
 * 元素持久化
 * 
 */
public interface IBillElementPersist {

	/**
	 * 元素持久化
	 * @param exportContext 
	 * @param beginRow 输出起始行
	 * @param beginCol 输出起始列
	 * @return 输出过后下一个横向元素的开始列
	 * @throws Throwable 
	 */
	public int writeElement(IBillExportContext exportContext, IBillFormControl control, int beginRow, int beginCol) throws Throwable;
	
	/**
	 * 获取控件对应的字段
	 */
	public BillMetaField getCompMetaField(IBillFormControl control);
	
}
