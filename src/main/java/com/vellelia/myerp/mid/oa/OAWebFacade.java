/*
 * Turns a one-time SSO ticket from the request into the user's existing session id. It redeems the
 * "__ticket" parameter through SSO4OAHelper, opens an MBillContext and publishes it through
 * WebContext for the duration, then reads the user's s_login row. On a hit it sets the MAP_DOM_SID
 * cookie and fills the context's Env with corporation, operator and role details from further
 * lookups. The context is closed and WebContext cleared in finally whatever the outcome.
 */
package com.vellelia.myerp.mid.oa;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.WebContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OAWebFacade {
	public static String getSID(HttpServletRequest req, HttpServletResponse res) {
		IContext context = null;

		String SID;
		try {
			String sTicket = req.getParameter("__ticket");
			String sUsercode = SSO4OAHelper.getInstance().getUserCode(sTicket);
			context = new MBillContext(req, res);
			WebContext.setContext(context);
			String sSQL = "select * from s_login where OperatorID = (select id from GP_Operator where Code=?)";
			// Uppercased to match the form in which getTicket stores user codes.
			BKRowSet rst = context.getDBM().getPrepareResultSet(sSQL, new Object[]{sUsercode.toUpperCase()});
			// Stays empty when no login row exists, and the caller then receives "".
			SID = "";
			rst.bkFirst();
			// Only the first s_login row is used.
			if (!rst.bkIsAfterLast()) {
				SID = rst.bkGetString("WSID");
				context.setCookie("MAP_DOM_SID", SID);
				context.getEnv().setCorpID(rst.bkGetInt("corpid"));
				sSQL = "select name from gp_corporation where id =?";
				BKRowSet rst2 = context.getDBM().getPrepareResultSet(sSQL, new Object[]{rst.bkGetInt("corpid")});
				rst2.bkFirst();
				context.getEnv().setCorpName(rst2.bkGetString("name"));
				context.getEnv().setOperatorID(rst.bkGetInt("operatorid"));
				sSQL = "select code,name from gp_operator where id =?";
				rst2 = context.getDBM().getPrepareResultSet(sSQL, new Object[]{rst.bkGetInt("operatorid")});
				rst2.bkFirst();
				context.getEnv().setUserName(rst2.bkGetString("name"));
				context.getEnv().setUserCode(rst2.bkGetString("code"));
				context.getEnv().setSessionID(rst.bkGetInt("sessionid"));
				context.getEnv().setRoleID(rst.bkGetInt("roleid"));
				sSQL = "select name from gp_roles where id =?";
				rst2 = context.getDBM().getPrepareResultSet(sSQL, new Object[]{rst.bkGetInt("roleid")});
				rst2.bkFirst();
				context.getEnv().setRoleName(rst2.bkGetString("name"));
			}
		} catch (Throwable e) {
			// Failures are converted through dealEx; the finally block still closes the context
			// and clears WebContext.
			throw BKException.dealEx(e);
		} finally {
			CloseUtil.close(context);
			WebContext.setContext(null);
		}

		return SID;
	}
}
