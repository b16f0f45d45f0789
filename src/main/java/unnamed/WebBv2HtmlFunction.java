package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Renders a Velocity template to a string. args[0] is the view id, args[1] the template name and
 * args[2] the toolbar flag, so at least three arguments are required.
 */
public final class WebBv2HtmlFunction implements IMidFunctionImpl {
	private WebFormula formula;

	private WebBv2HtmlFunction(WebFormula formula) {
		this.formula = formula;
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) {
		if (ContextUtil.isOverSession(context)) {
			UICommand.overSession(0);
		}

		String viewId = VarUtil.toString(args[0]);
		String templateName = VarUtil.toString(args[1]);
		boolean isToolbar = VarUtil.toBoolean(args[2]);
		StringWriter writer = null;

		try {
			// web_src2/vm under the server path is preferred. When it is absent, web2/vm is used
			// without checking that it exists. For example, server path /srv gives
			// /srv/web_src2/vm/.
			String vmPath = new StringBuffer(WebFormula.getServerPath(this.formula))
					.append(File.separator).append("web_src2")
					.append(File.separator).append("vm").append(File.separator).toString();
			File vmDir = new File(vmPath);
			if (!vmDir.exists()) {
				vmPath = new StringBuffer(WebFormula.getServerPath(this.formula))
						.append(File.separator).append("web2")
						.append(File.separator).append("vm").append(File.separator).toString();
			}

			VelocityEngine engine = WebFormula.createEngineFor(this.formula, vmPath);
			Template template = engine.getTemplate(templateName);
			VelocityContext velocityContext;
			(velocityContext = new VelocityContext()).put("SID", context.getEnv().getDSNSessionID());
			velocityContext.put("DSN", context.getEnv().getDSNWithNoPrefix());
			velocityContext.put("ENV", context.getEnv());
			velocityContext.put("CONTEXT", context);
			ArrayList params;
			// PARAS holds every argument, including the first three.
			Collections.addAll(params = new ArrayList(), args);
			velocityContext.put("PARAS", params);
			String clientId = context.getEnv().getClientID();
			String contextId = context.getEnv().getContextID(false);
			BillViewer viewer = null;
			// A viewer is looked up only with a non-blank context id. Otherwise BILLVIEWER is left
			// out of the context, and templates must cope with its absence.
			if (!StringUtil.isBlankOrNull(contextId)) {
				viewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(clientId, contextId, viewId);
			}

			velocityContext.put("VIEWID", viewId);
			velocityContext.put("ISTOOLBAR", Boolean.valueOf(isToolbar));
			if (viewer != null) {
				velocityContext.put("BILLVIEWER", viewer);
			}

			writer = new StringWriter();
			template.merge(velocityContext, writer);
			writer.flush();
			return writer.toString();
		} catch (Throwable e) {
			DebugUtil.error(e);
			return PageFileUtil.getRootCause(e).toString();
		} finally {
			CloseUtil.close(writer);
		}
	}

	public WebBv2HtmlFunction(WebFormula formula, byte marker) {
		this(formula);
	}
}
