/*
 * Callbacks a dictionary combo box uses to report data changes, look up ids by key, handle browse
 * actions and dialogs, check whether empty is allowed, refresh filters, and supply blur-query
 * property keys.
 */
package com.vellelia.myerp.billform.diccombo;

import com.vellelia.myerp.common.RefParameter;

import unnamed.DicComboBox;

public interface IDicComboListener {

	public boolean fireDataChanged( DicComboBox comboBox );
	
	public Integer[] blurQuery(DicComboBox combo, String key);

	public void BrowseButtonClick(RefParameter refPara);

	/**
	 * 弹出字典浏览框
	 */
	public Object popupDicBrowse(Integer[] selectedIDs, String validIDs,
			String statusTextFiled);
	
	/**
	 * 是否允许为空
	 * 
	 * @return
	 */
	public boolean isNullAllowed();
	
	public boolean fireRefreshFilterIfNeeded(boolean isRefresh);

	public String getBlurQueryPropKeys();	
}
