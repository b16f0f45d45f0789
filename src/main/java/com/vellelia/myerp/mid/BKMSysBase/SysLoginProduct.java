/*
 * Keeps the S_ProductLogin rows of a session in step with the bill keys the session currently
 * shows, and re-runs the license check when the resulting product set changes. checkProducts
 * compares previous and current keys in up to three stages: raw bill keys, then configuration
 * names, then the field names expanded from those. It stops at the first stage that finds no
 * change and caches the current keys in a static per-session map. Only a real change reaches
 * syncProductLogins, which diffs the stored rows against the new set, followed by
 * LicenseChecker34.checkLicense. releaseProductLogin and removeProductLogin delete a session's
 * rows, and clearCachedProducts drops its cache entry so the next check starts from nothing.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

import unnamed.ActionThrottle;
import unnamed.LicenseChecker34;
import unnamed.MetaDataHelper2;
import unnamed.StringDecoder6;

/**
 * 描述: 根据当前显示的单据，同步会话的登录产品信息
 */
public final class SysLoginProduct {

	/**
	 * Static and shared by all sessions, this map holds session ID to the raw bill keys last
	 * accepted for that session.
	 */
	private static Map sessionProducts = new HashMap();

	public static void clearCachedProducts(MBillContext ctx) {
		LicenseChecker34.checkByRandom(ctx);

		Env env = ctx.getEnv();
		Integer key = env.getSessionID();
		sessionProducts.remove(key);
	}

	private static void cacheProducts(MBillContext ctx, String[] products) {
		LicenseChecker34.checkByTime(ctx);

		Env env = ctx.getEnv();
		int sessionID = env.getSessionID();

		// Once more than 10000 sessions are cached, the whole map is replaced rather than trimmed,
		// so every session goes through the full comparison again on its next check.
		int size = sessionProducts.size();
		if (size > 10000) {
			sessionProducts = new HashMap();
		}

		sessionProducts.put(sessionID, products);
	}

	public static void checkProducts(MBillContext ctx) throws Throwable {
		LicenseChecker34.checkByHash(ctx);

		Env env = ctx.getEnv();

		String actionName = new StringBuilder().append("checkProduct").append(env.getSessionID()).toString();
		// The method continues only when ActionThrottle.isThrottled5s returns true for this
		// per-session action name, and returns early otherwise.
		if (!ActionThrottle.isThrottled5s(actionName)) {
			return;
		}

		// With both feature checks off, the method returns before any cache or database work.
		if (!YigoLicenseUtil.isSoftInfoEnabled()) {
			if (!YigoLicenseUtil.isRoleCalcEnabled()) {
				return;
			}
		}

		LicenseChecker34.checkByRandom(ctx);

		// The ID is boxed to Integer so the lookup matches the autoboxed keys stored by
		// cacheProducts.
		Integer key = Integer.valueOf(ctx.getEnv().getSessionID());

		String[] prevProducts = (String[]) sessionProducts.get(key);

		String[] currProducts = env.getShowMetaTableKeys();
		// A session with no cache entry yields null, which sameKeys treats as an empty array.
		if (sameKeys(prevProducts, currProducts)) { // 如果之前已经检查过，此次未改变配置，则直接返回。
			return;
		}

		BillMetaData billMetaData = ctx.getBillMetaData();
		String[] prevConfigs = toConfigNames(billMetaData, prevProducts);
		String[] currConfigs = toConfigNames(billMetaData, currProducts);
		// Different bill keys can map to the same configuration: if A and B map to X before and C
		// maps to X now, both arrays become [X], so only the cache is updated and no rows or
		// license are touched.
		if (sameKeys(prevConfigs, currConfigs)) {
			cacheProducts(ctx, currProducts);
			return;
		}

		// Each stage caches currProducts (the raw keys), not the derived arrays, so a repeat of
		// the same view ends at the first comparison.
		String[] prevKeys = expandProductKeys(prevConfigs);
		String[] currKeys = expandProductKeys(currConfigs);
		if (sameKeys(prevKeys, currKeys)) {
			cacheProducts(ctx, currProducts);
			return;
		}

		// T1 记录当前的登录产品信息和session关联
		syncProductLogins(ctx, currKeys);

		// T2 根据最新的配置信息，重新校验许可
		LicenseChecker34.checkLicense(ctx, true);

		// C 成功后，保持本次已检查
		cacheProducts(ctx, currProducts);
	}

	private static void syncProductLogins(MBillContext ctx, String[] currProducts) throws Throwable {
		LicenseChecker34.checkByHash(ctx);

		// A mutable copy is made because matching products are removed from it while the stored
		// rows are scanned.
		List prods = new ArrayList(Arrays.asList(currProducts));

		String sql = "select productCode from S_ProductLogin where sessionID=?";
		Env env = ctx.getEnv();
		int sessionID = env.getSessionID();
		BKRowSet keyRS = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[] { Integer
				.valueOf(sessionID) });

		DBManager dbg = ctx.getDBM();
		BKBookmark[] bookmarks = keyRS.getAllBookmark().toArray(new BKBookmark[0]);
		for (BKBookmark bookmark : bookmarks) {
			String prod = (String) keyRS.bkGetObject(bookmark, 1);
			// For example, with stored {P1, P2} and current {P2, P3}, P2 is kept and dropped from
			// the list, P1 is deleted, and the loop below inserts only P3.
			if (prods.contains(prod)) {
				prods.remove(prod);
				continue;
			}

			dbg.executePrepareUpdate("delete from S_ProductLogin where sessionID=? and productCode=?", new Object[] {
					Integer.valueOf(sessionID), prod });
		}

		Iterator it = prods.iterator();
		while (it.hasNext()) {
			String prod = (String) it.next();
			// The login time is inlined as the database's own current-timestamp expression, while
			// the session and product go in as bound parameters.
			String time = dbg.SQLCurrentTimeStamp(false);

			StringBuilder sb = new StringBuilder();
			sb.append("insert into S_ProductLogin (SessionID, ProductCode, LOGINTIME) ");
			sb.append(" values (?, ?, ").append(time).append(")");
			dbg.executePrepareUpdate(sb.toString(), new Object[] { Integer.valueOf(sessionID), prod });
		}
	}

	/**
	 * A null input returns null, which keeps the cache-miss case flowing into sameKeys as empty.
	 * The set also removes duplicate field names, so each product is inserted at most once.
	 */
	private static String[] expandProductKeys(String[] currProducts) {
		if (currProducts == null) {
			return null;
		}

		Set set = new HashSet();
		for (String key : currProducts) {
			String[] fields = MetaDataHelper2.getFieldNames(key);
			for (String f : fields) {
				set.add(f);
			}
		}
		return (String[]) set.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
	}

	private static String[] toConfigNames(BillMetaData billMetaData, String[] products) {
		if (products == null) {
			return null;
		}

		Set set = new HashSet();
		for (String key : products) {
			// Keys equal to login in any letter case add no configuration name, and repeated
			// configuration names collapse into the set.
			if (key.equalsIgnoreCase("login")) {
				continue;
			}

			String configName = billMetaData.getConfigNameByBillKey(key);
			set.add(configName);
		}
		return (String[]) set.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
	}

	private static boolean sameKeys(String[] keys1, String[] keys2) {
		// A null array counts as length 0, so null and an empty array compare equal.
		int len1 = keys1 == null ? 0 : keys1.length;
		int len2 = keys2 == null ? 0 : keys2.length;
		if (len1 != len2) {
			return false;
		}

		if (len1 == 0) {
			return true;
		}

		// When every position holds the same String reference, the arrays count as equal without
		// any text comparison.
		boolean same = true;
		for (int i = 0; i < len1; ++i) {
			if (keys1[i] == keys2[i]) {
				continue;
			}

			same = false;
			break;
		}
		if (same) {
			return true;
		}

		for (int i = 0; i < len1; ++i) {
			String key1 = keys1[i];
			if (len2 > 0 && !key1.equalsIgnoreCase(keys2[0])) {
				return false;
			}
		}
		return true;
	}

	public static void releaseProductLogin(MBillContext ctx) throws Throwable {
		LicenseChecker34.checkByHash(ctx);

		int sessionID = ctx.getEnv().getSessionID();
		removeProductLogin(ctx, sessionID);
	}

	public static void removeProductLogin(MBillContext ctx, int sessionID) throws Throwable {
		LicenseChecker34.checkByNanoTime(ctx);

		// Uses the same feature gate as checkProducts, so when both checks report false no delete
		// is issued.
		if (!YigoLicenseUtil.isSoftInfoEnabled()) {
			if (!YigoLicenseUtil.isRoleCalcEnabled()) {
				return;
			}
		}

		ProductLoginInitDatabase.INSTANCE
				.executePrepareUpdateFirst(ctx, "delete from S_ProductLogin where sessionID=?",
						new Object[] { Integer.valueOf((sessionID)) });
	}

	/**
	 * The static initializer constructs one instance when this nested class is first initialized,
	 * and no field here keeps it. init builds the s_UseSoftInfo definition, with StartDate,
	 * sMachineCode and two columns named by decoded strings, and issues its create statement
	 * directly.
	 */
	static class InitUseSoftInfoDatabase extends InitDatabase {

		static {
			new InitUseSoftInfoDatabase();
		}

		private InitUseSoftInfoDatabase() {
		}

		protected void init(IContext ctx) throws Throwable {
			MidTable table = new MidTable("s_UseSoftInfo");
			table.addIntField("StartDate");
			table.addIntField(StringDecoder6.decodeText("890947522700882572389"));
			table.addVarcharField("sMachineCode", 50);
			table.addVarcharField(StringDecoder6.decodeText("53271711344239"), 50);

			ctx.getDBM().executeUpdate(DBCreator.CreateTableSQL(ctx.getDBM(), table, 1));
		}
	}
}
