/*
 * Tracks logged-in HTTP sessions by watching the __env session attribute. When it is added or
 * replaced, the session id is mapped to the Env's DSN session id in a shared synchronized map.
 * When it is removed, that pair is passed to the login center's delCacheEnv and the entry is
 * dropped. Other attribute names are ignored.
 */
package com.vellelia.myerp.web;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * 记录Session创建或运行登录操作时,登录用户的信息
 * 
 */
public class YIGOSessionListener implements HttpSessionAttributeListener
{
	protected final static String CACHEID = "S_LOGIN";

	/**
	 * Keyed by HTTP session id and valued by DSN session id; static so every listener instance
	 * shares it, and synchronized so concurrent session events can update it.
	 */
	private static final Map loginSessions = Collections.synchronizedMap(new HashMap());

	public void attributeAdded(HttpSessionBindingEvent e)
	{
		if (("__env").equals(e.getName()))
		{
			Env env = (Env)e.getSession().getAttribute("__env");
			// A null Env is not recorded, so a later removal finds no entry and does nothing.
			if (env == null) return;
			loginSessions.put(e.getSession().getId(), env.getDSNSessionID());
			DebugUtil.debug(">login user:" + env.getUserName());
		}
	}

	public void attributeReplaced(HttpSessionBindingEvent e)
	{
		if (("__env").equals(e.getName()))
		{
			Env env = (Env)e.getSession().getAttribute("__env");
			if (env == null) return;
			// put overwrites the DSN id stored earlier for this session.
			loginSessions.put(e.getSession().getId(), env.getDSNSessionID());
			DebugUtil.debug(">replace login user:" + env.getUserName());
		}
	}

	public void attributeRemoved(HttpSessionBindingEvent e)
	{
		if (("__env").equals(e.getName()))
		{
			try
			{
				String sessionid = e.getSession().getId();
				// Sessions never recorded by the add or replace handlers are skipped, so no
				// cleanup call is made for them.
				if (!loginSessions.containsKey(sessionid)) return;
				String DSNSessionID = (String)loginSessions.get(sessionid);
				ILoginCenter loginCenter;
				// Without a login center the cache cleanup is skipped, but the map entry is still
				// removed below.
				if ((loginCenter = EnvUtil.getLoginCenter()) != null) loginCenter.delCacheEnv(sessionid, DSNSessionID);
				loginSessions.remove(sessionid);
				DebugUtil.debug(">logout user:" + DSNSessionID);
			}
			catch (Throwable e1)
			{
				// Any failure, including one from delCacheEnv, is rethrown through
				// BKException.dealEx; the map entry stays if the failure happens before remove.
				throw BKException.dealEx(e1);
			}
		}
	}
}
