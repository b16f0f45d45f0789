/*
 * Runs the configured context-init invokers. For each class name it creates the invoker and builds
 * a fresh context, then runs the invoker and marks the context complete or failed. The context is
 * closed in every case. createContext logs in as a resolved operator, company and role. While the
 * database init runs, that context is set as the thread context and carries the INITENV attribute;
 * both are removed afterwards. The two invoker factories return null when the class cannot be
 * created or has the wrong type.
 */
package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginInitDatabase;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.contextlistener.IMapContextDestroyInvoker;
import com.vellelia.myerp.mid.contextlistener.IMapContextInitInvoker;

import java.util.Iterator;

public final class MapContextLoader {
	public static void invokeInitInvokers() {
	    // Each key maps to the class name of an invoker.
	    HashMapKeyIgnoreCase initInvokers = ContextEventInvokerConfig.INSTANCE.getInitInvokers();
		for (Iterator<?> iterator = initInvokers.getKeys().iterator(); iterator.hasNext();) {
			String keyID = (String) iterator.next();
			String className = (String) initInvokers.get(keyID);
			IMapContextInitInvoker invoker = createInitInvoker(className);
			IMapContext mapContext = null;
			try {
				// A context is created and closed for every entry, even when the invoker is null.
				mapContext = createContext();
				if (invoker != null) {
					try {
						invoker.doInvoker(mapContext);
						mapContext.setComplete();
					} catch (Throwable e) {
						try {
							mapContext.setFail();
						} catch (Throwable e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
				} else {
					DebugUtil.error("MapContextListener 加载 class [" + className + "]时错误，未找到此类。");
				}
			} finally {
				CloseUtil.close(mapContext);
			}
		}
	}

	public static IMapContext createContext() {
		MBillContext context = null;
		String dsn = EnvUtil.getDefaultDSN();
		// All three codes start empty. So the operator becomes ADMINISTRATOR and no company or
		// role filter is added.
		String userCode = "";
		String corpCode = "";
		String roleCode = "";
		try {
		    Env userEnv = EnvUtil.createEnv(dsn);
		    context = new MBillContext(userEnv); // 需要显式释放资源
			ContextUtil.set(context);
			context.setAttribute("INITENV", true);
			SysLoginInitDatabase.Instance.runInitDatabase(context);

			BKRowSet rs;
			int operatorID = 0;
			String operatorName = "";
			int roleID = 0;
			int corpID = 0;
			if (StringUtil.isBlankOrNull(userCode)) {
				userCode = "ADMINISTRATOR";
			}
			// 验证操作员
			rs = context.executeSQL("select ID,name from gp_operator where (0 <= status ) and (status <= 1) and code='"
					+ userCode.toUpperCase() + "'");
			// Only an operator with status 0 or 1 counts. If ADMINISTRATOR is not found, the
			// operator with ID 1 is used, and its code replaces userCode.
			if (rs.bkSize() == 0) {
				rs = context
						.executeSQL("select ID,name,Code from gp_operator where (0 <= status ) and (status <= 1) and ID = 1");
				if (rs.bkSize() == 0) {
					throw new RuntimeException("请检查操作员编码及字典状态：[" + userCode + "]");
				}
				userCode = rs.bkGetString("Code");
			}
			rs.bkFirst();
			operatorID = rs.bkGetInt("ID");
			operatorName = rs.bkGetString("name");
			// 验证公司
			String sql = "select ID from gp_corporation where ID > 0 and (0 <= status ) and (status <= 1)";
			if (!StringUtil.isBlankOrNull(corpCode)) {
				sql += " and Code='" + corpCode.toUpperCase() + "'";
			}
			rs = context.executeSQL(sql);
			if (rs.bkSize() == 0) {
				throw new RuntimeException("请检查公司编码及字典状态：[" + corpCode + "]");
			}
			rs.bkFirst();
			corpID = rs.bkGetInt("ID");
			// 验证角色
			sql = "select roleID from gp_optrole where optid=" + operatorID;
			if (!StringUtil.isBlankOrNull(roleCode)) {
				sql = sql
						+ " and roleID in(select id from gp_roles where (0 <= status ) and (status <= 1) and code='"
						+ roleCode.toUpperCase() + "')";
			}
			rs = context.executeSQL(sql);
			if (rs.bkSize() == 0) {
				throw new RuntimeException("请检查角色编码及字典状态或当前操作员无此角色：[" + corpCode + "]");
			}
			rs.bkFirst();
			roleID = rs.bkGetInt("roleID");

			// The resolved IDs and names are written into the env, which is then set back on the
			// context.
			Env env = context.getEnv();
			env.setUserCode(userCode);
			env.setOperatorID(operatorID);
			env.setUserName(operatorName);
			env.setRoleID(roleID);
			env.setCorpID(corpID);
			context.setEnv(env);
			return context;
		} catch (Throwable e) {
			// Only BKError closes the context and propagates. Other errors, including the
			// RuntimeExceptions thrown above, are only logged, and the method returns whatever
			// context exists, which may be null.
			if (e instanceof BKError) {
				CloseUtil.close(context);
				throw (BKError) e;
			} else {
				DebugUtil.error(e);
			}
		} finally {
			// Runs on success and failure alike, so the thread context and INITENV never outlive
			// this call.
			ContextUtil.set(null);
			if (context != null) {
				context.removeAttribute("INITENV");
			}
		}
		return context;
	}

	/**
	 * Returns null when instantiation fails, after logging the error, and also when the object
	 * does not implement IMapContextInitInvoker.
	 */
	private static IMapContextInitInvoker createInitInvoker(String className) {
		try {
			Object obj = RttiUtil.instance(className);
			if (obj instanceof IMapContextInitInvoker) {
				return (IMapContextInitInvoker) obj;
			}
			return null;
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
		return null;
	}

	/**
	 * Works like createInitInvoker, but for IMapContextDestroyInvoker, and is public.
	 */
	public static IMapContextDestroyInvoker createDestroyInvoker(String className) {
		try {
			Object obj = RttiUtil.instance(className);
			if (obj instanceof IMapContextDestroyInvoker) {
				return (IMapContextDestroyInvoker) obj;
			}
			return null;
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
		return null;
	}
}
