/*
 * Collects PrintItemList entries in an untyped list alongside a CacheableRecordList built from the
 * name given to the constructor.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 项目列表
 */
public final class ItemList2 
{
	/**
	 * 项目列表
	 */
	public ArrayList items = new ArrayList();
	
	/**
	 * 表的源信息
	 */
	public CacheableRecordList meta = null;
	
	public ItemList2(final String metaName){
		this.meta = new CacheableRecordList(metaName);
	}
	
	/**
	 * 添加项目
	 */
	public final void addItem(final PrintItemList item){
		items.add(item);
	}
}
