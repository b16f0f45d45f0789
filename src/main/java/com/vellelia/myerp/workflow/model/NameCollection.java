/*
 * Gives each element and property name of the workflow model its own public static final String;
 * the class has no methods and no other state. Every value is a string literal and so a
 * compile-time constant, which Java copies into each class that refers to it; after a value
 * changes, those classes must be recompiled or they keep the old text. Matching depends only on
 * the literal value, not on the constant's identifier. Several constants hold the same value (four
 * hold "MetaKey"), so they match the same name, and changing one of them alone makes them diverge.
 */
package com.vellelia.myerp.workflow.model;

/*
 * 封装工作流流程定义、流程实例和工作项对象的所有元素名称和属性名称
 * 包含基本元素和基本属性名称的定义，所有所用到的元素和属性名称全部定议在此处
 */
public class NameCollection {
	// Workflow
	public static final String WORK_FLOW = "WorkFlow";
	
	// Workflow Proeprties
	public static final String WORK_FLOW_PROPERTIES = "WorkflowProperties";
	/**
	 * The value ends in SaveAsNode, not SaveType as the constant name reads; lookups match the
	 * value "WorkflowPropertiesSaveAsNode".
	 */
	public static final String WORK_FLOW_SAVE_TYPE = "WorkflowPropertiesSaveAsNode";
	
	public static final String VERSION = "Version";
	public static final String KEY = "Key";
	public static final String VALUE = "Value";
	/**
	 * Holds the same "Caption" as BP_METACAPTION, so both constants match one name; changing
	 * either value alone splits them.
	 */
	public static final String CAPTION = "Caption";
	public static final String DESC_4_INSTANCE = "Desc4Instance";
	public static final String BILL_KEY = "BillKey";
	public static final String START_ACTION = "StartAction";
	public static final String AUDIT_DENY_ROUTE_NODE = "AuditDenyRouteNode";	
	public static final String VARIABLE_REF_DICTS = "VariableRefDicts";
	public static final String BILL_COLUMN = "BillColumn";
	public static final String RESERVED_COLUMN = "ReservedColumn";
	public static final String RESERVED_BILL_COLUMN = "ReservedBillColumn";
	public static final String RESERVED_BILL_COLUMN_COLLECTION = "ReservedBillColumnCollection";
	public static final String WORKFLOW_APPLY_COLLECTION = "WorkFlowApplyCollection";
	public static final String WORKFLOW_APPLY = "WorkFlowApply";
	public static final String BILL_PERM_COLLECTION = "BillPermCollection";
	public static final String BILL_PERM = "BillPerm";
	public static final String BILL_PERM_DETAIL_COLLECTION = "BillPermDetailCollection";
	public static final String BILL_PERM_DETAIL = "BillPermDetail";
	public static final String START_CONDITION = "StartCondition";
	public static final String WORKITEM_PREACTION = "WorkitemPreAction";
	public static final String ENTRY_ACTION = "EntryAction";
	/**
	 * Same value as BILL_INFO_KEY further down, so either constant finds the same "BillInfoKey"
	 * name.
	 */
	public static final String BILLINFOKEY = "BillInfoKey";
	public static final String AUDITDENYOPERATION = "AuditDenyOperation";
	public static final String TYPE_INFO = "TypeInfo";
	public static final String RESTART_INSTANCE_4BEGINNODE = "ReStartInstance4BeginNode";
	public static final String POSTSTARTUIACTION = "PostStartUIAction";
	public static final String POSTSTARTMIDACTION = "PostStartMidAction";
	public static final String RELATION_KEY_MAP_FORMULA = "RelationKeyMapFormula";
	
	// Node Types
	public static final String BILL = "Bill";
	public static final String AUDIT = "Audit";
	public static final String BEGIN = "Begin";
	/**
	 * "BranchEnd" and END's "End" are distinct values, so a string equal to one never equals the
	 * other.
	 */
	public static final String BRANCH_END = "BranchEnd";
	public static final String DECISION = "Decision";
	public static final String DECISION_TASK = "DecisionTask";
	public static final String EMBBED = "Embbed";
	public static final String END = "End";
	public static final String FORK = "Fork";
	public static final String JOIN = "Join";
	
	public static final String STATE = "State";
	public static final String SUB = "Sub";
	public static final String DATA_MAP = "DataMap";
	public static final String TASK = "Task";
	public static final String VOTE_TASK = "VoteTask";
	
	/**
	 * Package, LevelLine and LayerItem have mixed-case identifiers unlike the upper-case constants
	 * around them, and Java code must refer to them with that exact casing.
	 */
	public static final String Package = "Package";
	
	public static final String LevelLine = "LevelLine";
	
	public static final String LayerItem = "LayerItem";
	
	public static final String VARIANT = "Variant";
	
	public static final String BILL_BINDING = "BillBinding";
	
	public static final String EVENT = "Event";

	public static final String TAG = "Tag";

	public static final String SWIMLINE_KEY = "SwimlineKey";

	public static final String DATA_SENSE = "DataSense";
	public static final String NODE_POST_TRIGGER = "NodePostTrigger";
	public static final String COMMIT_CONDITION = "CommitCondition";
	public static final String ACTIVE_CONDITION = "ActiveCondition";
	
	//工作流启动集合属性
	public static final String BP_WORKFLOW_KEY = "WorkflowKey";
	public static final String BP_WORKFLOW_ID = "WorkflowID";
	public static final String BP_WORKFLOW_CAPTION = "WorkflowCaption";
	public static final String BP_WORKFLOW_ENTRYNODEKEY = "WorkflowEntryNodeKey";
	
	//工作流元数据事件集合属性
	public static final String BP_METAKEY = "MetaKey";
	/**
	 * "Caption" here equals CAPTION, and the next two values, "Action" and "CustomData", equal
	 * ACTION and CUSTOM_DATA, so they match the same names as those general constants.
	 */
	public static final String BP_METACAPTION = "Caption";
	public static final String BP_ENTRY_ACTION = "Action";
	public static final String BP_ENTRY_CUSTOM_DATA = "CustomData";
	
	public static final String ASSISTOPTMODELKEY = "AssistOptModelKey";
	public static final String ASSISTOPTMODELENABLE = "AssistOptModelEnable";
	public static final String DOAUTOPUSH = "DoAutoPush";
	public static final String DORESERVE = "DoReserve";
	public static final String OPTTRIGGER = "OptTrigger";
	public static final String OPTKEY = "OptKey";

	public static final String ID = "ID";
	public static final String LAYER_INDEX = "LayerIndex";
	/**
	 * "Action" is also the value of BP_ENTRY_ACTION and EXCEPTION_ACTION; all three resolve to one
	 * string.
	 */
	public static final String ACTION = "Action";

	public static final String NODE_BILL_KEY = "NodeBillKey";
	public static final String NODE_BILL_TYPE = "NodeBillType";
	public static final String NODE_BILL_SRC = "NodeBillSrc";
	public static final String DESC_4_WORK_ITEM = "Desc4WorkItem";
	public static final String AUTO_TASK = "AutoTask";
	public static final String PRE_CONDITION = "PreCondition";
	public static final String ENABLE_WHEN = "EnableWhen";
	
	/**
	 * OPT_PERMISSION_COLLECTION is OPT_PERMISSION's value plus "Collection", the same pairing as
	 * TRANSITION, PARTICIPATOR, ATTRIBUTE, SHAPE and the head, entry and custom info names.
	 */
	public static final String OPT_PERMISSION_COLLECTION = "OptPermissionCollection";
	public static final String OPT_PERMISSION = "OptPermission";
	public static final String UI_OPT_KEY = "UIOptKey";
	/**
	 * Shares "Enable" with BILLPERMDETAIL_ENABLE, just as the next two constants share "Visible"
	 * and "Editable" with BILLPERMDETAIL_VISIBLE and BILLPERMDETAIL_EDITABLE.
	 */
	public static final String ENABLE = "Enable";
	
	public static final String DATA_PERMISSION_COLLECTION = "DataPermissionCollection";
	public static final String DATA_PERMISSION = "DataPermission";
	public static final String FIELD = "Field";
	/**
	 * The identifier is written VISIBlE, with a lower-case l, and must be referred to exactly so;
	 * its value is the ordinary "Visible".
	 */
	public static final String VISIBlE = "Visible";
	public static final String EDITABLE = "Editable";
	
	public static final String POST_CREATE_WORK_ITEM_TRIGGER = "PostCreateWorkItemTrigger";
	public static final String POST_FINISH_WORK_ITEM_TRIGGER = "PostFinishWorkItemTrigger";
	public static final String CUSTOM_UI_OPT = "CustomUIOpt";
	
	public static final String CUSTOM_EXECUTE_WORK_ITEM = "CustomExecuteWorkItem";
	public static final String CUSTOM_EXECUTE_WORK_ITEM_FORMULA = "CustomExecuteWorkItemFormula";
	
	public static final String RESULT_INFO_TABLE="ResultInfoTable";
	
	public static final String RECALL_ENABLE = "RecallEnable";
	public static final String DESC4RECALL = "Desc4Recall";
	public static final String RECALL_CLIENT_ACTION = "RecallClientAction";
	public static final String RECALL_ACTION = "RecallAction";
	
	public static final String MOBILE_TASK= "MobileTask";

	public static final String AUTO_SUBMIT= "AutoSubmit";
	public static final String AUTO_SUBMIT_USER_INFO_FORMULA= "AutoSubmitUserInfoFormula";
	
	public static final String JUDGE_CONDITION = "JudgeCondition";
	public static final String JUDGE_CONDITION_TYPE = "JudgeConditionType";
	/**
	 * The stored name starts with a lower-case letter, so an exact comparison only matches
	 * "isForkModel", not an upper-case variant.
	 */
	public static final String IS_FORK_MODEL = "isForkModel";
	public static final String JOIN_COUNT = "JoinCount";
	public static final String CLEAR_PEER_TASK = "ClearPeerTask";
	public static final String FORK_TYPE = "ForkType";
	
	public static final String GROUP_KEY = "GroupKey";
	
	public static final String VOTE_CONDITION_TYPE = "VoteConditionType";
	public static final String VOTE_CONDITION = "VoteCondition";
	public static final String VOTE_PARTICIPATER_CONDITION = "VoteParticipaterCondition";

	public static final String SUB_WORK_FLOW_KEY = "SubWorkFlowKey";
	public static final String START_CAPTION = "StartCaption";
	/**
	 * "mode" is the only all-lower-case value in this sub-workflow group.
	 */
	public static final String MODE = "mode";
	public static final String SUB_BILL_KEY = "SubBillKey";
	public static final String SUB_INSTANCE_TRIGGER = "SubInstanceTrigger"; 
	/**
	 * WAITSOURCE holds "WaitSourceType", with a Type suffix the constant name lacks.
	 */
	public static final String WAITSOURCE = "WaitSourceType"; 

	//工作项定义的事件定义集合
	public static final String ACTIONEVENT = "ActionEvent";
	
	// Bpm Defintion Entry
	public static final String POSITION = "Position";
	
	public static final String TRANSITION = "Transition";
	public static final String TRANSITION_COLLECTION = "TransitionCollection";
	public static final String CONDITION = "Condition";
	public static final String TRG_NODE = "TrgNode";
	public static final String TRANSITION_TYPE = "TransitionType";
	public static final String TRANSITION_FUNCTION_TYPE = "TransitionFunctionType";
	
	public static final String PARTICIPATOR_COLLECTION = "ParticipatorCollection";
	public static final String PARTICIPATOR = "Participator"; 
	/**
	 * EXCEPTION_TYPE holds the same "Type", so both constants match one name.
	 */
	public static final String TYPE = "Type";
	public static final String SCOPE = "Scope";
	
	public static final String LINKED_DICT_KEY = "LinkedDictKey";
	
	public static final String CONTENT = "Content";
	
	public static final String ATTRIBUTE_COLLECTION = "AttributeCollection";
	public static final String ATTRIBUTE = "Attribute";
	public static final String NAME = "Name";
	public static final String DESCRIPTION = "Description";
	public static final String CLIENT_ICON = "ClientIcon";
	public static final String CUSTOM_DATA = "CustomData";
	public static final String SOURCE_TYPE = "SourceType";
	/**
	 * "sourceBill" and "sourceField" start lower-case, while the SOURCE_TYPE value just above is
	 * "SourceType"; each constant carries its own casing.
	 */
	public static final String SOURCE_BILL = "sourceBill";
	public static final String SOURCE_FIELD = "sourceField";
	public static final String DATA_TYPE = "DataType";
	public static final String INIT_VALUE_TYPE = "InitValueType";
	public static final String INIT_VALUE_TYPE_DEF = "InitValueTypeDef";
	public static final String INIT_VALUE = "InitValue";
	public static final String FEEDBACK_TYPE = "FeedbackType";
	public static final String FEEDBACK_BILL = "FeedbackBill";
	public static final String FEEDBACK_FIELD = "FeedbackField";
	public static final String IS_PASS_THROUGH = "IsPassThrough";
	
	// Exception Entry
	public static final String EXCEPTION_ENTRIES = "ExceptionEntries";
	/**
	 * The value is just "Entry"; the Exception prefix lives only in the identifier and in
	 * EXCEPTION_ENTRIES's value.
	 */
	public static final String EXCEPTION_ENTRY = "Entry";
	public static final String EXCEPTION_TYPE = "Type";
	public static final String EXCEPTION_ACTION = "Action";
	public static final String EXCEPTION_ROUTE = "Route";

	// Permission Entry
	public final static String BILLPERM_METAKEY = "MetaKey";
	/**
	 * NodeID and SrcNodeID repeat in the permission detail group as BILLPERMDETAIL_NODEID and
	 * BILLPERMDETAIL_SRCNODEID. The MetaKey just above is also the value of BP_METAKEY,
	 * BILLPERMDETAIL_METAKEY and BINDING_METAKEY.
	 */
	public final static String BILLPERM_NODEID = "NodeID";
	public final static String BILLPERM_SRCNODEID = "SrcNodeID";
	public final static String BILLPERM_HASPERM = "HasPerm";

	// Permission Detail Entry
	public final static String BILLPERMDETAIL_METAKEY = "MetaKey";
	public final static String BILLPERMDETAIL_NODEID = "NodeID";
	public final static String BILLPERMDETAIL_SRCNODEID = "SrcNodeID";
	public final static String BILLPERMDETAIL_PERMTYPE = "PermType";
	public final static String BILLPERMDETAIL_PERMKEY = "PermKey";
	public final static String BILLPERMDETAIL_ENABLE = "Enable";
	public final static String BILLPERMDETAIL_VISIBLE = "Visible";
	public final static String BILLPERMDETAIL_EDITABLE = "Editable";
	
	// AssistanceItem Entry
	public final static String ASSISTANCE_COLLECTION = "AssistanceCollection";
	public final static String ASSISTANCE_ACTION = "AssistanceAction";
	
	//版本不一致的节点KEY集合
	public final static String NODE_ID_USED_MARK = "NodeIDUsedMark";
	
	//工作项是否可以主动提交
	public final static String IS_MAIN_BUTTON_VISABLE = "IsMainButtonVisable";
	
	// TimeOutItem Entry
	public final static String TIME_OUT_COLLECTION = "TimeOutCollection";
	/**
	 * TIME_OUT names the item, and TIME_OUT_COLLECTION above is its value plus "Collection".
	 */
	public final static String TIME_OUT = "TimeOut";
	public final static String TIME_OUT_SAVE_TYPE = "TimeOutSaveType";
	public final static String TIME_OUT_ACTION_TYPE = "TimeOutActionType";
	public final static String TIME_OUT_ENABLE = "TimeOutEnable";
	public final static String TIME_OUT_TIME_TYPE = "TimeOutTimeType";
	public final static String TIME_OUT_YEAR = "TimeOutYear";
	public final static String TIME_OUT_MON = "TimeOutMon";
	public final static String TIME_OUT_WEEK = "TimeOutWeek";
	public final static String TIME_OUT_DAY = "TimeOutDay";
	public final static String TIME_OUT_WORKDAY = "TimeOutWorkday";
	public final static String TIME_OUT_PARTICPATOR_TYPE= "TimeOutParticpatorType";
	public final static String TIME_OUT_PARTICPATOR_FOEMULA= "TimeOutParticpatorFormula";
	public final static String TIME_OUT_TRIGGER = "TimeOutTrigger";
	public final static String TIME_OUT_BINARY_RESULT = "TimeOutBinaryResult";
	public final static String TIME_OUT_USER_INFO = "TimeOutUserInfo";
	public final static String TIME_OUT_SECOND = "TimeOutSecond";
	/**
	 * Plain "Index" is the only value in this timeout group without the TimeOut prefix.
	 */
	public final static String TIME_OUT_INDEX = "Index";
	public final static String TIME_OUT_ACTIVE = "TimeOutActive";
	
	public final static String TIME_OUT_SECOND_FORMULA = "TimeOutSecondFormula";
	
	// 工作流元数据对图表的描述字段
	public static final String BUTTON_ICON = "ButtonIcon";
	public static final String START_INSTANCE_ICON = "StartInstanceIcon";
	public static final String START_INSTANCE_PRECONDITION = "StartInstancePreCondition";
	
	public static final String CHART_GROUP = "ChartGroup";
	public static final String CHART_ID = "ChartID";

	//工作流元数据数据映射节点属性
	public static final String DATA_MAP_COLLECTION = "DataMapCollection";
	/**
	 * DATA_MAP_COLLECTION does not pair with the DATA_MAP node type: its item value is
	 * "DataMapItem", not "DataMap".
	 */
	public static final String DATA_MAP_ITEM = "DataMapItem";
	public static final String IS_MID_DATA_MAP = "IsMidDataMap";
	public static final String USERDEFINED_DATA_MAP_BUTTON="UserDefinedDataMapButton";
	public static final String USERDEFINED_DATA_MAP_RUNCLASS = "UserDefinedDataMapRunClass";

	public static final String MAP_CONDITION = "MapCondition";
	public static final String END_CONDITION = "EndCondition";
	
	/**
	 * Duplicates BP_WORKFLOW_KEY's "WorkflowKey"; changing just one value would make the two
	 * constants name different things.
	 */
	public static final String WORKFLOW_KEY = "WorkflowKey";
	public static final String MAP_TYPE = "MapType";
	public static final String SOURCE_SPLIT_RULE = "SourceSplitRule";
	
	// ActionEvent
	public static final String OPEN_WORKITEM_EVENT = "OpenWorkitemEvent";
	
	// 工作流元数据节点集合属性
	public static final String INSTANCE_SPILT_TYPE = "InstanceSplitType";
	public static final String TRIGGER_TYPE = "TriggerType";
	public static final String SPLIT_TRIGGER_CONDITION = "SplitTriggerCondition";
	public static final String INSTANCE_END_TRIGGER_CONDITION = "InstanceEndTriggerCondition";

	//工作流开启单据集合封装WFBillInfo
	public static final String BILL_INFO_COLLECTION = "BillInfoCollection";					//单据集合
	/**
	 * Same value as BILLINFOKEY in the workflow property group.
	 */
	public static final String BILL_INFO_KEY = "BillInfoKey";								//单据唯一标识
	public static final String WF_BILL_INFO = "WFBillInfo";								
	public static final String UIOPT_PERMISSION = "UIOptPermission";						//界面操作权限组
	public static final String FIELD_PERMISSION = "FieldPermission";						//字段权限
	public static final String FIELD_KEY = "FieldKey";										//字段key
	/**
	 * "FieldCollection" is built on FIELD's "Field", not on FIELD_KEY's "FieldKey".
	 */
	public static final String FIELD_COLLECTION = "FieldCollection";						//字段key集合
	public static final String OPT_COLLECTION = "OptCollection";							//UI操作集合
	
	// UI 属性描述节点
	public static final String FACADE_INFO = "FacadeInfo";
	public static final String IS_PRIMARY = "IsPrimary";
	public static final String IS_OUTSIDE_TASK = "IsOutsideTask";
	public static final String DIRECTION = "Direction";
	public static final String WIDTH = "Width";
	public static final String HEIGHT = "Height";
	
	// 工作流元数据对泳道的描述字段 扩展一级泳道对应，能描述泳道集合
	public static final String SWIMLINE_COLLECTION = "SwimlineCollection";
	// 工作流元数据泳道字段，描述图布局中的泳道相关
	public static final String SWIMLINE = "Swimline";
	// BindingMeta Key
	public final static String BINDING_METAKEY = "MetaKey";
	public static final String HEADINFO_COLLECTION = "HeadInfoCollection";
	public static final String HEADINFO = "HeadInfo";
	public static final String ENTRYINFO_COLLECTION = "EntryInfoCollection";
	public static final String ENTRYINFO = "EntryInfo";
	public static final String CUSTOMINFO_COLLECTION = "CustomInfoCollection";
	public static final String CUSTOMINFO = "CustomInfo";
	
	public static final String  SHAPE_COLLECTION = "ShapeCollection";
	public static final String  SHAPE = "Shape";
	/**
	 * X and Y are the only one-letter values here, and they are lower-case "x" and "y".
	 */
	public static final String  X = "x";
	public static final String  Y = "y";
	
	public static final String  TEXT_AREA = "TextArea";

	// 工作流元数据对线条的字段描述字段
	public static final String HORZ_ALIGN = "HorzAlign";
	public static final String VERT_ALIGN = "VertAlign";
	/**
	 * References must use the identifier LNIE_SAVE_AS_NODE as written, while the value it holds is
	 * "LineSaveAsNode".
	 */
	public static final String LNIE_SAVE_AS_NODE = "LineSaveAsNode";

	// LINESHAPE节点名称集合
	public final static  String LINE_SHAPE_BROKEN_LINE = "BrokenLine";
	/**
	 * LineShape1 to LineShape4 differ only in the trailing digit, which is part of each value, so
	 * each is matched on its own.
	 */
	public final static  String LINE_SHAPE_1 = "LineShape1";
	public final static  String LINE_SHAPE_2 = "LineShape2";
	public final static  String LINE_SHAPE_3 = "LineShape3";
	public final static  String LINE_SHAPE_4 = "LineShape4";
	
	// 工作流元数据UIProperties集合描述字段
	public static final String UI_PROPERTIES = "UIProperties";
	/**
	 * Holds the same "BrokenLine" as LINE_SHAPE_BROKEN_LINE above, so either constant matches that
	 * name.
	 */
	public final static String BROKEN_LINE = "BrokenLine";

}
