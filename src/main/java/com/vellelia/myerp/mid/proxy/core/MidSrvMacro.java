/*
 * Servlet that reads the whole request body as an expression and evaluates it against a throwaway
 * bill viewer for the chosen data source, writing nothing to the response. The DSN comes from
 * __dsn, then __DSN, then the default; unlike MidSrvCore, no MBillContext is created.
 */
package com.vellelia.myerp.mid.proxy.core;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MidSrvMacro extends MidSrvCore {
	@Override
	protected final void handleRequest(HttpServletRequest request, HttpServletResponse response) {
		try {
			String dsn = request.getParameter("__dsn");
			if (StringUtil.isEmpty(dsn)) {
				dsn = request.getParameter("__DSN");
			}
			if (StringUtil.isEmpty(dsn)) {
				dsn = EnvUtil.getDefaultDSN();
			}

			InputStream is = request.getInputStream();
			byte[] byteArr = new byte[1024];

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int len;
			// Reads until read signals end of stream.
			while ((len = is.read(byteArr)) > 0) {
				bos.write(byteArr, 0, len);
			}
			// The bytes are decoded with the platform default charset.
			String exp = new String(bos.toByteArray());

			bos.close();

			DebugUtil.debug(">> MidSrvMacro,exp=" + exp);

			Env env = EnvUtil.createEnv(dsn);
			evaluateExpression(env, exp);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static Object evaluateExpression(Env env, String expression) {
		try {
			IBillViewerMgr oViewerMgr = App.getGlobalViewerMgr();

			// Builds a document on the linked table of the first meta table only so that BillUIExp
			// has a viewer to run in; handleRequest discards the result.
			BillDocument oBillDoc = new BillDocument(env, BillUIHelp.getBillMetaData().MetaTables.Item(0).getLinkedTable());

			BillViewer tmpViewer = new BillViewer(oViewerMgr, oBillDoc);
			BillUIExp billUIexp = new BillUIExp(tmpViewer);

			return billUIexp.evaluate(expression, "MidSrvMacro");
		} catch (Throwable ex) {
			// Evaluation errors are logged and give "", while errors reading the request leave
			// handleRequest through rethrow.
			DebugUtil.error(ex);
		}
		return "";
	}

	// 不经包装地重新抛出受检异常
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
