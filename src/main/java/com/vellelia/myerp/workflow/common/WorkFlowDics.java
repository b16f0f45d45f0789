/*
 * Holds the captions and link field names of the four built-in workflow dictionaries (role,
 * operator, person and organization) in mutable static strings. init fills them from a bill's
 * workflow setting, looking up each dictionary by its fixed key. WorkflowDicsHelper then reads
 * these strings to find tables and fields, so init must run before it. The statics are shared by
 * every caller, so a later init with other metadata replaces all of the values.
 */
package com.vellelia.myerp.workflow.common;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;

public class WorkFlowDics {

	// 工作流内置表表key标记
	public static final String OPERATOR_KEY = "Operator";

	public static final String ROLE_KEY = "Role";

	public static final String PERSON_KEY = "Person";

	public static final String ORGANIZATION_KEY = "Organization";

	// 工作流内置表表标题
	public static String OPERATOR = "";

	public static String PERSON_IN_OPERATOR = "";

	public static String PERSON_IN_OPERATOR_KEY = "";

	public static String ROLE = "";

	public static String OPERATOR_IN_ROLE= "";

	public static String OPERATOR_IN_ROLE_KEY = "";

	public static String PERSON = "";

	public static String ORGANIZATION_IN_PERSON = "";

	public static String ORGANIZATION_IN_PERSON_KEY = "";

	public static String ORGANIZATION = "";

	public static String LEADER_IN_ORGANIZATION = "";

	public static String LEADER_IN_ORGANIZATION_KEY = "";

	/**
	 * If the bill has no workflow setting, a new default one is attached first, so the lookups
	 * below always have a setting to read. Each key then yields three values: its caption, its
	 * link field and that link's key field.
	 */
	public static void init(BillMetaData billMetaData) {
		BillMetaWorkflowSetting billMetaWorkflowSetting = billMetaData.getWorkflowSetting();
		if (billMetaWorkflowSetting == null) {
			billMetaWorkflowSetting = new BillMetaWorkflowSetting(billMetaData);
			billMetaData.setWorkflowSetting(billMetaWorkflowSetting);
		}

		ROLE = billMetaWorkflowSetting.getValue(ROLE_KEY);
		OPERATOR_IN_ROLE = billMetaWorkflowSetting.getLinkValue(ROLE_KEY);
		OPERATOR_IN_ROLE_KEY = billMetaWorkflowSetting.getLinkKey(ROLE_KEY);

		OPERATOR = billMetaWorkflowSetting.getValue(OPERATOR_KEY);
		PERSON_IN_OPERATOR = billMetaWorkflowSetting.getLinkValue(OPERATOR_KEY);
		PERSON_IN_OPERATOR_KEY = billMetaWorkflowSetting.getLinkKey(OPERATOR_KEY);

		PERSON = billMetaWorkflowSetting.getValue(PERSON_KEY);
		ORGANIZATION_IN_PERSON = billMetaWorkflowSetting.getLinkValue(PERSON_KEY);
		ORGANIZATION_IN_PERSON_KEY = billMetaWorkflowSetting.getLinkKey(PERSON_KEY);

		ORGANIZATION = billMetaWorkflowSetting.getValue(ORGANIZATION_KEY);
		LEADER_IN_ORGANIZATION = billMetaWorkflowSetting.getLinkValue(ORGANIZATION_KEY);
		LEADER_IN_ORGANIZATION_KEY = billMetaWorkflowSetting.getLinkKey(ORGANIZATION_KEY);
	}
}
