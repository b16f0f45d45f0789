/*
 * Hands out IDs from per-key in-memory pools that are filled in blocks from
 * SysAutoNumber.requestID. One variant takes an Env and the other an MBillContext, and both share
 * the static CACHE, so a key's pool serves both. main draws IDs for the key TEST in two runs of
 * different block sizes.
 */
package com.vellelia.myerp.mid;

import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SysAutoIDUtil {

	public static void main(String[] args) throws Throwable {
		Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		for (int i = 0; i < 10; i++) {
			int id = genNewID(env, "TEST", 100);
			System.out.println(i + ":" + id);
		}
		for (int i = 0; i < 90; i++) {
			int id = genNewID(env, "TEST", 10);
			System.out.println(i + ":" + id);
		}
	}

	private static Map<String, List<Integer>> CACHE = new ConcurrentHashMap<String, List<Integer>>();

	public static int genNewID(Env env, String edge, int range) throws Throwable {
		List<Integer> list = null;
		// The second check under the CACHE lock makes every caller for a key get the same list.
		if (!CACHE.containsKey(edge)) {
			synchronized (CACHE) {
				if (!CACHE.containsKey(edge))
					CACHE.put(edge, new ArrayList<Integer>());
			}
		}
		list = CACHE.get(edge);
		// Locking only the key's list lets different keys refill at the same time. remove(0)
		// returns the lowest pooled ID, and range only matters when the pool is empty.
		synchronized (list) {
			if (list.size() == 0) {
				// A range of 1 or less counts as 100. The list holds every ID from firstID to lastID
				// inclusive, so firstID=5 and lastID=105 give 101 IDs.
				int size = range <= 1 ? 100 : range;
				int firstID = SysAutoNumber.requestID(env, edge, size + 1);
				int lastID = firstID + size;
				for (int id = firstID; id <= lastID; id++)
					list.add(id);
			}
			return list.remove(0);
		}
	}

	public static int genNewID(MBillContext context, String edge, int range) throws Throwable {
		List<Integer> list = null;
		if (!CACHE.containsKey(edge)) {
			synchronized (CACHE) {
				if (!CACHE.containsKey(edge))
					CACHE.put(edge, new ArrayList<Integer>());
			}
		}
		list = CACHE.get(edge);
		synchronized (list) {
			if (list.size() == 0) {
				int size = range <= 1 ? 100 : range;
				// The refill is the same as in the Env variant: a range of 10 requests 11 IDs and
				// pools firstID to firstID+10.
				int firstID = SysAutoNumber.requestID(context, edge, size + 1);
				int lastID = firstID + size;
				for (int id = firstID; id <= lastID; id++)
					list.add(id);
			}
			return list.remove(0);
		}
	}

}
