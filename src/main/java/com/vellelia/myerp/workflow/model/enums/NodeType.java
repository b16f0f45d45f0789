/*
 * Enumerates the workflow graph element kinds and keeps each kind's exact text in an N_ constant.
 * parse maps that text to a kind and getDefaultNodeCaption maps a kind to a Chinese default
 * caption. Adding a kind needs a constant, an N_ string, a parse branch and a caption case;
 * otherwise parse returns null for it and its caption stays empty.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum NodeType {

	Begin, Task, Decision, DecisionTask, Fork, Join, State, BranchEnd, End, VoteTask, Audit, Embbed, Sub, DataMap, Event, Package, LevelLine, LayerItem, Variant, BillBinding;

	/**
	 * These are the exact texts parse accepts, one per kind; each equals its constant's name(), so
	 * parse(Fork.name()) returns Fork.
	 */
	public final static String N_Begin = "Begin";
	public final static String N_Task = "Task";
	public final static String N_Decision = "Decision";
	public final static String N_DecisionTask = "DecisionTask";
	public final static String N_Fork = "Fork";
	public final static String N_Join = "Join";
	public final static String N_State = "State";
	public final static String N_BranchEnd = "BranchEnd";
	public final static String N_End = "End";
	public final static String N_VoteTask = "VoteTask";
	public final static String N_Audit = "Audit";
	public final static String N_Embbed = "Embbed";
	public final static String N_Sub = "Sub";
	public final static String N_DataMap = "DataMap";
	public final static String N_Package = "Package";
	public final static String N_LevelLine = "LevelLine";
	public final static String N_LayerItem = "LayerItem";
	public final static String N_Variant = "Variant";
	public final static String N_BillBinding = "BillBinding";
	public final static String N_Event = "Event";

	/**
	 * Unlike most parsers in this package, matching is case-sensitive through equals, so "task"
	 * returns null rather than Task. Unknown text also returns null, and a null value throws
	 * NullPointerException. The branches run in a different order from the declaration, but every
	 * key is distinct, so the order does not change the result.
	 */
	public static NodeType parse(final String value) {
		if (value.equals(N_Begin)) {
			return NodeType.Begin;
		} else if (value.equals(N_End)) {
			return NodeType.End;
		} else if (value.equals(N_BranchEnd)) {
			return NodeType.BranchEnd;
		} else if (value.equals(N_Decision)) {
			return NodeType.Decision;
		} else if (value.equals(N_Fork)) {
			return NodeType.Fork;
		} else if (value.equals(N_Join)) {
			return NodeType.Join;
		} else if (value.equals(N_Task)) {
			return NodeType.Task;
		} else if (value.equals(N_DecisionTask)) {
			return NodeType.DecisionTask;
		} else if (value.equals(N_VoteTask)) {
			return NodeType.VoteTask;
		} else if (value.equals(N_State)) {
			return NodeType.State;
		} else if (value.equals(N_Audit)) {
			return NodeType.Audit;
		} else if (value.equals(N_Embbed)) {
			return NodeType.Embbed;
		} else if (value.equals(N_Sub)) {
			return NodeType.Sub;
		} else if (value.equals(N_DataMap)) {
			return NodeType.DataMap;
        } else if (value.equals(N_Package)) {
            return NodeType.Package;
        } else if (value.equals(N_LevelLine)) {
            return NodeType.LevelLine;
        } else if (value.equals(N_LayerItem)) {
            return NodeType.LayerItem;
        } else if (value.equals(N_Variant)) {
            return NodeType.Variant;
        } else if (value.equals(N_BillBinding)) {
            return NodeType.BillBinding;
        } else if (value.equals(N_Event)) {
            return NodeType.Event;
        }
		// Unknown text gives no exception; callers must handle the null.
		return null;
	}
	
	/**
	 * Switching on a null enum throws NullPointerException, so nodeType must not be null. Every
	 * declared kind has a case, so the initial empty caption is returned only for a kind added
	 * without one.
	 */
	public static String getDefaultNodeCaption(NodeType nodeType) {
		String nodeCaption = "";
		switch (nodeType) {
			// The captions are fixed Chinese display labels and are separate from the N_ text keys
			// used by parse.
			case Begin:				nodeCaption = "开始节点"; break;
			case End:				nodeCaption = "结束节点"; break;
			case BranchEnd:			nodeCaption = "分支结束节点"; break;
			case Decision:			nodeCaption = "选择节点"; break;
			case Fork:				nodeCaption = "分支节点"; break;
			case Join:				nodeCaption = "合并节点"; break;
			case Task:				nodeCaption = "任务节点"; break;
			case DecisionTask:		nodeCaption = "决策任务节点"; break;
			case VoteTask:			nodeCaption = "投票节点"; break;
			case State:				nodeCaption = "状态节点"; break;
			case Audit:				nodeCaption = "审批节点"; break;
			case Embbed:			nodeCaption = "嵌入节点"; break;
			case Sub:				nodeCaption = "子流程节点"; break;
			case DataMap:			nodeCaption = "数据映射节点"; break;
			case Package:			nodeCaption = "包节点"; break;
			case LevelLine:			nodeCaption = "层次"; break;
			case LayerItem:			nodeCaption = "层元素节点"; break;
			case Variant:			nodeCaption = "变体节点"; break;
			case BillBinding:		nodeCaption = "单据绑定"; break;
			case Event:				nodeCaption = "等待节点"; break;
		}
		return nodeCaption;
	}

}
