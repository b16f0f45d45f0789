/*
 * Turns the workflow dictionary captions held in WorkFlowDics into physical table and column names
 * taken from bill metadata, so WorkFlowDics.init must have filled those captions first. Each
 * lookup finds the dictionary table by its caption in MetaTables and resolves its linked table
 * through the stored resolver. It then uses a field's DB location to pick the physical table, and
 * the field's DBColumnName as the column. The link methods return null when the table or the link
 * field is absent, while the table-name methods return an empty string.
 */
package com.vellelia.myerp.workflow.common;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.IFileResolver;

public class WorkflowDicsHelper {
	private BillMetaData _metaData = null;
	private IFileResolver _resolver = null;

	/**
	 * Both values are kept for every instance lookup, and the resolver is what getLinkedTableEx
	 * receives.
	 */
	public WorkflowDicsHelper(BillMetaData metaData, IFileResolver resolver) {
		this._metaData = metaData;
		this._resolver = resolver;
	}

	public String getRoleTableName() {
		return getDBTableName(_metaData, _resolver, WorkFlowDics.ROLE);
	}

	/**
	 * Example: if the role table has the OPERATOR_IN_ROLE field, tableName is the table at that
	 * field's DB location and fieldName is its column. keyFildName comes from the
	 * OPERATOR_IN_ROLE_KEY field, or from the linked table's bill ID column when that field is
	 * absent. A missing table or link field gives null.
	 */
	public WorkflowDBLinkFieldPair getOperatorInRoleFieldName() {
		WorkflowDBLinkFieldPair result = null;
		BillMetaTable table = this._metaData.MetaTables.Item(WorkFlowDics.ROLE);
		if (table != null) {
			BillMetaLinkedTable linkedTable = table.getLinkedTableEx(_resolver);
			BillMetaField field = linkedTable.MetaFields.Item(WorkFlowDics.OPERATOR_IN_ROLE);
			if (field != null) {
				result = new WorkflowDBLinkFieldPair();
				result.tableName = linkedTable.PropItems.Item(field.getDBLocation()).TableName;
				result.fieldName = field.DBColumnName;

				field = linkedTable.MetaFields.Item(WorkFlowDics.OPERATOR_IN_ROLE_KEY);
				if (field != null) {
					result.keyFildName = field.DBColumnName;
				} else {
					result.keyFildName = linkedTable.getBillIDField().DBColumnName;
				}
			}
		}
		return result;
	}

	/**
	 * Same steps as the role lookup, applied to the operator table with the PERSON_IN_OPERATOR
	 * fields.
	 */
	public WorkflowDBLinkFieldPair getPersonInOperatorFieldName() {
		WorkflowDBLinkFieldPair result = null;
		BillMetaTable table = this._metaData.MetaTables.Item(WorkFlowDics.OPERATOR);
		if (table != null) {
			BillMetaLinkedTable linkedTable = table.getLinkedTableEx(_resolver);
			BillMetaField field = linkedTable.MetaFields.Item(WorkFlowDics.PERSON_IN_OPERATOR);
			if (field != null) {
				result = new WorkflowDBLinkFieldPair();
				result.tableName = linkedTable.PropItems.Item(field.getDBLocation()).TableName;
				result.fieldName = field.DBColumnName;

				field = linkedTable.MetaFields.Item(WorkFlowDics.PERSON_IN_OPERATOR_KEY);
				if (field != null) {
					result.keyFildName = field.DBColumnName;
				} else {
					result.keyFildName = linkedTable.getBillIDField().DBColumnName;
				}
			}
		}
		return result;
	}

	/**
	 * Same steps applied to the person table with the ORGANIZATION_IN_PERSON fields.
	 */
	public WorkflowDBLinkFieldPair getOrganizationInPersonFieldName() {
		WorkflowDBLinkFieldPair result = null;
		BillMetaTable table = this._metaData.MetaTables.Item(WorkFlowDics.PERSON);
		if (table != null) {
			BillMetaLinkedTable linkedTable = table.getLinkedTableEx(_resolver);
			BillMetaField field = linkedTable.MetaFields.Item(WorkFlowDics.ORGANIZATION_IN_PERSON);
			if (field != null) {
				result = new WorkflowDBLinkFieldPair();
				result.tableName = linkedTable.PropItems.Item(field.getDBLocation()).TableName;
				result.fieldName = field.DBColumnName;

				field = linkedTable.MetaFields.Item(WorkFlowDics.ORGANIZATION_IN_PERSON_KEY);
				if (field != null) {
					result.keyFildName = field.DBColumnName;
				} else {
					result.keyFildName = linkedTable.getBillIDField().DBColumnName;
				}
			}
		}
		return result;
	}

	/**
	 * Same steps applied to the organization table with the LEADER_IN_ORGANIZATION fields.
	 */
	public WorkflowDBLinkFieldPair getLeaderInOrganizationFieldName() {
		WorkflowDBLinkFieldPair result = null;
		BillMetaTable table = this._metaData.MetaTables.Item(WorkFlowDics.ORGANIZATION);
		if (table != null) {
			BillMetaLinkedTable linkedTable = table.getLinkedTableEx(_resolver);
			BillMetaField field = linkedTable.MetaFields.Item(WorkFlowDics.LEADER_IN_ORGANIZATION);
			if (field != null) {
				result = new WorkflowDBLinkFieldPair();
				result.tableName = linkedTable.PropItems.Item(field.getDBLocation()).TableName;
				result.fieldName = field.DBColumnName;

				field = linkedTable.MetaFields.Item(WorkFlowDics.LEADER_IN_ORGANIZATION_KEY);
				if (field != null) {
					result.keyFildName = field.DBColumnName;
				} else {
					result.keyFildName = linkedTable.getBillIDField().DBColumnName;
				}
			}
		}
		return result;
	}

	/**
	 * Unlike the fixed lookups, here the caller supplies the field. The result is therefore
	 * non-null whenever the dictionary exists, and the key column is always the bill ID column.
	 * The field's DB location is resolved against this dictionary's linked table.
	 */
	public WorkflowDBLinkFieldPair getLinkedDictFieldName(String dictName, BillMetaField field) {
		WorkflowDBLinkFieldPair result = null;
		BillMetaTable table = this._metaData.MetaTables.Item(dictName);
		if (table != null) {
			BillMetaLinkedTable linkedTableEx = table.getLinkedTableEx(_resolver);
			result = new WorkflowDBLinkFieldPair();
			result.tableName = linkedTableEx.PropItems.Item(field.getDBLocation()).TableName;
			result.fieldName = field.DBColumnName;
			result.keyFildName = linkedTableEx.getBillIDField().DBColumnName;
		}
		return result;
	}

	public String getOperatorTableName() {
		return getDBTableName(_metaData, _resolver, WorkFlowDics.OPERATOR);
	}

	public String getPersonTableName() {
		return getDBTableName(_metaData, _resolver, WorkFlowDics.PERSON);
	}

	public String getOrganizationTableName() {
		return getDBTableName(_metaData, _resolver, WorkFlowDics.ORGANIZATION);
	}

	/**
	 * Static, so it can be used without a helper instance. The instance table-name getters
	 * delegate here, each passing its own caption.
	 */
	public static String getDBTableName(BillMetaData billMetaData, IFileResolver resolver, String dictCaption) {
		String result = "";
		BillMetaTable table = billMetaData.MetaTables.Item(dictCaption);
		if (table != null) {
			BillMetaLinkedTable linkedTable = billMetaData.MetaTables.Item(dictCaption).getLinkedTableEx(resolver);
			// 1: master table location
			result = linkedTable.PropItems.Item(1).TableName;
		}

		return result;
	}
}
