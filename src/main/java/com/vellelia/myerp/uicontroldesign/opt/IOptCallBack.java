/*
 * Callbacks through which operation editing asks its host to refresh the property and manager
 * panes, set keys, captions and sub-operation keys, add or delete operations, and read both
 * operation collections.
 */
package com.vellelia.myerp.uicontroldesign.opt;

import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;

public interface IOptCallBack {
	void refreshPropertyPane();
	
	void refreshManagerPane(); 

	void setUIOptKey(int groupIndex, Object key); // 设置全局操作标识
	
	void setUIOptCaption(int groupIndex, Object value);
	
	void setSubOptKey(int groupIndex,Object subOptKey); //设置子操作
	
	void delectOpt(int groupIndex, int partIndex);
	
	int newOpt(int groupIndex, int partIndex, Object key); //添加操作
	
	BillMetaUIOptCollection getUIOpts();
	
	BillMetaOptCollection getSubOpts();
	
}
