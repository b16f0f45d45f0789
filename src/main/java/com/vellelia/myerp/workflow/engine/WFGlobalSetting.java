/*
 * Reads workflow-wide options from a bill's metadata once, at construction, and exposes them
 * through getters. When the metadata has no workflow setting, every field keeps its initializer
 * and resultInfoMap stays null. Otherwise the result-info table is parsed into a map from result
 * key to caption, and the remaining options are copied from the setting. The map gets four default
 * entries when the table parses to null or empty.
 */
package com.vellelia.myerp.workflow.engine;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.workflow.common.WorkflowSettingHelper;
import com.vellelia.myerp.workflow.model.virtualproperty.ResultInfoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WFGlobalSetting {

	private HashMap resultInfoMap = null;
	private boolean useAcceptMode = true;
	private boolean useRouteLock = true;
	private int minTime = -1;
	private int lowSize = -1;
	private int highSize = -1;
	private String startCondition = "";
	private boolean beginNodeCreateWorkItem = true;
	private boolean endNodeCreateWorkItem = true;

	public WFGlobalSetting(BillMetaData md) {
		BillMetaWorkflowSetting ws = md.getWorkflowSetting();

		if (ws != null) {
			String rStr = ws.getValue("ResultInfoTable");
			List resultList = WorkflowSettingHelper.parseResultInfoTable(rStr);

			// The defaults are -2 pending, 0 not passed, 1 passed and 2 passed with conditions.
			if (resultList == null || resultList.isEmpty()) {
				resultList = new ArrayList();
				resultList.add(new ResultInfoItem(-2, "待处理"));
				resultList.add(new ResultInfoItem(0, "不通过"));
				resultList.add(new ResultInfoItem(1, "通过"));
				resultList.add(new ResultInfoItem(2, "有条件通过"));
			}
			this.resultInfoMap = new HashMap();
			HashMap wsMap = new HashMap();

			Iterator iter = resultList.iterator();

			// A later item whose key was already seen replaces the earlier caption.
			while (iter.hasNext()) {
				ResultInfoItem it = (ResultInfoItem) iter.next();
				this.resultInfoMap.put(it.getKey(), it.getInfo());
			}

			this.useAcceptMode = ws.isUseAccpetMode();
			this.useRouteLock = ws.isUseRouteLock();
			this.minTime = ws.getMinTime();
			this.lowSize = ws.getLowSize();
			this.highSize = ws.getHighSize();
			this.startCondition = ws.getStartCondition();
			this.beginNodeCreateWorkItem = ws.isBeginNodeCreateWorkItem();
			this.endNodeCreateWorkItem = ws.isEndNodeCreateWorkItem();
		}
	}

	/**
	 * Returns null for any key that no item defines.
	 */
	public String getGlobalResultInfo(int key) {
		return ((String) this.resultInfoMap.get(key));
	}

	public boolean isUseAccpetMode() {
		return this.useAcceptMode;
	}

	public boolean isUseRouteLock() {
		return this.useRouteLock;
	}

	public int getMinTime() {
		return this.minTime;
	}

	public int getLowSize() {
		return this.lowSize;
	}

	public int getHighSize() {
		return this.highSize;
	}

	public String getStartCondition() {
		return this.startCondition;
	}

	public boolean isBeginNodeCreateWorkItem() {
		return beginNodeCreateWorkItem;
	}

	public boolean isEndNodeCreateWorkItem() {
		return this.endNodeCreateWorkItem;
	}

}
