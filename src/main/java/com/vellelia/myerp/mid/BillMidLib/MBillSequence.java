/*
 * Hands out increasing numbers per key from the SCM_Sequence table. It reserves a block of values
 * in one database update and serves the rest from an in-memory cache kept per key and step.
 * getSequence checks the license first. It then either takes the next cached value or, holding the
 * class lock, reads the stored value, writes back the end of a new block and caches the remainder.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.LicenseChecker28;
import unnamed.Margins;

public class MBillSequence implements Serializable {
	
	/**
	 * 序列缓存
	 */
	private static Map sequenceCaches = new HashMap();
	
	public static void init(IContext context) throws Throwable {
		
		MBillSequenceInitDatabase.instance.runInitDatabase(context);
	}
	
	/**
	 * 取得计数器下一个自动递增的唯一编号
	 */
	public static int getSequence(MBillContext inMid, String key, Integer start, Integer step) throws Throwable {

		LicenseChecker28.checkLicense(inMid);
		
		// Key and step are joined, so key ORD with step 5 gets its own cache entry "ORD5".
		String cacheKey = key + step;
		
		Margins seq = (Margins)sequenceCaches.get(cacheKey);
		//1.不存在才进行创建 2.同步起来
		if(seq == null) {
			synchronized (sequenceCaches) {
				if((seq = (Margins)sequenceCaches.get(cacheKey)) == null) {
					seq  = new Margins();
					sequenceCaches.put(cacheKey, seq);
				}
			}
		}
		
		synchronized (MBillSequence.class) {
			// seq.left counts calls since the last database fetch, cached ones included, and that
			// count sets the size of the next reserved block.
			seq.left++;
		}
		/**
		 * 1.锁住类
		 * 2.如果没有值则1次性远程取seq.left个
		 * 3.分配一个后剩下seq.left
		 */
		synchronized (MBillSequence.class) {
			int rtn = 0;
			if(seq.top > 0) {
				--seq.top;
				rtn = seq.right;
				seq.right += seq.bottom;
				return rtn;
			}
			else {
				MBillContext mid = new MBillContext(inMid);
				DBManager dbm = null;
				try {
					dbm = mid.getDBM();
					// quotes in the key are doubled so it stays one SQL literal
					String sqlKey = String.valueOf(key).replace("'", "''");
					String sql = "select ID from SCM_Sequence where " + dbm.SQLFormatName("key") + "='" + sqlKey + "'";
					String updateSql = null;
					BKRowSet rs = MBillSequenceInitDatabase.instance.getResultSetForUpdateFirst(mid, sql);
					int num = seq.left;//取出个数
					if (rs.bkSize() == 0) {
						int newSeqVal = start + (num - 1) * step;
						updateSql = "insert into SCM_Sequence values('" + sqlKey + "'," + newSeqVal + ")";
						dbm.executeUpdate(updateSql);
						rtn = start;//因为取的累加前的值
					}
					else {
						rs.bkFirst();
						// The stored ID is the last value already issued. With stored 100, step 5
						// and num 3, this returns 105, stores 115 and caches top 2 and right 110,
						// so later calls get 110 then 115.
						int oldSeqVal = rs.bkGetInt(1) + step;
						int newSeqVal = oldSeqVal + (num - 1) * step;
						updateSql = "update SCM_Sequence set ID=" + newSeqVal + " where "  + dbm.SQLFormatName("key") + "='" + sqlKey + "'";
						dbm.executeUpdate(updateSql);
						rtn = oldSeqVal;//因为取的累加前的值
					}
					dbm.setComplete();
					seq.left -= num;
					if(num > 1) {
						seq.top = num - 1;
						seq.right = rtn + step;
						seq.bottom = step;
					}
				}
				catch(Throwable e){
					if(dbm != null) dbm.setFail();
					throw e;
				}
				finally {
					CloseUtil.close(mid);
				}
				return rtn;
			}
		}
	}
}
