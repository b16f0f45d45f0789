/*
 * Classic JSP tag that opens a tag block on a page. doStartTag builds a request context, skips the
 * login check, stores the resulting Env as page attribute "__env", then closes the context again.
 * Nested AbstractSimpleTag subclasses read that Env, request and response through the getters
 * here. On success the body is always included.
 */
package com.vellelia.myerp.web.taglib.html;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.WebContext;
import com.vellelia.myerp.mid.web.util.WebFilter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class ContextTag extends TagSupport {
	static {
		// Runs once when the class is initialised, before any tag instance is used.
		WebFilter.init();
	}
	private boolean loadjs;

	public boolean isLoadjs() {
		return loadjs;
	}

	public void setLoadjs(boolean loadjs) {
		this.loadjs = loadjs;
	}

	public ServletRequest getRequest() {
		return pageContext.getRequest();
	}

	public ServletResponse getResponse() {
		return pageContext.getResponse();
	}

	public Env getEnv(){
		return (Env)pageContext.getAttribute("__env");
	}

	@Override
	public int doStartTag() {
		DebugUtil.debug("doStartTag");
		IContext context = null;
		try {
			HttpServletRequest request = (HttpServletRequest) this.getRequest();
			HttpServletResponse response = (HttpServletResponse) this.getResponse();
			context = new MBillContext(request, response);
			ContextUtil.ignoreCheckLogin(context);
			WebContext.setContext(context);
			pageContext.setAttribute("__env",context.getEnv());
		} catch (Throwable e) {
			DebugUtil.error(e);
			try {
				if (e instanceof BKError) {
					BKError error = (BKError) e;
					// error code 0 means the login has expired
					if (error.getErrCode() == 0) {
						// AbstractSimpleTag checks this flag, so nested tags skip themselves. The
						// message is printed and the body is still included instead of an
						// exception being thrown.
						pageContext.setAttribute("break", true);
						pageContext.getOut().print(e.getMessage());
						return Tag.EVAL_BODY_INCLUDE;
					}
				}
				// Any other failure prints its message to the page and is then rethrown.
				pageContext.getOut().print(e.getMessage());
			} catch (Throwable e1) {
				DebugUtil.error(e1);
			}
			throw BKException.dealEx(e);
		} finally {
			// The context lives only for this call. The Env saved above outlives it, and nested
			// tags build their own context from that Env.
			CloseUtil.close(context);
			WebContext.setContext(null);
		}
		return Tag.EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		DebugUtil.debug("doEndTag");
		return super.doEndTag();
	}

	@Override
	public void release() {
		DebugUtil.debug("releaseTag");
		super.release();
	}
}
