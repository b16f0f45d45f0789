/*
 * Issues increasing IDs for one seed row of table map_seed, reserving them in blocks of 128. Calls
 * inside a reserved block are served from memory; only the first call and each exhausted block
 * touch the database.
 */
package com.vellelia.myerp.mid.mapseed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.sql.PreparedStatement;

class seedcash {

	/**
	 * Key of this seed's row in map_seed.
	 */
	int IDMark = -1; // 种子ID

	String caption = null; // 注释

	private boolean init = false;

	int beginIndex = 0; // 初始值

	int endIndex = 0; // 最大值

	seedcash(int IDMark, String caption) {
		this.IDMark = IDMark;
		this.caption = caption;
	}

	/**
	 * Worked example: stored IDSeed 1000 gives beginIndex 1000, writes back 1128, sets endIndex
	 * 1128 and returns 1001; later calls return 1002 through 1128 without SQL, then the next call
	 * rereads 1128.
	 */
	int applySeed(MBillContext _context) throws Throwable {		
		if (init && beginIndex < endIndex) {
			return ++beginIndex;
		}
		// Runs on its own context built from the caller's, closed in the finally block below.
		MBillContext context = new MBillContext(_context);
		DBManager dbm = context.getDBM();		
		try {
			if (!init || beginIndex == endIndex) // 初始化，或一轮用完时重新读取
			{
				String sql = "select IDSeed from map_seed where ID=" + IDMark;
				BKRowSet rowSet = dbm.getResultSetForUpdate(sql);
				// If there is no row yet, one is inserted holding the end of the first block.
				if (rowSet.bkSize() > 0) {
					rowSet.bkFirst();
					beginIndex = rowSet.bkGetInt(1);
					rowSet.close();
					sql = "update map_seed set IDSeed=? where ID=?";
					PreparedStatement ps = dbm.getConnection().prepareStatement(sql);
					ps.setInt(1, beginIndex + 128);
					ps.setInt(2, IDMark);
					ps.executeUpdate();
					ps.close();
				} else {
					// beginIndex is still 0 on first use, so the new row stores 128 and this call
					// returns 1.
					sql = "insert into map_seed(ID,IDSeed,Description) values(?,?,?)";
					PreparedStatement ps = dbm.getConnection().prepareStatement(sql);
					ps.setInt(1, IDMark);
					ps.setInt(2, beginIndex + 128);
					ps.setString(3, caption);
					ps.executeUpdate();
					ps.close();
				}
				init = true;
			}
			dbm.setComplete();
			// Set after either branch so the fast path above can serve the rest of the block.
			endIndex = beginIndex + 128; // 重新定义最大值
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}finally {
			context.close();
		}
		return ++beginIndex;
	}
}
