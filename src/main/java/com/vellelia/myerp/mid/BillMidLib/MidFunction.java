package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKMSysBase.SysDBQuery;
import com.vellelia.myerp.mid.IMidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.sql.SQLException;
import java.util.TreeMap;

import unnamed.AllMenuByOperatorFunction;
import unnamed.AttachmentUploadFunction2;
import unnamed.BIConfigConvertFunction;
import unnamed.BalanceMigrateFunction;
import unnamed.CacheRefreshFunction;
import unnamed.CalcChargeFunction;
import unnamed.ClearPropertiesCacheFunction;
import unnamed.ConfigPathFormula;
import unnamed.CostingLinkCheckFunction;
import unnamed.CreateMapDataFunction;
import unnamed.CurrentDateFunction;
import unnamed.DBSQLFunction;
import unnamed.DateSqlFunction;
import unnamed.DefaultMidFunction;
import unnamed.DefaultMidFunctionImpl;
import unnamed.DelegatingMidFunction;
import unnamed.DeleteBillFunction;
import unnamed.DeleteLoginSessionFunction;
import unnamed.DeleteObjectFunction2;
import unnamed.FeedBackTableFormula;
import unnamed.FileBankServerPathFunction;
import unnamed.GetOperatorRolesFunction;
import unnamed.ItemFunction;
import unnamed.ItemRightsFilterFunction;
import unnamed.ItemSplitFunction;
import unnamed.LicenseInfoFunction;
import unnamed.LoadObjectFunction2;
import unnamed.LogoutFunction;
import unnamed.MapDataFormula;
import unnamed.MapTaskEvalFunction;
import unnamed.MaxPushChecker;
import unnamed.MidFunctionAdapter;
import unnamed.MidFunctionWrapper;
import unnamed.MigrateAssPropertyFunction;
import unnamed.MigrateBillFunction;
import unnamed.NextStatusFunction;
import unnamed.NoOpMidFunction;
import unnamed.NullMidFunction;
import unnamed.OperatorIdFunction;
import unnamed.OperatorRoleIdFunction;
import unnamed.PeriodSumFunction;
import unnamed.PushFocusValueFunction;
import unnamed.RequestAutoNumberFunction;
import unnamed.RoleIdFunction;
import unnamed.RollDataFunction;
import unnamed.RowSetJoinFunction;
import unnamed.SaveBillDocFunction;
import unnamed.SequenceFunction;
import unnamed.SqlExecFunction;
import unnamed.SqlExecuteFunction;
import unnamed.SsoUserNameFunction;
import unnamed.SysLoginFunctionImpl;
import unnamed.TableNameFunction;
import unnamed.ThreadStartMidFunction;
import unnamed.UniqueRowInserter;
import unnamed.VarExistsFunction;
import unnamed.WFFeedBackBillFunction;
import unnamed.WhileMidFunction;

/**
 * 中间层内置函数。每个函数名对应一个 IMidFunctionImpl，实现类以本对象为所有者构造。
 */
public class MidFunction implements IMidFunction {
	private static final long serialVersionUID = 1L;

	/** 加密狗文件是否存在，VarExists 首次调用时设置 */
	private static Boolean flag = null;
	/** 加密狗模块计数表，VarExists 首次调用时设置 */
	private static HashMapKeyIgnoreCase ignoreCaseCache = null;

	/**
	 * Keys are lower case; eval lower-cases the name before the lookup.
	 */
	private TreeMap<String, IMidFunctionImpl> functions = new TreeMap<String, IMidFunctionImpl>();

	public MidFunction() {
		functions.put("loadobject", new LoadObjectFunction2(this, (byte) 0));
		functions.put("saveobject", new SaveBillDocFunction(this, (byte) 0));
		functions.put("deleteobject", new DeleteObjectFunction2(this, (byte) 0));
		functions.put("deletemultibill", new DeleteBillFunction(this, (byte) 0));
		functions.put("migratebill", new MigrateBillFunction(this, (byte) 0));
		functions.put("migrateassproperty", new MigrateAssPropertyFunction(this, (byte) 0));
		functions.put("balancemigrate", new BalanceMigrateFunction(this, (byte) 0));
		functions.put("getperiodgroupvalue", new PeriodSumFunction(this, (byte) 0));
		functions.put("rolldata", new RollDataFunction(this, (byte) 0));
		functions.put("sequence", new SequenceFunction(this, (byte) 0));
		functions.put("requestautonumber", new RequestAutoNumberFunction(this, (byte) 0));
		functions.put("nextstatus", new NextStatusFunction(this, (byte) 0));
		functions.put("tablename", new TableNameFunction(this, (byte) 0));
		functions.put("iscosted", new CostingLinkCheckFunction(this, (byte) 0));
		functions.put("uniqueinsert", new UniqueRowInserter(this, (byte) 0));

		functions.put("dbsql", new DBSQLFunction(this, (byte) 0));
		functions.put("sqlexecute", new SqlExecuteFunction(this, (byte) 0));
		functions.put("sqlexec", new SqlExecFunction(this, (byte) 0));
		functions.put("datesqlstr", new DateSqlFunction(this, (byte) 0));
		CurrentDateFunction dbDate = new CurrentDateFunction(this, (byte) 0);
		functions.put("dbdate", dbDate);
		functions.put("serverdate", dbDate);
		functions.put("getdbvalue", new MidFunctionAdapter(this, (byte) 0));
		functions.put("dbqueryjoin", new DelegatingMidFunction(this, (byte) 0));
		functions.put("sdbqueryjoin", new MidFunctionWrapper(this, (byte) 0));
		functions.put("rowsetjoin", new RowSetJoinFunction(this, (byte) 0));

		functions.put("curoperatorid", new OperatorIdFunction(this, (byte) 0));
		functions.put("getcurroleid", new RoleIdFunction(this, (byte) 0));
		functions.put("getoperatorroleid", new OperatorRoleIdFunction(this, (byte) 0));
		functions.put("getoperatorroles", new GetOperatorRolesFunction(this, (byte) 0));
		functions.put("getallmenubyoperator", new AllMenuByOperatorFunction(this, (byte) 0));
		functions.put("logout", new LogoutFunction(this, (byte) 0));
		functions.put("dologout", new SysLoginFunctionImpl(this, (byte) 0));
		functions.put("deleteloginsession", new DeleteLoginSessionFunction(this, (byte) 0));
		functions.put("getssousername", new SsoUserNameFunction(this, (byte) 0));

		functions.put("getitemrightsfilter", new ItemFunction(this, (byte) 0));
		functions.put("getitemdbrightsfilter", new ItemRightsFilterFunction(this, (byte) 0));
		functions.put("gettablerightsfilter", new ItemSplitFunction(this, (byte) 0));

		functions.put("wfcreatemapdata", new CreateMapDataFunction(this, (byte) 0));
		functions.put("wffeedbackbill", new WFFeedBackBillFunction(this, (byte) 0));
		functions.put("wffeedbacktable", new FeedBackTableFormula(this, (byte) 0));
		functions.put("wfmapsourcedata", new PushFocusValueFunction(this, (byte) 0));
		functions.put("wfmappusheddata", new PushFocusValueFunction(this, (byte) 1));
		functions.put("wfcanbillbechanged", new MapDataFormula(this, (byte) 0));
		functions.put("wfcheckmaxpush", new MaxPushChecker(this, (byte) 0));
		functions.put("runmaptask", new MapTaskEvalFunction(this, (byte) 0));

		functions.put("getconfigpath", new ConfigPathFormula(this, (byte) 0));
		functions.put("getfilebankserverpath", new FileBankServerPathFunction(this, (byte) 0));
		functions.put("uploadattachment", new AttachmentUploadFunction2(this, (byte) 0));
		functions.put("copydirectory", new ThreadStartMidFunction(this, (byte) 0));
		functions.put("resetconfig", new CacheRefreshFunction(this, (byte) 0));
		functions.put("clearpropertiescache", new ClearPropertiesCacheFunction(this, (byte) 0));
		functions.put("convertbiconfig", new BIConfigConvertFunction(this, (byte) 0));
		functions.put("calccharge", new CalcChargeFunction(this, (byte) 0));
		functions.put("while", new WhileMidFunction(this));
		functions.put("donothing", new NullMidFunction(this, (byte) 0));
		functions.put("alwaysfalse", new NoOpMidFunction(this, (byte) 0));

		functions.put("isdogstyle", new DefaultMidFunction(this, (byte) 0));
		functions.put("getmapdogregistercustomername", new DefaultMidFunctionImpl(this, (byte) 0));
		functions.put("getmapdogregisterinfo", new LicenseInfoFunction(this, (byte) 0));
		functions.put("varexists", new VarExistsFunction(this, (byte) 0));
	}

	/**
	 * An unknown name throws; a null name throws NullPointerException from toLowerCase.
	 */
	public Object eval(MBillContext context, String funcName, Object[] argArray) throws Throwable {
		String name = funcName.toLowerCase();
		IMidFunctionImpl impl = functions.get(name);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + name);
		}
		return impl.eval(context, name, argArray);
	}

	public String[] getNames() {
		return functions.keySet().toArray(new String[0]);
	}

	public static Boolean getFlag() {
		return flag;
	}

	public static void setFlag(Boolean value) {
		flag = value;
	}

	public static HashMapKeyIgnoreCase getIgnoreCaseCache() {
		return ignoreCaseCache;
	}

	public static void setIgnoreCaseCache(HashMapKeyIgnoreCase cache) {
		ignoreCaseCache = cache;
	}

	/**
	 * args[0] is a select statement with '?' markers, args[1..] its values. Returns the first
	 * column of the first row, or null when nothing is found.
	 */
	public static Object getDbValue(MidFunction function, MBillContext context, Object[] args) {
		BKRowSet rs = null;
		try {
			rs = context.getDBM().getPrepareResultSet(VarUtil.toString(args[0]), restArgs(args, 1));
			if (rs == null || !rs.bkFirst()) {
				return null;
			}
			return rs.bkGetObject(1);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			closeQuietly(rs);
		}
	}

	/**
	 * args[0] is a select statement with '?' markers, args[1..] its values. The first column of
	 * every row is joined with ','.
	 */
	public static Object joinResultSetValues(MidFunction function, MBillContext context, Object[] args) throws Throwable {
		BKRowSet rs = context.getDBM().getPrepareResultSet(VarUtil.toString(args[0]), restArgs(args, 1));
		try {
			return joinFirstColumn(rs, ",");
		} finally {
			closeQuietly(rs);
		}
	}

	/**
	 * args[0] is a select statement, args[1] an optional separator (default ','). The first column
	 * of every row is joined; a failed query gives "".
	 */
	public static Object joinSysQueryValues(MidFunction function, MBillContext context, Object[] args) throws SQLException {
		String separator = ",";
		if (args.length > 1 && args[1] != null) {
			separator = VarUtil.toString(args[1]);
		}
		BKRowSet rs = SysDBQuery.queryNoBuildDB(context, VarUtil.toString(args[0]));
		try {
			return joinFirstColumn(rs, separator);
		} finally {
			closeQuietly(rs);
		}
	}

	private static Object[] restArgs(Object[] args, int from) {
		Object[] params = new Object[Math.max(0, args.length - from)];
		System.arraycopy(args, from, params, 0, params.length);
		return params;
	}

	private static String joinFirstColumn(BKRowSet rs, String separator) throws SQLException {
		if (rs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		rs.bkFirst();
		while (!rs.bkIsAfterLast()) {
			if (!first) {
				sb.append(separator);
			}
			first = false;
			sb.append(VarUtil.toString(rs.bkGetObject(1)));
			rs.bkNext();
		}
		return sb.toString();
	}

	private static void closeQuietly(BKRowSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Throwable e) {
			}
		}
	}
}
