/*
 * Carries named parameters between plugin steps, plus a flag saying whether the bill entry should
 * run, which is true by default. The map is created only on the first addParameter call. The P_
 * constants are string keys for that map.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

/**
 * MidPlugin增加的上下文对象，用于动态传递参数。
 *
 */

public class PluginContext {

	/** 参数对象 */
	private HashMapKeyIgnoreCase<Object> mapParameter = null;

	/** 流程中操作节点执行的输出单据参数对象 */
	public static final String P_WorkItem = "WorkItem";
	/** 流程中工作项锁参数对象 */
	public static final String P_WorkItemLock = "WorkItemLock";
	/** 线下流程新建单据需要传递的参数：NodeNewBillOpt */
	public static final String P_NodeNewBillOpt = "NodeNewBillOpt";
	/** 子流程所使用的流程Key */
	public static final String P_SubWorFlowKey = "SubWorkFlowKey";
	/** 流程中操作节点执行的输入子流程单据参数对象 */
	public static final String P_SubWorkFlowBillKey = "SubWorkFlowBillKey";
	/** 流程中主流程的流程实例号。 */
	public static final String P_ParentInstanceID = "ParentInstanceID";
	/** 退单是否可用，True-表示可以退单，False-表示不可以退单 */
	public static final String P_ReturnEnable = "ReturnEnable";
	/** 单据点击某项时自定义操作。 */
	public static final String P_CustomEntryOpt = "CustomEntryOpt";
	/** 单据的第一次进入表单快模式，单据的计算公式的InitialValue和ValueChanged标记 */
	public static final String P_InitFormula = "InitFormula";
	/** 单据的业务参数 */
	public static final String P_BillPara = "BillPara";
	/** 赋予单据打开时，是否是模式窗口属性 */
	public static final String P_ShowModal = "ShowModal";

	/**
	 * Creates the map lazily, so a new context holds no map until the first put.
	 */
	public void addParameter(String sKey, Object obj) {
		if (mapParameter == null) {
			mapParameter = new HashMapKeyIgnoreCase<Object>();
		}
		mapParameter.put(sKey, obj);
	}

	/**
	 * Returns null before any addParameter call without touching the map, and otherwise whatever
	 * the map returns for the key.
	 */
	public Object getParameter(String sKey) {
		if (mapParameter != null) {
			return mapParameter.get(sKey);
		}
		return null;
	}

	/**
	 * Public, so it can be changed directly as well as through the accessors below; defaults to
	 * true.
	 */
	public boolean _execEntry = true;

	/**
	 * 是否执行单据的操作
	 */
	public void setExecEntry(boolean execEntry) {
		_execEntry = execEntry;
	}

	public boolean isExecEntry() {
		return _execEntry;
	}

}
