/*
 * Map-backed JSON object whose entries are filled in from a component's properties or by put, and
 * serialized through JsonSerializer.formatMap. Keys are never overwritten once present.
 */
package com.vellelia.myerp.web.util.converter;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.web.unitdata.IWebComponent;
import com.vellelia.myerp.web.util.json.JSON;
import com.vellelia.myerp.web.util.json.JSONConverter;
import com.vellelia.myerp.web.util.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import unnamed.JsonSerializer;

public class WebJSONObject
		implements
			JSON
{
	private Map	map;


	public WebJSONObject()
	{
		this.map = new HashMap();
	}

	/**
	 * The whole map comes from JsonUtil.makeProperties, read from the component.
	 */
	public WebJSONObject(IWebComponent comp)
	{
		this.map = JsonUtil.makeProperties(comp);
	}

	public static WebJSONObject formJSON(JSONConverter jsonConverter)
	{
		WebJSONObject jobj = new WebJSONObject();
		jobj.map = JsonUtil.makeProperties(jsonConverter);
		return jobj;
	}


	/**
	 * Blank, null or absent keys are ignored silently, unlike replaceField, which throws.
	 */
	public void remove(String oldName)
	{
		if (StringUtil.isBlankOrNull(oldName))
		{
			return;
		}

		if (!map.containsKey(oldName))
		{
			return;
		}

		map.remove(oldName);
	}

	/**
	 * Throws BKException if oldName is blank or missing, or if newName is blank or already used.
	 * Otherwise the value moves under newName unchanged.
	 */
	public void replaceField(String oldName, String newName)
	{
		if (StringUtil.isBlankOrNull(oldName))
		{
			throw new BKException("要被替换的属性不能为空字符串");
		}

		if (!map.containsKey(oldName))
		{
			throw new BKException("要被替换的属性不存在");
		}

		if (StringUtil.isBlankOrNull(newName))
		{
			throw new BKException("替换后的属性不存在");
		}

		if (map.containsKey(newName))
		{
			throw new BKException("替换后的属性与其它属性值重复");
		}

		Object value = map.remove(oldName);

		map.put(newName, value);
	}

	public Object getValue(String property)
	{
		return map.get(property);
	}

	/**
	 * The first value wins: put("a",1) and then put("a",2) leaves "a" as 1.
	 */
	public void put(String property, Object value)
	{
		if (map.containsKey(property))
		{
			return;
		}

		map.put(property, value);
	}

	public String toJson()
	{
		// An empty map returns "{}" directly, without calling the serializer.
		if (map.size() <= 0)
		{
			return "{}";
		}

		JsonSerializer json = new JsonSerializer();
		return json.formatMap(map);
	}

	public String toString()
	{
		return toJson();
	}

	public int count()
	{
		return this.map.size();
	}

}
