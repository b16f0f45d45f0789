/*
 * Reports a changed table selection with the row's key and index.
 */
package com.vellelia.myerp.uicontroldesign.opt;

public interface IOptManageCallBack {
	
	public void selectTableChanged(String key, int rowIndex);
}
