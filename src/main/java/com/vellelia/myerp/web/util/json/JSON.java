package com.vellelia.myerp.web.util.json;

/**
 * json 转换类
 */
public interface JSON
		extends
			JSONConverter
{
	//json拼写用字符
	String	JSON_SEPARATE	= ":";
	/**
	 * Delimiters for JSON written by hand: key:value pairs joined by commas inside braces.
	 */
	String	JSON_PREFIX		= "{";
	String	JSON_SUBFIX		= "}";
	String	JSON_SIGN		= ",";

	/**
	 * 为Json 中加入property
	 * 
	 * @param key
	 * @param value
	 */
	void put(String key, Object value);

	/**
	 * 删除json 中 property
	 * 
	 * @param key
	 *            被删除的property
	 */
	void remove(String key);

	/**
	 * 替换JSON 中属性名 value 无变化
	 * 
	 * @param oldName
	 * @param newName
	 */
	void replaceField(String oldName, String newName);

	/**
	 * 获取JSON中 某个属性的值
	 * 
	 * @param property
	 * @return 与属性名对应的值
	 */
	Object getValue(String property);

	/**
	 * 返回json中所含property的个数
	 * 
	 * @return property的个数
	 */
	int count();
}
