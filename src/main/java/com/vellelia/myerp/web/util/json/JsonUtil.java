/*
 * Non-instantiable subclass of JSONUtil; the private constructor blocks instances.
 */
package com.vellelia.myerp.web.util.json;

import com.vellelia.myerp.common.web.JSONUtil;

/**
 * 用于生成Json字符串用的Util
 */
public final class JsonUtil extends JSONUtil
{
	private JsonUtil()
	{
	}	
}
