/*
 * Hands out increasing integer IDs for one seed row of WF_WorkflowSeed, reserving IntervalWidth
 * numbers at a time. applyID reads the row with getResultSetForUpdate, writes it back advanced by
 * the interval in a sub-context built from the caller's, and then serves numbers from memory until
 * the reserved range is used up. The object has no locking of its own; the callers shown reach it
 * through the synchronized WorkflowSeed.applyID.
 */
package com.vellelia.myerp.workflow.mid.seed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * 持有一个编号种子
 */
public class Seed {
	/**
	 * 编号的间隔长度。即一次保证流程一次预先取Width长度的种子区间。
	 */
	public static final int IntervalWidth = 100;

	private int id = -1;
	private String description = "";

	/**
	 * currentValue is the last number handed out and intervalEnd the last one reserved; both stay
	 * -1 until the first database read.
	 */
	private int currentValue = -1;
	private int intervalEnd = -1;
	private boolean initialized = false;

	public Seed(int id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * 申请一个ID．(该方法会维护该对象内缓存的ID种子，当自身缓存的ID用完时，会与数据库交互）
	 */
	public int applyID(MBillContext ctx) {
		try {
			if (!initialized) {
				//在执行该动作的时候，要在事务中执行。
				MBillContext subCtx = new MBillContext(ctx);
				DBManager dbm = subCtx.getDBM();
				String sql = "select IDSeed from WF_WorkflowSeed where ID=" + this.id;
				try {
					BKRowSet bkrs = dbm.getResultSetForUpdate(sql);
					//如果是第一次，需要插入一项
					if (bkrs.bkSize() <= 0) {
						//首先关闭资源ResultS
						bkrs.close();
						sql = "insert into WF_WorkflowSeed(ID,IDSeed,Description) values(?,?,?)";
						dbm.executePrepareUpdate(sql,
								new Object[] { Integer.valueOf(id), Integer.valueOf(IntervalWidth), this.description });
						currentValue = 0;
						intervalEnd = IntervalWidth;
					} else {
						bkrs.bkFirst();
						currentValue = (bkrs.bkGetInt(1));
						// Example: a stored 300 gives currentValue 300 and intervalEnd 400, writes
						// 400 back, and the following calls return 301 through 400.
						intervalEnd = currentValue + IntervalWidth;
						//更新数据库中的表
						sql = "update WF_WorkflowSeed set IDSeed=" + this.intervalEnd + " where ID=" + id;
						dbm.executeUpdate(sql);
					}
					dbm.setComplete();
					// Set only after the work succeeds, so a failure leaves the seed uninitialized
					// and the next call reads the row again.
					initialized = true;
				} catch (Throwable e) {
					throw BKException.dealEx(e);
				} finally {
					subCtx.close();
				}
			}
			// Reached once every reserved number is used, e.g. currentValue 400 against
			// intervalEnd 400.
			if (currentValue >= intervalEnd) {

				//在执行该动作的时候，要在事务中执行。
				MBillContext subCtx = new MBillContext(ctx);
				DBManager dbm = subCtx.getDBM();
				String sql = "select IDSeed from WF_WorkflowSeed where ID=" + this.id;
				//和数据库通信
				try {
					BKRowSet bkrs = dbm.getResultSetForUpdate(sql);
					bkrs.bkFirst();
					currentValue = (bkrs.bkGetInt(1));
					intervalEnd = currentValue + IntervalWidth;
					//更新数据库中的表
					sql = "update WF_WorkflowSeed set IDSeed=" + this.intervalEnd + " where ID=" + id;
					dbm.executeUpdate(sql);
					dbm.setComplete();
				} catch (Throwable e) {
					throw BKException.dealEx(e);
				} finally {
					subCtx.close();
				}
			}
			return ++currentValue;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	//不声明受检异常，原样抛出
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
