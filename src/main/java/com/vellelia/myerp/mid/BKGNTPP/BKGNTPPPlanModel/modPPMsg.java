/*
 * Collects message templates for item checks, BOM and calendar loading, MRP runs and plan
 * configuration. Most contain %d or %s placeholders in String.format style, so callers must pass
 * the arguments in placeholder order and of a matching kind. The rest are fixed progress or error
 * texts.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

public class modPPMsg {
    /**
     * Takes one integer, the edit status value.
     */
    public static final String MSG_INVALID_EDIT_STATUS = "Invalid edit status [%d].";
    /**
     * Takes the item ID as an integer, then the internal error text.
     */
    public static final String MSG_CHECK_ITEM_ERROR = "Can't get item[%d]'s information, the internal error is [%s].";
    public static final String MSG_CHECK_ITEM_NOT_FOR_USE = "Item[%s] is not for use.";
    public static final String MSG_CHECK_ITEM_DELETED = "Item[%s] has already been deleted.";
    /**
     * This template and the next one expect the item as text and the rate as an integral value for
     * %d.
     */
    public static final String MSG_CHECK_ITEM_INVALID_REJECTION_RATE_LT_ZERO = "Invalid of item[%s]'s rejection rate[%d], can't less than zero.";
    public static final String MSG_CHECK_ITEM_INVALID_REJECTION_RATE_GT_100 = "Invalid of item[%s]'s rejection rate[%d], can't great than 100%.";
    public static final String MSG_CHECK_ITEM_INVALID_LOTSIZE_IN = "Invalid of item[%s]'s input lotsize[%d].";
    public static final String MSG_CHECK_ITEM_INVALID_FIX_PRE_TIME = "Invalid of item[%s]'s fixed time in advance[%d].";
    public static final String MSG_CHECK_ITEM_INVALID_FLT_PRE_TIME = "Invalid of item[%s]'s dynamic time in advance[%d].";
    /**
     * Takes the plan type as text.
     */
    public static final String MSG_ERROR_REQ_MERGE_TYPE_NOT_SUPPORTED = "Plan type[%s] doesn't supported on this requirement merge addin.";
    public static final String MSG_ERROR_REQ_MERGE_FAILED = "Can't merge item[%s]'s requirement, the internal error is [%s].";
    public static final String MSG_HINT_STORE_CANCEL_PLAN_DONE = "Plan data canceled.";
    public static final String MSG_HINT_STORE_CANCEL_PLAN_ERROR = "Plan data was canceled with some error information, the internal error is [%s].";
    public static final String MSG_DATA_PROVIDER_NOT_EXIST = "Data provider [%s] not found.";
    public static final String MSG_PLAN_MID_CANT_CREATE_TABLE = "Can't create plan table [%s].";
    public static final String MSG_BOM_INFO_ERR_GET_BOM = "Can't load item [%s]'s BOM information, the internal error is [%s].";
    /**
     * Unlike the BOM message above, this one identifies the sale BOM by an integer ID rather than
     * by item text.
     */
    public static final String MSG_BOM_INFO_ERR_GET_SALE_BOM = "Can't load sale BOM[%d]'s information, the internal error is [%s].";
    /**
     * This message and the overlap message below each take only the item being processed when the
     * BOM level calculation failed.
     */
    public static final String MSG_BOM_INFO_STACK_OVERFLOW = "Stack overflow on calculating item's BOM level, this may caused by BOM overlap or too much item level, please decomplex the BOM level, the current processing item is [%s].";
    public static final String MSG_BOM_INFO_OVERLAP = "BOM overlapped on calculating item's BOM level, this may caused by item referenced the super item as it's sub item, please check your BOM config, the current processing item is [%s].";
    public static final String MSG_CAL_INFO_INVALID_CAL_ID = "Invalid calendar ID [%d].";
    /**
     * Takes the start and the end of the range as two integers, in that order.
     */
    public static final String MSG_CAL_INFO_INVALID_CAL_RANGE = "Invalid calendar date range [%d, %d].";
    public static final String MSG_CAL_INFO_DAY_NOT_SET = "Calendar information [%s] has not been correctly set.";
    public static final String MSG_CAL_INFO_INVALID_SLICE = "Invalid time slice [%d].";
    /**
     * Takes the rejected detail index as an integer.
     */
    public static final String MSG_ITEM_MRP_INVALID_DETAIL_INDEX = "Invalid detail index [%d].";
    public static final String MSG_PLAN_MRP_PRE_CHECK_NO_CALENDAR = "Calendar information not provided.";
    public static final String MSG_PLAN_MRP_PRE_CHECK_NO_WORKDAY = "No valid work day in plan time range.";
    public static final String MSG_PLAN_MRP_RUNNING = "Some user was running MRP, please run it later.";
    public static final String MSG_PLAN_INFO_INVALID_PLAN_CONFIG_ID = "Invalid plan config ID [%d].";
    /**
     * Fixed text that names the dicOptions run-option map; it has no placeholders.
     */
    public static final String MSG_PLAN_INFO_NEED_RUN_OPTIONS = "Run options[dicOptions] needed.";
    public static final String MSG_PLAN_INFO_ADDIN_NOT_EXIST = "Plan addin [%s] not exists.";
    public static final String MSG_PLAN_INFO_LOAD_PLAN_CONFIG_NOT_EXIST = "Plan config [%s] information does not exist.";
    public static final String MSG_PLAN_INFO_LOAD_PLAN_CONFIG_FAILED = "Failed to load plan config [%d] information, the internal error is [%s].";
    /**
     * Takes the position of the bad record as an integer.
     */
    public static final String MSG_PLAN_INFO_CHECK_ITEM_INVALID = "Not a valid item record at %d record.";

    /**
     * This message and the following three take no arguments: two report the progress of the basic
     * check, and two name the check that failed.
     */
    public static final String MSG_PLAN_INFO_PRE_CHECK = "Do basic information checking...";
    public static final String MSG_PLAN_INFO_PRE_CHECK_DONE = "Basic information check passed.";
    public static final String MSG_PLAN_INFO_PRE_CHECK_INVALID_USER = "Invalid user";
    public static final String MSG_PLAN_INFO_PRE_CHECK_INVALID_CORP = "Invalid corp";
    /**
     * Chinese text, roughly: the MRP supply and demand migration table does not exist, contact the
     * development team.
     */
    public static final String MSG_PLAN_INFO_MGT_NOT_EXIST = "MRP供应和需求迁移表不存在,请联系开发组.";
    
}
