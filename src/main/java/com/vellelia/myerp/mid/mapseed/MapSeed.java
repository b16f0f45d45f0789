/*
 * Hands out unique integer IDs per seed type by delegating to a seedcash registered for that type.
 * The registry is built lazily on the first applySeed call; only type CC is registered, so other
 * types find no entry.
 */
package com.vellelia.myerp.mid.mapseed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

public class MapSeed {
	// 抄送主表ID
	public static final int CC = 0;
	public static final seedcash CCID = new seedcash(CC, "抄送文档");

	private static HashMap<Integer, seedcash> cash = null;

	private static boolean init = false;

	/**
	 * 获取唯一ID,不同的种子类型有各自的ID序列
	 * @param context 
	 * @param seedType 
	 * @return
	 * @throws Throwable 
	 */
	public synchronized static int applySeed(MBillContext context, int seedType)
			throws Throwable {
		// 初始化ID
		if (!init) {
			init(context);
		}
		seedcash _seed = cash.get(seedType);
		return _seed.applySeed(context);
	}

	private static void init(MBillContext _context) throws Throwable {
		// 将各个子模块ID放入库存
		cash = new HashMap<Integer, seedcash>();

		cash.put(CC, CCID); // 抄送

		init = true;
	}

}
