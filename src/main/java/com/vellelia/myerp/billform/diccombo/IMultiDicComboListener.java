/*
 * Same callbacks as IDicComboListener, except that popupDicBrowse returns nothing and there is no
 * getter for blur-query property keys.
 */
package com.vellelia.myerp.billform.diccombo;

import com.vellelia.myerp.common.RefParameter;

import unnamed.DicComboBox;

public interface IMultiDicComboListener {

	public boolean fireDataChanged( DicComboBox comboBox );
	
	public Integer[] blurQuery(DicComboBox combo, String key);

	public void BrowseButtonClick(RefParameter refPara);

	/**
	 * 弹出字典浏览框
	 */
	public void popupDicBrowse(Integer[] selectedIDs, String validIDs,
			String statusTextFiled);
	
	/**
	 * 是否允许为空
	 * 
	 * @return
	 */
	public boolean isNullAllowed();
	
	public boolean fireRefreshFilterIfNeeded(boolean isRefresh);
}
