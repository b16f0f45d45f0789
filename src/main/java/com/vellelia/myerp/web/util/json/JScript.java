/*
 * Wraps a raw script string that is emitted as-is instead of being quoted.
 */
package com.vellelia.myerp.web.util.json;

import com.vellelia.myerp.common.StringUtil;

public class JScript
{
	private String json;

	public JScript(String input)
	{
		this.json = input;
	}

	public String getJson()
	{
		return json;
	}

	/**
	 * Blank or null text renders as "".
	 */
	public String toString()
	{
		if (StringUtil.isBlankOrNull(json))
		{
			return "";
		}
		return this.json.toString();
	}

	public String eval()
	{
		return "eval(" + this.toString() + ")";
	}

}
