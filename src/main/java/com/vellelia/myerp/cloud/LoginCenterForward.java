/*
 * Sends the user to a login page when a login is required. Outside web-mid mode it returns true
 * and leaves login to the client. Otherwise it picks a target URL and writes a script that moves
 * the whole browser window there.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class LoginCenterForward extends LoginCenterLocal implements ILoginCenter {
	public LoginCenterForward() {
		super();
	}

	@Override
	protected boolean toLoginPage(IContext context, int type) {
		if (!App.isWebMid()) {//客户端调用登录界面，返回true，用户在客户端登录
			return true;
		}
		try {
			// The request URI decides between the two default login pages when no page is
			// configured.
			String requestURI = ((HttpServletRequest) context.getRequest()).getRequestURI();
			String forwardParam = "";
			String forward = ContextUtil.getUIURL(context);
			if (!StringUtil.isUndefined(forward)) {
				// URLEncoder turns spaces into "+", so a forward of "a b" becomes "&forward=a+b".
				forwardParam = forwardParam + "&forward=" + URLEncoder.encode(forward, "UTF-8");
			}
			String redirect = null;
			boolean isMobile = ContextUtil.isMobile(context);
			if (!isMobile) {
				// A page set under Login/PCLoginPage in the login UI settings takes priority over
				// both defaults.
				String pcLoginPage = LoginUIIni.getValue("Login", "PCLoginPage");
				if (!StringUtil.isEmpty(pcLoginPage)) {
					redirect = pcLoginPage + forwardParam;
				}
				else if (requestURI.indexOf("_src.jsp") < 0 && requestURI.indexOf("_src2/") < 0) {
					redirect = context.getContextName() + "/web2/login.jsp?" + forwardParam;
				}
				else {
					redirect = context.getContextName() + "/web_src2/login.jsp?" + forwardParam;
				}
			}
			else {
				String mobileLoginPage = LoginUIIni.getValue("Login", "MobileLoginPage");
				if (!StringUtil.isEmpty(mobileLoginPage)) {
					redirect = mobileLoginPage + forwardParam;
				}
				else {
					if (ContextUtil.isWX(context)) {
						// In WeChat the user goes to bind.jsp with the openid; a missing openid is
						// sent as the text "null".
						redirect = "bind.jsp?openid=" + URLEncoder.encode(String.valueOf(context.getParameter("openid")), "UTF-8") + forwardParam;
					}
					else if (requestURI.indexOf("_src.jsp") < 0 && requestURI.indexOf("_src2/") < 0) {
						redirect = context.getContextName() + "/web2/login.jsp?" + forwardParam;
					}
					else {
						redirect = context.getContextName() + "/web_src2/login.jsp?" + forwardParam;
					}
				}
			}
			forwardSet(context);
			// Setting window.top moves the outermost window, even when the request came from a
			// frame.
			String url = "<script>window.top.location.href='" + redirect + "';</script>";
			context.write(url);
			return true;
		} catch (Throwable ex) {
			// Every error, including encoding errors, is passed on through BKException.dealEx.
			throw BKException.dealEx(ex);
		}
	}
}
