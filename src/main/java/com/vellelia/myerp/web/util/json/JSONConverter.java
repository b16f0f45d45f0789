package com.vellelia.myerp.web.util.json;

/**
 * json 转换类
 */
public interface JSONConverter
{

	/**
	 * 将对象转化为Json 字符串
	 * 
	 * @return json 字符串
	 */
	String toJson();
}
