/*
 * Collects the string names that identify workflow, node and connection-line properties.
 * TWorkflowProperty passes many of these values to addNewProperty when it builds a definition's
 * property list. The same strings are the lookup names for getProperty, getPropertyValue and
 * setPropertyValue. Only the string values reach that code, so renaming a constant is harmless,
 * but editing a value changes which property is created or found. Values mix camelCase, PascalCase
 * and all-lowercase forms, and several differ in wording or spelling from their constant names.
 */
package com.vellelia.myerp.workflow.property;

public class PropertyConstants {
	// 通用属性
	public static final String DESCRIPTION = "description";
	public static final String CLIENT_ICON = "clientIcon";
	public static final String ATTRIBUTE_COLLECTION = "attributeCollection";
	public static final String CUSTOM_DATA = "customData";
	public static final String EXCEPTION_ENTRIES = "exceptionEntries";
	public static final String PRE_CONDITION = "preCondition";
	public static final String ENABLE_WHEN = "enableWhen";
	public static final String RESULT_INFO_TABLE = "resultInfoTable";
	public static final String ACTION = "action";
	/**
	 * This value and the next start with a capital letter, unlike their camelCase neighbours; keep
	 * the casing as written, because the value, not the constant name, identifies the property.
	 */
	public static final String COMMIT_CONDITION = "CommitCondition";
	public static final String ACTIVE_CONDITION = "ActiveCondition";
	/**
	 * The value's spelling differs from the constant name, so refer to it through this constant
	 * rather than retyping the string from the name.
	 */
	public static final String MAIN_BUTTON_VISIBLE = "mainButtonVisable";
	public static final String ASSISTANCE_ACTION = "assistanceAction";
	public static final String MULTIPLE_INSTANCE = "multipleInstance";
	public static final String CUSTOM_UI_OPT = "customUIOpt";
	public static final String POST_CREATE_WORK_ITEM_TRIGGER = "postCreateWorkItemTrigger";
	public static final String POST_FINISH_WORK_ITEM_TRIGGER = "postFinishWorkItemTrigger";
	public static final String AUTO_TASK = "autoTask";
	public static final String AUTO_SUBMIT = "autoSubmit";
	public static final String AUTO_SUBMIT_USER_INFO_FORMULA = "autoSubmitUserInfoFormula";
	public static final String DESC4WORK_ITEM = "desc4WorkItem";
	public static final String CUSTOM_EXECUTE_WORK_ITEM_WRAP = "customExecuteWorkItemWrap";
	public static final String NODE_BILL = "nodeBill";
	public static final String PARTICIPATOR_COLLECTION = "participatorCollection";
	public static final String MOBILE_TASK = "mobileTask";
	/**
	 * The constant name and value differ: TIME_OUT stands for the timeOutCollection property.
	 */
	public static final String TIME_OUT = "timeOutCollection";
	public static final String BUTTON_ICON = "buttonIcon";
	public static final String NODE_CHART_ATTRIBUTE = "nodeChartAttribute";

	public static final String BILL_INFO_COLLECTION = "billInfoCollection";
	public static final String BILL_INFO_KEY = "billInfoKey";
	public static final String JUDGE = "judge";

	// 子流程
	public static final String IS_FORK_MODEL = "isForkModel";
	public static final String SUB_WORK_FLOW_KEY = "subWorkFlowKey";
	public static final String SYNC_MODE = "syncMode";
	public static final String FORK_TYPE = "forkType";

	// 聚合节点
	public static final String GROUP_KEY = "groupkey";
	public static final String JOIN_CONDITION = "joinCondition";

	// 连接线
	public static final String STATE = "state";
	/**
	 * The audit-deny variants are built from the plain names: auditdeny plus state gives
	 * auditdenystate, and that plus optTrigger or optKey gives the two values below.
	 */
	public static final String AUDIT_DENY_STATE = "auditdenystate";
	public static final String OPT_TRIGGER = "optTrigger";
	/**
	 * TWorkflowProperty registers this one with Boolean false, while AUDIT_DENY_STATE and
	 * AUDIT_DENY_STATE_OPT_KEY get empty strings.
	 */
	public static final String AUDIT_DENY_STATE_OPT_TRIGGER = "auditdenystateoptTrigger";
	public static final String OPT_KEY = "optKey";
	public static final String AUDIT_DENY_STATE_OPT_KEY = "auditdenystateoptKey";

	public static final String VOTE_CONDITION_TYPE = "voteConditionType";
	public static final String VOTE_CONDITION = "voteCondition";
	/**
	 * The value is spelled participater, unlike the constant name; match it exactly.
	 */
	public static final String VOTE_PARTICIPATOR_CONDITION = "voteParticipaterCondition";

	// 流程定义
	public static final String START_CAPTION = "StartCaption";
	public static final String AUDIT_DENY_ROUTE_NODE = "AuditDenyRouteNode";
	public static final String AUDIT_DENY_OPERATION = "AuditDenyOperation";
	public static final String IS_MID_DATA_MAP = "isMidDataMap";

	public static final String INSTANCE_SYNC_MODE = "instanceSyncMode";

	/**
	 * The constant is SYNC_TRIGGER_TYPE, but the value is only triggerType.
	 */
	public static final String SYNC_TRIGGER_TYPE = "triggerType";

	public static final String USERDEFINED_DATA_MAP_BUTTON = "userDefinedDataMapButton";
	public static final String USERDEFINED_DATA_MAP_RUNCLASS = "userDefinedDataMapRunClass";

	// 控制节点
	public static final String DATA_MAP_COLLECTION = "dataMapCollection";

	// 流程定义
	public static final String VERSION = "version";
	/**
	 * TWorkflowProperty adds this and each following constant through START_INSTANCE_PRECONDITION
	 * only when onlyShowModel is false, whereas VERSION above is added in both modes.
	 */
	public static final String DESC4INSTANCE = "desc4Instance";
	public static final String START_ACTION = "startAction";
	public static final String RESERVED_BILL_COLUMN_COLLECTION = "reservedBillColumnCollection";
	public static final String VARIABLE_REF_DICTS = "variableRefDicts";
	public static final String START_CONDITION = "startCondition";
	public static final String WORKITEM_PREACTION = "workitemPreAction";
	public static final String ENTRY_ACTION = "entryAction";
	public static final String START_INSTANCE_ICON = "startInstanceIcon";
	public static final String START_INSTANCE_PRECONDITION = "startInstancePreCondition";

	public static final String TRG_NODE = "TrgNode";
	public static final String CONDITION = "Condition";
	public static final String BROKEN_LINE = "BrokenLine";
	public static final String POSITION = "Position";

	/**
	 * The DR_ constants drop their prefix in the value, for example DR_DATASOURCE is DataSource.
	 */
	public static final String BINDING_METAKEY = "MetaKey";
	public static final String DR_DATASOURCE = "DataSource";
	public static final String DR_REFERTYPE = "ReferType";
	public static final String DR_REFERFIELD = "ReferField";
	public static final String DR_SHOWTYPE = "ShowType";
	public static final String DR_ISPRIMARY = "IsPrimary";
	public static final String DR_ISFORFILTER = "IsForFilter";
	public static final String DR_FILTER = "Filter";

	public static final String TRANSITION_TYPE = "TransitionType";
	public static final String TRANSITION_FUNCTION_TYPE = "TransitionFunctionType";

	public static final String BILL_KEY = "BillKey";
	public static final String MAP_RELATION_KEY = "MapRelationKey";

	public static final String PACKAGE_SUB_DIAGRAM = "PackageSubDiagram";
	public static final String IS_OUTSIDE_TASK = "IsOutsideTask";

	public static final String WAITSOURCE = "WaitSource";

	public static final String ACTIONEVENT = "ActionEvent";

	public static final String HORZ_ALIGN = "HorzAlign";
	public static final String VERT_ALIGN = "VertAlign";

	public static final String IS_DATA_SENSE = "IsDataSense";

	public static final String NODE_POST_TRIGGER = "NodePostTrigger";

	/**
	 * TWorkflowProperty gives this and START_INSTANCE_PRECONDITION the strings False and True as
	 * defaults, not booleans.
	 */
	public static final String RESTART_INSTANCE_4BEGINNODE = "ReStartInstance4BeginNode";

	public static final String POSTSTARTUIACTION = "PostStartUIAction";

	public static final String SUB_INSTANCE_TRIGGER = "SubInstanceTrigger";
	public static final String OPEN_WORKITEM_EVENT = "OpenWorkitemEvent";
	
	/**
	 * Added with an empty default as the last entry of a full workflow property list.
	 */
	public static final String RELATION_KEY_MAP_FORMULA = "RelationKeyMapFormula";
}
