/*
 * Builds IMidContext instances in one of two ways: from a servlet request and response, or by
 * opening an MBillContext on a data source and filling its Env with operator, corporation and role
 * read from the database. The four-argument overload does the database work, and the shorter
 * overloads pass null for the codes they leave out. Before the first query it installs default
 * static stubs if none are set. On any failure the half-built context is closed and the original
 * Throwable propagates.
 */
package com.vellelia.myerp.dev.mid;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.log4j.Log4jUtil;
import com.vellelia.myerp.mid.web.util.WebContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import unnamed.BillIdGenerator4;
import unnamed.LogStubAdapter;

public class MidContextFactory {

	protected static final Logger log4j = Log4jUtil.getInstance().getLogger();

	protected void logInfo(String msg) {
		log4j.info(msg);
	}

	protected void logError(String msg) {
		log4j.error(msg);
	}

	protected void logError(String msg, Throwable e) {
		log4j.error(msg, e);
	}
	
	/**
	 * 创建业务上下文
	 * 
	 * @return
	 */
	public IMidContext createMidContext() throws Throwable {
		return createMidContext((String) null, (String) null, (String) null, (String) null);
	}

	/**
	 * 创建业务上下文
	 * 
	 * @param userCode 操作员编码
	 * @return
	 */
	public IMidContext createMidContext(String userCode) throws Throwable {
		return createMidContext(userCode, null, null, null);
	}

	/**
	 * Skips the operator, corporation and role lookups and registers the context with WebContext
	 * instead.
	 */
	public IMidContext createMidContext(HttpServletRequest request, HttpServletResponse response) {
		MBillContext billContext = new MBillContext(request, response);
		WebContext.setContext(billContext);
		return new MidContext(billContext);
	}

	/**
	 * 
	 * @param userCode
	 *            用户编码
	 * @param roleCode
	 *            角色编码
	 * @param corpCode
	 *            公司编码
	 * @param dsn
	 *            数据源
	 * @return
	 */
	public IMidContext createMidContext(String userCode, String roleCode, String corpCode, String dsn)
			throws Throwable {
		// BEGIN 注入默认实现类
		if (ContextUtil.stub == null) {
			// These are static defaults shared by every caller, and each is installed only while
			// its slot is still empty.
			ContextUtil.stub = new LogStubAdapter();
		}
		if (BillDocument.getGenNewID() == null) {
			BillDocument.setGenNewID(new BillIdGenerator4(this));
		}
		// END

		if (StringUtil.isBlankOrNull(dsn)) {
			// A null or blank dsn selects EnvUtil's default data source.
			dsn = EnvUtil.getDefaultDSN();
		}

		DebugUtil.debug("MidContextFactory.createMidContext " + "userCode:" + userCode + " roleCode:" + roleCode
				+ " corpCode:" + corpCode + " dsn:" + dsn);

		MBillContext billContext = null;
		// 创建单据上下文
		try {
			billContext = new MBillContext(EnvUtil.createEnv(dsn));
			Env env = billContext.getEnv();
			// 设置操作员
			if (StringUtil.isBlankOrNull(userCode)) {
				userCode = "ADMINISTRATOR";
			}

			// Only operators with status 0 or 1 match; the code is uppercased and its quotes
			// doubled, so ab'c is queried as 'AB''C'.
			String sql = "select ID,name from gp_operator where (0 <= status ) and (status <= 1) and code='"
					+ userCode.toUpperCase().replace("'", "''") + "'";
			BKRowSet rs = billContext.executeSQL(sql);
			if (rs.bkSize() == 0) {
				throw new RuntimeException("请检查操作员编码及字典状态：[" + userCode + "]");
			}

			// If several rows match, the first one is used.
			rs.bkFirst();

			int optID = rs.bkGetInt("ID");
			String usrName = rs.bkGetString("name");
			env.setOperatorID(optID);
			env.setUserCode(userCode.toUpperCase());
			env.setUserName(usrName);

			// 设置公司
			sql = "select ID , name from gp_corporation where ID > 0 and (0 <= status ) and (status <= 1)";
			// Without a corpCode, the first active corporation with a positive ID is taken.
			if (!StringUtil.isBlankOrNull(corpCode)) {
				sql = sql + " and Code='" + corpCode.toUpperCase().replace("'", "''") + "'";
			}
			rs = billContext.executeSQL(sql);
			if (rs.bkSize() == 0) {
				throw new RuntimeException("请检查公司编码及字典状态：[" + corpCode + "]");
			}

			rs.bkFirst();
			int corpID = rs.bkGetInt("ID");
			String crpName = rs.bkGetString("Name");
			env.setCorpID(corpID);
			env.setCorpName(crpName);

			// 设置角色

			sql = "select gp_optrole.roleID as roleID , gp_roles.name as name from gp_optrole, gp_roles where gp_optrole.roleid = gp_roles.id and gp_optrole.optid = " + optID;
			// Only roles assigned to this operator are eligible, and a roleCode narrows them to
			// that active role.
			if (!StringUtil.isBlankOrNull(roleCode)) {
				sql += " and gp_optrole.roleID in(select id from gp_roles where (0 <= status ) and (status <= 1) and code='" + roleCode.toUpperCase().replace("'", "''") + "')";
			}
			rs = billContext.executeSQL(sql);
			if (rs.bkSize() == 0) {
				throw new RuntimeException("请检查角色编码及字典状态或当前操作员无此角色：[" + roleCode + "]");
			}

			rs.bkFirst();
			int roleID = rs.bkGetInt("roleID");
			String roleName = rs.bkGetString("name");
			env.setRoleID(roleID);
			env.setRoleName(roleName);
		} catch (Throwable e) {
			// Closing here releases the context before the exception leaves; on success the caller
			// owns the returned context and closes it through MidContext.close.
			CloseUtil.close(billContext);
			throw e;
		}

		return new MidContext(billContext);

	}
}
