/*
 * Base for simple JSP tags that must sit inside a ContextTag. doTag finds that enclosing tag and
 * builds a fresh request context from its request, response and Env. It publishes that context as
 * WebContext's local context and hands it to the subclass through doMapTag. Afterwards it always
 * closes and unpublishes the context. Errors mark the context failed and are rethrown through
 * BKException.dealEx.
 */
package com.vellelia.myerp.web.taglib.html;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.WebContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public abstract class AbstractSimpleTag extends SimpleTagSupport {
	protected static final String REQUESTNAME = "MAP_Request";
	protected static final String RESPONSENAME = "MAP_Response";

	@Override
	public void doTag() throws JspException, IOException {
		// The identity comparison works because setAttribute("break", true) autoboxes through
		// Boolean.valueOf, which yields Boolean.TRUE. Once the flag is set, every later tag on the
		// page skips its work and its body.
		if (this.getJspContext().getAttribute("break") == Boolean.TRUE
				|| this.getJspContext().getAttribute("BREAK") == Boolean.TRUE) {
			return;
		}
		IContext ctx = null;
		try {
			JspTag parent = getParent();
			// Simple tags can nest, so the loop climbs past them to the first classic tag, which
			// must be the ContextTag.
			while (parent != null && parent instanceof SimpleTag) {
				parent = ((SimpleTag) parent).getParent();
			}

			if (parent == null || !(parent instanceof ContextTag)) {
				throw new BKError(12345, "AbstractSimpleTag", "Parent为空");
			}

			ContextTag contextTag = (ContextTag) parent;
			HttpServletRequest request = (HttpServletRequest) contextTag.getRequest();
			HttpServletResponse response = (HttpServletResponse) contextTag.getResponse();
			if (request == null || response == null) {
				throw new BKError(12345, "AbstractSimpleTag", "Request为空");
			}
			Env env = contextTag.getEnv();
			if (env == null) {
				// The flag is set before throwing so the remaining tags on the page return early
				// instead of failing the same way.
				this.getJspContext().setAttribute("break", true);
				throw new BKError(0, "AbstractSimpleTag", "登录超时,请注销或重新登录.,Env为空");
			}

			if (request != null && response != null) {
				ctx = new MBillContext(request, response);
				ctx.setEnv(env);
				WebContext.setLocalContext(ctx);

				// Bill documents found as context attributes under these keys are copied into the
				// context's bill slots so doMapTag sees them.
				BillDocumentArray billDocArray = (BillDocumentArray) ctx.getAttribute("WEB_BILLDOCARRAY");
				if (billDocArray != null) {
					ctx.setBillDocArray(billDocArray);
				}
				BillDocument billDoc = (BillDocument) ctx.getAttribute("WEB_BILLDOC");
				if (billDoc != null) {
					ctx.setBillDoc(billDoc);
				}
				doMapTag(ctx);
			}
		} catch (Throwable e) {
			if (ctx != null) {
				try {
					ctx.setFail();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
			DebugUtil.debug(e);
			Throwable rootCause = BKException.getRootCause(e);
			// A BKError or BKException found deep in the cause chain is rethrown in preference to
			// the wrappers around it.
			if (rootCause instanceof BKError || rootCause instanceof BKException)
				throw BKException.dealEx(rootCause);
			throw BKException.dealEx(e);
		} finally {
			// This runs on every exit, so subclasses must not keep the context after doMapTag
			// returns.
			CloseUtil.close(ctx);
			WebContext.setLocalContext(null);
		}
		super.doTag();
	}

	protected abstract void doMapTag(IContext context);
}
