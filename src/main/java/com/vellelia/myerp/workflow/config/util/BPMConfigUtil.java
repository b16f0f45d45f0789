/*
 * Exposes workflow configuration as static calls that first build, once, a shared storage delegate
 * for file or database and the WFMidRunningCash cache over it. Writes go to the delegate, and
 * deploys, stops, saves and bill mappings are then mirrored into the cache. Stored lists are read
 * straight from the delegate, while runtime models, settings and mappings come from the cache.
 * Each public method calls ensureInitialized first, so any entry point can trigger setup.
 */
package com.vellelia.myerp.workflow.config.util;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkflowState;
import com.vellelia.myerp.workflow.config.delegate.AdditionalConfigFileDelegate;
import com.vellelia.myerp.workflow.config.delegate.BPMConfigADQUDelegate;
import com.vellelia.myerp.workflow.config.delegate.DBDelegate;
import com.vellelia.myerp.workflow.config.delegate.FileDelegate;
import com.vellelia.myerp.workflow.config.delegate.MutiConfigDelegate;
import com.vellelia.myerp.workflow.config.model.MapInfo;
import com.vellelia.myerp.workflow.config.model.WFMidRunningCash;
import com.vellelia.myerp.workflow.model.WorkFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

public class BPMConfigUtil {
	public static final String DB = "DB";
	public static final String Config = "Config";
	/**
	 * Volatile and assigned last in initWFEnv, so a thread that sees it non-null also sees the
	 * configDelegate written before it.
	 */
	private static volatile WFMidRunningCash runningCash = null;
	private static BPMConfigADQUDelegate configDelegate = null;

	public static final synchronized void InitWFEnv(MBillContext ctx) {
		ensureInitialized(ctx);
	}

	/**
	 * Lock-free fast path; initWFEnv is synchronized and checks again, so concurrent first calls
	 * build the environment once.
	 */
	private static void ensureInitialized(MBillContext ctx) {
		if (runningCash == null) {
			initWFEnv(ctx);
		}
	}

	@SneakyThrows
	private static synchronized void initWFEnv(MBillContext ctx) {
		if (runningCash != null) {
			return;
		}
		BillMetaData bmd = ctx.getBillMetaData();
		// A store type equal to Config, ignoring case, selects file storage; any other value
		// selects the database.
		boolean isFileStore = bmd.WFStoreType.equalsIgnoreCase(Config);

		// Missing configuration is created; existing configuration on a database store is synced
		// from the database unless the BPM metadata reports the data as already transformed.
		if (!BPMConfigHelper.configExist()) {
			BPMConfigHelper.initConfig(ctx, isFileStore);
		} else if (!isFileStore) {
			boolean dbDataTransform = BPMConfigHelper.getBillMetaBPM()
					.isDBDataTransform();
			if (!dbDataTransform) {
				// 从数据库同步配置
				BPMConfigHelper.initSyncConfigFromDB(ctx);
			}
		}

		configDelegate = isFileStore ? new FileDelegate()
				: new DBDelegate(ctx);

		// 合并站点配置
		HashMap additionalConfigMap = SharedBundle.getAdditionalConfigMap();
		// Each site config whose metadata is file-stored and marked for union joins the main
		// delegate: the first wraps the current delegate in a MutiConfigDelegate under the empty
		// name, and each is then added under its own config name. A site whose file delegate fails
		// to construct is printed and skipped.
		if (additionalConfigMap != null && additionalConfigMap.size() > 0) {
			MutiConfigDelegate mutiDelegate = null;
			Set keys = additionalConfigMap.keySet();
			for (Object object : keys) {
				BillMetaData billMetaData = null;
				String msn = (String) object;
				String config = (String) additionalConfigMap.get(msn);
				billMetaData = ctx.getBillMetaData().getMetaDataByConfigName(
						msn);
				if (billMetaData != null
						&& billMetaData.WFStoreType
								.equalsIgnoreCase(BPMConfigUtil.Config)
						&& billMetaData.getWorkflowSetting()
								.isUnionToMainConfig()) {
					try {
						AdditionalConfigFileDelegate delegate = new AdditionalConfigFileDelegate(
								config);
						if (mutiDelegate == null) {
							mutiDelegate = new MutiConfigDelegate();
							mutiDelegate.addDelegate("", configDelegate);
							configDelegate = mutiDelegate;
						}
						mutiDelegate.addDelegate(msn, delegate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The login check runs once, after every site delegate is added.
			if (mutiDelegate != null) {
				mutiDelegate.mixLoginCheck(ctx);
			}
		}

		runningCash = new WFMidRunningCash(ctx, configDelegate);
	}

	// 获取流程定义对象
	public static final WorkFlow getWorkflow(int workflowid, MBillContext ctx) {
		ensureInitialized(ctx);
		return runningCash.getWorkFlow(ctx, workflowid);
	}

	// 获取设计的流程定义
	public static final byte[] getWorkflow4Design(int workflowid,
			MBillContext ctx, String kw) {
		ensureInitialized(ctx);
		// Delegate calls go to configDelegate, which is the MutiConfigDelegate wrapper when site
		// configs were merged at setup.
		return configDelegate.loadBPM_D(ctx, workflowid, kw);
	}

	// 获取流程状态
	public static final int getWorkflowState(int workflowid, MBillContext ctx,
			String kw) {
		ensureInitialized(ctx);
		return configDelegate.getBPMState_D(ctx, workflowid, kw);
	}

	// 复制流程定义
	public static final int copyNewWorkflow(int workflowId, String newKey,
			String newCaption, MBillContext ctx) {
		ensureInitialized(ctx);
		return configDelegate.copyNewBPM_D(workflowId, newKey, newCaption, ctx,
				newCaption);
	}

	// 删除流程定义
	public static final void DeleteWorkflow(int workflowId, MBillContext ctx,
			boolean deployChecked, String comments) {
		ensureInitialized(ctx);
		configDelegate.deleteBPM_D(workflowId, ctx, deployChecked, comments);
	}

	// 部署流程定义
	public static final void DeployWorkflow(int workflowid, int version,
			String newCaption, MBillContext ctx, String comments) {
		ensureInitialized(ctx);
		configDelegate.deployWorkflow_D(workflowid, version, newCaption, ctx,
				comments);
		// Registers workflowid under newCaption in the deploy index so key lookups resolve to it;
		// the cached model itself is not reloaded here.
		runningCash.updateDepolyInfo(newCaption, workflowid);
	}

	// 获取流程所在分组
	public static final ArrayList GetWFsInGroup(String[] cs, MBillContext ctx) {
		ensureInitialized(ctx);
		// Keys come from the delegate but models from the cache through the deploy index; keys
		// with no deployed id are dropped, so the result can be shorter.
		ArrayList ws = configDelegate.getWFKeyInGroup_R(cs, ctx, "");
		ArrayList<WorkFlow> retList = new ArrayList();
		for (Object obj : ws) {
			String firstKey = (String) obj;
			WorkFlow w = runningCash.getWorkFlowByKey(ctx, firstKey);
			if (w != null) {
				retList.add(w);
			}
		}
		return retList;
	}

	// 查询指定Map单据的流程定义（已介入单据）
	public static final BKRowSet QueryWorkflowDefList(boolean filled,
			MBillContext ctx, String likeCaption) throws Throwable {
		ensureInitialized(ctx);
		return configDelegate.queryWorkflowDefList_D(filled, ctx, likeCaption);
	}

	// 查询指定Map单据的流程定义（未介入单据）
	public static final BKRowSet QueryBPMDefList(MBillContext ctx,
			String likeCaption) {
		ensureInitialized(ctx);
		return configDelegate.queryBPMDefList_D(ctx, likeCaption);
	}

	// 按Key查询流程部署信息
	public static final BKRowSet QueryWorkflowDeployByKey(String caption,
			MBillContext ctx, String key) {
		ensureInitialized(ctx);
		return configDelegate.queryWorkflowDeployByKey_D(caption, ctx, key);
	}

	// 查询流程分组信息
	public static final BKRowSet QueryWorkflowGroup(MBillContext ctx,
			String likeCaption) {
		ensureInitialized(ctx);
		return configDelegate.queryBPMGroup_D(ctx, likeCaption);
	}

	// 查询流程分组的详细信息
	public static final BKRowSet QueryWFGroupInfo(MBillContext ctx,
			String likeCaption) {
		ensureInitialized(ctx);
		return configDelegate.queryBPMGroupInfo_D(ctx, likeCaption);
	}

	// 获得流程状态节点
	public static final BKRowSet QueryWorkflowItems(MBillContext ctx) {
		ensureInitialized(ctx);
		return configDelegate.queryWorkflowItems_R(ctx, "");
	}

	// 获得流程与单据的关联关系
	public static final BKRowSet QueryWorkflowMap(MBillContext ctx,
			String likeCaption) {
		ensureInitialized(ctx);
		return configDelegate.queryWorkflowMap_D(ctx, likeCaption);
	}

	// 保存流程定义
	public static final int saveBPM(int id, String key, String caption,
			boolean isDeploy, byte[] configData, byte[] complexData,
			List resVerssion, List resResourceKeyList,
			MBillContext ctx, String comments) {
		ensureInitialized(ctx);
		int newID = configDelegate.saveBPM_D(id, key, caption, isDeploy,
				configData, complexData, ctx, resVerssion, resResourceKeyList,
				comments);
		// Only a deploying save refreshes the cache, and only for ids already cached. A non-null
		// resVerssion takes the complex path that decodes and splits configData; otherwise the
		// model under id is reloaded. The refresh uses the incoming id while the caller gets newID
		// from the delegate.
		if (isDeploy) {
			if (resVerssion != null) {
				runningCash.reloadComplexWFConfig4Desinger(ctx, id,
						configData);
			} else {
				runningCash.reloadWFConfig4Desinger(ctx, id);
			}
		}
		return newID;
	}

	// 停用流程定义
	public static final void StopWorkflowDef(int workflowid, String actualKey,
			MBillContext ctx, String comments) {
		ensureInitialized(ctx);
		// The stored state changes first; the deploy index entry for actualKey is then removed
		// only if it still maps to this id.
		configDelegate.updateWorkflowState_D(workflowid, WorkflowState.DEPLOYED_STOP, ctx, comments);
		runningCash.stopWF(actualKey, workflowid);
	}

	// 卸载流程定义
	public static final void UndeployWorkflow(int workflowid, MBillContext ctx,
			String comments) {
		ensureInitialized(ctx);
		// Only the stored state changes; the deploy index and the cached model stay as they are.
		configDelegate.updateWorkflowState_D(workflowid, WorkflowState.CANCELED, ctx, comments);
	}

	// 获得一个新的流程定义ID
	public static final int applyNewBPMID(MBillContext ctx) {
		ensureInitialized(ctx);
		return configDelegate.applyNewBPMID_D();
	}

	// 获得一个新的TimeOutID
	public static final int applyNewTimeOutID(MBillContext ctx) {
		ensureInitialized(ctx);
		return configDelegate.applyNewTimeOutID_D();
	}

	// 查询流程入口信息列表
	public static final BKRowSet QueryWorkflowEntryInfoList(MBillContext ctx)
			throws Throwable {
		ensureInitialized(ctx);
		return configDelegate.queryWorkflowEntryInfo_R(ctx, "");
	}

	// 更新流程分组信息
	public static final void updateGroupInfo(int id, int infoType,
			String caption, MBillContext ctx) {
		ensureInitialized(ctx);
		configDelegate.updateGroupInfo_D(id, infoType, caption, ctx, "");
	}

	// 插入新的流程分组信息
	public static final int saveNewGroupInfo(String keys, int layer,
			String caption, MBillContext ctx) {
		ensureInitialized(ctx);
		int newID = configDelegate.saveNewGroupInfo_D(keys, layer, caption, ctx,
				"");
		return newID;
	}

	// 删除流程分组信息
	public static final void deletewGroupInfo(int id, MBillContext ctx) {
		ensureInitialized(ctx);
		configDelegate.deletewGroupInfo_D(id, ctx, "");
	}

	// 变更流程的分组信息
	public static final void changeWFGroup(String actualKey, int groupID,
			MBillContext ctx, String comments) {
		ensureInitialized(ctx);
		configDelegate.changeBPMGroup_D(actualKey, groupID, ctx, comments);
	}

	// 更新Bill与流程的Map关系信息
	public static final void updateBillWFMapInfo(String metaKey, String wfKey,
			String caption, MBillContext ctx, String comments) {
		ensureInitialized(ctx);
		// Storage is written before the cache, so if the delegate call throws, the cached mapping
		// is left unchanged.
		configDelegate.updateBillWFMapInfo_D(metaKey, wfKey, caption, ctx,
				comments);
		runningCash.updateBillWFMapInfo(metaKey, wfKey, caption);
	}

	// 删除Bill与流程的Map关系信息
	public static final void deleteBillWFMapInfo(String metaKey,
			MBillContext ctx, String comments) {
		ensureInitialized(ctx);
		// As with updates, the cached mapping is removed only after the storage call returns.
		configDelegate.deleteBillWFMapInfo_D(metaKey, ctx, comments);
		runningCash.deleteBillWFMapInfo(metaKey);
	}

	// 获得某个单据与流程的Map信息
	public static final MapInfo getBillWFMapInfoByMetaKey(String metaKey,
			MBillContext ctx) {
		ensureInitialized(ctx);
		// Answered from the cache alone; returns null when no mapping is held for metaKey.
		return runningCash.getBillWFMapInfoByMetaKey(metaKey);
	}

	public static final WorkFlow getDepolyWorkFlow(String key, MBillContext ctx) {
		ensureInitialized(ctx);
		return runningCash.getDeployWorkFlow(key, ctx);
	}

	public static final BillMetaWorkflowSetting getRunningSetting(
			MBillContext ctx) {
		ensureInitialized(ctx);
		return runningCash.getRunningSetting();
	}

	public static final String getGlobalResultInfo(int key, MBillContext ctx) {
		ensureInitialized(ctx);
		// Returns null for a key missing from the result table, for example 3 under the defaults
		// -2, 0, 1 and 2.
		return (String) runningCash.getGlobalMapResultInfoTable().get(key);
	}

	public static final int getWorkflowIDByKey(String key, MBillContext ctx) {
		ensureInitialized(ctx);
		// The key must be deployed; a key absent from the deploy index throws when its null id is
		// unboxed.
		return runningCash.getDepolyWFIDByKey(key);
	}

	public static final void reloadWFSetting(MBillContext ctx) {
		ensureInitialized(ctx);
		// Re-reads the workflow setting and result table; cached models keep the start condition
		// and preprocessing they got when cached.
		runningCash.reloadWFSetting(ctx);
	}

	public static final void workflowUpgrade(MBillContext ctx) {
		ensureInitialized(ctx);
		configDelegate.workflowUpgrade_D();
	}
}
