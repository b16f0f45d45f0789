package com.vellelia.myerp.web.util.converter;

/**
 * json 转换成 dom
 */
public interface DomConverter
{
	//dom拼写用字符
	String	DOM_SEPARATE	= "=";
	/**
	 * Parts for writing self-closing elements, for example <a b=c/>.
	 */
	String	DOM_PREFIX		= "<";
	String	DOM_SUBFIX		= "/>";
	String	DOM_SIGN		= " ";

	String toDom();
	
	
}
