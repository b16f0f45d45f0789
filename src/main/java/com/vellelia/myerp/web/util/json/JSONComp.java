/*
 * Generic component whose script, names array, Mixed values array and map are held as plain
 * properties. toJson renders them by wrapping this object in a WebJSONObject, so the output holds
 * whatever properties JsonUtil.makeProperties reads from it.
 */
package com.vellelia.myerp.web.util.json;

import com.vellelia.myerp.web.Mixed;
import com.vellelia.myerp.web.unitdata.IWebComponent;
import com.vellelia.myerp.web.util.converter.WebJSONObject;

import java.util.Map;

/**
 * JSon转化的组件式结构
 */
public class JSONComp
		implements
			IWebComponent
{
	private String[]	names;
	private Mixed[]		values;
	private Map			map;

	private JScript		jScript;

	
	public JScript getJScript()
	{
		return jScript;
	}

	public void setJScript(JScript script)
	{
		jScript = script;
	}

	public String[] getA()
	{
		return names;
	}

	public void setA(String[] names)
	{
		this.names = names;
	}

	public void addComp(IWebComponent comp)
	{
	}

	public String toJson()
	{
		WebJSONObject json = new WebJSONObject(this);
		return json.toString();
	}

	public Mixed[] getB()
	{
		return values;
	}

	public void setB(Mixed[] values)
	{
		this.values = values;
	}

	public Map getM()
	{
		return map;
	}

	public void setM(Map map)
	{
		this.map = map;
	}

	public String toDOM()
	{
		return null;
	}

	public String toDom()
	{
		return null;
	}


}
