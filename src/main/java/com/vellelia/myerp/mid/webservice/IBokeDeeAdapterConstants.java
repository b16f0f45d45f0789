/*
 * Metadata keys and values shared by adapter code. Keys under the mule.adapter and
 * mule.data.import prefixes name the target thing or table, the identifying fields, the
 * master-detail mapping, detail-deletion options and uniqueness checks. The op-plan key takes one
 * of insert, update, delete or insert-or-update, and the return-status key takes ignore, error or
 * success.
 */
package com.vellelia.myerp.mid.webservice;

public interface IBokeDeeAdapterConstants {
	
	public static final String META_KEY_THING_NAME = "mule.adapter.thing-name";
	public static final String META_KEY_TABLE_NAME = "mule.data.import.table-name";
	public static final String META_KEY_INSERT_CHECK_UNIQUE = "mule.adapter.global.config.insert.check.unique";
	public static final String META_KEY_UPDATE_NOTHING_IGNORE = "mule.adapter.global.config.update-nothing.ignore";
	public static final String META_KEY_ID_FIELDS = "mule.adapter.id-fields";
	public static final String META_KEY_DELETE_UNKNOWN_DETAIL = "mule.adapter.auto-delete-unknown-detail";
	public static final String META_KEY_DELETE_ALL_DETAIL = "mule.adapter.delete-all-detail";
	public static final String META_KEY_M_D_MAPPING = "mule.adapter.master-detail.mapping";
	public static final String META_KEY_OP_PLAN = "mule.adapter.op-plan";
	public static final String META_VAL_OP_INSERT = "insert";
	public static final String META_VAL_OP_UPDATE = "update";
	public static final String META_VAL_OP_DELETE = "delete";
	public static final String META_VAL_OP_I_OR_U = "insert-or-update";
	public static final String META_KEY_RETURN_STATUS = "mule.adapter.return.status";
    public static final String META_VAL_RETURN_STATUS_IGNORE = "ignore";
    public static final String META_VAL_RETURN_STATUS_ERROR = "error";
    public static final String META_VAL_RETURN_STATUS_SUCCESS = "success";
	public static final String META_RECORD_UNIQUE_KEY = "mule.adapter.unique.key";
	public static final String META_GLOBALCONFIG_THINGROWSETS_KEY = "mule.adapter.globalconfig.thingrowsets.key";
	public static final String META_TEMP_DELETE_MASTER_IDS = "mule.adapter.delete.master.field.id-list";
}
