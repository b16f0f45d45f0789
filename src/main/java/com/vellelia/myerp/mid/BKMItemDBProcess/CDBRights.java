/*
 * Computes per-role SQL filters that limit which dictionary items a role may see, and rebuilds the
 * nested-set indexes (tleft, tright, level) those filters rely on. getRightsFilter initializes a
 * dictionary once per upper-cased key through a static map that setDicNeedInitialize clears,
 * decides admin status with checkAdmin, and then reads an instance cache before asking
 * getRoleRightsFilter. getRoleRightsFilter takes a saved filter from CDBRightsFile or calls
 * buildRightsFilter, which turns scm_dbrights and scm_dbrightsex rows into tleft ranges and
 * upserts the result into scm_dbrightscache. maintainDictionary makes sure the ID -1 row exists,
 * recomputes tree indexes from parent IDs or from codes, and then deletes the cached filters with
 * refreshUserRights, because those filters embed tleft values.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;
import unnamed.AllExcludeRowSetFilter;
import unnamed.ItemExcludeFilter;
import unnamed.TreeNode3;
import unnamed.LicenseChecker24;
import unnamed.OptRightConfig;

public class CDBRights {
	/**
	 * Upper-cased table keys whose dictionary initialization has finished, with the value true;
	 * shared by all instances, and removing a key makes the next getRightsFilter for it run
	 * initDictionary again.
	 */
	private static final TreeMap initializedDictionaries = new TreeMap();
	/**
	 * Per-DSN memo of whether GP_Roles has an IsAdmin column; filled on first use for each data
	 * source, true or false alike.
	 */
	private static Map adminFieldExistByDsn = new HashMap();
	/**
	 * Per-instance map from the table key exactly as passed (not upper-cased) to its final filter;
	 * created lazily and never emptied here, so once a key is stored, later forceRegenerate
	 * requests on this instance return the stored value.
	 */
	private HashMap rightsCache;
	/**
	 * Created on the first getRoleRightsFilter call and used only on the forceRegenerate path.
	 */
	private CDBRightsFile rightsFile = null;

	public static void setDicNeedInitialize(String key) {
		// Upper-cased so it matches the keys getRightsFilter stores.
		String tableKey = key.toUpperCase();
		CDBRights.initializedDictionaries.remove(tableKey);
	}

	@SneakyThrows
	private static boolean hasAdminField(MBillContext ctx) {
		// Keyed by DSN, so each data source is probed for the column only once.
		String key = ctx.getEnv().getDSN();


		if (adminFieldExistByDsn.containsKey(key)) {
			return (Boolean) adminFieldExistByDsn.get(key);
		}


		boolean hasField = ctx.getDBM().isExistField("GP_Roles", "IsAdmin");
		adminFieldExistByDsn.put(key, hasField);


		return hasField;
	}

	/**
	 * With useRoleList the check covers every role in env; otherwise it covers singleRoleID alone.
	 * The Env's cached flag is read and written only when it describes the same roles, so a single
	 * role other than env's own neither uses nor updates it. Example: env role 5 and singleRoleID
	 * 7 give skipCache true, so the query runs on every call and env stays unchanged. With
	 * useRoleList, or with singleRoleID equal to env's role, a cached non-null flag is returned at
	 * once.
	 */
	@SneakyThrows
	public static boolean checkAdmin(MBillContext ctx, Env env, boolean useRoleList, int singleRoleID) {
		boolean skipCache = !useRoleList && (singleRoleID != env.getRoleID());
		Boolean isAdmin = env.getIsAdmin();


		if (skipCache || isAdmin == null) {
			boolean isAdminRole = false;


			// role 1 is always treated as administrator
			if (useRoleList) {
				if (env.containtsRole(1)) {
					isAdminRole = true;
				}
			} else
				if (singleRoleID == 1) {
					isAdminRole = true;
				}


			// Without the IsAdmin column, only role 1 can be an administrator.
			if (!isAdminRole && hasAdminField(ctx)) {
				String sqlToExecute = "select ID from GP_Roles where IsAdmin=1";
				if (useRoleList) {
					// getRoleList is a comma-separated ID list pasted into the IN clause.
					sqlToExecute = sqlToExecute + " and ID in (" + env.getRoleList() + ")";
				} else {
					sqlToExecute = sqlToExecute + " and ID = " + singleRoleID;
				}


				BKRowSet adminResult = ctx.getDBM().getResultSet(sqlToExecute);
				// Any matching row makes the roles admin.
				isAdminRole = adminResult.bkFirst();
			}


			if (!skipCache) {
				env.setIsAdmin(isAdminRole);
			}


			return isAdminRole;
		}


		return isAdmin;
	}

	/**
	 * Same rule as checkAdmin for one role, but with a parameterized query and no caching in Env.
	 */
	@SneakyThrows
	public static boolean isAdminRole(MBillContext ctx, int roleID) {
		if (roleID == 1) {
			return true;
		}


		if (hasAdminField(ctx)) {
			BKRowSet adminResult = ctx.getPrepareResultSet("select ID from GP_Roles where IsAdmin=1 and ID = ?", new Object[] { roleID });

			return adminResult.bkFirst();
		}


		return false;
	}

	/**
	 * Returns a SQL condition on the dictionary's tleft column, where an empty string means no
	 * restriction. The admin check, the OptRightConfig check and the new-chain check each return
	 * "" before the instance cache is consulted, so those outcomes are never stored in
	 * rightsCache.
	 */
	@SneakyThrows
	public final String getRightsFilter(MBillContext ctx, String tableKey, int roleID, boolean forceRegenerate) {
		String tableKeyUpper = tableKey.toUpperCase();

		// Double-checked: the unlocked read skips the lock once a key is set, and the second read
		// inside the lock stops two threads from initializing the same dictionary. The flag is set
		// only after initDictionary succeeds and its context is committed, so a throwing
		// initialization is retried on the next call.
		if (!VariantConvertor.toBoolean(initializedDictionaries.get(tableKeyUpper))) {
			synchronized (initializedDictionaries) {
				if (!VariantConvertor.toBoolean(initializedDictionaries.get(tableKeyUpper))) {
					MBillContext tempCtx = null;

					try {
						tempCtx = new MBillContext(ctx);
						OperationInitialize.initDictionary(tempCtx, tableKey);
						tempCtx.setComplete();
						initializedDictionaries.put(tableKeyUpper, true);
					} finally {
						CloseUtil.close(tempCtx);
					}
				}
			}
		}


		Env curEnv = ctx.getEnv();
		BillMetaData metaData = ctx.getBillMetaData();
		// MergeRoleRights decides whether all of env's roles or only roleID are tested.
		boolean isAdmin = checkAdmin(ctx, curEnv, metaData.MergeRoleRights, roleID);

		if (isAdmin) {
			return "";
		}


		String confPath = SharedBundle.getServerConfigPath();
		// The config is loaded again on every call that gets this far.
		OptRightConfig optRightConfig = OptRightConfig.loadOptRight(confPath);
		if (optRightConfig.needsDict(tableKey)) {
			return "";
		}


		BillMetaLinkedTable metaTableInfo = ctx.getMetaTable(tableKey);
		if (metaTableInfo.isNewChainItem()) {
			return "";
		}


		String tableFilter = null;
		if (rightsCache == null) {
			rightsCache = new HashMap();
		}


		// Lookup is case-sensitive on the key as given, unlike initializedDictionaries.
		if (rightsCache.containsKey(tableKey)) {
			tableFilter = (String) rightsCache.get(tableKey);
			return tableFilter;
		}


		String rolesList = curEnv.getRoleList();
		if (metaData.MergeRoleRights) {
			// Example: roles "3,5", where role 3 yields "(tleft>1 and tleft<10)" and role 5 yields
			// "", give "(tleft>1 and tleft<10) or ( 1=1 )". An empty filter means unrestricted, so
			// with several roles it becomes ( 1=1 ) to keep that meaning inside the or-chain; a
			// single role's "" stays "". forceRegenerate is not passed on here.
			String[] splitRoleIDs = rolesList.split(",");
			int i = 0;

			// merged rights: the filters of all roles are joined with "or"
			for (int k = splitRoleIDs.length; i < k; i++) {
				String currentFilter = getRoleRightsFilter(ctx, tableKey, VariantConvertor.toInt(splitRoleIDs[i]), false);


				if (k > 1 && currentFilter.isEmpty()) {
					currentFilter = "( 1=1 )";
				}


				if (tableFilter == null) {
					tableFilter = currentFilter;
				} else {
					tableFilter = tableFilter + " or " + currentFilter;
				}

			}

		} else {
			// Only the roleID argument is used here, not env's role list.
			tableFilter = getRoleRightsFilter(ctx, tableKey, roleID, forceRegenerate);
		}

		rightsCache.put(tableKey, tableFilter);
		return tableFilter;
	}

	/**
	 * Gets a saved filter into mutableFilter and, when none is found, builds and stores a new one;
	 * a null or empty result is returned as "". forceRegenerate uses the instance loader, and the
	 * normal path uses the static query.
	 */
	private String getRoleRightsFilter(MBillContext ctx, String tableKey, int roleID, boolean forceRegenerate) {
		if (rightsFile == null) {
			rightsFile = new CDBRightsFile();
		}


		String tableFilter = "";
		RefParameter<String> mutableFilter = new RefParameter<String>();

		boolean hasSavedFilter;

		if (forceRegenerate) {
			hasSavedFilter = rightsFile.loadRightFilter(ctx, tableKey, roleID, mutableFilter);
		} else {
			hasSavedFilter = CDBRightsFile.queryRightFilter(ctx, tableKey, roleID, mutableFilter);
		}


		if (!hasSavedFilter) {
			mutableFilter.refValue = buildRightsFilter(ctx, tableKey, roleID);
		}


		if (mutableFilter.refValue != null && mutableFilter.refValue.length() > 0) {
			tableFilter = mutableFilter.refValue;
		}


		return tableFilter;
	}

	/**
	 * Runs in its own child context that is committed on success, failed and rethrown on any
	 * Throwable, and closed either way. It selects the role's rights rows, turns them into (left,
	 * right) pairs, and turns the pairs into an or-joined condition. The result is "1=0" when no
	 * pairs remain and "" for a whole-dictionary grant. The result is then written to
	 * scm_dbrightscache under the full upper-cased key.
	 */
	@SneakyThrows
	private String buildRightsFilter(MBillContext ctx, String tableKey, int roleID) {
		MBillContext tempCtx = new MBillContext(ctx);

		String rightsFilterResult;

		try {
			rightsFilterResult = "";
			String cleanKey = tableKey;
			// A trailing "@" is stripped for metadata and rights lookups, while the cache row
			// keeps the key as passed, upper-cased.
			if (cleanKey.endsWith("@")) {
				cleanKey = cleanKey.substring(0, cleanKey.length() - 1);
			}


			BillMetaLinkedTable linkedTable = tempCtx.getBillMetaData().MetaTables.Item(cleanKey).getLinkedTable();
			// Rights rows are joined to this primary dictionary table to get each item's tleft and
			// tright.
			int primaryDictTableIndex = linkedTable.getDictPrimaryTableIndex();
			String physicalTableName = linkedTable.getTableName(primaryDictTableIndex);
			ctx.getBillMetaData();


			String permittedDataKey = physicalTableName;
			BKRowSet rightsResultSet = null;
			int targetRoleIndex = roleID;
			MBillContext tempMBillContext = tempCtx;
			CDBRights currentCDBRights = this;

			// Whether the role has sub roles decides if rights are gathered from the sub roles or
			// from the role itself.
			String checkRolesHierarchyQuery = String.format("select count(SUBROLEID) from GP_ROLEROLE where ROLEID=%s", targetRoleIndex);
			BKRowSet checkRolesHierarchyQueryResultSet = CDBRightsFileInitDatabase.instance.getResultSetFirst(tempMBillContext, checkRolesHierarchyQuery);
			boolean hasSubRoles = checkRolesHierarchyQueryResultSet.bkFirst() && checkRolesHierarchyQueryResultSet.bkGetInt(1) > 0;


			if (hasSubRoles) {
				// Takes the grants of every sub role plus the global row (userid -1, itemid -1,
				// rightsvalue 1). The -1 rows survive the inner join only because the dictionary
				// holds an ID -1 row, which maintainDictionary inserts. Rows are ordered by tleft,
				// as the range scan below requires.
				String permittedDataQuery = String.format(
						"select distinct r.itemid,r.userid,r.rightsvalue,i.tleft,i.tright,r.itemkey  from scm_dbrights r inner join %s i on r.itemid=i.id  where r.itemkey like '%s'  and ((r.userid =-1 and r.itemid=-1  and r.rightsvalue=1) or r.userid in (select subroleid from gp_rolerole where roleid=%s))  order by tleft", permittedDataKey,
						cleanKey.toUpperCase(), roleID);
				rightsResultSet = CDBRightsFileInitDatabase.instance.getResultSetFirst(tempMBillContext, permittedDataQuery);
				int currentRoleID = roleID;
				MBillContext tempMBillContext2 = tempCtx;
				String checkPermissionQuery = String.format("select count(ITEMID) from SCM_DBRIGHTSEX where USERID=%s and ITEMKEY='%s'", currentRoleID, cleanKey);
				BKRowSet permissionCheckRes = CDBRightsFileInitDatabase.instance.getResultSetFirst(tempMBillContext2, checkPermissionQuery);


				// role-specific exceptions override the rights inherited from sub roles
				if (permissionCheckRes.bkFirst() && permissionCheckRes.bkGetInt(1) > 0) {
					String permissionExQuery = String.format(
							"select r.itemid,r.userid,r.rightsvalue,i.tleft,i.tright,r.itemkey  from scm_dbrightsex r inner join %s i on r.itemid=i.id  where r.itemkey like '%s'  and ((r.userid =-1 and r.itemid=-1  and r.rightsvalue=1) or r.userid=%s)  order by tleft", permittedDataKey,
							cleanKey.toUpperCase(), roleID);
					BKRowSet permissionExQueryResultSet = CDBRightsFileInitDatabase.instance.getResultSetFirst(tempMBillContext, permissionExQuery);

					// Filtering on itemid=-1 tests whether the role's exceptions contain a
					// whole-dictionary row.
					permissionExQueryResultSet.setFilter("itemid=-1");
					if (permissionExQueryResultSet.bkSize() > 0) {
						// Both filters are cleared so that exclude works on all rows.
						rightsResultSet.setFilter((String) null);
						permissionExQueryResultSet.setFilter((String) null);
						BKRowSetUtil.exclude(rightsResultSet, permissionExQueryResultSet, new AllExcludeRowSetFilter(currentCDBRights));
					} else {
						// Checks whether the sub roles grant the whole dictionary.
						rightsResultSet.setFilter("itemid=-1");

						// All inherited rows are dropped and replaced by the exception rows with
						// rightsvalue 0. The range scan then turns each exception into the single
						// pair (tleft, tleft) for that node only, instead of its subtree. The
						// deletions are written before the inserts.
						if (rightsResultSet.bkSize() > 0) {
							rightsResultSet.setFilter((String) null);
							permissionExQueryResultSet.setFilter((String) null);
							rightsResultSet.bkBeforeFirst();
							while (rightsResultSet.bkNext()) {
								rightsResultSet.bkDeleteRow();
							}

							rightsResultSet.bkUpdateBatch();
							permissionExQueryResultSet.bkBeforeFirst();
							while (permissionExQueryResultSet.bkNext()) {
								rightsResultSet.bkInsertRow();
								rightsResultSet.bkUpdateObject("itemid", Integer.valueOf(permissionExQueryResultSet.bkGetInt("itemid")));
								rightsResultSet.bkUpdateObject("userid", Integer.valueOf(permissionExQueryResultSet.bkGetInt("userid")));
								rightsResultSet.bkUpdateObject("rightsvalue", Integer.valueOf(0));
								rightsResultSet.bkUpdateObject("tleft", Integer.valueOf(permissionExQueryResultSet.bkGetInt("tleft")));
								rightsResultSet.bkUpdateObject("tright", Integer.valueOf(permissionExQueryResultSet.bkGetInt("tright")));
								rightsResultSet.bkUpdateObject("itemkey", permissionExQueryResultSet.bkGetString("itemkey"));
							}

							rightsResultSet.bkUpdateBatch();
						} else {
							rightsResultSet.setFilter((String) null);
							permissionExQueryResultSet.setFilter((String) null);
							// Neither side holds a whole-dictionary row, so the sets are combined
							// item by item with ItemExcludeFilter.
							BKRowSetUtil.exclude(rightsResultSet, permissionExQueryResultSet, new ItemExcludeFilter(currentCDBRights));
						}

						// Filters are reset so the later size checks and scans see every row.
						rightsResultSet.setFilter((String) null);
						permissionExQueryResultSet.setFilter((String) null);
					}
				}
			} else {
				String permittedDataKey1 = cleanKey.toUpperCase();
				int targetRoleIndex1 = roleID;
				MBillContext tempMBillContext1 = tempCtx;
				// With no sub roles, a whole-dictionary grant on the role itself leaves
				// rightsResultSet null, and the filter stays "".
				String permittedDataQuery = String.format(
						"select count(itemid) from scm_dbrights  " + "where itemkey like '%s' and userid=%s and itemid=-1  and rightsvalue=1", permittedDataKey1.toUpperCase(), targetRoleIndex1);
				BKRowSet permittedDataQueryResultSet = CDBRightsFileInitDatabase.instance.getResultSetFirst(tempMBillContext1, permittedDataQuery);


				if (!permittedDataQueryResultSet.bkFirst() || permittedDataQueryResultSet.bkGetInt(1) <= 0) {
					// Otherwise takes the role's own rows plus the global row, ordered by tleft.
					String permittedData = String.format(
							"select r.itemid,r.userid,r.rightsvalue,i.tleft,i.tright,r.itemkey  from scm_dbrights r inner join %s i on r.itemid=i.id  where r.itemkey like '%s'  and ((r.userid =-1 and r.itemid=-1  and r.rightsvalue=1) or r.userid=%s)  order by tleft", permittedDataKey,
							cleanKey.toUpperCase(), roleID);
					rightsResultSet = CDBRightsFileInitDatabase.instance.getResultSetFirst(tempMBillContext, permittedData);
				}
			}


			BKRowSet allowedItemTreeIndices = rightsResultSet;

			// without a row set the role may see the whole dictionary and the filter stays empty
			if (rightsResultSet != null) {
				Integer[] allowedRangeArray;

				boolean isTreeDictionary = !linkedTable.IsFlatDict;

				if (isTreeDictionary) {
					int rowCount = allowedItemTreeIndices.bkSize();
					// Example: 3 rows give (3 + 1) << 1 = 8.
					int arraySize = (rowCount + 1) << 1;
					// a grant on the whole dictionary ends the scan with the single entry -1
					rangeScan:
					if (arraySize == 0) {
						allowedRangeArray = new Integer[0];
					} else {

						// Holds flat (left, right) pairs. It starts with (1, 1), which the tree
						// filter turns into (tleft>0 and tleft<2), matching the row with tleft 1.
						ArrayList combinedRanges = new ArrayList();
						allowedItemTreeIndices.bkBeforeFirst();


						int prevRightValue = 0;
						int prevRightsValue = 1;
						boolean hasExemptWhole = false;

						combinedRanges.add(1);
						combinedRanges.add(1);


						if (allowedItemTreeIndices.bkFirst()) {

							// Size of combinedRanges after the last appended pair; 2 means only
							// the leading (1, 1) is present.
							int lastProcessedRangeIndex = 2;

							// adjacent ranges with the same rights value are merged into one (tleft, tright) pair
							do {
								// Rows with a blank tleft are skipped and do not update the
								// previous-range values.
								if (!StringUtil.isBlankOrNull(allowedItemTreeIndices.bkGetString("tleft"))) {


									int itemIdValue = allowedItemTreeIndices.bkGetInt("ItemID");
									int rightsValueValue = allowedItemTreeIndices.bkGetInt("RightsValue");


									if (itemIdValue == -1 && rightsValueValue == 1) {
										allowedRangeArray = new Integer[] { -1 };
										break rangeScan;
									}


									// In a do-while, continue jumps straight to bkNext(), so the
									// exempt row adds no pair and leaves prevRightValue unchanged.
									if (itemIdValue == -1 && rightsValueValue == -1) {
										hasExemptWhole = true;
										continue;
									}


									int tleftVal = allowedItemTreeIndices.bkGetInt("tleft");
									int trightVal = allowedItemTreeIndices.bkGetInt("tright");


									// A granted row (rightsvalue 1) covers its whole subtree,
									// tleft..tright; any other value covers only the node itself,
									// tleft..tleft.
									if (lastProcessedRangeIndex == 2) {
										if (rightsValueValue == 1) {
											combinedRanges.add(tleftVal);
											combinedRanges.add(trightVal);
										} else {
											combinedRanges.add(tleftVal);
											combinedRanges.add(tleftVal);
										}

										lastProcessedRangeIndex = lastProcessedRangeIndex + 2;
									} else {
										// Only granted ranges that touch are merged. Example: rows
										// (2,5,1) and (6,9,1) have 5 + 1 = 6, so the right bound
										// at lastProcessedRangeIndex - 1 becomes 9, giving (2,9);
										// a following (10,10,0) is appended as (10,10).
										if (prevRightValue + 1 == tleftVal && prevRightsValue == rightsValueValue && rightsValueValue == 1) {
											combinedRanges.set(lastProcessedRangeIndex - 1, trightVal);
										} else {
											if (rightsValueValue == 1) {
												combinedRanges.add(tleftVal);
												combinedRanges.add(trightVal);
											} else {
												combinedRanges.add(tleftVal);
												combinedRanges.add(tleftVal);
											}

											lastProcessedRangeIndex = lastProcessedRangeIndex + 2;
										}
									}


									prevRightValue = trightVal;
									prevRightsValue = rightsValueValue;
								}
							} while (allowedItemTreeIndices.bkNext());
						}


						// an exempted whole dictionary drops the leading (1, 1) pair
						ArrayList explicitlyForbiddenRanges = new ArrayList();
						// Example: [1,1,2,9] with an exempt row becomes [2,9]; if only the leading
						// pair existed, the result is empty and the filter becomes "1=0".
						if (hasExemptWhole) {
							int rangeIndex = 2;
							while (rangeIndex < combinedRanges.size()) {
								explicitlyForbiddenRanges.add(combinedRanges.get(rangeIndex));
								rangeIndex++;
							}

							allowedRangeArray = (Integer[]) explicitlyForbiddenRanges.toArray(new Integer[0]);
						} else {
							allowedRangeArray = (Integer[]) combinedRanges.toArray(new Integer[0]);
						}

					}
				} else {

					// Flat dictionaries step with bkFirst/bkNext by index. Each row that is not a
					// -1 row adds its (tleft, tright) unmerged, whatever its rightsvalue.
					allowedItemTreeIndices.bkFirst();
					flatScan:
					if (allowedItemTreeIndices.bkSize() != 0) {

						int itemsCount = allowedItemTreeIndices.bkSize();

						ArrayList flatHierarchyRanges = new ArrayList();


						flatHierarchyRanges.add(1);
						flatHierarchyRanges.add(1);


						boolean hasExemptWholeFlat = false;
						for (int i = 0; i < allowedItemTreeIndices.bkSize(); i++) {
							if (allowedItemTreeIndices.bkGetInt("ItemID") == -1 && allowedItemTreeIndices.bkGetInt("RightsValue") == 1) {
								allowedRangeArray = new Integer[1];
								allowedRangeArray[0] = -1;
								break flatScan;
							}
							if (allowedItemTreeIndices.bkGetInt("ItemID") == -1 && allowedItemTreeIndices.bkGetInt("RightsValue") == -1) {
								hasExemptWholeFlat = true;
							} else {
								flatHierarchyRanges.add(allowedItemTreeIndices.bkGetInt("tleft"));
								flatHierarchyRanges.add(allowedItemTreeIndices.bkGetInt("tright"));
							}

							allowedItemTreeIndices.bkNext();
						}
						if (hasExemptWholeFlat) {

							ArrayList temp = new ArrayList();
							int rangeIndex = 2;
							while (rangeIndex < flatHierarchyRanges.size()) {
								temp.add(flatHierarchyRanges.get(rangeIndex));
								rangeIndex++;
							}

							allowedRangeArray = (Integer[]) temp.toArray(new Integer[0]);
						} else {
							allowedRangeArray = (Integer[]) flatHierarchyRanges.toArray(new Integer[0]);
						}


					} else {
						// An empty row set gives (1, 2), which the flat filter turns into
						// (tleft=1).
						allowedRangeArray = new Integer[2];
						allowedRangeArray[0] = 1;
						allowedRangeArray[1] = 2;
					}
				}


				allowedItemTreeIndices.close();


				// Empty only when an exempt whole-dictionary row left no other pairs, so the role
				// sees nothing.
				if (allowedRangeArray.length == 0) {
					rightsFilterResult = "1=0";
				} else if (allowedRangeArray.length == 1 && allowedRangeArray[0].intValue() == -1) {
					rightsFilterResult = "";
				} else {

					BKRowSet maxTreeIdResultSet = tempCtx.getDBM().getResultSet(String.format("select max(tright) from %s", physicalTableName));

					if (maxTreeIdResultSet.bkNext() || maxTreeIdResultSet.bkGetInt(1) > 0) {
						int maxValue = maxTreeIdResultSet.bkGetInt(1);
					}
					maxTreeIdResultSet.close();

					int i = 0, k = allowedRangeArray.length;
					// Walks the pairs: i goes from 0 to k/2 - 1, with n computed once. Example for
					// a tree with [1,1,2,9]: "(tleft>0 and tleft<2)" and "(tleft>1 and tleft<10)"
					// are joined with " or ". Terms already present in the result are skipped.
					for (int n = k / 2 - 1; n >= i; i++) {

						if (allowedRangeArray[i << 1] == null) continue;

						// Flat dictionaries match only the left value exactly; trees match the
						// open interval (left - 1, right + 1).
						String tStr = linkedTable.IsFlatDict
								? String.format("(tleft=%s)", allowedRangeArray[i << 1])
								: String.format("(tleft>%s and tleft<%s)", allowedRangeArray[i << 1].intValue() - 1, allowedRangeArray[(i << 1) + 1].intValue() + 1);

						if (rightsFilterResult.indexOf(tStr) != -1) continue;

						rightsFilterResult = StringUtil.join(rightsFilterResult, tStr, " or ");
					}

				}
			}


			// store the built filter in scm_dbrightscache
			MBillContext mBillContextCache = tempCtx;
			LicenseChecker24.checkByHash(mBillContextCache);
			String upperTableKey = tableKey.toUpperCase();
			LicenseChecker24.checkByNanoTime(mBillContextCache);
			LicenseChecker24.checkByHash(mBillContextCache);

			StringBuilder stringBuilder;

			String sql;
			BKRowSet rs;

			// The lookup by upper-cased key and role decides between update and insert.
			String cacheKey = "select * from scm_dbrightscache where Itemkey='" + upperTableKey.toUpperCase() + "' and RoleID=" + roleID;


			rs = mBillContextCache.getDBM().getResultSetForUpdate(cacheKey);
			boolean cacheExists = rs.bkSize() > 0;
			rs.close();

			if (cacheExists) {
				sql = "update scm_dbrightscache set RightFilter='" + rightsFilterResult + "' where ItemKey='" + upperTableKey.toUpperCase() + "' and RoleID=" + roleID;
			} else {

				stringBuilder = new StringBuilder("Insert into scm_dbrightscache (ID,ItemKey,RoleID,RightFilter) values(");

				LicenseChecker24.checkByNanoTime(mBillContextCache);
				// A fresh row ID comes from SysAutoNumber under its fixed key, asking for one
				// number.
				int newRightsCacheId = SysAutoNumber.requestID(mBillContextCache, "3002E377-AD33-4d2d-B581", 1);


				stringBuilder.append(newRightsCacheId).append(",'").append(upperTableKey.toUpperCase()).append("',").append(roleID).append(",'").append(rightsFilterResult).append("')");


				sql = stringBuilder.toString();
			}


			mBillContextCache.getDBM().executeUpdate(sql);

			// Commits the child context before returning.
			tempCtx.setComplete();
			return rightsFilterResult;
		} catch (Throwable e) {
			tempCtx.setFail();
			throw e;
		} finally {
			tempCtx.close();
		}

	}

	/**
	 * Deletes the stored filters of every role for the key, so the next build for each role
	 * queries the rights tables again. The instance rightsCache maps are not touched. A blank key
	 * does nothing.
	 */
	public static void refreshUserRights(IContext ctx, String tableKey) throws Throwable {

		String tableKeyUpper = tableKey.toUpperCase();
		if (StringUtil.isBlankOrNull(tableKeyUpper)) {
			return;
		}

		// dealers, suppliers and customers share cached rights, so all three are cleared together
		if (tableKeyUpper.equalsIgnoreCase("DEALER") || tableKeyUpper.equalsIgnoreCase("SUPPLIER") || tableKeyUpper.equalsIgnoreCase("CUSTOMER")) {

			CDBRightsFileInitDatabase.instance.executeUpdateFirst(ctx, "delete from scm_dbrightscache where itemkey='DEALER' ");
			CDBRightsFileInitDatabase.instance.executeUpdateFirst(ctx, "delete from scm_dbrightscache where itemkey='SUPPLIER' ");
			CDBRightsFileInitDatabase.instance.executeUpdateFirst(ctx, "delete from scm_dbrightscache where itemkey='CUSTOMER' ");
		} else {

			String sql = "delete from scm_dbrightscache where itemkey='" + tableKeyUpper.toUpperCase() + "'";


			CDBRightsFileInitDatabase.instance.executeUpdateFirst(ctx, sql);
		}

	}

	/**
	 * Resolves the metadata for the key and passes it to maintainDictionary.
	 */
	@SneakyThrows
	public static void maintainDictionaryForKey(MBillContext ctx, String metaTableKey) {

		BillMetaLinkedTable metaTable = ctx.getMetaTable(metaTableKey);
		maintainDictionary(ctx, metaTable);

	}

	/**
	 * "Flat" here means the table has no ParentID column, so the hierarchy is derived from codes.
	 * The other tables use ParentID. The queries chosen below feed the matching index rebuild, and
	 * the rights cache for the key is cleared at the end.
	 */
	public static void maintainDictionary(MBillContext ctx, BillMetaLinkedTable table) throws Throwable {
		RefParameter<Boolean> refTreeHasCorpID = new RefParameter(false);
		RefParameter<Boolean> dicIsFlat = new RefParameter(false);
		RefParameter<String> clusterCol = new RefParameter(null);
		RefParameter<String> clusterFlatSql = new RefParameter("");
		RefParameter<String> treeSql = new RefParameter("");

		refTreeHasCorpID.refValue = table.DicHasCorpID(1);
		dicIsFlat.refValue = !table.getDicHasParentID();

		String dictTableName = table.getDictPrimaryTable().TableName;
		DBManager dbManager = ctx.getDBM();
		BKRowSet idRowSet = dbManager.getResultSet("select id from " + dictTableName + " where id=0");
		String clusterColName = null;

		if (refTreeHasCorpID.refValue) {
			clusterColName = table.getClusterColumnName(1);
			clusterCol.refValue = clusterColName;
		}

		// With a cluster column, rows are read per cluster and then by code. With assignment, only
		// items assigned to env's cluster, plus the -1 row, are indexed.
		if (dicIsFlat.refValue) {
			if (refTreeHasCorpID.refValue) {
				clusterFlatSql.refValue = "select " + clusterColName + ",id,code,nodetype from " + dictTableName + " order by " + clusterColName + ",code";
				treeSql.refValue = "select " + clusterColName + ",id,parentid,tleft,tright," + dbManager.SQLFormatName("LEVEL") + " from " + dictTableName + " order by " + clusterColName + ",code";
			} else if (table.DicHasAssign()) {
				int clusterID = ctx.getEnv().getClusterID();
				String assignClusterColName = table.getAssignClusterColumnName();
				String assignTableName = table.getTablePropItem(2).TableName;
				clusterFlatSql.refValue = "select id,code,nodetype from " + dictTableName + " where id=-1 or id in (select id from " + assignTableName + " where " + assignClusterColName + "=" + clusterID + ") order by code";
				treeSql.refValue = "select id,parentid,tleft,tright," + dbManager.SQLFormatName("LEVEL") + " from " + dictTableName + " where id=-1 or id in (select id from " + assignTableName + " where " + assignClusterColName + "=" + clusterID + ") order by code";
			} else {
				clusterFlatSql.refValue = "select id,code,nodetype from " + dictTableName + " order by code";
				treeSql.refValue = "select id,parentid,tleft,tright," + dbManager.SQLFormatName("LEVEL") + " from " + dictTableName + " order by code";
			}
		} else {
			// Parent-ID dictionaries prefix the cluster column when one exists.
			String columns = (refTreeHasCorpID.refValue ? clusterColName + "," : "");
			clusterFlatSql.refValue = "select " + columns + "id,parentid from " + dictTableName + " order by code";
			treeSql.refValue = "select " + columns + "id,tleft,tright," + dbManager.SQLFormatName("LEVEL") + " from " + dictTableName + " order by code";
		}

		// make sure the "not assigned" row with ID -1 exists
		String tableName = table.getDictPrimaryTable().TableName;
		BKRowSet dictRowSet = dbManager.getResultSet("select * from " + tableName + " where id=-1");
		if (dictRowSet.bkSize() == 0) {
			// The missing -1 row is built in the row set from adoRst(1) and written through the
			// generated insert SQL. Optional timestamp columns are filled when they exist, and
			// parentid 0 keeps the row at the top level.
			dictRowSet = table.adoRst(1);

			dictRowSet.bkInsertRow();
			dictRowSet.bkUpdateInt("ID", -1);
			dictRowSet.bkUpdateObject("CODE", "#");
			dictRowSet.bkUpdateString("NAME", "'未指定'");

			if (dictRowSet.existColumn("CreateTime")) {
				dictRowSet.bkUpdateTimestamp("CreateTime", new Timestamp(System.currentTimeMillis()));
			}
			if (dictRowSet.existColumn("UpdateTime")) {
				dictRowSet.bkUpdateTimestamp("UpdateTime", new Timestamp(System.currentTimeMillis()));
			}
			if (dictRowSet.existColumn("parentid")) {
				dictRowSet.bkUpdateInt("parentid", 0);
			}

			DBCommands dbcommands = new DBCommands(dbManager);
			dbManager.genInsertSQLs(dictRowSet, tableName, dbcommands, false, null);
			dbcommands.executeUpdate();

			// Committed at once, before the indexes are rebuilt.
			dbManager.setComplete();
		}

		DBManager aDBM = ctx.getDBM();
		if (dicIsFlat.refValue) {
			refreshTreeIndexesWithCode(aDBM, table, refTreeHasCorpID.refValue, clusterCol.refValue, clusterFlatSql, treeSql);
		} else {
			refreshTreeIndexes(aDBM, table, refTreeHasCorpID.refValue, clusterCol.refValue, clusterFlatSql, treeSql);
		}

		// Stored filters embed tleft values, so they are deleted after the indexes may have
		// changed.
		refreshUserRights(ctx, table.Key);

	}

	/**
	 * Two passes: the first creates a node per row, records it in idNodeMap (used as an ID
	 * lookup), and attaches rows with ParentID <= 0 to the root. The second attaches the rest to
	 * their parents, or to the root when the parent ID is unknown. Numbering then starts with the
	 * counter at -1 and levels start at 1. Only rows whose stored values differ are updated, and a
	 * single commit follows.
	 */
	@SneakyThrows
	private static void refreshTreeIndexes(DBManager dbManager, BillMetaLinkedTable tableMeta, boolean hasCorpID, String clusterColumn, RefParameter<String> flatQuerySql, RefParameter<String> treeQuerySql) {
		BKRowSet flatDataRs = dbManager.getResultSet(flatQuerySql.refValue);

		if (flatDataRs.bkSize() == 0) {
			return;
		}

		TreeNode3 nodeRootTmp = new TreeNode3();
		TreeNode3 idNodeMap = new TreeNode3();


		nodeRootTmp.setID(0);
		nodeRootTmp.setHasChildren(true);
		while (flatDataRs.bkNext()) {
			TreeNode3 tmpNode = new TreeNode3();


			tmpNode.setID(flatDataRs.bkGetInt("ID"));
			if (hasCorpID) {
				tmpNode.setLevel2(flatDataRs.bkGetInt(clusterColumn));
			}

			idNodeMap.addChildWithParent(tmpNode, false);
			if (flatDataRs.bkGetInt("ParentID") <= 0) {
				nodeRootTmp.addChild(tmpNode);
			}

		}


		// attach each child node to its parent, or to the root when the parent is missing
		flatDataRs.setFilter("ParentID>0");
		if (flatDataRs.bkSize() != 0) {
			flatDataRs.bkBeforeFirst();
		}

		while (flatDataRs.bkNext()) {
			// The child nodes created in the first pass are now placed under their parents.
			TreeNode3 treeNode1 = idNodeMap.getChild(flatDataRs.bkGetInt("ID"));

			TreeNode3 treeNode2 = idNodeMap.hasChild(flatDataRs.bkGetInt("ParentID")) ? idNodeMap.getChild(flatDataRs.bkGetInt("ParentID")) : nodeRootTmp;
			treeNode2.addChild(treeNode1);
		}

		String tableName = tableMeta.getTableName(1);
		nodeRootTmp.assignTreeIndex(new RefParameter(-1));
		nodeRootTmp.updateChildLevels(1);

		BKRowSet currentDictBkRowSet = dbManager.getResultSet(treeQuerySql.refValue);
		currentDictBkRowSet.setFilter("0");

		for (TreeNode3 tmpNode : idNodeMap.getChildren()) {
			String filterExprStr;

			// With a cluster column, rows are matched on both ID and cluster, so equal IDs in
			// different clusters are kept apart.
			if (hasCorpID) {
				filterExprStr = "ID=" + tmpNode.getID() + " and " + clusterColumn + "=" + tmpNode.getLevel2();
				currentDictBkRowSet.setFilter(filterExprStr);
			} else {
				filterExprStr = "ID=" + tmpNode.getID();
				currentDictBkRowSet.bkFind(filterExprStr);
				if (currentDictBkRowSet.bkIsAfterLast()) {
					currentDictBkRowSet.bkFind(filterExprStr);
				}
			}

			// Rows whose stored values already match are not rewritten.
			if (currentDictBkRowSet.bkGetInt("tleft") == tmpNode.getTLeft() && currentDictBkRowSet.bkGetInt("tright") == tmpNode.getTRight()
					&& currentDictBkRowSet.bkGetInt("tleft") == tmpNode.getLevel())
				continue;

			dbManager.executeUpdate("update " + tableName + " set tleft=" + tmpNode.getTLeft() + ",tright=" + tmpNode.getTRight() + "," + dbManager.SQLFormatName("LEVEL") + "=" + tmpNode.getLevel() + " where " + filterExprStr);
		}


		// One commit covers all the updates above.
		dbManager.setComplete();
		nodeRootTmp.clearChildren();
	}

	/**
	 * Nodes are placed by code with insertByCode, and NodeType 1 marks nodes that may have
	 * children. The parent each node ends up with is also written back to parentid, together with
	 * tleft, tright and level.
	 */
	@SneakyThrows
	private static void refreshTreeIndexesWithCode(DBManager dbManager, BillMetaLinkedTable tbmlt, boolean refHasCorpID,
												   String clusterColumn,
												   RefParameter<String> flatQuerySql, RefParameter<String> treeQuerySql) {

		BKRowSet nodeDataRowSet = dbManager.getResultSet(flatQuerySql.refValue);
		if (nodeDataRowSet.bkSize() == 0) {
			return;
		}

		TreeNode3 rootNode = new TreeNode3();
		TreeNode3 idNodeMap = new TreeNode3();


		rootNode.setID(0);
		rootNode.setHasChildren(true);

		// the tree is built from the codes, so parent IDs are derived here
		nodeDataRowSet.bkFirst();
		while (!nodeDataRowSet.bkIsAfterLast()) {
			TreeNode3 curNode = new TreeNode3();


			curNode.setID(nodeDataRowSet.bkGetInt("ID"));
			curNode.setCode(nodeDataRowSet.bkGetString("Code"));
			curNode.setHasChildren(nodeDataRowSet.bkGetInt("NodeType") == 1);

			if (refHasCorpID) {
				curNode.setLevel2(nodeDataRowSet.bkGetInt(clusterColumn));
			}

			rootNode.insertByCode(curNode);
			idNodeMap.addChildWithParent(curNode, false);
			nodeDataRowSet.bkNext();
		}

		String tableName = tbmlt.getTableName(1);


		rootNode.assignTreeIndex(new RefParameter(-1));
		rootNode.updateChildLevels(1);

		BKRowSet rs = dbManager.getResultSet(treeQuerySql.refValue);
		rs.setFilter("0");

		for (TreeNode3 treeNode : idNodeMap.getChildren()) {
			String filter;
			if (refHasCorpID) {
				filter = "ID=" + treeNode.getID() + " and " + clusterColumn + "=" + treeNode.getLevel2();
				rs.setFilter(filter);
			} else {
				filter = "ID=" + treeNode.getID();
				rs.bkFind(filter, null, null, null);
				if (rs.bkIsAfterLast()) {
					rs.bkFind(filter);
				}

				assert (!rs.bkIsAfterLast());
			}

			// A top-level node's parent is the root, so its parentid becomes 0.
			Integer parentID = treeNode.getParent().getID();
			if (rs.bkGetInt("tleft") != treeNode.getTLeft() || rs.bkGetInt("tright") != treeNode.getTRight()
					|| rs.bkGetInt("tleft") != treeNode.getLevel()
					|| rs.bkGetInt("ParentID") != parentID) {
				dbManager.executeUpdate("update " + tableName + " set tleft=" + treeNode.getTLeft() + ",tright=" + treeNode.getTRight() + "," + dbManager.SQLFormatName("LEVEL") + "=" + treeNode.getLevel() + ",parentid=" + parentID + " where " + filter);
			}
		}


		rootNode.clearChildren();
	}

	/**
	 * Delegates database initialization to the shared CDBRightsFileInitDatabase instance.
	 */
	public static void init(IContext ctx) throws Throwable {
		CDBRightsFileInitDatabase.instance.runInitDatabase(ctx);
	}
}
