package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.intf.IBillFormControl;

/**
 * 单据表单元素监听者。
 */
public interface IElementContainerListener {
	/**
	 * 向表单添加元素的事件(单据编辑)
	 * 
	 * @param control 控件。
	 */
	public void fireControlAdded(IBillFormControl control);

	/**
	 * 从表单删除元素的事件(单据编辑)
	 * 
	 * @param control 控件。
	 */
	public void fireControlDeleted(IBillFormControl control);
	/**
	 *  控件发生变动
	 */

	public void fireControlChanged(IBillFormControl control);
	
	
}
