/*
 * Static helpers that turn objects into text and back: XStream XML through toXStream and
 * fromXStream, and json-lib JSON through toJson and fromJson. Each call builds its own XStream or
 * JSONObject, so no state is shared between calls.
 */
package com.vellelia.myerp.common;

import com.thoughtworks.xstream.XStream;

import java.io.Serializable;

import net.sf.json.JSONObject;

public class XStreamUtil {
	/**
	 * Null or text shorter than four characters is logged through DebugUtil and returns null
	 * instead of reaching XStream.
	 */
	private static int XSTREAM_MIN_LEN = 4; 
    public static final String toXStream(Serializable obj) {
    	XStream x = new XStream();
        String xml = x.toXML(obj);
        return xml;
    }

    public static final Object fromXStream(String xml) {
       return fromXStream(xml, null);
    }
    
    public static final Object fromXStream(String xml, ClassLoader cl) {
    	if (null == xml || xml.length() < XSTREAM_MIN_LEN) {
    		DebugUtil.debug("loadObject from xstream [" + xml + "]: XML is too short to load object from it");
    		return null;
    	}
    	XStream x = new XStream();
        if (null != cl) {
        	// A supplied class loader is used to resolve the classes named in the XML; with null,
        	// XStream keeps its default.
        	x.setClassLoader(cl);
        }
        Object obj = x.fromXML(xml); 
        return obj; 

    }
    
    /**
     * 通过json文本和指定的类类型来获取类型实例
     * 文本来自json-lib工具包序列化后的结果
     * @param json 文本
     * @param targetType 目标实体类型
     * @return 类型实例
     */
    public static final Object fromJson(String json, Class<?> targetType) {
		JSONObject jsonObject = JSONObject.fromObject(json);
		// toBean fills a new instance of targetType from the parsed object's properties.
		return (JSONObject.toBean(jsonObject, targetType));
	}
	
	/**
	 * 通过类型实例来获取其json文本序列化后的结果
	 * 文本来自json-lib工具包序列化后的结果
	 * @param obj 类型实例
	 * @return json文本
	 */
	 public static final String toJson(Object obj) {
		JSONObject newObj = new JSONObject();
		String tempKey =" ";
		newObj.put(tempKey, obj);
		String json = newObj.toString();
		// The compact text has the form {" ":value}, so the cut skips the key length plus four
		// characters for the brace, two quotes and the colon, and drops the closing brace; e.g.
		// the string a gives {" ":"a"}, and substring(5, 8) returns "a" with its quotes.
		return (json.substring(tempKey.length()+4, json.length()-1));
	 }
	
}
