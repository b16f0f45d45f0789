/*
 * Writes an iframe that loads a bill form page when scommand is set; with scommand blank it writes
 * nothing. The URL is built from the context name, the session id taken from Env and evaluated
 * expressions. ContextUtil.isNewWebUI chooses between two target pages.
 */
package com.vellelia.myerp.web.taglib.html;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;

import java.net.URLEncoder;

public class FormTag extends AbstractSimpleTag {
	private String scommand = "";

	private String style = "";

	private String exppara = "";

	private String entryexp = "";

	private String target = "";
	
	private boolean autoscroll;

	private String beforeentryexp = "";

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getEntryexp() {
		return entryexp;
	}

	public void setEntryexp(String entryexp) {
		this.entryexp = entryexp;
	}

	public String getExppara() {
		return exppara;
	}

	public void setExppara(String exppara) {
		this.exppara = exppara;
	}

	public boolean isAutoscroll() {
		return autoscroll;
	}

	public void setAutoscroll(boolean autoscroll) {
		this.autoscroll = autoscroll;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getScommand() {
		return scommand;
	}

	public void setScommand(String scommand) {
		this.scommand = scommand;
	}

	public String getBeforeentryexp() {
		return beforeentryexp;
	}

	public void setBeforeentryexp(String beforeentryexp) {
		this.beforeentryexp = beforeentryexp;
	}

	@Override
	public void doMapTag(IContext context) {
		try {
			if (!StringUtil.isBlankOrNull(scommand)) {
				String sid = context.getEnv().getDSNSessionID();
				// An empty exppara or beforeentryexp gives an empty string; otherwise the
				// expression result is turned into text.
				String extra = StringUtil.isEmpty(exppara) ? "" : VarUtil.toString(context.evaluate(exppara, "FormTag.extra"));
				String pre = StringUtil.isEmpty(beforeentryexp) ? "" : VarUtil.toString(context.evaluate(beforeentryexp, "FormTag.beforeEntryExp"));
				// The evaluated prefix is joined in front of the literal entryexp text.
				String entryexpr = pre + (StringUtil.isEmpty(entryexp) ? "" :entryexp);
				String att = "";
				if (!StringUtil.isBlankOrNull(style)) {
					// A given style replaces the default full-size width and height.
					att += " style='" + style + "' ";
				}else {
					att += " width='100%' height='100%' ";
				}
	            if (!StringUtil.isBlankOrNull(autoscroll)) {
	                att += " autoscroll='" + autoscroll + "' ";
	            }
				String url = "";
	            if (ContextUtil.isNewWebUI(context)) {
	            	// The new UI page receives only k, SID and extra, with no entry expression.
	            	// With scommand "X", SID "S" and no extra, the query is k=X&SID=S& and ends in
	            	// a bare ampersand.
	            	url = context.getContextName() + "/web2/BillUIFormUI.html?" + "k=" + scommand + "&SID=" + sid + "&" + extra;
	            }else {
	            	// ENTRYEXP is URL-encoded as UTF-8, while extra is appended as it is, so it
	            	// must already be query text such as a=1&b=2.
	            	url = context.getContextName() + "/web/BillUIForm2.jsp?" + "SCOMMAND=" + scommand + "&SID=" + sid
	            			+ "&ENTRYEXP=" + URLEncoder.encode(entryexpr,"UTF-8") + "&" + extra;
	            }
				String innerHTML = "";
				innerHTML += "<iframe id='__" + scommand + "' border='0' frameborder='0' " + att + " src='" + url + "' ></iframe>";
				this.getJspContext().getOut().write(innerHTML);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// rethrows checked exceptions unchanged, since doMapTag declares none
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
