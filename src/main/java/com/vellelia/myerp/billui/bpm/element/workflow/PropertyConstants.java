package com.vellelia.myerp.billui.bpm.element.workflow;

/**
 * Property names are looked up by their string values. Renaming a constant is harmless, but
 * changing a value stops it matching properties stored under the old name.
 */
public class PropertyConstants {

	public static final String DESCRIPTION = "description";
	public static final String CLIENT_ICON ="clientIcon";
	public static final String ATTRIBUTE_COLLECTION = "attributeCollection";
	public static final String CUSTOM_DATA = "customData";
	public static final String EXCEPTION_ENTRIES = "exceptionEntries";
	public static final String PRE_CONDITION = "preCondition";
	public static final String ENABLE_WHEN = "enableWhen";
	
	/*--------------------- BEGIN: BEGIN,END-----------------*/
	public static final String RESULT_INFO_TABLE = "resultInfoTable";
	/*--------------------- END: BEGIN,END-----------------*/
	/*--------------------- BEGIN: UI_TASK-----------------*/
	public static final String ACTION = "action";
	/**
	 * The value is spelled differently from the constant's name. Lookups use the value, so it must
	 * stay exactly as written.
	 */
	public static final String MAIN_BUTTON_VISIBLE = "mainButtonVisable";
	public static final String ASSISTANCE_ACTION = "assistanceAction";
	/**
	 * The value is all lowercase, unlike the camel-case values around it. Keep it exactly as
	 * written.
	 */
	public static final String MULTIPLE_INSTANCE = "multipleinstance";
	public static final String CUSTOM_UI_OPT = "customUIOpt";
	/*--------------------- END: UI_TASK-----------------*/
	/*--------------------- BEGIN: SERVICE_TASK-----------------*/
	public static final String POST_CREATE_WORK_ITEM_TRIGGER = "postCreateWorkItemTrigger";
	public static final String POST_FINISH_WORK_ITEM_TRIGGER = "postFinishWorkItemTrigger";
	public static final String AUTO_TASK = "autoTask";
	public static final String DESC4WORK_ITEM = "desc4WorkItem";
	public static final String CUSTOM_EXECUTE_WORK_ITEM_WRAP = "customExecuteWorkItemWrap";
	/*--------------------- END: SERVICE_TASK-----------------*/
	/*--------------------- BEGIN: USER_TASK & UI_TASK-----------------*/
	public static final String NODE_BILL = "nodeBill";
	public static final String NODE_BILL_KEY = "nodeBillKey";
	public static final String PARTICIPATOR_COLLECTION = "participatorCollection";
	public static final String MOBILE_TASK = "mobileTask";
	/**
	 * The constant is named TIME_OUT, but the stored name is "timeOutCollection".
	 */
	public static final String TIME_OUT = "timeOutCollection";
	/*--------------------- END: USER_TASK & UI_TASK-----------------*/
	/*--------------------- BEGIN: START, JUNGE-----------------*/
	public static final String BUTTON_ICON = "buttonIcon";
	/*--------------------- END: START, JUNGE-----------------*/
	public static final String NODE_CHART_ATTRIBUTE = "nodeChartAttribute";
	
	/**
	 * Readers cast this value to WFBillInfoCollection, so it must always hold one.
	 */
	public static final String BILL_INFO_COLLECTION = "billInfoCollection";
	/**
	 * TWorkflowProperty matches this key ignoring case. It returns the first bill's metaKey in
	 * place of the stored value whenever the collection is not empty.
	 */
	public static final String BILL_INFO_KEY = "billInfoKey";
	
	public static final String JUDGE = "judge";

	/*--------------------- BEGIN: 子流程-----------------*/
	public static final String IS_FORK_MODEL = "isForkModel";
	public static final String SUB_WORK_FLOW_KEY = "subWorkFlowKey";
	public static final String SYNC_MODE = "syncMode";
	public static final String FORK_TYPE = "forkType";
	public static final String JOIN_CONDITION = "joinCondition";
	/*--------------------- END: 子流程-----------------*/
	
	/*--------------------- BEGIN: CONTROL_NODE-----------------*/
	public static final String STATE = "state";
	public static final String OPT_TRIGGER = "optTrigger";
	public final static String OPT_KEY = "optKey";
	/*--------------------- END: CONTROL_NODE-----------------*/
	/*--------------------- BEGIN: VOTE_NODE-----------------*/
	public static final String VOTE_CONDITION_TYPE = "voteConditionType";
	public static final String VOTE_CONDITION = "voteCondition";
	/**
	 * The value uses the spelling "Participater" rather than the constant's "PARTICIPATOR". Keep
	 * it exactly as written.
	 */
	public static final String VOTE_PARTICIPATOR_CONDITION = "voteParticipaterCondition";

	/*--------------------- END: VOTE_NODE-----------------*/
		
	/*--------------------- BEGIN: Process-----------------*/
	public static final String START_CAPTION = "StartCaption";
	public static final String AUDIT_DENY_ROUTE_NODE = "AuditDenyRouteNode";
	public static final String AUDIT_DENY_OPERATION = "AuditDenyOperation";
	
	public static final String IS_MID_DATA_MAP = "isMidDataMap";
	public static final String USERDEFINED_DATA_MAP_BUTTON = "userDefinedDataMapButton";
	public static final String USERDEFINED_DATA_MAP_RUNCLASS = "userDefinedDataMapRunClass";
	public static final String DATA_MAP_COLLECTION = "dataMapCollection";
	public static final String VERSION = "version";
	public static final String DESC4INSTANCE = "desc4Instance";
	public static final String START_ACTION = "startAction";
	public static final String RESERVED_BILL_COLUMN_COLLECTION = "reservedBillColumnCollection";
	public static final String VARIABLE_REF_DICTS = "variableRefDicts";
	public static final String START_CONDITION = "startCondition";
	public static final String WORKITEM_PREACTION = "workitemPreAction";
	public static final String ENTRY_ACTION = "entryAction";
	public static final String START_INSTANCE_ICON = "startInstanceIcon";
	public static final String START_INSTANCE_PRECONDITION = "startInstancePreCondition";
	/*--------------------- END: Process-----------------*/
	
	/*--------------------- BEGIN: Line-----------------*/
	public static final String TRG_NODE = "TrgNode";
	public static final String CONDITION = "Condition";
	public static final String BROKEN_LINE = "BrokenLine";
	public static final String POSITION = "Position";
	/**
	 * The constant's name and its value "AutoSubmit" are spelled differently. The value is what
	 * gets matched.
	 */
	public static final String AUTOSUMBIT = "AutoSubmit";
	public static final String JUDGE_CONDITION_TYPE = "JudgeConditionType";
	/*--------------------- END: Line-----------------*/
	
	public static final String POST_START_MID_ACTION = "PostStartMidAction";
	public static final String SUB_INSTANCE_TRIGGER = "SubInstanceTrigger";
}
