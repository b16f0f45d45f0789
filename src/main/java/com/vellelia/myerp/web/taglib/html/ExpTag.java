/*
 * Evaluates an expression, optionally stores the result, and decides whether to render the body.
 */
package com.vellelia.myerp.web.taglib.html;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;

public class ExpTag extends AbstractSimpleTag {

	private String exp;

	private String var;

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	@Override
	protected void doMapTag(IContext context) {
		try {
			if (!StringUtil.isBlankOrNull(exp)) {
				// With var set, the result goes into request scope and the body always renders.
				// Without var, a Boolean result gates the body: false hides it, and any
				// non-Boolean result shows it. A blank exp renders nothing.
				Object r = context.evaluate(exp, "ExpTag");
				if (!StringUtil.isBlankOrNull(var)) {
					this.getJspContext().setAttribute(var, r, PageContext.REQUEST_SCOPE);
				}
				boolean isRefExp = true;
				if (StringUtil.isBlankOrNull(var) && r instanceof Boolean)
					isRefExp = (Boolean) r;
				if (isRefExp) {
					JspFragment fragment = getJspBody();
					if (fragment != null)
						fragment.invoke(null);
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public String toString() {
		return "ExpTag:" + exp;
	}

	// rethrows checked exceptions unchanged, since doMapTag declares none
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is needed, and
		// the return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}

}
