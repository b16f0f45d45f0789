/*
 * Hands out blocks of consecutive integer IDs per name and data source. requestID serves requests
 * from a cached range kept in two shared property groups, the next free ID and the last reserved
 * ID, keyed by the data source name without prefix plus the upper-cased name. When the cached
 * range cannot cover a request, RequestSectionID reserves a fresh block of at least 100 IDs from
 * the S_AutoNumber row for that name, taking a new range from S_AutoNumberPool when the row is
 * missing or used up. requestID is static synchronized, so calls to it on this class run one at a
 * time. init creates both tables through SysAutoNumberInitDatabase.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.cache.SharedPropertyGroup;

/**
 * 自动编号
 */
public class SysAutoNumber {

	/**
	 * 请求ID。
	 * 
	 * @param context
	 * @param name
	 * @param amount
	 *            申请的个数
	 * @return 返回起始值
	 * @throws Throwable
	 */
	public static int requestID(IContext context, String name, int amount)
			throws Throwable {
		return requestID(context.getEnv(), name, amount);
	}

	/**
	 * 请求ID。
	 * 
	 * @param env
	 * @param name
	 * @param amount
	 *            申请的个数
	 * @return 返回起始值
	 * @throws Throwable
	 */
	public static synchronized int requestID(Env env, String name, int amount) throws Throwable {
		// Upper-casing makes the cache key and the stored counter name independent of the caller's
		// casing.
		name = name.toUpperCase();
		
		// Zero or negative amounts are rejected before any cache or database access.
		if (amount <= 0) {
			throw new BKError(12345, "", "申请的ID个数不能小于等于零.");
		}

		SharedPropertyGroup spBegin = SPM
				.createPropertyGroup("AutoNumberBegin");
		SharedPropertyGroup spEnd = SPM
				.createPropertyGroup("AutoNumberEnd");

		Object begin = spBegin
				.getProperty(env.getDSNWithNoPrefix() + "." + name);
		Object end = spEnd
				.getProperty(env.getDSNWithNoPrefix() + "." + name);
		// With no cached values the range is begin 1 and end 0, which is empty, so the first
		// request for a name always reserves a block.
		if (begin == null) {
			begin = 1;
		}
		if (end == null) {
			end = 0;
		}

		RefParameter<Integer> refBeginID = new RefParameter<Integer>();
		RefParameter<Integer> refEndID = new RefParameter<Integer>();

		// The cache covers the request while begin + amount - 1 <= end. For begin 151 and end 200,
		// amount 50 gives 201 > 201, which is false, so IDs 151 to 200 come from the cache. Amount
		// 51 gives 202 > 201, so a new block is reserved. That block is the requested amount when
		// above 100, otherwise 100, and it replaces the cached one.
		if ((Integer) begin + amount > (Integer) end + 1) {
			if (amount > 100) {
				RequestSectionID(env, name, amount, refBeginID, refEndID);
			} else {
				RequestSectionID(env, name, 100, refBeginID, refEndID);
			}

			begin = refBeginID.getValue();
			end = refEndID.getValue();

			if (begin == null) {
				begin = 1;
			}
			if (end == null) {
				end = 0;
			}
		}

		// The caller gets the block's first ID. The cache then advances past the amount handed
		// out, while end keeps the last reserved ID.
		int _begin = (Integer) begin;
		spBegin.putProperty(env.getDSNWithNoPrefix() + "." + name,
				(int) begin + amount);
		spEnd.putProperty(env.getDSNWithNoPrefix() + "." + name, end);

		return _begin;
	}

	/**
	 * 申请ID区间。
	 * 
	 * @param env
	 * @param name
	 * @param quantity
	 * @param beginID
	 * @param endID
	 * @throws Throwable
	 */
	private static void RequestSectionID(Env env, String name, int quantity,
			RefParameter<Integer> beginID, RefParameter<Integer> endID)
			throws Throwable {
		// Names over 30 characters are replaced by the first 29 characters of their
		// ByteUtil.security2HexString form, so they fit the 30-character Name column of
		// s_autonumber.
		if (name.length() > 30) {
			name = ByteUtil.security2HexString(name).substring(0, 29);
		}

		int iBeginID = 1;
		IContext context = null;
		BKRowSet rowset = null;
		BKRowSet rowsetPool = null;

		try {
			// The reservation runs in its own MBillContext. It is marked complete on success,
			// marked failed on any throwable, and closed in every case.
			context = new MBillContext(env);

			String sqlExecQuery = "SELECT NumberValue, EndNumber FROM S_AutoNumber WHERE Name = '"
					+ name.replace("'", "''") + "'";
			rowset = SysAutoNumberInitDatabase.instance
					.getResultSetForUpdateFirst(context, sqlExecQuery);
			if (rowset.bkSize() == 0) { // Insert database.
				// On first use of a name, this picks the pool range with the lowest IniStartNumber
				// that can still hold quantity IDs. With quantity 100 and a range of 10000 to
				// 999999999, 10100 <= 1000000000 holds.
				String sqlExecQuerySP = "SELECT IniStartNumber, IniEndNumber, IniWarnNumber FROM S_AutoNumberPool WHERE (IniStartNumber + "
						+ quantity
						+ " <= IniEndNumber + 1) "
						+ "ORDER BY IniStartNumber";
				rowsetPool = SysAutoNumberInitDatabase.instance
						.getResultSetForUpdateFirst(context, sqlExecQuerySP);
				if (rowsetPool.bkSize() == 0) {
					throw new BKError(12345, "", "AutoNumberPool not config.");
				}

				rowsetPool.bkFirst();
				int iAutoNumberPoolBegin = rowsetPool
						.bkGetInt("IniStartNumber");
				int iAutoNumberPoolEnd = rowsetPool.bkGetInt("IniEndNumber");
				int iAutoNumberPoolWarn = rowsetPool.bkGetInt("IniWarnNumber");

				String sqlExecUpdate = "INSERT INTO S_AutoNumber (Name, NumberValue, EndNumber, WarnNumber) VALUES (?, ?, ?, ?)";
				// The new counter row stores the next free value, start + quantity, and copies the
				// range end and warn number from the pool.
				context.executePrepareUpdate(sqlExecUpdate, new Object[] {
						name, iAutoNumberPoolBegin + quantity,
						iAutoNumberPoolEnd, iAutoNumberPoolWarn });

				iBeginID = iAutoNumberPoolBegin;
			} else { // Update database.
				rowset.bkFirst();
				int iNumberValue = rowset.bkGetInt("NumberValue");
				int iEndNumber = rowset.bkGetInt("EndNumber");

				// The stored range is used up when the next value plus quantity passes EndNumber +
				// 1. For example, NumberValue 950, EndNumber 1000 and quantity 100 give 1050 >
				// 1001.
				if (iNumberValue + quantity > iEndNumber + 1) {
					// Only pool ranges starting above the current EndNumber qualify, so the
					// counter moves forward rather than back into an earlier range.
					String sqlExecQuerySP = "SELECT IniStartNumber, IniEndNumber, IniWarnNumber FROM S_AutoNumberPool WHERE (IniStartNumber + "
							+ quantity
							+ " <= IniEndNumber + 1) "
							+ "AND (IniStartNumber > "
							+ iEndNumber
							+ ") "
							+ "ORDER BY IniStartNumber";
					rowsetPool = SysAutoNumberInitDatabase.instance
							.getResultSetForUpdateFirst(context,
									sqlExecQuerySP);
					if (rowsetPool.bkSize() == 0) {
						throw new BKError(12345, "",
								"AutoNumberPool not config.");
					}

					rowsetPool.bkFirst();
					int iAutoNumberPoolBegin = rowsetPool
							.bkGetInt("IniStartNumber");
					int iAutoNumberPoolEnd = rowsetPool.bkGetInt("IniEndNumber");
					int iAutoNumberPoolWarn = rowsetPool
							.bkGetInt("IniWarnNumber");

					String sqlExecUpdate = "UPDATE S_AutoNumber SET NumberValue = ?, EndNumber = ?, WarnNumber = ? WHERE Name = ?";
					context.executePrepareUpdate(sqlExecUpdate, new Object[] {
							iAutoNumberPoolBegin + quantity, iAutoNumberPoolEnd,
							iAutoNumberPoolWarn, name });

					iBeginID = iAutoNumberPoolBegin;
				} else {
					// When enough room remains, the stored value is advanced in SQL, and the value
					// read before the update is the block start.
					String sqlExecUpdate = "UPDATE S_AutoNumber SET NumberValue = (NumberValue + ?) WHERE Name = ?";
					context.executePrepareUpdate(sqlExecUpdate, new Object[] {
							quantity, name });

					iBeginID = iNumberValue;
				}
			}

			if (rowset != null) {
				rowset.close();
				rowset = null;
			}
			if (rowsetPool != null) {
				rowsetPool.close();
				rowsetPool = null;
			}

			// endID is inclusive: a block starting at 10000 with quantity 100 ends at 10099.
			beginID.setValue(iBeginID);
			endID.setValue(iBeginID + quantity - 1);

			context.setComplete();
		} catch (Throwable ex) {
			if (context != null) {
				context.setFail();
			}

			throw ex;
		} finally {
			CloseUtil.close(context);
		}
	}

	/**
	 * 初始化。
	 * 
	 * @param context
	 * @throws Throwable
	 */
	public static void init(IContext context) throws Throwable {
		// Table creation is delegated to the shared SysAutoNumberInitDatabase instance.
		SysAutoNumberInitDatabase.instance.runInitDatabase(context);
	}

}
