/*
 * Loads role permissions from the rights tables and builds in-memory MetaRight objects from them.
 * It answers checks for menus, entries, operations, panels, fields and extended rights, and edits
 * pending permission rowsets that are then sent to the middle tier. Reads go through
 * pGetEntryRightByRole or pGetMetaRightByRole, which pick SQL templates depending on whether the
 * role has sub-roles or rights are merged over the Env role list. The public wrappers copy those
 * rows into a fresh rowset and can hand each row to a callback, which getMetaRight uses to fill a
 * MetaRight. Every has...Right check asks isAdmin first, and isAdmin usually caches its answer on
 * the Env.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billmeta.EFieldRightType;
import com.vellelia.myerp.billmeta.right.CExtendRight;
import com.vellelia.myerp.billmeta.right.CFieldRight;
import com.vellelia.myerp.billmeta.right.CMenuRight;
import com.vellelia.myerp.billmeta.right.COperationRight;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.common.rowset.IBKRowSetExclude;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.RowSetMetaData;

public class CRights {

	/**
	 * 用于校验Formula/PreCondition表达式
	 */
	private static final BillUIExp EXP_GLOBAL = new BillUIExp(null);

	/**
	 * Reads the exclusion table for all seven right types. The first %s becomes the constant
	 * reported as META_NR_ROLE and the second filters by role; callers fill both with the same
	 * roleID.
	 */
	private static final String rightSqlEx = "select distinct META_KEY, META_TYPE, %s as META_NR_ROLE, 1 as USED " //
			+ " from SCM_METARIGHTSEX "
			+ " where (META_TYPE='OperationRight' or META_TYPE='AllMenuRight' or META_TYPE='FieldRight_Visible' or META_TYPE='FieldRight_Enable' "
			+ " or META_TYPE='PanelRight_Visible' or META_TYPE='PanelRight_Enable' or META_TYPE='ExtendRight') "
			+ " and META_NR_ROLE=%s ";

	/**
	 * Menu-only variant of the exclusion query, filled with roleID twice by pGetEntryRightByRole.
	 */
	private static final String rightSqlExEntry = "select distinct META_KEY, META_TYPE, %s as META_NR_ROLE, 1 as USED " //
			+ " from SCM_METARIGHTSEX "
			+ " where META_TYPE='AllMenuRight'"
			+ " and META_NR_ROLE=%s ";

	/**
	 * Returns a single role's own rights for the seven types, with the role relabelled through the
	 * first %s.
	 */
	private static final String rightSqlOwn = "select distinct META_KEY, META_TYPE, %s as META_NR_ROLE, 1 as USED " //
			+ " from SCM_METARIGHTS "
			+ " where (META_TYPE='OperationRight' or META_TYPE='AllMenuRight' or META_TYPE='FieldRight_Visible' or META_TYPE='FieldRight_Enable' "
			+ " or META_TYPE='PanelRight_Visible' or META_TYPE='PanelRight_Enable' or META_TYPE='ExtendRight') "
			+ " and META_NR_ROLE=%s";

	/**
	 * Returns only the AllMenuRight rows of a single role.
	 */
	private static final String rightSqlOwnEntry = "select distinct META_KEY, META_TYPE, %s as META_NR_ROLE, 1 as USED " //
			+ " from SCM_METARIGHTS  where META_TYPE='AllMenuRight'" + " and META_NR_ROLE=%s";

	/**
	 * The second %s is a comma-separated role list placed inside IN(...). Every row is relabelled
	 * to the first %s, so DISTINCT collapses a key granted by several roles into one row, which is
	 * a union.
	 */
	private static final String Merge_rightSqlOwn = "select distinct META_KEY, META_TYPE, %s as META_NR_ROLE, 1 as USED " //
			+ " from SCM_METARIGHTS "
			+ " where (META_TYPE='OperationRight' or META_TYPE='AllMenuRight' or META_TYPE='FieldRight_Visible' or META_TYPE='FieldRight_Enable' "
			+ " or META_TYPE='PanelRight_Visible' or META_TYPE='PanelRight_Enable' or META_TYPE='ExtendRight') "
			+ " and META_NR_ROLE in(%s) ";

	private static final String Merge_rightSqlOwnEntry = "select distinct META_KEY, META_TYPE, %s as META_NR_ROLE, 1 as USED " //
			+ " from SCM_METARIGHTS  where META_TYPE='AllMenuRight' and META_NR_ROLE in(%s) ";

	/**
	 * Union query for operation, menu and extend rights across the merged role list, relabelled to
	 * the target role.
	 */
	private static final String Merge_rightSqlOwn1 = "select distinct META_KEY, META_TYPE, %s as META_NR_ROLE, 1 as USED " //
			+ " from SCM_METARIGHTS "
			+ " where (META_TYPE='OperationRight' or META_TYPE='AllMenuRight' or META_TYPE='ExtendRight') "
			+ " and META_NR_ROLE in(%s) ";

	private static final String Merge_rightSqlOwnEntry1 = "select distinct META_KEY, META_TYPE, %s as META_NR_ROLE, 1 as USED " //
			+ " from SCM_METARIGHTS  where META_TYPE='AllMenuRight' and META_NR_ROLE in(%s) ";

	/**
	 * Field and panel rights keep their real META_NR_ROLE, with a single %s for the role list.
	 * Each granting role therefore yields its own row, and pGetMetaRightByRole counts those rows
	 * to keep only rights every role shares.
	 */
	private static final String Merge_rightSqlOwn2 = "select distinct META_KEY, META_TYPE, META_NR_ROLE, 1 as USED " //
			+ " from SCM_METARIGHTS "
			+ " where (META_TYPE='FieldRight_Visible' or META_TYPE='FieldRight_Enable' "
			+ " or META_TYPE='PanelRight_Visible' or META_TYPE='PanelRight_Enable' " + " ) "
			+ " and META_NR_ROLE in(%s) ";

	/**
	 * Rights of all sub-roles listed in GP_ROLEROLE for the given role, relabelled to that role.
	 * DISTINCT turns them into a union of the sub-roles' operation, menu and extend rights.
	 */
	private static final String rightSqlGroup = "select distinct META_KEY, META_TYPE, %s as META_NR_ROLE, 1 as USED "
			+ " from SCM_METARIGHTS "
			+ " where (META_TYPE='OperationRight' or META_TYPE='AllMenuRight' "
			+ " or META_TYPE='ExtendRight') "
			+ " and META_NR_ROLE in (select SUBROLEID from GP_ROLEROLE where ROLEID=%s) ";

	/**
	 * Menu-only union over the sub-roles of the given role.
	 */
	private static final String rightSqlGroupEntry = "select distinct META_KEY, META_TYPE, %s as META_NR_ROLE, 1 as USED "
			+ " from SCM_METARIGHTS "
			+ " where META_TYPE='AllMenuRight'"
			+ " and META_NR_ROLE in (select SUBROLEID from GP_ROLEROLE where ROLEID=%s) ";

	/**
	 * Field and panel rights of the sub-roles with the real role kept, one row per granting
	 * sub-role. The caller counts these rows to intersect them.
	 */
	private static final String rightSqlGroup1 = "select distinct META_KEY, META_TYPE, META_NR_ROLE, 1 as USED "
			+ " from SCM_METARIGHTS "
			+ " where (META_TYPE='FieldRight_Visible' or META_TYPE='FieldRight_Enable' "
			+ " or META_TYPE='PanelRight_Visible' or META_TYPE='PanelRight_Enable') "
			+ " and META_NR_ROLE in (select SUBROLEID from GP_ROLEROLE where ROLEID=%s) ";

	/**
	 * Menu rights of the sub-roles with the real role kept, so pGetEntryRightByRole can count how
	 * many sub-roles grant each key.
	 */
	private static final String rightSqlGroupEntry1 = "select distinct META_KEY, META_TYPE, META_NR_ROLE, 1 as USED "
			+ " from SCM_METARIGHTS "
			+ " where META_TYPE='AllMenuRight'"
			+ " and META_NR_ROLE in (select SUBROLEID from GP_ROLEROLE where ROLEID=%s) ";

	/**
	 * 检验条件公式是否成立，出错时返回false
	 * 
	 * @param sCondition
	 * @param bLoad
	 */
	public static boolean checkCondition(String sCondition, boolean bLoad) throws Throwable {
		// Passing null makes the overload evaluate with EXP_GLOBAL.
		return checkCondition(sCondition, bLoad, null);
	}

	/**
	 * 检验条件公式是否成立，出错时返回false
	 * 
	 * @param sCondition
	 * @param bLoad
	 * @param uiExp
	 */
	public static boolean checkCondition(String sCondition, boolean bLoad, IExpEvaluate uiExp) throws Throwable {
		try {
			// An empty or null condition means no restriction.
			if (StringUtil.isBlankOrNull(sCondition)) {
				return true;
			}

			// Outside loading, a condition of the form startforecommond(a,b) is not evaluated; its
			// second argument is converted to boolean. The prefix is 17 characters long, so
			// "StartForeCommond(Open,true)" gives command "Open,true" and paras[1] "true". Spaces
			// after the comma are kept.
			if ((!bLoad) && sCondition.toLowerCase().startsWith("startforecommond")) {
				String command = sCondition.substring("startforecommond(".length(), sCondition.length() - 1);
				String[] paras = command.split(",");
				return VariantConvertor.toBoolean(paras[1]);
			}

			// The caller's evaluator takes precedence so the formula is computed in its context.
			if (uiExp != null) {
				return uiExp.evaluateBoolean(sCondition, "check condition");
			} else {
				return EXP_GLOBAL.evaluateBoolean(sCondition, "check condition");
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
			return false;
		}
	}

	public static boolean hasExtendRight(Env env, MetaRight metaRight, String ExtendKey, boolean mergeRoleRights, int roleID) {
		// Administrators pass every extended-right check. Otherwise metaRight must be non-null and
		// the key must equal an moExtends key exactly.
		if (isAdmin(env, mergeRoleRights, roleID)) {
			return true;
		}
		if (metaRight.moExtends.containsKey(ExtendKey)) {
			return true;
		}
		return false;
	}

	public static boolean hasMenuRight(Env env, MetaRight metaRight, String sMenuKey, boolean mergeRoleRights, int roleID)
			throws Throwable {

		if (isAdmin(env, mergeRoleRights, roleID)) {
			return true;
		}

		// Any CMenuRight found for the key counts as granted; its condition is not evaluated here.
		CMenuRight menuRight = metaRight.getMenuRight(sMenuKey);
		if (menuRight != null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasEntryRight(Env env, MetaRight metaRight, String tableKey, boolean mergeRoleRights, int roleID) {
		if (isAdmin(env, mergeRoleRights, roleID)) {
			return true;
		}

		// Menu keys are comma-separated paths and only the last segment is compared, ignoring
		// case. "A,B,SO_HEAD" therefore matches tableKey "so_head".
		for (CMenuRight metaRightPath : metaRight.moMenus) {
			String[] key = StringUtil.split(metaRightPath.getKey(), ",");
			if (key[key.length - 1].equalsIgnoreCase(tableKey.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	private static boolean isAdmin(Env env, boolean mergeRoleRights, int roleID) {
		// This is true when the question is about a role other than the session role without
		// merging. In that case the cached Env flag is neither read nor written, so checking
		// another role cannot overwrite the session's admin state.
		boolean isAdminByRoleIDPara = (!mergeRoleRights) && (roleID != env.getRoleID());
		Boolean isAdmin = env.getIsAdmin();
		if (!isAdminByRoleIDPara && (isAdmin != null)) {
			return isAdmin;
		}

		// Role ID 1 counts as administrator without a server call. When merging, it is enough that
		// role 1 is anywhere in the Env role list.
		boolean result = false;
		if (mergeRoleRights) {
			if (env.containsRole(1)) {
				result = true;
			}
		} else {
			if (roleID == 1) {
				result = true;
			}
		}

		if (!result) {
			// An empty role list or a non-positive role ID cannot be admin, so the server round
			// trip is skipped.
			if ((mergeRoleRights && env.getRoleList().length() == 0) || (!mergeRoleRights && roleID <= 0)) {
				result = false;
			} else {
				// In every other case the middle tier decides, given the merge flag and the role
				// ID. With session role 5, no merge and roleID 7, the call is made and its answer
				// is not cached.
				Request r = new Request(MidClassName.BKMItemDBProcess_CDBRights, MidMethodName.IsAdmin, env);
				r.addPara(0, mergeRoleRights);
				r.addPara(1, roleID);
				r.addReturnBoolean();
				r.request();
				result = (Boolean) r.getReturnValue();
			}
		}

		// Only answers about the session's own role or role list are stored on the Env, for the
		// next call to reuse.
		if (!isAdminByRoleIDPara) {
			env.setIsAdmin(result);
		}

		return result;
	}

	public static boolean hasOperationRight(Env env, MetaRight metaRight, String sBillKey, String sOptKey,
			boolean mergeRoleRights, int roleID) {
		if (isAdmin(env, mergeRoleRights, roleID)) {
			return true;
		}

		// Bills listed in RightSetConfig grant every operation even when metaRight is null. Listed
		// operations are checked only after the null test, so they need a loaded metaRight.
		RightSetConfig rightSetConfig = RightSetConfig.getInstance();
		if (rightSetConfig.existsBill(sBillKey)) {
			return true;
		}

		if (metaRight == null) {
			return false;
		}

		if (rightSetConfig.existsOpt(sOptKey)) {
			return true;
		}

		String sMetaKey = "";
		// The key "<bill>,-1" is a wildcard granting every operation of that bill.
		if (metaRight.moOperations.containsKey(sBillKey + ",-1")) {
			return true;
		}
		// Specific key, for example "SO,Save" for bill SO and operation Save.
		sMetaKey = sBillKey + "," + sOptKey;

		if (!metaRight.moOperations.containsKey(sMetaKey)) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean hasPanelRight(Env env, MetaRight metaRight, String sBillKey, String sPanelKey, BillViewer oViewer,
			EFieldRightType eRFT, boolean mergeRoleRights, int roleID) {
		if (isAdmin(env, mergeRoleRights, roleID)) {
			return true;
		}

		if (metaRight == null) {
			return false;
		}

		// The key uses the viewer's meta key, not sBillKey. Panel rights are negative: a key
		// present in the visible or enable map denies the right, and any other right type is
		// always granted.
		String metaKey = oViewer.getMetaKey() + "," + sPanelKey;
		boolean hasRight = true;
		if (eRFT == EFieldRightType.eVisibleWhen) {
			if (metaRight.moPanels_visible.containsKey(metaKey)) {
				hasRight = false;
			}
		} else {
			if (eRFT == EFieldRightType.eEnabledWhen) {
				if (metaRight.moPanels_enable.containsKey(metaKey)) {
					hasRight = false;
				}
			}
		}
		return hasRight;
	}

	public static boolean hasFieldRight(Env env, MetaRight metaRight, String sBillKey, String sFieldKey, BillViewer oViewer,
			EFieldRightType eFRT, boolean mergeRoleRights, int roleID) {
		if (isAdmin(env, mergeRoleRights, roleID)) {
			return true;
		}

		if (metaRight == null) {
			return false;
		}

		boolean bRight = true;
		String sMetaKey = "";

		String sRightFormula = "";
		// Field keys have the form "<viewer meta key>,<field key>".
		sMetaKey = oViewer.getMetaKey();
		sMetaKey = sMetaKey + "," + sFieldKey;

		// The visible formula is used only for eVisibleWhen. The enable formula is used only for
		// eEnabledWhen and only if no visible formula was found.
		if (metaRight.moFields_visible.containsKey(sMetaKey) && eFRT == EFieldRightType.eVisibleWhen) {
			sRightFormula = metaRight.moFields_visible.get(sMetaKey).getVisibleWhen();
		}
		if (StringUtil.isBlankOrNull(sRightFormula) && metaRight.moFields_enable.containsKey(sMetaKey)
				&& eFRT == EFieldRightType.eEnabledWhen) {
			sRightFormula = metaRight.moFields_enable.get(sMetaKey).getEnableWhen();
		}

		// No formula means granted. Otherwise the formula is evaluated in the viewer's context;
		// getMetaRight stores formulas such as "And(Not(HasRight(3)))".
		if (!StringUtil.isBlankOrNull(sRightFormula)) {
			bRight = oViewer.evaluateBooleanExp(sRightFormula,
					"计算 BillKey为" + sBillKey + "的" + sFieldKey + "字段权限", false);
		}

		return bRight;
	}

	public static String getRightPathStr(String strPath, String caption, String sCommand) {
		// Delegates to PathUtil using the complete menu metadata from the bill metadata.
		return PathUtil.getRightPathStr(BillUIHelp.getBillMetaData().MetaAllMenuData, strPath, caption, sCommand);
	}

	public static void newMetaRoleID(BKRowSet rst, int roleID) {
		try {
			// The filter is cleared first so rows hidden by an earlier filter are also reassigned.
			rst.setFilter(null);
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				// Every row is moved to roleID and marked USED=2, the mark addMetaRight gives
				// newly inserted rows, so the whole set becomes new rows of the target role.
				rst.bkUpdateInt("META_NR_ROLE", roleID);
				rst.bkUpdateInt("USED", 2);
			}
			rst.bkUpdateBatch();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public static void newDBRoleID(BKRowSet rst, int roleID) {
		try {
			// Same reassignment for data-object rights, where the role column is USERID.
			rst.setFilter(null);
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				rst.bkUpdateInt("USERID", roleID);
				rst.bkUpdateInt("USED", 2);
			}
			rst.bkUpdateBatch();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public static boolean saveRoleRights(int roleID, BKRowSet rstMetaRights, BKRowSet rstDBRights, Env env) {

		// Sends the role ID and both rowsets, with their USED marks, to the middle-tier
		// ExecuteRightsUpdate. It returns true unconditionally once request() returns.
		Request r = new Request(MidClassName.BKMRIGHT_ROLERIGHTS, MidMethodName.ExecuteRightsUpdate, env, false);
		r.addPara(0, roleID);
		r.addPara(1, rstMetaRights);
		r.addPara(2, rstDBRights);
		r.request();
		return true;
	}

	public static boolean saveRoleRightsEx(int roleID, BKRowSet rstMetaRights, BKRowSet rstDBRights, Env env) {

		// Same as saveRoleRights but calls ExecuteRightsUpdateEx on the middle tier.
		Request r = new Request(MidClassName.BKMRIGHT_ROLERIGHTS, MidMethodName.ExecuteRightsUpdateEx, env, false);
		r.addPara(0, roleID);
		r.addPara(1, rstMetaRights);
		r.addPara(2, rstDBRights);
		r.request();
		return true;
	}

	public static String getOperationRoles(String sBillKey, String sOptKey, BillViewer oViewer) throws Throwable {
		Integer[] ids = getOperationRoleIDs(sBillKey, sOptKey, oViewer);

		IDictionary dic = null;
		// The role names come from the "jiaose" dictionary when that table exists in the metadata,
		// and from "role" otherwise.
		if (BillUIHelp.getBillMetaData().MetaTables.exists("jiaose")) {
			dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(oViewer), "jiaose");
		} else {
			dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(oViewer), "role");
		}

		String result = "";
		for (int i = 0; i < ids.length; i++) {
			result = result + "," + dic.getFieldValue(ids[i], "Name");
		}

		// Strips the leading comma, so IDs whose names are A and B give "A,B" rather than ",A,B".
		if (result.length() > 0) {
			result = result.substring(1);
		}

		return result;
	}

	public static Integer[] getOperationRoleIDs(String sBillKey, String sOptKey, BillViewer oViewer) throws Throwable {

		Env env = App.getEnv(oViewer);

		// A blank operation key yields no roles and no query is run.
		if (StringUtil.isBlankOrNull(sOptKey)) {
			return new Integer[0];
		}

		String sMetaKey = "";
		// Both the specific key and the bill wildcard "<meta key>,-1" are uppercased before the
		// exact SQL comparison.
		sMetaKey = oViewer.getMetaKey() + "," + sOptKey;
		String allMetaKey = "";
		allMetaKey = oViewer.getMetaKey().toUpperCase() + ",-1";
		sMetaKey = sMetaKey.toUpperCase();

		// roleID -1 makes loadMetaRight keep each row's stored META_NR_ROLE instead of relabelling
		// it. Quotes in the keys are doubled by escapeSqlText.
		BKRowSet rst = loadMetaRight(env, -1, "META_KEY = '" + escapeSqlText(sMetaKey) + "' or META_KEY = '"
				+ escapeSqlText(allMetaKey) + "'");

		// The set drops duplicate role IDs coming from the specific and wildcard rows.
		Set<String> rightFormulaSet = new HashSet<String>();
		rst.bkBeforeFirst();
		while (rst.bkNext()) {
			rightFormulaSet.add(rst.bkGetString("META_NR_ROLE"));
		}
		String sSQL = "select distinct ID from gp_roles where id>0";
		if (rightFormulaSet.size() > 0) {
			// 角色ID分批拼成多个 in 条件，再用 OR 连接
			List<String> sqlInStrs = new ArrayList<String>();
			List<String> tmp = new ArrayList<String>();
			for (String id : rightFormulaSet) {
				if (null == id || "null".equals(id)) {
					continue;
				}
				tmp.add(id);
			
				// Each batch is flushed once it holds 901 IDs, so every IN list stays under the
				// 1000-item limit some databases impose. For 2000 IDs the lists hold 901, 901 and
				// 198 IDs, joined with OR.
				if (tmp.size() > 900) {
						sqlInStrs.add("(id in ("+StringUtil.join(tmp.toArray(new String[0]), ", ")+"))");
						tmp = new ArrayList<String>();
				}
			}
			
			if(tmp.size() > 0){
				sqlInStrs.add("(id in ("+StringUtil.join(tmp.toArray(new String[0]), ", ")+"))");
			}
			
			// Role 1 is always appended, so the administrator role is reported for every
			// operation.
			sqlInStrs.add("(id in (1))");
			sSQL += " AND ("+StringUtil.join(sqlInStrs.toArray(new String[0])," OR ")+")";
		} else {
			// With no granting rows, only role 1 is returned, provided it exists with id>0.
			sSQL += " and id=1";
		}
		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);

		rst.bkFirst();
		String allIds = "";
		// IDs are gathered into a comma-separated string and converted to Integer through
		// VariantConvertor.
		while (!rst.bkIsAfterLast()) {
			allIds = allIds + rst.bkGetString("ID") + ",";
			rst.bkNext();
		}
		Integer[] nIDs = VariantConvertor.toIntArray(StringUtil.split(allIds, ","));
		return nIDs;
	}

	private static String escapeSqlText(String text) {
		// Doubles single quotes so the text can sit inside a quoted SQL literal; null becomes an
		// empty string.
		return text == null ? "" : text.replace("'", "''");
	}

	public static Integer[] getOperationOperatorIDs(String sBillKey, String sOptKey, BillViewer oViewer) throws Throwable {
		Integer[] nRoleIDs = getOperationRoleIDs(sBillKey, sOptKey, oViewer);
		String whereClause = "";
		Integer[] nIDs = null;
		// Because getOperationRoleIDs adds role 1, this list is empty only when the operation key
		// is blank or role 1 is missing from gp_roles.
		if (nRoleIDs.length > 0) {
			whereClause = "GP_OptRole.RoleID in (" + StringUtil.join(nRoleIDs, ",") + ")";
		} else {
			return new Integer[0];
		}

		// Operators with status 0 or 1 that are linked to one of the roles through GP_OptRole.
		String sSQL = "select distinct GP_Operator.id as id " + " from GP_Operator join GP_OptRole on GP_Operator.id = GP_OptRole.OPTID "
				+ " where Gp_Operator.Status in (0,1)";
		if (whereClause.length() > 0) {
			sSQL += " and " + whereClause;
		}

		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(oViewer));

		rst.bkFirst();
		String allIds = "";
		while (!rst.bkIsAfterLast()) {
			allIds = allIds + rst.bkGetString("ID") + ";";
			rst.bkNext();
		}

		// No matching operator gives an empty array instead of converting an empty string.
		if (allIds.length() > 0) {
			nIDs = VariantConvertor.toIntArray(allIds.split(";"));
		} else {
			return new Integer[0];
		}

		return nIDs;
	}

	/**
	 * 通过当前rolelist中的角色权限设置的目标角色权限
	 * 
	 * @param metaRight
	 * @param metaType
	 * @param metaKey
	 * @param roles
	 */
	private static void pSetMetaRight(MetaRight metaRight, String metaType, String metaKey, Integer[] roles) {
		// An empty role list is treated as a loading error and raises a BKException.
		if ((roles == null) || (roles.length == 0)) {
			throw new BKException("权限获取异常:rolelist lost");
		}

		// Builds one condition from all roles. For roles [3,5] it is
		// "And(Not(HasRight(3)),Not(HasRight(5)))", the same string for every row of a call.
		String condition = "And(";

		for (int i = 0; i < roles.length; i++) {
			if (i > 0) {
				condition += ",";
			}

			condition += "Not(HasRight(" + roles[i] + "))";
		}

		condition += ")";

		// Dispatches on META_TYPE ignoring case, and types not listed here are ignored. Menus are
		// appended to a list, while extend and operation rights are keyed maps where a later row
		// replaces an earlier one.
		if ("AllMenuRight".equalsIgnoreCase(metaType)) {
			CMenuRight cmenu = new CMenuRight();
			cmenu.setKey(metaKey);
			cmenu.setCondition(condition);
			metaRight.moMenus.add(cmenu);
		} else if ("ExtendRight".equalsIgnoreCase(metaType)) {
			CExtendRight cext = new CExtendRight();
			cext.setKey(metaKey);
			cext.setFormula(condition);
			metaRight.moExtends.put(metaKey, cext);
		} else if ("OperationRight".equalsIgnoreCase(metaType)) {
			COperationRight copt = new COperationRight();
			copt.setKey(metaKey);
			copt.setPreCondition(condition);
			metaRight.moOperations.put(metaKey, copt);
		} else if ("FieldRight_Enable".equalsIgnoreCase(metaType)) {
			// Field rights reuse an existing CFieldRight for the key, so the enable and visible
			// maps each hold at most one entry per key.
			if (metaRight.moFields_enable.get(metaKey) == null) {
				metaRight.moFields_enable.put(metaKey, new CFieldRight());
			}

			CFieldRight cfld = metaRight.moFields_enable.get(metaKey);
			cfld.setKey(metaKey);
			cfld.setEnableWhen(condition);
			metaRight.moFields_enable.put(metaKey, cfld);
		} else if ("FieldRight_Visible".equalsIgnoreCase(metaType)) {
			if (metaRight.moFields_visible.get(metaKey) == null) {
				metaRight.moFields_visible.put(metaKey, new CFieldRight());
			}

			CFieldRight cfld = metaRight.moFields_visible.get(metaKey);

			cfld.setKey(metaKey);
			cfld.setVisbileWhen(condition);
			metaRight.moFields_visible.put(metaKey, cfld);
		} else if ("PanelRight_Enable".equalsIgnoreCase(metaType)) {
			// Panel maps store only the marker 1, because hasPanelRight tests key presence alone.
			metaRight.moPanels_enable.put(metaKey, 1);
		} else if ("PanelRight_Visible".equalsIgnoreCase(metaType)) {
			metaRight.moPanels_visible.put(metaKey, 1);
		}
	}

	private static boolean excludeHasSettedEntry(Env env, int roleID) throws Throwable {
		// True when at least one menu exclusion row exists for the role, which decides whether the
		// exclusion pass runs.
		BKRowSet roleRst = BKMSysBase.SysDBQuery_DBQuery(
				"select count(META_KEY) from SCM_METARIGHTSEX where META_TYPE='AllMenuRight' and META_NR_ROLE=" + roleID, false, env);
		return (roleRst.bkFirst()) && (roleRst.bkGetInt(1) > 0);
	}

	private static boolean excludeHasSetted(Env env, int roleID) throws Throwable {
		// True when the role has operation or menu exclusion rows.
		BKRowSet roleRst = BKMSysBase.SysDBQuery_DBQuery(
				"select count(META_KEY) from SCM_METARIGHTSEX where "
						+ "(META_TYPE='OperationRight' or META_TYPE='AllMenuRight') " + "and META_NR_ROLE=" + roleID, false,
				env);
		return (roleRst.bkFirst()) && (roleRst.bkGetInt(1) > 0);
	}

	/**
	 * 只从权限结果中获得当前roleID的权限设置信息 这里的Entry指Menu 如果有合并角色的情况下，存在多种角色可以从菜单进入的情况为and的关系
	 * 
	 * [Merge] Merge rights if merge roles
	 * 
	 * @param env
	 *            the env
	 * @param mergeRoleRights
	 *            if merge the roles
	 * @param roleID
	 *            the target roleID or the merged rolelist
	 * @param sFilter
	 *            optional filter applied to the query
	 */
	private static BKRowSet pGetEntryRightByRole(Env env, boolean mergeRoleRights, int roleID, String sFilter) throws Throwable {
		BKRowSet rst;
		// The role list is read here but used only on the merge branch.
		String roleList = env.getRoleList();

		// Rows in GP_ROLEROLE for this role mean it is a combined role, and its sub-roles' rights
		// are combined.
		BKRowSet subRoleRst = BKMSysBase.SysLoginV8_Query("select SubRoleID from GP_ROLEROLE where ROLEID=" + roleID, env);
		// 查找角色的子角色
		if (subRoleRst.bkSize() > 0)// 若为组合角色的情况下，把子角色的权限查出比对，只有都有的权限才有
		{
			// rst starts as the union of the sub-roles' menu rights, relabelled to roleID.
			String sqlEntry = String.format(rightSqlGroupEntry, roleID, roleID);

			if (!StringUtil.isBlankOrNull(sFilter)) {
				// The optional filter is applied by wrapping the query as a derived table, so it
				// may name any of the four output columns.
				sqlEntry = "select * from (" + sqlEntry + ") where " + sFilter;
			}

			rst = BKMSysBase.SysDBQuery_DBQueryTry(sqlEntry, false, true, 0, "SCM_METARIGHTS", env);

			sqlEntry = String.format(rightSqlGroupEntry1, roleID);

			if (!StringUtil.isBlankOrNull(sFilter)) {
				sqlEntry = "select * from (" + sqlEntry + ") where " + sFilter;
			}

			BKRowSet rst2 = BKMSysBase.SysDBQuery_DBQueryTry(sqlEntry, false, true, 0, "SCM_METARIGHTS", env);

			// Counts occurrences of each key plus "∞" plus type pair across the per-sub-role rows
			// in rst2. The k-th sighting compares k with the number of sub-roles. With 3 sub-roles
			// the counts go 0 to 1 to 2, and the third row inserts the key into rst with USED=1.
			HashMap<String, Integer> metaRights = new HashMap<String, Integer>();
			rst2.bkBeforeFirst();

			while (rst2.bkNext()) {
				String sKey = rst2.bkGetString("META_KEY") + "∞" + rst2.bkGetString("META_TYPE");

				if (!metaRights.containsKey(sKey)) {
					metaRights.put(sKey, 0);
				}

				if (metaRights.containsKey(sKey) && ((metaRights.get(sKey) + 1) == subRoleRst.bkSize())) {
					rst.bkFirst();
					rst.bkInsertRow();
					rst.bkUpdateString("META_KEY", rst2.bkGetString("META_KEY"));
					rst.bkUpdateString("META_TYPE", rst2.bkGetString("META_TYPE"));
					rst.bkUpdateInt("META_NR_ROLE", roleID);
					rst.bkUpdateInt("USED", 1);
				} else {
					metaRights.put(sKey, metaRights.get(sKey) + 1);
				}
			}

			// With exclusions configured, rst rows whose key and type also appear in the role's
			// menu exclusion rows are excluded.
			if (excludeHasSettedEntry(env, roleID)) {
				String exSQLEntry = String.format(rightSqlExEntry, roleID, roleID);

				if (!StringUtil.isBlankOrNull(sFilter)) {
					exSQLEntry = "select * from (" + exSQLEntry + ") where " + sFilter;
				}

				BKRowSet rstEx = BKMSysBase.SysDBQuery_DBQueryTry(exSQLEntry, false, true, 0, "SCM_METARIGHTSEX", env);

				// Filters are cleared before and after the pass because the callback sets its own
				// filter on rstEx for each row.
				rst.setFilter(null);
				rstEx.setFilter(null);

				BKRowSetUtil.exclude(rst, rstEx, new IBKRowSetExclude() {
					@Override
					public boolean exclude(BKRowSet old, BKRowSet ex) throws Throwable {
						// The callback filters the exclusion rowset to the current row's key and
						// type and answers true when anything remains.
						String filter = "META_KEY='" + old.bkGetString("META_KEY") + "' and " + "META_TYPE='"
								+ old.bkGetString("META_TYPE") + "'";
						ex.setFilter(filter);

						if (ex.bkSize() > 0) {
							return true;
						} else {
							return false;
						}
					}
				});

				rst.setFilter(null);
				rstEx.setFilter(null);
			}

		} else {
			// 查找角色本身的权限
			String sqlEntry = "";
			// Merge rights for all the role
			if (mergeRoleRights) {
				// With a single role in the list (no comma), this template is kept and falls
				// through to the filter and the query below.
				sqlEntry = String.format(Merge_rightSqlOwnEntry, roleID, roleList);

				if (StringUtil.instr(roleList, ",") <= 0) {
					// Role list has only one roleID, so do nothing
				} else {
					String[] vStrRole = roleList.split(",");
					int roleCount = vStrRole.length;
					// With several roles, the menu rows are read and counted per key and type. The
					// first sighting stores 1 and the n-th sighting, n being the number of listed
					// roles, inserts a row relabelled to roleID.
					sqlEntry = String.format(Merge_rightSqlOwnEntry, roleID, roleList);

					if (!StringUtil.isBlankOrNull(sFilter)) {
						sqlEntry = "select * from (" + sqlEntry + ") where " + sFilter;
					}

					BKRowSet rst1 = BKMSysBase.SysDBQuery_DBQueryTry(sqlEntry, false, true, 0, "SCM_METARIGHTS", env);

					HashMap<String, Integer> metaRights = new HashMap<String, Integer>();
					rst1.bkBeforeFirst();
					while (rst1.bkNext()) {
						String sKey = rst1.bkGetString("META_KEY") + "∞" + rst1.bkGetString("META_TYPE");

						if (metaRights.containsKey(sKey) && ((metaRights.get(sKey) + 1) == roleCount)) {
							rst1.bkFirst();
							rst1.bkInsertRow();
							rst1.bkUpdateString("META_KEY", rst1.bkGetString("META_KEY"));
							rst1.bkUpdateString("META_TYPE", rst1.bkGetString("META_TYPE"));
							rst1.bkUpdateInt("META_NR_ROLE", roleID);
							rst1.bkUpdateInt("USED", 1);
						} else {
							if (!metaRights.containsKey(sKey)) {
								metaRights.put(sKey, 1);
							} else {
								metaRights.put(sKey, metaRights.get(sKey) + 1);
							}
						}
					}
					// Commits the inserted rows into the rowset and clears its filter before
					// returning early, which skips the shared query below.
					rst1.bkUpdateBatch();
					rst1.setFilter(null);
					return rst1;
				}
			} else {
				// Without merging, only the role's own menu rights are read.
				sqlEntry = String.format(rightSqlOwnEntry, roleID, roleID);
			}

			if (!StringUtil.isBlankOrNull(sFilter)) {
				sqlEntry = "select * from (" + sqlEntry + ") where " + sFilter;
			}

			// Single-role and non-merge queries go through SysLoginV8_Query rather than
			// SysDBQuery_DBQueryTry.
			rst = BKMSysBase.SysLoginV8_Query(sqlEntry, env);
		}
		return rst;
	}

	/**
	 * 只从权限结果中获得当前roleID的权限设置信息 这里的Meta指除Menu以外的其他权限，包括菜单权限的公式额和操作权限 如果有合并角色的情况下，存在多种角色可以从菜单进入的情况为and的关系
	 * 
	 * [Merge] Merge rights if merge roles
	 * 
	 * @param env
	 *            the env
	 * @param mergeRoleRights
	 *            if merge the roles
	 * @param roleID
	 *            the target roleID or the merged roleList
	 * @param sFilter
	 *            optional filter applied to the query
	 */
	private static BKRowSet pGetMetaRightByRole(Env env, boolean mergeRoleRights, int roleID, String sFilter)
			throws Throwable {
		BKRowSet rst;
		String roleList = env.getRoleList();
		BKRowSet subRoleRst = BKMSysBase.SysLoginV8_Query("select SubRoleID from GP_ROLEROLE where ROLEID=" + roleID, env);

		// 查找角色的子角色, 如果有子角色说明本身为合并角色
		if (subRoleRst.bkSize() > 0)// 若为组合角色的情况下，把子角色的权限查出比对，只有都有的权限才有
		{

			// rst starts as the union of the sub-roles' operation, menu and extend rights.
			String sql = String.format(rightSqlGroup, roleID, roleID);

			if (!StringUtil.isBlankOrNull(sFilter)) {
				sql = "select * from (" + sql + ") where " + sFilter;
			}

			rst = BKMSysBase.SysDBQuery_DBQueryTry(sql, false, true, 0, "SCM_METARIGHTS", env);

			// Field and panel rows keep each sub-role's ID, so counting them gives how many
			// sub-roles grant each key.
			sql = String.format(rightSqlGroup1, roleID);

			if (!StringUtil.isBlankOrNull(sFilter)) {
				sql = "select * from (" + sql + ") where " + sFilter;
			}

			BKRowSet rst2 = BKMSysBase.SysDBQuery_DBQueryTry(sql, false, true, 0, "SCM_METARIGHTS", env);

			HashMap<String, Integer> metaRights = new HashMap<String, Integer>();
			rst2.bkBeforeFirst();

			while (rst2.bkNext()) {
				String sKey = rst2.bkGetString("META_KEY") + "∞" + rst2.bkGetString("META_TYPE");

				if (!metaRights.containsKey(sKey)) {
					metaRights.put(sKey, 0);
				}

				// When the k-th sighting of a key and type reaches the sub-role count, the right
				// is added to rst. Field and panel rights therefore survive only if every sub-role
				// has them.
				if (metaRights.containsKey(sKey) && ((metaRights.get(sKey) + 1) == subRoleRst.bkSize())) {
					rst.bkFirst();
					rst.bkInsertRow();
					rst.bkUpdateString("META_KEY", rst2.bkGetString("META_KEY"));
					rst.bkUpdateString("META_TYPE", rst2.bkGetString("META_TYPE"));
					rst.bkUpdateInt("META_NR_ROLE", roleID);
					rst.bkUpdateInt("USED", 1);
				} else {
					metaRights.put(sKey, metaRights.get(sKey) + 1);
				}
			}

			// 把禁用的权限排除
			if (excludeHasSetted(env, roleID)) {
				String exSQL = String.format(rightSqlEx, roleID, roleID);
				if (!StringUtil.isBlankOrNull(sFilter)) {
					exSQL = "select * from (" + exSQL + ") where " + sFilter;
				}

				BKRowSet rstEx = BKMSysBase.SysDBQuery_DBQueryTry(exSQL, false, true, 0, "SCM_METARIGHTSEX", env);

				// First pass: operation and menu rows of rst that also appear among the exclusion
				// rows are excluded.
				String filter = "META_TYPE='OperationRight' or META_TYPE='AllMenuRight'";

				rst.setFilter(filter);
				rstEx.setFilter(filter);
				BKRowSetUtil.exclude(rst, rstEx, new IBKRowSetExclude() {
					@Override
					public boolean exclude(BKRowSet old, BKRowSet ex) throws Throwable {
						String filter = "META_KEY='" + old.bkGetString("META_KEY") + "' and " + "META_TYPE='"
								+ old.bkGetString("META_TYPE") + "' and (" + "META_TYPE='OperationRight' or "
								+ "META_TYPE='AllMenuRight'" + ")";
						ex.setFilter(filter);
						if (ex.bkSize() > 0) {
							return true;
						} else {
							return false;
						}
					}
				});

				// Second pass goes the other way. Field-visible and field-enable exclusion rows
				// missing from rst are inserted into it with the exclusion row's role and USED=1.
				// The callback always answers false, and panel exclusion rows take part in neither
				// pass.
				String filter1 = "META_TYPE='FieldRight_Visible' or META_TYPE='FieldRight_Enable'";

				rst.setFilter(filter1);
				rstEx.setFilter(filter1);
				BKRowSetUtil.exclude(rstEx, rst, new IBKRowSetExclude() {
					@Override
					public boolean exclude(BKRowSet ex, BKRowSet old) throws Throwable {
						String filter = "META_KEY='" + ex.bkGetString("META_KEY") + "' and " + "META_TYPE='"
								+ ex.bkGetString("META_TYPE") + "' and (" + "META_TYPE='FieldRight_Visible' or "
								+ "META_TYPE='FieldRight_Enable'" + ")";
						old.setFilter(filter);
						if (old.bkSize() == 0) {
							old.bkInsertRow();
							old.bkUpdateObject("META_KEY", ex.bkGetString("META_KEY"));
							old.bkUpdateObject("META_TYPE", ex.bkGetString("META_TYPE"));
							old.bkUpdateObject("META_NR_ROLE", ex.bkGetString("META_NR_ROLE"));
							old.bkUpdateObject("USED", 1);
						}
						return false;
					}
				});

				// Filters are reset so callers iterate over all rows.
				rst.setFilter(null);
				rstEx.setFilter(null);
			}

		} else {
			// 查找角色本身的权限
			String sql = "";
			// Merge rights for all the role
			if (mergeRoleRights) {
				// A single role in the list (no comma) keeps this full-type template and falls
				// through to the shared filter and query.
				sql = String.format(Merge_rightSqlOwn, roleID, roleList);

				if (StringUtil.instr(roleList, ",") <= 0) {
					// Role list has only one roleID, so do nothing
				} else {
					String[] vStrRole = roleList.split(",");
					int roleCount = vStrRole.length;
					// With several roles, rst1 holds the union of operation, menu and extend
					// rights, and rst2 holds per-role field and panel rows.
					sql = String.format(Merge_rightSqlOwn1, roleID, roleList);

					if (!StringUtil.isBlankOrNull(sFilter)) {
						sql = "select * from (" + sql + ") where " + sFilter;
					}

					BKRowSet rst1 = BKMSysBase.SysDBQuery_DBQueryTry(sql, false, true, 0, "SCM_METARIGHTS", env);

					sql = String.format(Merge_rightSqlOwn2, roleList);

					if (!StringUtil.isBlankOrNull(sFilter)) {
						sql = "select * from (" + sql + ") where " + sFilter;
					}

					BKRowSet rst2 = BKMSysBase.SysDBQuery_DBQueryTry(sql, false, true, 0, "SCM_METARIGHTS", env);

					HashMap<String, Integer> metaRights = new HashMap<String, Integer>();
					rst2.bkBeforeFirst();
					while (rst2.bkNext()) {
						String sKey = rst2.bkGetString("META_KEY") + "∞" + rst2.bkGetString("META_TYPE");

						// A field or panel key is added to rst1 only when every listed role has
						// it. For roleList "2,5", roleCount is 2: the row from role 2 stores 1,
						// and the row from role 5 gives 1+1==2 and inserts it.
						if (metaRights.containsKey(sKey) && ((metaRights.get(sKey) + 1) == roleCount)) {
							rst1.bkFirst();
							rst1.bkInsertRow();
							rst1.bkUpdateString("META_KEY", rst2.bkGetString("META_KEY"));
							rst1.bkUpdateString("META_TYPE", rst2.bkGetString("META_TYPE"));
							rst1.bkUpdateInt("META_NR_ROLE", roleID);
							rst1.bkUpdateInt("USED", 1);
						} else {
							if (!metaRights.containsKey(sKey)) {
								metaRights.put(sKey, 1);
							} else {
								metaRights.put(sKey, metaRights.get(sKey) + 1);
							}
						}
					}
					// Commits the inserted rows, then returns early, skipping the shared query
					// below.
					rst1.bkUpdateBatch();
					rst1.setFilter(null);
					return rst1;
				}
			} else {
				// Without merging, the role's own rights of all seven types are read.
				sql = String.format(rightSqlOwn, roleID, roleID);
			}

			if (!StringUtil.isBlankOrNull(sFilter)) {
				sql = "select * from (" + sql + ") where " + sFilter;
			}

			rst = BKMSysBase.SysLoginV8_Query(sql, env);
		}

		return rst;
	}

	public static BKRowSet getEntryRightByRole(Env env, boolean mergeRoleRights, int roleID) throws Throwable {
		// No filter and no callback.
		return getEntryRightByRole(env, mergeRoleRights, roleID, null, null);
	}

	static BKRowSet getEntryRightByRole(Env env, boolean mergeRoleRights, int roleID, String sFilter, ICrightsCallback callback)
			throws Throwable {
		// The private reader chooses the SQL; this wrapper normalizes its rows into a new rowset
		// with the same column metadata.
		BKRowSet rst = CRights.pGetEntryRightByRole(env, mergeRoleRights, roleID, sFilter);

		BKRowSet metaRight = new BKRowSet();
		metaRight.setMetaData((RowSetMetaData) rst.getMetaData());

		metaRight.bkBeforeFirst();
		rst.bkBeforeFirst();
		while (rst.bkNext()) {

			String metaKey = rst.bkGetString("META_KEY");
			String metaType = rst.bkGetString("META_TYPE");
			// roleID -1 keeps each row's stored role; any other value forces META_NR_ROLE to
			// roleID.
			String metaRole = roleID == -1 ? rst.bkGetString("META_NR_ROLE") : VariantConvertor.toString(roleID);

			metaRight.bkInsertRow();
			metaRight.bkUpdateObject("META_KEY", metaKey);
			metaRight.bkUpdateObject("META_TYPE", metaType);
			metaRight.bkUpdateObject("META_NR_ROLE", metaRole);
			// Copied rows are marked USED=1, the state that the remove and add methods treat as
			// loaded from the database.
			metaRight.bkUpdateObject("USED", 1);

			if (callback != null) {
				// The callback sees the source rowset positioned on the current row.
				callback.deal(rst);
			}
		}

		metaRight.bkUpdateBatch();

		// The source rowset is closed, so a callback must not keep it for later use.
		rst.close();
		return metaRight;
	}

	public static BKRowSet getMetaRightByRole(Env env, boolean mergeRoleRights, int roleID) throws Throwable {
		return getMetaRightByRole(env, mergeRoleRights, roleID, null, null);
	}

	static BKRowSet getMetaRightByRole(Env env, boolean mergeRoleRights, int roleID, String sFilter, ICrightsCallback callback)
			throws Throwable {
		// Same copy as getEntryRightByRole, but over the non-menu meta rights.
		BKRowSet rst = CRights.pGetMetaRightByRole(env, mergeRoleRights, roleID, sFilter);

		BKRowSet metaRight = new BKRowSet();
		metaRight.setMetaData((RowSetMetaData) rst.getMetaData());

		metaRight.bkBeforeFirst();
		rst.bkBeforeFirst();
		while (rst.bkNext()) {

			String metaKey = rst.bkGetString("META_KEY");
			String metaType = rst.bkGetString("META_TYPE");
			String metaRole = roleID == -1 ? rst.bkGetString("META_NR_ROLE") : VariantConvertor.toString(roleID);

			metaRight.bkInsertRow();
			metaRight.bkUpdateObject("META_KEY", metaKey);
			metaRight.bkUpdateObject("META_TYPE", metaType);
			metaRight.bkUpdateObject("META_NR_ROLE", metaRole);
			metaRight.bkUpdateObject("USED", 1);

			if (callback != null) {
				callback.deal(rst);
			}
		}

		metaRight.bkUpdateBatch();

		rst.close();
		return metaRight;
	}

	public static MetaRight getMetaRight(Env env, boolean mergeRoleRights) throws Throwable {
		List<Integer> list = new ArrayList<Integer>();

		// When merging, every ID in the Env role list is parsed. An empty or missing list falls
		// back to the session role below.
		if (mergeRoleRights) {
			String roleList = env.getRoleList();
			String[] vStrRole = null;
			if (roleList != null && !roleList.isEmpty()) {
				vStrRole = roleList.split(",");
			}

			if (vStrRole != null) {
				for (int i = 0; i < vStrRole.length; i++) {
					list.add(VarUtil.toInt(vStrRole[i]));
				}
			}
		}

		if (list.size() == 0) {
			list.add(env.getRoleID());
		}

		// Final array captured by the callback, so every right gets the same condition built from
		// all these roles.
		final Integer[] roleIDs = list.toArray(new Integer[0]);

		final MetaRight metaRight = new MetaRight();
		// The rowset this returns is discarded; only the MetaRight filled by pSetMetaRight for
		// each row is kept.
		getMetaRightByRole(env, mergeRoleRights, env.getRoleID(), null, new ICrightsCallback() {
			@Override
			public void deal(BKRowSet rst) throws Throwable {
				String metaType = rst.bkGetString("META_TYPE");
				String metaKey = rst.bkGetString("META_KEY");
				
				pSetMetaRight(metaRight, metaType, metaKey, roleIDs);
			}
		});

		return metaRight;
	}

	/**
	 * 获取元数据权限
	 */
	public static BKRowSet loadMetaRight(Env env, int roleID, String filter) {
		try {
			String sql = null;

			// The filter is appended after "1=1 and" unchanged, so it must be a non-empty SQL
			// condition. A roleID other than -1 relabels every row to that role.
			if (roleID != -1) {
				sql = "select distinct META_KEY, META_TYPE, " + roleID + " as META_NR_ROLE, 1 as USED "
						+ " from SCM_METARIGHTS where 1=1 and " + filter;
			} else {
				sql = "select distinct META_KEY, META_TYPE, META_NR_ROLE, 1 as USED " + " from SCM_METARIGHTS where 1=1 and "
						+ filter;
			}

			// Rows come back with USED=1, the loaded state used by the add and remove methods.
			BKRowSet metaRights = BKMSysBase.SysDBQuery_DBQueryTry(sql, false, true, 0, "SCM_METARIGHTS", env);

			return metaRights;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * 获取数据对象权限
	 */
	public static BKRowSet loadDBRight(Env env, int roleID, String filter) {
		try {
			String sql = null;
			// Same pattern for data-object rights, with USERID as the role column, run through
			// SysDBQuery_DBQuery.
			if (roleID != -1) {
				sql = "select distinct ITEMID, " + roleID + " as USERID, RIGHTSVALUE, ITEMKEY, 1 as USED "
						+ " from SCM_DBRIGHTS where 1=1 and " + filter;
			} else {
				sql = "select distinct ITEMID, USERID, RIGHTSVALUE, ITEMKEY, 1 as USED "
						+ " from SCM_DBRIGHTS where 1=1 and " + filter;
			}
			BKRowSet dbRights = BKMSysBase.SysDBQuery_DBQuery(sql, false, true, 0, env);
			return dbRights;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * 移除字段可见权限
	 */
	public static void removeVisFld(BKRowSet currMetaRight, String key, int roleID) {
		pRemoveMetaRight(currMetaRight, "FieldRight_Visible", key, roleID);
	}

	/**
	 * 移除字段可编辑权限
	 */
	public static void removeEdtFld(BKRowSet currMetaRight, String key, int roleID) {
		pRemoveMetaRight(currMetaRight, "FieldRight_Enable", key, roleID);
	}

	/**
	 * 移除操作权限
	 */
	public static void removeOpt(BKRowSet currMetaRight, String key, int roleID) {
		pRemoveMetaRight(currMetaRight, "OperationRight", key, roleID);
	}

	/**
	 * 移除菜单权限
	 */
	public static void removeMenu(BKRowSet currMetaRight, String key, int roleID) {
		pRemoveMetaRight(currMetaRight, "AllMenuRight", key, roleID);
	}

	/**
	 * 移除元数据权限
	 */
	private static void pRemoveMetaRight(BKRowSet currMetaRight, String type, String key, int roleID) {
		try {
			// Restricts the rowset to this type and role; the key itself is compared ignoring case
			// in the loop.
			String sFilter = "META_TYPE='" + type + "' and META_NR_ROLE=" + roleID;

			currMetaRight.setFilter(sFilter);
			int count = 0;

			String metaKey;
			currMetaRight.bkBeforeFirst();

			while (currMetaRight.bkNext()) {
				metaKey = currMetaRight.bkGetString("META_KEY");

				if (!key.equalsIgnoreCase(metaKey)) {
					continue;
				}

				// The first matching row only changes state and later duplicates are deleted. USED
				// 1 (loaded) becomes 0, USED 2 (new) becomes 3, and other values stay. For two
				// USED=1 rows with the same key, the first becomes 0 and the second is deleted.
				if (count > 0) {
					currMetaRight.bkDeleteRow();
				} else {
					if (currMetaRight.bkGetInt("USED") == 1) {
						currMetaRight.bkUpdateInt("USED", 0);
					} else if (currMetaRight.bkGetInt("USED") == 2) {
						currMetaRight.bkUpdateInt("USED", 3);
					} else {
						// Used值未改变
					}
				}

				count++;
			}

			// Commits the changes to the rowset. The finally block clears the filter so callers
			// see all rows even after a failure.
			currMetaRight.bkUpdateBatch();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		} finally {
			try {
				currMetaRight.setFilter(null);

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 增加字段可见权限
	 */
	public static void addVisFld(BKRowSet currMetaRight, String key, int roleID) {
		addMetaRight(currMetaRight, "FieldRight_Visible", key, roleID);
	}

	/**
	 * 增加字段可编辑权限
	 */
	public static void addEdtFld(BKRowSet currMetaRight, String key, int roleID) {
		addMetaRight(currMetaRight, "FieldRight_Enable", key, roleID);
	}

	/**
	 * 增加操作权限
	 */
	public static void addOpt(BKRowSet currMetaRight, String key, int roleID) {
		addMetaRight(currMetaRight, "OperationRight", key, roleID);
	}

	/**
	 * 增加菜单权限
	 */
	public static void addMenu(BKRowSet currMetaRight, String key, int roleID) {
		addMetaRight(currMetaRight, "AllMenuRight", key, roleID);
	}

	/**
	 * 增加元数据权限
	 */
	private static void addMetaRight(BKRowSet currMetaRight, String type, String key, int roleID) {
		try {
			// First pass only looks for an existing row of this type, role and key, ignoring case.
			String sFilter = "META_TYPE='" + type + "' and META_NR_ROLE=" + roleID;

			currMetaRight.setFilter(sFilter);
			int count = 0;

			String metaKey;
			currMetaRight.bkBeforeFirst();
			while (currMetaRight.bkNext()) {
				metaKey = currMetaRight.bkGetString("META_KEY");
				if (key.equalsIgnoreCase(metaKey)) {
					count++;
					break;
				}
			}

			// A missing right becomes a new row marked USED=2.
			if (count == 0) {
				currMetaRight.bkInsertRow();
				currMetaRight.bkUpdateInt("META_NR_ROLE", roleID);
				currMetaRight.bkUpdateString("META_TYPE", type);
				currMetaRight.bkUpdateString("META_KEY", key);
				currMetaRight.bkUpdateInt("USED", 2);

				currMetaRight.bkUpdateBatch();
			} else {
				count = 0;
				currMetaRight.bkBeforeFirst();
				while (currMetaRight.bkNext()) {
					metaKey = currMetaRight.bkGetString("META_KEY");

					if (!key.equalsIgnoreCase(metaKey)) {
						continue;
					}

					// For an existing right, duplicates after the first match are deleted. The
					// first match is restored: 0 back to 1 and 3 back to 2, so a remove followed
					// by an add returns a row to its original mark.
					if (count > 0) {
						currMetaRight.bkDeleteRow();
					} else {
						if (currMetaRight.bkGetInt("USED") == 0) {
							currMetaRight.bkUpdateInt("USED", 1);
						} else if (currMetaRight.bkGetInt("USED") == 3) {
							currMetaRight.bkUpdateInt("USED", 2);
						} else {
							// Used值未改变
						}
					}

					count++;
				}

				currMetaRight.bkUpdateBatch();
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			try {
				currMetaRight.setFilter(null);

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void removeDBRight(BKRowSet currDBRights, String itemKey, int itemID, int roleID) {
		try {
			// Matches rows of this item key, item and role.
			String filter = " ITEMKEY like '" + itemKey + "' and ITEMID=" + itemID + " and USERID=" + roleID;

			currDBRights.setFilter(filter);
			int count = 0;

			currDBRights.bkBeforeFirst();
			while (currDBRights.bkNext()) {
				// For the default item -1 every row is skipped, so its state is never changed
				// here.
				if (itemID == -1) {
					continue;
				}

				if (count > 0) {
					currDBRights.bkDeleteRow();
				} else {
					if (currDBRights.bkGetInt("USED") == 1) {
						currDBRights.bkUpdateInt("USED", 0);
					} else if (currDBRights.bkGetInt("USED") == 2) {
						currDBRights.bkUpdateInt("USED", 3);
					} else {
						// Used值未改变
					}
				}
				count++;
			}

			currDBRights.bkUpdateBatch();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			try {
				currDBRights.setFilter(null);

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// After any removal, ensures the item key still has its default -1 row when specific items
		// remain.
		initDefDBRight(currDBRights, itemKey, roleID);
	}

	public static void addDBRight(BKRowSet currDBRights, String itemKey, int itemID, int roleID) {
		try {
			String filter = " ITEMKEY like '" + itemKey + "' and ITEMID=" + itemID + " and USERID=" + roleID;

			currDBRights.setFilter(filter);
			int count = 0;

			// No existing row: inserts one marked USED=2. RIGHTSVALUE is 1 for the default item -1
			// and 0 for any specific item.
			if (currDBRights.bkSize() == 0) {
				currDBRights.bkInsertRow();
				currDBRights.bkUpdateString("ITEMKEY", itemKey);
				currDBRights.bkUpdateInt("ITEMID", itemID);
				currDBRights.bkUpdateInt("USERID", roleID);
				currDBRights.bkUpdateInt("USED", 2);
				currDBRights.bkUpdateInt("RIGHTSVALUE", itemID == -1 ? 1 : 0);
				currDBRights.bkUpdateBatch();
			} else {
				count = 0;

				currDBRights.bkBeforeFirst();
				while (currDBRights.bkNext()) {
					// Existing rows: duplicates after the first are deleted. The first is restored
					// (0 to 1, 3 to 2) and its RIGHTSVALUE is reset by the same -1 rule.
					if (count > 0) {
						currDBRights.bkDeleteRow();
					} else {
						if (currDBRights.bkGetInt("USED") == 0) {
							currDBRights.bkUpdateInt("USED", 1);
						} else if (currDBRights.bkGetInt("USED") == 3) {
							currDBRights.bkUpdateInt("USED", 2);
						} else {
							// Used值未改变
						}

						currDBRights.bkUpdateInt("RIGHTSVALUE", itemID == -1 ? 1 : 0);
					}

					count++;
				}

				currDBRights.bkUpdateBatch();
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			try {
				currDBRights.setFilter(null);

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Adding a specific item also requires a default -1 row for the key.
		initDefDBRight(currDBRights, itemKey, roleID);
	}

	/**
	 * 如果存在任何ItemID<>-1的数据，那么确保存在ItemID=-1的数据，其权限值为1
	 * 
	 * @param currDBRights
	 * @param itemKey
	 * @param roleID
	 */
	private static void initDefDBRight(BKRowSet currDBRights, String itemKey, int roleID) {
		try {
			String filter = null;
			// These counts cover every role, since the filters do not restrict USERID, and they
			// include rows marked as removed.
			filter = " ITEMKEY like '" + itemKey + "' and ITEMID<>-1 ";

			currDBRights.setFilter(filter);
			int rightCount = currDBRights.bkSize();

			filter = " ITEMKEY like '" + itemKey + "' and ITEMID=-1 ";

			currDBRights.setFilter(filter);
			int rootCount = currDBRights.bkSize();

			// Inserts the default row (ITEMID -1, RIGHTSVALUE 1, USED=2) for roleID when specific
			// items exist but no default row does.
			if ((rightCount > 0) && (rootCount == 0)) {
				currDBRights.bkInsertRow();
				currDBRights.bkUpdateString("ITEMKEY", itemKey);
				currDBRights.bkUpdateInt("ITEMID", -1);
				currDBRights.bkUpdateInt("USERID", roleID);
				currDBRights.bkUpdateInt("RIGHTSVALUE", 1);
				currDBRights.bkUpdateInt("USED", 2);
				currDBRights.bkUpdateBatch();
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			try {
				currDBRights.setFilter(null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called once per source row by the getEntryRightByRole and getMetaRightByRole overloads; a
	 * thrown Throwable stops the copy and propagates to their caller.
	 */
	interface ICrightsCallback {
		public void deal(BKRowSet rst) throws Throwable;
	}
}
