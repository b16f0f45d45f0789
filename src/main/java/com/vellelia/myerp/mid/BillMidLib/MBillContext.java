/*
 * Holds per-request mid-tier state for bill work: the env, the current bill document and meta
 * table, formula evaluators keyed by meta key, a rights cache keyed by DSN and a lazily obtained
 * DBManager. getDBM takes the manager from a BillContextPool when ContextUtil.get returns one;
 * otherwise it creates a manager and runs any data store helper configured for the DSN. setFail,
 * setComplete and setAutoCommit act only once a manager exists. close closes sub-contexts first,
 * then returns the manager to the pool or closes it, then drops document, formula and rights
 * state; cleanState drops that state but keeps the manager. Without a request, server name,
 * service and ports fall back to env values and the global server string.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaErrDescription;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableTemplateProcess;
import com.vellelia.myerp.billmeta.BillMetaTableVestProcess;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.dictstruct.BillMetaDictStructMap;
import com.vellelia.myerp.billmeta.layer.LayerMetaItem;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IAppContext;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.dev.mid.ICustomContextAction;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMItemDBProcess.CDBRights;
import com.vellelia.myerp.mid.IMidFunction;
import com.vellelia.myerp.mid.businesslog.MBusinessLog;
import com.vellelia.myerp.mid.db.DBManagerFactory;
import com.vellelia.myerp.mid.dispatch.TransUtil;
import com.vellelia.myerp.mid.proxy.HttpServletContext;
import com.vellelia.myerp.mid.proxy.core.MidDataStoreHelper;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;

import java.io.Closeable;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.BillContextPool;
import unnamed.LicenseChecker26;

public class MBillContext extends HttpServletContext implements IAppContext, IMapContext {
	/**
	 * Set on the first getDBM call. Being transient, it is null after deserialization, so the next
	 * getDBM obtains a manager again.
	 */
	private transient DBManager dbManager;
	/**
	 * Shared counter behind nextDbmId; it starts at -1, so the first id handed out is 0.
	 */
	private static int dbmSequence = -1;
	private int dbmId = -1;
	/**
	 * Null until isTrackDBLife first reads server.trackdblife; after that the answer is kept for
	 * the process.
	 */
	private static Boolean trackDBLife = null;
	public HashMap customActions = null;
	private transient Env env;
	private BillDocument billDoc;
	private BillMetaLinkedTable billMetaTable;
	private BillDocumentArray billDocArray;
	/**
	 * Maps a bill meta key, or a placeholder key when no document is set, to its MBillFormula;
	 * getMidExp creates it lazily.
	 */
	private Map formulas = null;
	private ArrayList subContexts;

	/**
	 * Process-wide cache from DSN to helper class name. The value # marks a DSN whose lookup
	 * raised MissingResourceException, so that DSN is not looked up again.
	 */
	private static HashMap dataStoreHelperCache = new HashMap();

	/**
	 * One CDBRights per DSN; close and cleanState empty it.
	 */
	private Map rightsCache = new ConcurrentHashMap();
	private boolean ignoreDBRights = false;

	private Object extendContext = null;

	private IMidFunction midFunction;

	private static boolean isTrackDBLife() {
		if (trackDBLife == null) {
			// 默认不打开跟踪数据库连接的开关
			trackDBLife = false;
			// Only the value y, in any case, turns tracking on; a missing key leaves it off.
			String strTrackDBLife = SharedBundle.getProperties("server.trackdblife", false);
			if (strTrackDBLife != null && strTrackDBLife.equalsIgnoreCase("y")) {
				trackDBLife = true;
			}
		}
		return trackDBLife;
	}

	private static synchronized int nextDbmId() {
		dbmSequence++;
		return dbmSequence;
	}

	public MBillContext(Env env) {
		super(null, null);
		this.env = env;
	}

	public MBillContext(IContext context) {
		// The casts require the given context's request and response to be HTTP ones; any other
		// non-null object fails with ClassCastException.
		super((HttpServletRequest) context.getRequest(), (HttpServletResponse) context.getResponse());
		this.env = context.getEnv();

		if (context instanceof HttpServletContext) {
			this.attri = ((HttpServletContext) context).getAttri();
		}
	}

	public MBillContext(HttpServletRequest req, HttpServletResponse rep) {
		super(req, rep);
	}

	public final ICustomContextAction getCustomAction(String clsName) {
		if (this.customActions == null) {
			this.customActions = new HashMap();
		}

		// Instances are cached per class name until setBillDoc or close empties the map, so a new
		// document gets newly built actions.
		ICustomContextAction action = (ICustomContextAction) this.customActions.get(clsName);
		if (action == null) {
			action = MidInvokeDynamicMethod.getClsInstance(this, clsName);
			this.customActions.put(clsName, action);
		}

		return action;
	}

	@Override
	public Env getEnv() {
		return this.env;
	}

	@Override
	public void setEnv(Env env) {
		this.env = env;

		ServletRequest srvReq = (ServletRequest) this.getRequest();
		if (srvReq != null) {
			String host = this.getServerName();
			// A host that already carries a port, e.g. erp:8080, is stored as it is; otherwise the
			// request port is appended, so erp on port 8080 becomes erp:8080.
			if (host.indexOf(":") >= 0) {
				Env.setGServer(host);
			} else {
				Env.setGServer(host + ":" + this.getServerPort());
			}

			Env.setGService(this.getServiceName());

			// The ports are saved into env so that a later context without a request can answer
			// getServerPort and getLocalPort from them.
			this.env.setEnvValue("ServerPort", this.getServerPort());

			this.env.setEnvValue("LocalPort", this.getLocalPort());
		}
	}

	@Override
	public EnumDBType getEnumDBType() {
		return this.env.getEnumDBType();
	}

	@Override
	public Integer getDBType() {
		return this.env.getDBType();
	}

	@Override
	public BillMetaData getBillMetaData() throws Throwable {
		return MBillMetaData.getBillMetaData();
	}

	public BillMetaDictStructMap getDictStructMap() {
		return MBillMetaData.getDictStructMap();
	}

	@Override
	public BillMetaLinkedTable getMetaTable(String key) throws Throwable {
		BillMetaData billMetaData = this.getBillMetaData();
		// An unknown key fails with BKError 12345 instead of a null dereference on getLinkedTable.
		if (billMetaData.MetaTables.Item(key) == null) {
			throw new BKError(12345, "MBillContext.getMetaTable", "配置 [" + key + "]不存在");
		}

		BillMetaLinkedTable metaTable = billMetaData.MetaTables.Item(key).getLinkedTable();
		// 处理模板
		BillMetaTableTemplateProcess templateProcess = new BillMetaTableTemplateProcess(billMetaData, metaTable);
		templateProcess.doProccess();

		if (metaTable.isVest()) {
			BillMetaTableVestProcess vestProcess = new BillMetaTableVestProcess(billMetaData, metaTable);
			vestProcess.doProccess();
		}

		return metaTable;
	}

	/**
	 * 若为分层关系键，返回其主层数据源对应的表键；否则原样返回
	 */
	public final String resolveTableKey(String concatKey) {
		try {
			BillMetaData billMetaData = getBillMetaData();
			if (billMetaData.MetaTables.exists(concatKey))
				return concatKey;

			// A layer relation key maps to its primary layer item's DataSource when that
			// DataSource is a known meta table; a relation with no primary item, or with an
			// unknown DataSource, falls through to the unchanged key.
			if (MBillMetaData.getLayerMetaData().getLayerRelations().exists(concatKey)) {
				LayerMetaLinkedRelation relation = getLayerMetaRelation(concatKey);
				LayerMetaItem primaryItem = relation.getPrimaryLayerItem();
				if ((primaryItem != null) && (this.getBillMetaData().MetaTables.exists(primaryItem.DataSource))) {
					return primaryItem.DataSource;
				}
			}
			return concatKey;
		} catch (Throwable e) {
			// Checked throwables from loading metadata leave this method unwrapped, even though it
			// declares no throws.
			throw sneakyThrow(e);
		}
	}

	public MapMetaLinkedRelation getMetaRelation(String relationKey) throws Throwable {
		return MBillMetaData.getMapRelationByKey(relationKey);
	}

	public MapMetaData getMapMetaData() throws Throwable {
		return MBillMetaData.getMapMetaData();
	}

	public LayerMetaLinkedRelation getLayerMetaRelation(String key) throws Throwable {
		return MBillMetaData.getLayerRelationByKey(key);
	}

	@Override
	public String getServerName() {
		if (this.srvReq == null)
			return Env.getGServer();
		else
			return super.getServerName();
	}

	/**
	 * A request without a context path, such as the in-process MapRequest a sub-context of a
	 * MidBillContext carries, names no service either: the global service is answered, as without
	 * a request.
	 */
	@Override
	public String getServiceName() {
		if (this.srvReq == null || super.getContextName() == null)
			return Env.getGService();
		else
			return super.getServiceName();
	}

	@Override
	public int getServerPort() {
		if (this.srvReq == null) {
			// Order without a request: the env ServerPort first, then the text after the last
			// colon of the global server (erp:8080 gives 8080), then 80 if that string has no
			// colon. If the global server is blank as well, the superclass answers.
			String strServerPort = this.env.getEnvValue("ServerPort");
			if (!StringUtil.isBlankOrNull(strServerPort))
				return VarUtil.toInt(strServerPort);

			strServerPort = Env.getGServer();
			if (!StringUtil.isBlankOrNull(strServerPort)) {
				if (strServerPort.lastIndexOf(":") >= 0)
					return VarUtil.toInt(strServerPort.substring(strServerPort.lastIndexOf(":") + 1));

				return 80;
			}
		}

		return super.getServerPort();
	}

	@Override
	public int getLocalPort() {
		if (this.srvReq == null) {
			// Same order as getServerPort, but the global server is split at its first colon, and
			// values are parsed as doubles, so a stored 8080.0 still yields 8080.
			String strLocalPort = this.getEnv().getEnvValue("LocalPort");
			if (!StringUtil.isBlankOrNull(strLocalPort))
				return Double.valueOf(strLocalPort).intValue();

			if (!StringUtil.isBlankOrNull(Env.getGServer())) {
				String strServerPort = Env.getGServer();
				if (strServerPort.indexOf(":") >= 0)
					return Double.valueOf(strServerPort.substring(strServerPort.indexOf(":") + 1)).intValue();

				return 80;
			}
		}

		return super.getLocalPort();
	}

	public BillMetaLinkedTable getBillMetaTable() {
		return this.billMetaTable;
	}

	public final void setBillMetaTable(BillMetaLinkedTable table) {
		this.billMetaTable = table;
	}

	@Override
	public BillDocument getBillDoc() {
		return this.billDoc;
	}

	@Override
	public BillDocument setBillDoc(BillDocument doc) {
		this.billDoc = doc;

		// Clearing the cache makes getCustomAction build new instances for the new document.
		this.customActions = null;

		return this.billDoc;
	}

	@Override
	public BillDocumentArray getBillDocArray() {
		return this.billDocArray;
	}

	@Override
	public BillDocumentArray setBillDocArray(BillDocumentArray billDocArray) {
		this.billDocArray = billDocArray;

		return this.billDocArray;
	}

	@Override
	public MBillFormula getMidExp() throws Throwable {
		// Evaluators are kept per meta key, so documents of different bills each reuse their own
		// MBillFormula. All calls made before a document is set share the placeholder key.
		if (formulas == null) {
			formulas = new HashMap();
		}

		BillDocument doc = getBillDoc();
		String metaKey = null;
		if (doc != null) {
			metaKey = doc.getMetaKey();
		}
		if (metaKey == null) {
			// 尚无doc信息时使用默认键
			metaKey = "_NotExistMetaTableKey_";
		}

		if (!formulas.containsKey(metaKey)) {
			MBillFormula obj = new MBillFormula(this);
			formulas.put(metaKey, obj);
		}

		return (MBillFormula) formulas.get(metaKey);
	}

	@Override
	public void setFail() throws Throwable {
		// Before getDBM has run there is no manager to mark, so the call does nothing.
		if (dbManager != null) {
			dbManager.setFail();
		}
	}

	@Override
	public void setComplete() throws Throwable {
		if (dbManager != null) {
			dbManager.setComplete();
		}
	}

	/**
	 * Synchronized on this context, so additions from several threads are serialized; close closes
	 * every sub-context added here.
	 */
	public final synchronized void addSubContext(MBillContext mctxt) {
		LicenseChecker26.check(mctxt);

		if (subContexts == null) {
			subContexts = new ArrayList();
		}

		subContexts.add(mctxt);
	}

	@Override
	public void close() {
		if (subContexts != null) {
			// Sub-contexts are closed through CloseUtil before this context releases its own
			// resources.
			for (int i = 0; i < subContexts.size(); i++) {
				Closeable closeable = (Closeable) subContexts.get(i);
				CloseUtil.close(closeable);
			}
		}

		super.close();

		// 回收DBM对象池,放在(2)前面
		if (dbManager != null) {
			// When ContextUtil.get returns a BillContextPool, the manager is pushed onto its stack
			// without being closed. The field is then nulled, so step (1) below skips closing it.
			IContext ctxt = ContextUtil.get();
			if (ctxt instanceof BillContextPool) {
				BillContextPool pool = (BillContextPool) ctxt;
				DBManager dbm = dbManager;
				if (pool.pool == null) {
					pool.pool = new Stack<>();
				}
				pool.pool.push(dbm);
				dbManager = null;
			}
		}

		// (1) 关闭已使用的dbmanager
		if (dbManager != null) {
			if (isTrackDBLife()) {
				try {
					// Dereferencing null throws at once. The resulting exception's logged stack
					// trace shows which caller closed the manager with this dbmId.
					String codeToCauseFailure = null;
					codeToCauseFailure.toString();
				} catch (Throwable e) {
					DebugUtil.debug("---------closeDBM dbmID=" + dbmId);
					DebugUtil.error("", e);
				}
			}
			dbManager.close();
		}

		// (2)清空实例成员，便于垃圾回收
		billDoc = null;
		billDocArray = null;
		billMetaTable = null;
		midFunction = null;

		// Each formula is cleared on its own, so one failure does not stop the rest. Errors are
		// printed, not thrown, so a failing formula does not abort close.
		if (formulas != null) {
			try {
				for (Iterator it = formulas.values().iterator(); it.hasNext();) {
					MBillFormula formula = (MBillFormula) it.next();
					try {
						formula.clear();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				formulas.clear();
				formulas = null;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		rightsCache.clear();

		if (this.customActions != null) {
			this.customActions.clear();
		}
	}

	@Override
	public void cleanState() {
		// Resets document, formula and rights state as close does, but keeps dbManager,
		// sub-contexts and customActions, so the same manager stays in use afterwards.
		super.cleanState();
		billDoc = null;
		billDocArray = null;
		billMetaTable = null;
		if (midFunction != null)
			midFunction = null;
		if (formulas != null) {
			for (Iterator it = formulas.values().iterator(); it.hasNext();) {
				MBillFormula formula = (MBillFormula) it.next();
				try {
					formula.clear();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			formulas.clear();
			formulas = null;
		}
		rightsCache.clear();
	}

	@Override
	public void setAutoCommit(boolean autoCommit) {
		if (dbManager != null) {
			dbManager.setAutoCommit(autoCommit);
		}
	}

	@Override
	public DBManager getDBM() throws Throwable {
		// The manager, pooled or new, is bound back to this context through its maintainer; later
		// calls return the same instance until close releases it.
		if (dbManager == null) {
			IContext ctxt = ContextUtil.get();
			if (ctxt instanceof BillContextPool) {
				dbManager = ((BillContextPool) ctxt).acquire();
			} else
				dbManager = createDBManager();

			dbManager.getDBMaintainer().setIContext(this);
		}

		return dbManager;
	}

	protected final DBManager createDBManager() {
		try {
			// A blank DSN or the --LoginDSN marker is replaced by the default DSN and database
			// type before the factory is called.
			if (StringUtil.isBlankOrNull(this.env.getDSN()) || this.env.getDSN().equalsIgnoreCase("--LoginDSN")) {
				this.env.setDSN(EnvUtil.getDefaultDSN());
				this.env.setDBType(EnvUtil.getDefaultDBType());
			}

			DBManager dbm = DBManagerFactory.getDBManager(this);
			if (isTrackDBLife()) {
				// With tracking on, each created manager gets the next id, and its creation stack
				// is logged under a synthetic SQLException.
				dbmId = nextDbmId();
				DebugUtil.error("---------createDBM dbmID=" + dbmId, new SQLException("TrackDBLife"));
			}

			String dsn = this.getEnv().getDSNWithNoPrefix();

			MidDataStoreHelper helper = null;

			try {
				if (!StringUtil.isBlankOrNull(dsn)) {
					String helperName;
					// Helper class names are looked up once per DSN; a blank name or # means no
					// helper is used.
					if (dataStoreHelperCache.get(dsn) != null) {
						helperName = (String) dataStoreHelperCache.get(dsn);
					} else {
						helperName = EnvUtil.getDataStoreHelperByDSN(dsn);
						dataStoreHelperCache.put(dsn, helperName);
					}

					if (!StringUtil.isBlankOrNull(helperName) && !"#".equals(helperName)) {
						helper = (MidDataStoreHelper) RttiUtil.instanceOnce(helperName);
					}
				}
			} catch (MissingResourceException e) {
				DebugUtil.error(e);
				// 以#标志，不再查找
				dataStoreHelperCache.put(dsn, "#");
			} catch (Throwable t) {
				DebugUtil.error(t);
			}

			// A helper found above runs its setup on the new manager's connection before the
			// manager is returned.
			if (helper != null) {
				helper.doConnectionSetup(dbm.getConnection());
			}

			return dbm;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public String T(String key) {
		return TransUtil.T(this.getEnv(), key);
	}

	@Override
	public String getRoleRights(String key, boolean ignoreSpace) {
		String dsn = this.getEnv().getDSNWithNoPrefix();
		// The CDBRights for the current DSN is made on first use. The filter itself comes from it,
		// given this context, the key and the env role ID.
		if (!rightsCache.containsKey(dsn)) {
			rightsCache.put(dsn, new CDBRights());
		}

		CDBRights rights = (CDBRights) rightsCache.get(dsn);
		return rights.getRightsFilter(this, key, this.getEnv().getRoleID(), ignoreSpace);
	}

	public String getErrDes(BillMetaData billMetaData, String key, String msg) throws Throwable {
		BillMetaErrDescription errDesc = billMetaData.getErrDescription();
		if (errDesc.Item(key) != null) {
			String des = errDesc.Item(key).Description;
			if (StringUtil.isBlankOrNull(des)) {
				return msg;
			}

			String str = getMidExp().evaluateString(des);
			// A description that evaluates to blank, true or false is not used as text; the
			// caller's msg is returned instead, as it is for an unknown key or a blank
			// description.
			if (StringUtil.isBlankOrNull(str) || "true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str)) {
				return msg;
			}

			return str;
		}

		return msg;
	}

	@Override
	public Object evaluate(String key, String value) throws Throwable {
		BillDocument doc = getBillDoc();
		BillMetaLinkedTable meta = null;
		if (doc != null) {
			meta = doc.getMetaTable();
		}

		// Without a document, the meta table passed to the evaluator is null.
		return getMidExp().evaluate(meta, EBillProperty.ebpMidEvalExp, key, value);
	}

	@Override
	public boolean evaluateBoolean(String expression, String data) throws Throwable {
		return getMidExp().evaluateBoolean(expression, data);
	}

	@Override
	public IContext createSubContext() throws Throwable {
		// The sub-context takes this context's request, response, env and attri through the
		// IContext constructor; it is not registered with addSubContext here.
		return new MBillContext(this);
	}

	@Override
	public BKRowSet executeSQL(String sql) throws Throwable {
		// Only SQL that starts with select after trimming, in any case, is read; it returns a row
		// set moved to its first row. Every other statement runs as an update and yields null.
		String lowerSql = sql.toLowerCase().trim();

		BKRowSet rs = null;
		if (lowerSql.startsWith("select")) {
			rs = getDBM().getResultSet(sql);
			rs.bkFirst();
			return rs;
		} else {
			getDBM().executeUpdate(sql);
		}

		return rs;
	}

	@Override
	public BKRowSet getPrepareResultSet(String sql, Object[] params) throws Throwable {
		return getDBM().getPrepareResultSet(sql, params);
	}

	@Override
	public int executePrepareUpdate(String sql, Object[] params) throws Throwable {
		return getDBM().executePrepareUpdate(sql, params);
	}

	@Override
	public void doMidSubOperation(BillDocument doc, String ondemandID, Boolean davalue) throws Throwable {
		MBillOperation.MidSubOperationWC(this, doc, ondemandID, davalue);
	}

	public final void logSystemInfo(String ondemandID) {
		MBusinessLog.recordSystemInfo(this, ondemandID);
	}

	public final void logSystemInfoFlagged(String ondemandID) {
		MBusinessLog.recordSystemInfo(this, ondemandID, true);
	}

	public void setIgnoreDBRights(boolean ignoreDBRights) {
		this.ignoreDBRights = ignoreDBRights;
	}

	public boolean isIgnoreDBRights() {
		return ignoreDBRights;
	}

	public void setExtendContext(Object ext) {
		extendContext = ext;
	}

	public Object getExtendContext() {
		return extendContext;
	}

	public final IMidFunction getMidFunction() {
		return midFunction;
	}

	@Override
	public void registerMidFunction(Serializable service) {
		this.midFunction = (IMidFunction) service;
	}

	// 原样抛出受检异常，不做包装
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable propagates unchanged,
		// while callers write throw sneakyThrow(e) to satisfy the compiler.
		throw (T) thrown;
	}
}
