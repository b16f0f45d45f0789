/*
 * Converts between a list of ResultInfoItem and a text of id:info pairs joined by semicolons.
 */
package com.vellelia.myerp.workflow.common;

import com.vellelia.myerp.workflow.model.virtualproperty.ResultInfoItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于帮助解析和构造流程设置数据的属性的辅助类
 */
public class WorkflowSettingHelper {
	/**
	 * Null or empty input gives null rather than an empty list. Each segment is split at its first
	 * colon, so "1:ok;2:a:b" yields (1, "ok") and (2, "a:b"). A segment without a colon makes
	 * substring throw, and a non-numeric id throws NumberFormatException.
	 */
	public static List<ResultInfoItem> parseResultInfoTable(String resultInfoTable) {
		List<ResultInfoItem> resultInfoTableList = null;
		if (resultInfoTable != null && !resultInfoTable.isEmpty()) {
			resultInfoTableList = new ArrayList<ResultInfoItem>();
			String[] infoArray = resultInfoTable.split(";");
			for (String info : infoArray) {
				// resultId:resultInfo
				int seperatorPosition = info.indexOf(":");
				ResultInfoItem item = new ResultInfoItem(Integer.parseInt(info.substring(0, seperatorPosition)),
						info.substring(seperatorPosition + 1));
				resultInfoTableList.add(item);
			}
		}
		return resultInfoTableList;
	}

	/**
	 * Null or empty input gives an empty string; an info containing ";" would split into extra
	 * segments when parsed back.
	 */
	public static String toResultInfoTableString(List<ResultInfoItem> items) {
		String retString = "";
		if (items != null && !items.isEmpty()) {
			Iterator<ResultInfoItem> iter = items.iterator();
			StringBuilder stringBuilder = new StringBuilder();
			ResultInfoItem item;
			boolean append = true;
			while (iter.hasNext()) {
				item = iter.next();
				// The flag leaves the separator off the first pair only, so [(1,"ok"),(2,"no")]
				// becomes "1:ok;2:no".
				if (append) {
					stringBuilder.append(item.getKey() + ":" + item.getInfo());
					append = false;
				} else {
					stringBuilder.append(";" + item.getKey() + ":" + item.getInfo());
				}
			}
			retString = stringBuilder.toString();
		}
		return retString;
	}
}
