package com.vellelia.myerp.web.util.json;

import java.util.List;

/**
 * json 转换类
 */
public interface JSONArray
		extends
			JSONConverter,
			List
{
	/**
	 * 在JSONArray的指定位置添加新元素
	 * 
	 * @param index
	 * @param object
	 */
	void insert(int index, Object object);

	/**
	 * 返回某个元素的下标
	 * 
	 * @param object
	 * @return 元素下标
	 */
	int getIndex(Object object);


}
