/*
 * Computes a JSON diff that keeps only what the second object changes or adds compared with the
 * first. compare(JSONObject, JSONObject) walks both key sets and passes each value pair to
 * compare(Object, Object). That method sends nested arrays to the list overload and nested objects
 * back through the map overload, and for any other value returns the new value only when it
 * differs. The main method runs the comparison on two JSON files and writes the result to a third.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

public class Comparator {
	/**
	 * Copied from the second object into any non-empty diff so the result can still be matched to
	 * its element; a single changed field yields {field, key, xtype}.
	 */
	private static ArrayList preservedKeys = new ArrayList();

	static {
		preservedKeys.add("key");
		preservedKeys.add("xtype");
	}

	// 进行差异化比较
	public JSONObject compare(JSONObject o0, JSONObject o1) {
		 
		Set set = o0.entrySet();
		Iterator it = set.iterator();
		JSONObject r = new JSONObject();
		boolean needPreserve = false;
		while(it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			String key = (String)e.getKey();
			// Nested arrays and objects always come back non-null, so they are always recorded,
			// possibly as an empty object or a list of nulls.
			Object o = compare(e.getValue(), o1.get(key));
			if(o != null) {
				needPreserve = true;
				r.put(key, o);
			}
		}
		Iterator it1 = o1.keys();
		while(it1.hasNext()) {
			String key = (String)it1.next();
			if(!o0.containsKey(key)) {
				needPreserve = true;
				r.put(key, o1.get(key));
			}
		}
		if(needPreserve) {
			for(String key : (ArrayList<String>)preservedKeys) {
				// 修补一些必须的参数
				r.put(key, o1.get(key));
			}			
		}
		return r;
	}

	public Map compare(Map o0, Map o1) {
		return compare(JSONObject.fromObject(o0), JSONObject.fromObject(o1));
	}

	/**
	 * Scalars are equal when both are blank or null, or when equals() holds; "" against null is no
	 * change, while 1 against "1" returns "1".
	 */
	public Object compare(Object o0, Object o1) {
		if(JSONUtils.isArray(o0) && JSONUtils.isArray(o1)) {
			return compare(JSONArray.fromObject(o0), JSONArray.fromObject(o1));
		} else if(o0 instanceof Map && o1 instanceof Map) {
			return compare((Map)o0, (Map)o1);
		} else {
			boolean eq = StringUtil.isBlankOrNull(o0) && StringUtil.isBlankOrNull(o1)
					|| o0 != null && o0.equals(o1);
			if(!eq) {
				return o1;
			}
		}
		return null;
	}

	/**
	 * Output follows the second list's length and positions: equal items become null, extra items
	 * are appended as they are, and surplus items of the first list are dropped; [1,2] against
	 * [1,3,4] gives [null,3,4].
	 */
	public List compare(List o0, List o1) {
		Iterator it0 = o0.iterator(), it1 = o1.iterator();
		List r = new ArrayList();
		while(it1.hasNext()) {
			Object o = it1.next();
			if(!it0.hasNext()) {
				// 新多出来的就直接放入
				r.add(o);
			} else {
				Object o_new = compare(it0.next(), o);
				r.add(o_new);
			}
		}
		return r;
	}

	public static void main(String[] args) {
		try {
			String encoding = "UTF-8";

			String file0 = "D:/work/branch_web_1_2/web/test/prototype2/data_baksrc.json";

			String file1 = "D:/work/branch_web_1_2/web/test/prototype2/data_baktgt.json";

			String content0 = FileUtil.File2String(file0, encoding);
			String content1 = FileUtil.File2String(file1, encoding);

			System.out.println(content0);
			System.out.println(content1);
			JSONObject json_0 = JSONObject.fromObject(content0);
			JSONObject json_1 = JSONObject.fromObject(content1);
			Comparator cmp = new Comparator();
			json_0 = cmp.compare(json_0, json_1);
			System.out.println(FileUtil.String2File(json_0.toString(),
					"D:/work/branch_web_1_2/web/test/prototype2/data_bak.json", "UTF-8"));
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Rethrows any Throwable unchecked and unwrapped, because the cast to the erased T is never
	 * checked.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable x) throws T {
		throw (T) x;
	}
}
