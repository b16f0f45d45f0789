/*
 * Manual harness for evaluating mid-tier expressions outside a servlet. login runs init, builds a
 * request context from a DevEnv, stores it with WebContext and sets up a guest environment. main
 * then runs testLocal, which evaluates DBDate() through both a UI evaluator built on a Department
 * bill viewer and the context's mid evaluator. testRFC, which main does not call, loads an RFC XML
 * resource, binds its parameters as MidSrvRFC does, and evaluates the expression as written. Each
 * test marks its context complete or failed and closes it in finally.
 */
package com.vellelia.myerp.mid.proxy.core;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.DevEnv;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.ExpEvaluater;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.BillMidLib.MidRfcFormula;
import com.vellelia.myerp.mid.web.util.WebContext;
import com.vellelia.myerp.mid.web.util.WebFilter;
import com.vellelia.myerp.rfc.Para;
import com.vellelia.myerp.rfc.Rfc;

import java.util.Iterator;

public class TestSrvRFC {
	public static void main(String[] args) throws Throwable {
		testLocal();
	}

	/**
	 * Changes process-wide static state: sessions off, debug on, and no viewer manager.
	 */
	public static final void init() {
		WebFilter.init();
		JCentererDialog.setViewerMgr(null);
		DataConstant.USESESSION = false;
		DataConstant.ISDEBUG = true;
	}

	public static final MBillContext login() {
		init();

		IContext context = null;
		try {
			context = WebContext.getRequestContext(new DevEnv());
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
		WebContext.setContext(context);

		String DSNSessionID = EnvUtil.createDSNSessionID("", "", 0);
		WebContext.initGuestEnv(context, DSNSessionID);

		// The cast assumes WebContext.getRequestContext returned an MBillContext; otherwise it
		// throws ClassCastException.
		MBillContext mBillContext = (MBillContext) context;
		return mBillContext;
	}

	private static void testLocal() throws Throwable {

		MBillContext context = login();

		try {

			Object result = null;
			BillMetaLinkedTable billMetaLinkedTable = null;
			BillDocument billDocument = null;
			ExpEvaluater uiExpEvaluater = null;
			ExpEvaluater midExpEvaluater = null;

			billMetaLinkedTable = MBillMetaData.getBillMetaData().MetaTables.Item("Department").getLinkedTable();
			billDocument = null;
			billDocument = new BillDocument(context.getEnv(), billMetaLinkedTable);

			BillViewer billViewer = new BillViewer(null, billDocument);
			uiExpEvaluater = new BillUIExp(billViewer);
			midExpEvaluater = context.getMidExp();

			// The same function goes through both evaluators so their results can be compared in
			// the debug log.
			result = uiExpEvaluater.evaluate("DBDate()", "");
			DebugUtil.debug(">rfc.uiexp.result=" + result);
			result = midExpEvaluater.evaluate("DBDate()", "");
			DebugUtil.debug(">rfc.midexp.result=" + result);

			context.setComplete();
		} catch (Throwable p_e) {
			context.setFail();
			throw p_e;
		} finally {
			try {
				if (context != null) {
					context.close();
				}
			} catch (Throwable p_e) {
				throw BKException.dealEx(p_e);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes"  })
	static void testRFC() throws Throwable {
		Object result = null;
		MBillContext context = null;

		try {
			String org = "SANYDMS";

			context = new MBillContext(EnvUtil.createEnv(org));
			context.getEnv().setEnvValue("sKey", "DB_CUSTOMER");

			String rfc = "";
			// The resource bytes are decoded with the platform default charset.
			rfc = new String(FileUtil.getByteOutStream(MidRfcFormula.class, "SANY_DATA4.xml").toByteArray());

			DebugUtil.debug(">rfc=" + rfc);

			Rfc rfcObject = MidSrvRFC.createRFC(rfc);
			String exp = rfcObject.getExp().getContent();

			DebugUtil.debug(">rfc.exp=" + exp);
			Iterator<Para> iter = rfcObject.getParas().iteratePara();
			while(iter.hasNext()){
				Para para = iter.next();
				DebugUtil.debug(">rfc.para=" + para.getName());
				// Parameters use the rfc_p__ prefix as in MidSrvRFC, but the expression is not
				// rewritten into MidPara arguments before evaluation.
				context.setParameter("rfc_p__" + para.getName(), MidSrvRFC.convertVar(para.getType(), para.getContent()));
			}

			result = context.getMidExp().evaluate(exp, "");
			DebugUtil.debug(">rfc.result=" + result);

			context.setComplete();
		} catch (Throwable p_e) {
			context.setFail();
			throw p_e;
		} finally {
			try {
				if (context != null) {
					context.close();
				}
			} catch (Throwable p_e) {
				throw BKException.dealEx(p_e);
			}
		}
	}
}
