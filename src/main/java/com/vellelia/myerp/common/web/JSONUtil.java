/*
 * Provides type checks for values headed into JSON, a reflection-based conversion of a
 * JSONConverter's getters into a property map, escaping of strings for use inside single-quoted
 * JavaScript strings, and XML-to-JSON conversion through org.json's JSONML. makeProperties depends
 * on getFieldName, headAsGet, headAsIs, fieldCanReflect and isEmpty to choose which methods become
 * keys and which values are kept.
 */
package com.vellelia.myerp.common.web;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.web.util.json.JSON;
import com.vellelia.myerp.web.util.json.JSONConverter;
import com.vellelia.myerp.web.util.json.JScript;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.util.JSONUtils;

import org.json.JSONML;
import org.json.JSONObject;
import org.json.XMLTokener;

public class JSONUtil {

	/** 反射获取属性 */
	private static final String REFLECT_METHOD_GET = "get";

	/** 反射获取属性 */
	private static final String REFLECT_METHOD_IS = "is";

    /**
     * 判断是否为JSON字符型
     *
     * @param value 值
     * @return true:是，false：否
     */
    public static boolean isString(Object value) {
        if (value instanceof String) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为JSON数字型
     *
     * @param value 值
     * @return true:是，false：否
     */
    public static boolean isNumber(Object value) {
        if (value instanceof Number) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为JSON布尔型
     *
     * @param value 值
     * @return true:是，false：否
     */
    public static boolean isBool(Object value) {
        if (value instanceof Boolean) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为JSON MAP型
     *
     * @param value 值
     * @return true:是，false：否
     */
    public static boolean isMap(Object value) {
        if (value instanceof Map) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为JScript对象
     *
     * @param value 值
     * @return true:是，false：否
     */
    public static boolean isJScript(Object value) {
        if (value instanceof JScript) {
            return true;
        }
        return false;
    }

    /**
     * 是否为数组
     *
     * @param obj 判断对象
     * @return true:是，false：否
     */
    public static boolean isArray(Object obj) {
        // Null is never an array. Both Java arrays and any Collection count as arrays.
        return (obj != null && obj.getClass().isArray()) || obj instanceof Collection;
    }

    /**
     * 生成前台需要的对象
     *
     * @param json json类
     * @return  MAP
     */
	public static Map<String, Object> makeProperties(JSONConverter json) {
    	
        // Keys come from public methods, inherited ones included, as returned by getMethods. The
        // map is a HashMap, so key order is unspecified.
        Map<String, Object> properties = new HashMap<String, Object>();
        
        Method[] methods = json.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            String fieldName = getFieldName(method);
            // Methods that are not get/is accessors give a null name and are skipped here, as are
            // names starting with "_".
            if (fieldCanReflect(fieldName)) {
                try {
                    // Each accepted method is invoked with no arguments. Any failure, such as a
                    // getter that needs parameters, is rethrown through BKException.dealBKEx, so
                    // one bad getter aborts the whole map.
                    Object value = method.invoke(json);
                    // Empty values are left out, so the map holds only keys with content. For
                    // example, getName() returning "abc" gives key "name".
                    if (!isEmpty(value)) {
                        properties.put(fieldName, value);
                    }
                } catch (Throwable e) {
                    throw BKException.dealBKEx(e);
                }
            }
        }
        return properties;
        
    }

    /**
     * 判断是否为空
     *
     * @param value 值
     * @return true:空，false：非空
     */
    private static boolean isEmpty(Object value) {
        // The toString() check comes before StringUtil.isBlankOrNull, so a value whose toString()
        // returns null counts as empty.
        return value == null || value.toString() == null || StringUtil.isBlankOrNull(value);
    }

    /**
     * 判断是否有属性可反射
     *
     * @param fieldName 属性名称
     * @return true:是，false：否
     */
    private static boolean fieldCanReflect(String fieldName) {
        return !(StringUtil.isBlankOrNull(fieldName) || fieldName.startsWith("_"));
    }

    /**
     * 获取属性名称
     *
     * @param method 方法
     * @return  属性名称
     */
    private static String getFieldName(Method method) {
        String methodName = method.getName();
        String result = null;
        if (headAsGet(method)) {
            result = methodName.substring(REFLECT_METHOD_GET.length());
            // "getUserName" loses its prefix to give "UserName", and the first letter is lowered
            // to give "userName".
            result = Character.toLowerCase(result.charAt(0)) + result.substring(1);
        } else if (headAsIs(method)) {
            result = methodName.substring(REFLECT_METHOD_IS.length());
            result = Character.toLowerCase(result.charAt(0)) + result.substring(1);
        }
        return result;
    }

    /**
     * 判断方法是否以get开头
     *
     * @param method 方法
     * @return  是，false：不是
     */
    private static boolean headAsGet(Method method) {
        // getClass is excluded because every object has it, and it would otherwise add a "class"
        // key.
        if ((method.getName().startsWith(REFLECT_METHOD_GET)) && (!method.getName().equals("getClass"))) {
            return true;
        }
        return false;
    }

    /**
     * 判断方法是否以is开头
     *
     * @param method 方法
     * @return  是，false：不是
     */
    private static boolean headAsIs(Method method) {
        // No exclusions apply, so any public method whose name starts with "is" is treated as a
        // boolean accessor.
        return method.getName().startsWith(REFLECT_METHOD_IS);
    }

    /**
     * 判断是否为JSON对象
     *
     * @param value 值
     * @return true:是，false：否
     */
    public static boolean isJSON(Object value) {
        if (value instanceof JSON) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为转换类
     *
     * @param value 值
     * @return true:是，false：否
     */
    public static boolean isJSONConverter(Object value) {
        return value instanceof JSONConverter;
    }

    /**
     * 生成JSON安全输出函数
     *
     * @param obj
     * @return
     */
    public static String toSafeJson(Object obj) {
        // Null gives the four-character text "null". Otherwise the value is quoted and escaped as
        // a JSON string, the outer double quotes are cut off, and each single quote gets a
        // backslash. So it's becomes it\'s, which can sit inside a single-quoted JavaScript
        // string.
        if (obj == null) {
            return "null";
        }
        // 加引号并转义
        String s = JSONUtils.quote(obj.toString());
        // 去掉首尾引号
        s = s.substring(1, s.length() - 1);
        // 转义单引号（双引号已由quote转义）
        return s.replaceAll("'", "\\\\'");
    }

    /**
     * 生成JAVASCRIPT的字符串
     *
     * @param obj 错误信息
     * @return
     */
    public static String toSafeJsonErr(Object obj)
    {
        // Newlines become "<p/>" before quoting, so multi-line error text shows as HTML
        // paragraphs. Single quotes get a backslash as in toSafeJson.
        if (obj == null) {
            return "null";
        }
        // 加引号并转义
        String s = JSONUtils.quote(obj.toString().replace("\n", "<p/>"));
        // 去掉首尾引号
        s = s.substring(1, s.length() - 1);
        // 转义引号，换行->p
        return s.replaceAll("'", "\\\\'");
    }


    /**
     * 将xml字符串转换为json字符串
     *
     * @param xmlStr xml字符串
     * @return
     */
    public static String xmlStr2JsonStr(String xmlStr) throws Throwable {
        // JSONML keeps the XML structure: each element becomes an object with its name under
        // "tagName" and its children under "childNodes".
        XMLTokener token = new XMLTokener(xmlStr);

        JSONObject obj = JSONML.toJSONObject(token);

        return obj.toString();
    }

    /**
     * 将xml字符串转换为json对象
     *
     * @param xmlStr xml字符串
     * @return
     */
    public static JSONObject xmlStr2Json(String xmlStr) throws Throwable {
        // Does the same conversion as xmlStr2JsonStr but returns the object, so callers can read
        // or change it before serialising.
        XMLTokener token = new XMLTokener(xmlStr);

        JSONObject obj = JSONML.toJSONObject(token);

        return obj;
    }
}
