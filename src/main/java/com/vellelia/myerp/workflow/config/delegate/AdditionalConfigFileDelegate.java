/*
 * Keeps the whole workflow configuration in one in-memory BillMetaBPM model, read and written
 * through AdditionalConfigBPMConfigIODelegate: BPM definitions with versions and states, group
 * membership, sub-workflow infos, entry infos and bill-to-workflow maps. Queries are answered from
 * this model as BKRowSets. Each changing method edits the model under the shared lock and then
 * calls saveConfig, which writes the whole model back. Definition bytes and local model data are
 * stored separately as linked files keyed by BPM key and version. New IDs come from a seed counter
 * kept in the BPM info collection, and the states NEW, TEST_DEPLOYED, DEPLOYED and CANCELED
 * control deletion, loading and which rows the queries return.
 */
package com.vellelia.myerp.workflow.config.delegate;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.BPMType;
import com.vellelia.myerp.workflow.common.WorkflowState;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPM;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMFamily;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMGroup;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMGroupCollection;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMInfo;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMInfoCollection;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowEntryInfo;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowEntryInfoCollection;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowEntryInfoParticipator;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowEntryInfoParticipatorCollection;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowInfo;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowInfoCollection;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowMap;
import com.vellelia.myerp.workflow.config.model.MapInfo;
import com.vellelia.myerp.workflow.config.util.AdditionalConfigBPMConfigIODelegate;
import com.vellelia.myerp.workflow.data.WFDataDeleteHelper;
import com.vellelia.myerp.workflow.engine.participator.ParticipatorDC;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.decode.WorkFlowUtil;
import com.vellelia.myerp.workflow.model.decode.split.WorkflowSplitUtil;
import com.vellelia.myerp.workflow.model.localmodel.LocalModel;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import lombok.SneakyThrows;

import org.xml.sax.SAXException;

import unnamed.SortKeyPair;

/**
 * 流程控件存储交互代理 继承自BPMConfigADQUDelegate接口
 * 配置文件版本
 * 
 */
public class AdditionalConfigFileDelegate implements BPMConfigADQUDelegate {
	
	/**
	 * In-memory configuration model, loaded once in the constructor; every method reads it and the
	 * changing ones persist it whole through saveConfig.
	 */
	private BillMetaBPM billMeta = null;
	
	/**
	 * Monitor for all synchronized blocks; because it is this instance, the blocks also exclude
	 * any other code that synchronizes on the same object.
	 */
	final private Object lock = this;
	
	/**
	 * Supplies the model and linked definition files at construction and writes them back after
	 * each change.
	 */
	private AdditionalConfigBPMConfigIODelegate configIO;

	/**
	 * Raises the stored BPM seed to the largest BPM ID found among BPM infos and workflow infos,
	 * so nextBPMSeed never returns an ID already in use. Example: stored seed 5, BPM IDs 3 and 8,
	 * and a workflow info with BPMID 7 give a seed of 8, so the next ID handed out is 9. The
	 * raised seed stays only in memory until the next saveConfig.
	 */
	public AdditionalConfigFileDelegate(String appPath) throws IOException, ParserConfigurationException, SAXException {
		configIO = new AdditionalConfigBPMConfigIODelegate(appPath);
		billMeta = configIO.getBillMetaBPM();
		BillMetaBPMInfoCollection bills = billMeta.getMetaBMPInfos();
		int bpmSeed = bills.getBPMSeed();
		for(BillMetaBPMInfo b:bills){
			bpmSeed = Math.max(b.getBPMID(), bpmSeed);
		}
		BillMetaWorkflowInfoCollection map = billMeta.getMetaWorkflowInfos();
		for(BillMetaWorkflowInfo b:map){
			bpmSeed = Math.max(b.getBPMID(), bpmSeed);
		}
		bills.setBPMSeed(bpmSeed);
	}
	
	/**
	 * Writes the entire model, not a delta, so it must run after all in-memory edits of an
	 * operation are finished.
	 */
	private void saveConfig(){
		configIO.saveConfig(billMeta);
	}
	
	/**
	 * 
	 * 将流程切换分组
	 * 
	 * @param workflowKey
	 *            流程key
	 * @param newGroupID
	 *            新流程分组ID
	 * @param context
	 * @param updateFlag
	 *            更新标识
	 */
	@Override
	public void changeBPMGroup_D(String workflowKey, int newGroupID, MBillContext context, String updateFlag) {
		synchronized (lock) {
			BillMetaBPMGroupCollection bpmGroup = billMeta.getMetaBMPGroups();
			// The family is removed from each group that holds the key and added to the target
			// group. If no group has ID newGroupID, the family ends up in no group at all.
			for (BillMetaBPMGroup group : bpmGroup.values()) {
				BillMetaBPMFamily bpmFamily = group.Item(workflowKey);
				if (bpmFamily != null) {
					group.Remove(workflowKey);
					// Groups are looked up by their ID as a string, so ID 3 becomes key "3".
					group = bpmGroup.Item("" + newGroupID);
					if (group != null) {
						group.Add(bpmFamily);
					}
				}
			}
			saveConfig();
		}
	}

	/**
	 * 
	 * copy 一个流程定义
	 * 
	 * @param bpmID
	 *            源流程的定义ID
	 * @param key
	 *            新流程的key
	 * @param newName
	 *            新流程的类型信息
	 * @param context
	 * @param updateFlag
	 * @return 新流程的定义ID
	 */
	@Override
	public int copyNewBPM_D(int bpmID, String key, String newName, MBillContext context, String updateFlag) {
		synchronized (lock) {
			int result = -1;
			// Source info: its type seeds a new family, and its key and version locate the
			// definition to copy.
			BillMetaBPMInfo bpmInfos = billMeta.getMetaBMPInfos().Item(bpmID + "");
			// The new ID is drawn first, and the advanced seed is persisted by the saveConfig call
			// at the end.
			int newBPMID = this.nextBPMSeed();
			BillMetaBPMFamily bpmFamily = null;
			//---
			BillMetaBPMGroupCollection bpmGroup = billMeta.getMetaBMPGroups();
			// Reuses the family for the target key if any group holds one; otherwise a new family
			// with the source type is placed in group "0".
			for (BillMetaBPMGroup g : bpmGroup.values()) {
				BillMetaBPMFamily b = g.Item(key);
				if (b != null) {
					bpmFamily = b;
				}
			}
			if (bpmFamily == null) {
				bpmFamily = new BillMetaBPMFamily();
				bpmFamily.setBPMKey(key);
				bpmFamily.setType(bpmInfos.getType());
				billMeta.getMetaBMPGroups().Item((0 + "")).Add(bpmFamily);
			}
			//---
			int maxVersion = 0;
			BillMetaBPMInfoCollection bpmInfosCollection = billMeta.getMetaBMPInfos();
			for (BillMetaBPMInfo b : bpmInfosCollection.values()) {
				if (b.getBPMKey().equals(key)) {
					maxVersion = Math.max(maxVersion, b.getVersionID());
				}
			}
			maxVersion++;
			// Loads the source definition and rewrites its ID, key and version, so the saved copy
			// describes itself as the new BPM.
			WorkFlow workflow = configIO.getLinkedWorkFlow(bpmInfos.getBPMKey(), bpmInfos.getVersionID(), false);			
			workflow.setId(newBPMID);
			workflow.setKey(key);
			workflow.setVersion(maxVersion);
			byte[] data = WorkFlowUtil.saveToStream(workflow, false);
			// Definition bytes and local model data are stored under the target key and new
			// version, which leaves the source's files untouched.
			configIO.saveLinkedBPM(data, key, maxVersion);
			//---
			LocalModel localModel = new LocalModel(workflow);
			data = localModel.saveToStream();
			configIO.saveLinkedBPMLoaclData(data, key, maxVersion);
			//---
			BillMetaBPMInfo infos = new BillMetaBPMInfo();
			infos.setBPMID(newBPMID);
			infos.setCreateInfo("CopyFrom" + bpmID);
			infos.setVersionID(maxVersion);
			infos.setBPMKey(key);
			infos.setBPMState(WorkflowState.NEW);
			infos.setBPMName(workflow.getCaption());// 流程名字
			infos.setTypeInfo(newName);
			bpmInfosCollection.Add(infos);
			//---
			result = newBPMID;
			saveConfig();
			return result;
		}
	}

	@Override
	public void deleteBillWFMapInfo_D(String metaKey, MBillContext context, String updateFlag) {
		synchronized (lock) {
			// Drops the bill mapping for this meta key and persists the change.
			billMeta.getMetaWorkflowMaps().Remove(metaKey);
			saveConfig();
		}
	}

	/**
	 * 删除一个流程
	 * 
	 * @param bpmID
	 *            流程的ID
	 * @param context
	 * @param forceFlag
	 *            是否是强行删除，单据上activeID表示流程实例时，删除流程,单据，会造成流步骤中该单据数据丢失。
	 */
	@Override
	public void deleteBPM_D(int bpmID, MBillContext context, boolean forceFlag, String updateFlag) {
		synchronized (lock) {
			BillMetaBPMInfoCollection basicInfos = billMeta.getMetaBMPInfos();
			BillMetaBPMInfo bpmInfo = basicInfos.Item(bpmID + "");
			//---
			if (!forceFlag) {// 强制删除不对流程状态做限制
				int state;
				// Unless the deletion is forced, a BPM that is deployed, test-deployed or CANCELED
				// is refused with a BKError before anything is removed.
				if ((state = bpmInfo.getBPMState()) == WorkflowState.DEPLOYED || state == WorkflowState.TEST_DEPLOYED) {
					throw new BKError("流程在部署状态,不能删除,请先取消布署!");
				} else if (state == WorkflowState.CANCELED) {
					throw new BKError("流程尚未停用，请先停用流程!");
				}
			}
			String key = bpmInfo.getBPMKey();
			// The linked file for this version is deleted first, and then the info entry is
			// removed.
			configIO.deleteLinkedBPMFile(bpmInfo.getBPMKey(), bpmInfo.getVersionID());
			basicInfos.Remove(bpmID + "");
			//---没有对应的道版本了，则将Group,map清除。
			boolean doM = true;
			for (BillMetaBPMInfo b : basicInfos.values()) {
				if (b.getBPMKey().equals(key)) {
					doM = false;
				}
			}
			if (doM) {
				for (BillMetaBPMGroup group : billMeta.getMetaBMPGroups().values()) {
					group.Remove(key);
				}
			}
			//---
			ArrayList<Integer> wfList = new ArrayList<Integer>();
			for (BillMetaWorkflowInfo b : billMeta.getMetaWorkflowInfos().values()) {
				if (b.getBPMID() == bpmID) {
					wfList.add(b.getWorkflowID());
					if (doM) {
						billMeta.getMetaWorkflowEntrys().removeByBPMKey(b.getWorkflowKey());
						billMeta.getMetaWorkflowMaps().removeByBPMKey(b.getWorkflowKey());
					}
				}
			}
			for (int workflowID : wfList) {
				billMeta.getMetaWorkflowInfos().Remove(workflowID + "");
				// The runtime data of each sub-workflow is also deleted through
				// WFDataDeleteHelper, using the caller's context.
				WFDataDeleteHelper.delete(workflowID, context);
			}
			//---
			saveConfig();
		}
	}

	/**
	 * 
	 * deleteGroupInfo_D:(删除一个分组,该分组会移到0分组下面)
	 * 
	 * @param groupID
	 *            分组ID
	 * @param context
	 * @param updateflag
	 *            更新标识
	 */
	@Override
	public void deletewGroupInfo_D(int groupID, MBillContext context, String updateflag) {
		synchronized (lock) {
			BillMetaBPMGroupCollection bpmGroup = billMeta.getMetaBMPGroups();
			BillMetaBPMGroup billBMPGroup = bpmGroup.Item(groupID + "");
			// The removed group is added into group "0" before it is dropped, so group "0" must
			// exist.
			bpmGroup.Item("0").add(billBMPGroup);// 移到0分组下面
			bpmGroup.Remove(groupID + "");
			saveConfig();
		}
	}

	@Override
	public void deployWorkflow_D(int bpmID, int state, String key, MBillContext context, String updateFlag) {
		// Before the new state is set, every version of the same key is demoted: TEST_DEPLOYED
		// becomes NEW and DEPLOYED becomes CANCELED. After this loop, the version set below is the
		// only one of its key in a deployed or test-deployed state.
		synchronized (lock) {
			BillMetaBPMInfoCollection bpms = billMeta.getMetaBMPInfos();
			for (BillMetaBPMInfo b : bpms.values()) {
				String bkey = b.getBPMKey();
				int nstate = b.getBPMState();
				if (bkey.equals(key) && nstate == WorkflowState.TEST_DEPLOYED) {
					b.setBPMState(WorkflowState.NEW);
				} else if (bkey.equals(key) && nstate == WorkflowState.DEPLOYED) {
					b.setBPMState(WorkflowState.CANCELED);
				}
			}
			BillMetaBPMInfo bi = bpms.Item(bpmID + "");
			// The target's own state may have been demoted by the loop; it is overwritten here.
			bi.setBPMState(state);
			saveConfig();
		}
	}

	@Override
	public ArrayList getWFKeyInGroup_R(String[] deployedGrouip, MBillContext context, String updateFlag) {
		// Collects the keys of WORKFLOW-type families in every group whose GroupKey is listed; a
		// key found in several listed groups is kept only once by the set.
		HashSet<String> deployedWKId = new HashSet<String>();
		for (String groupkey : deployedGrouip) {
			for (BillMetaBPMGroup g : billMeta.getMetaBMPGroups().values()) {
				if (g.getGroupKey().equals(groupkey)) {
					for (BillMetaBPMFamily f : g.values()) {
						if (BPMType.getType(f.getType()) == BPMType.WORKFLOW) {
							deployedWKId.add(f.getKey());
						}
					}
				}
			}
		}
		ArrayList<String> redlist = new ArrayList<String>();
		// Adds the BPM key of each deployed or test-deployed info whose key is in that set. A key
		// with both a test-deployed and a deployed version appears twice.
		for (BillMetaBPMInfo p : billMeta.getMetaBMPInfos().values()) {
			String workflowkey = p.getBPMKey();
			int state = p.getBPMState();
			if (state != WorkflowState.TEST_DEPLOYED && state != WorkflowState.DEPLOYED) {
				continue;
			}
			if (!deployedWKId.contains(workflowkey)) {
				continue;
			}
			redlist.add(workflowkey);
		}
		return redlist;
	}

	@Override
	public int getBPMState_D(MBillContext context, int bpmID, String updateFlag) {
		synchronized (lock) {
			int state = 0;
			BillMetaBPMInfo bpmInfo = billMeta.getMetaBMPInfos().Item(bpmID + "");
			// An unknown ID yields state 0 instead of throwing.
			if (bpmInfo == null) {
				return 0;
			}
			state = bpmInfo.getBPMState();
			return state;
		}
	}

	@Override
	public void loadIDMapInfo_R(MBillContext context, HashMap ID2Nameinfo) {
		synchronized (lock) {
			// Only deployed or test-deployed BPMs enter the map. A complex BPM adds one
			// workflowKey to workflowID pair per sub-workflow, and any other BPM adds its BPMKey
			// to BPMID. A later entry with the same key overwrites an earlier one.
			for (BillMetaBPMInfo bpm1 : billMeta.getMetaBMPInfos().values()) {
				if (bpm1.getBPMState() == WorkflowState.TEST_DEPLOYED
						|| bpm1.getBPMState() == WorkflowState.DEPLOYED) {
					if (bpm1.getTypeInfo().equals("Complex")) {
						for (BillMetaWorkflowInfo bwi : billMeta.getMetaWorkflowInfos().values()) {
							if (bwi.getBPMID() == bpm1.getBPMID()) {
								ID2Nameinfo.put(bwi.getWorkflowKey(), bwi.getWorkflowID());
							}
						}
					} else {
						ID2Nameinfo.put(bpm1.getBPMKey(), bpm1.getBPMID());
					}
				}
			}
		}
	}

	@Override
	public void loadMetaKeyMapInfo_R(MBillContext context, HashMap metaKeyMap) {
		synchronized (lock) {
			// Builds one MapInfo per bill mapping and stores it under its meta key.
			for (BillMetaWorkflowMap m : billMeta.getMetaWorkflowMaps().values()) {
				MapInfo mapInfo = new MapInfo(m.getMetaKey(), m.getWorkflowKey(), m.getStartAction());
				metaKeyMap.put(mapInfo.getMetaKey(), mapInfo);
			}
		}
	}

	@Override
	public byte[] loadBPM_D(MBillContext context, int bpmID, String updateFlag) {
		synchronized (lock) {
			byte[] bs = null;
			BillMetaBPMInfoCollection basicInfos = billMeta.getMetaBMPInfos();
			BillMetaBPMInfo bpmInfo = basicInfos.Item("" + bpmID);
			// Reads the stored definition bytes for the info of bpmID through the IO delegate.
			bs = configIO.loadDefition(bpmInfo);
			return bs;
		}
	}

	@Override
	public WorkFlow loadWorkFlow_R(MBillContext context, int workflowID) {
		// The ID is first treated as a sub-workflow ID. A CANCELED BPM throws. A complex BPM is
		// split, and the part with the matching ID is returned, or null if no part matches; a
		// simple BPM returns its whole definition.
		BillMetaWorkflowInfo workflowInfo = billMeta.getMetaWorkflowInfos().Item(workflowID + "");
		if (workflowInfo != null) {
			BillMetaBPMInfo bpmInfo = billMeta.getMetaBMPInfos().Item(workflowInfo.getBPMID() + "");
			if (bpmInfo.getBPMState() == WorkflowState.CANCELED) {
				throw new BKError("流程已经被停用！");
			}
			WorkFlow result = configIO.getLinkedWorkFlow(bpmInfo.getBPMKey(), bpmInfo.getVersionID(), true);
			if ("Complex".equalsIgnoreCase(bpmInfo.getTypeInfo())) {//复合流程
				List<WorkFlow> workflows = WorkflowSplitUtil.WFSplit(result);
				for (WorkFlow w : workflows) {
					if (w.getId() == workflowID) {
						return w;
					}
				}
				return null;
			} else {
				return result;
			}
		} else {
			// When no workflow info has this ID, the ID is taken as a BPM ID, and the loaded
			// workflow is given that ID as its own.
			BillMetaBPMInfo bpmInfo = billMeta.getMetaBMPInfos().Item(workflowID + "");
			WorkFlow result = configIO.getLinkedWorkFlow(bpmInfo.getBPMKey(), bpmInfo.getVersionID(), true);
			result.setId(workflowID);
			return result;
		}
	}

	@SneakyThrows
	@Override
	public BKRowSet queryBPMGroupInfo_D(MBillContext context, String updateFlag) {
		synchronized (lock) {
			// Each column definition gives a name, an SQL type, a length and a fourth value; the
			// rows below hold one group and family pair each.
			Object[][] objs = new Object[][] { { "GroupID", Types.INTEGER, null, null },
					{ "workflowkey", Types.VARCHAR, 255, null } };
			BKRowSet rs = BKRowSetUtil.createBKRowSetFromDef(objs);
			for (BillMetaBPMGroup g : billMeta.getMetaBMPGroups().values()) {
				for (BillMetaBPMFamily f : g.values()) {
					rs.bkInsertRow();
					rs.bkUpdateInt("GroupID", g.getGroupID());
					rs.bkUpdateString("workflowkey", f.getBPMKey());
				}
			}
			return rs;
		}
	}

	/**
	 * 查询流程定义的ID，KEY,流程KEY名字.
	 * 
	 * @param context
	 * @param updateFlag
	 * @return
	 */
	@SneakyThrows
	@Override
	public BKRowSet queryWorkflowDefList_D(boolean notallWorkFlow, MBillContext context, String updateFlag) {
		synchronized (lock) {
			Object[][] objs = new Object[][] { { "WorkFlowID", Types.INTEGER, null, null },
					{ "workflowkey", Types.VARCHAR, 255, null }, { "WorkflowName", Types.VARCHAR, 255, null },
					{ "WorkflowState", Types.INTEGER, null, null }, { "VersionID", Types.INTEGER, null, null },
					{ "DeployTime", Types.TIMESTAMP, null, null }, { "GroupID", Types.INTEGER, null, null } };
			BKRowSet result = BKRowSetUtil.createBKRowSetFromDef(objs);
			// The infos are wrapped in SortKeyPair and ordered with Arrays.sort, so SortKeyPair's
			// ordering sets the row order.
			ArrayList<SortKeyPair> list = new ArrayList<SortKeyPair>();
			for (BillMetaBPMInfo b : billMeta.getMetaBMPInfos().values()) {
				SortKeyPair pair = new SortKeyPair();
				pair.priority = b.getBPMID();
				pair.key = b.getBPMKey();
				list.add(pair);
			}
			Object[] objlist = list.toArray();
			Arrays.sort(objlist);
			// Maps each family key to its group ID; a key missing from every group gets group 0
			// below.
			HashMap<String, Integer> groupIDMap = new HashMap<String, Integer>();
			for (BillMetaBPMGroup g : billMeta.getMetaBMPGroups().values()) {
				for (BillMetaBPMFamily f : g.values()) {
					groupIDMap.put(f.getKey(), g.getGroupID());
				}
			}
			for (Object o : objlist) {
				SortKeyPair pair = (SortKeyPair) o;
				int bpmID = pair.priority;
				BillMetaBPMInfo info = billMeta.getMetaBMPInfos().Item("" + bpmID);
				// With notallWorkFlow false, every BPM yields one row. With true, only deployed or
				// test-deployed BPMs are listed, and each complex BPM expands into one row per
				// sub-workflow that carries the parent's state, version, deploy time and group.
				if (!notallWorkFlow || info.getBPMState() == WorkflowState.DEPLOYED
						|| info.getBPMState() == WorkflowState.TEST_DEPLOYED) {
					String key = info.getBPMKey();
					String timestr = info.getDeployTime();
					// An empty deploy time leaves DeployTime unset. Otherwise the text must be in
					// the format Timestamp.valueOf accepts, yyyy-mm-dd hh:mm:ss with optional
					// fractional seconds.
					Timestamp time = timestr.isEmpty() ? null : Timestamp.valueOf(timestr);
					int groupid = groupIDMap.get(key) != null ? groupIDMap.get(key) : 0;
					if (notallWorkFlow && info.getTypeInfo().equals("Complex")) {
						for (BillMetaWorkflowInfo bwi : billMeta.getMetaWorkflowInfos().values()) {
							if (bwi.getBPMID() == bpmID) {
								result.bkInsertRow();
								result.bkUpdateInt("WorkFlowID", bwi.getWorkflowID());
								result.bkUpdateString("workflowkey", bwi.getWorkflowKey());
								result.bkUpdateString("WorkflowName", bwi.getCaption());
								result.bkUpdateInt("WorkflowState", info.getBPMState());
								result.bkUpdateInt("VersionID", info.getVersionID());
								result.bkUpdateInt("GroupID", groupid);
								if (time != null) {
									result.bkUpdateTimestamp("DeployTime", time);
								}
							}
						}
					} else {
						result.bkInsertRow();
						result.bkUpdateInt("WorkFlowID", info.getBPMID());
						result.bkUpdateString("workflowkey", key);
						result.bkUpdateString("WorkflowName", info.getBPMName());
						result.bkUpdateInt("WorkflowState", info.getBPMState());
						result.bkUpdateInt("VersionID", info.getVersionID());
						result.bkUpdateInt("GroupID", groupid);
						if (time != null) {
							result.bkUpdateTimestamp("DeployTime", time);
						}
					}
				}
			}
			return result;
		}
	}

	@SneakyThrows
	@Override
	public BKRowSet queryWorkflowDeployByKey_D(String key, MBillContext context, String updateFlag) {
		synchronized (lock) {
			Object[][] objs = new Object[][] { { "WorkFlowID", Types.INTEGER, null, null },
					{ "WorkflowName", Types.VARCHAR, 255, null }, { "WorkflowState", Types.INTEGER, null, null },
					{ "VersionID", Types.INTEGER, null, null } };
			BKRowSet result = BKRowSetUtil.createBKRowSetFromDef(objs);
			// Gathers the IDs of all versions of the key and sorts them ascending, so the rows
			// come out in ID order.
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (BillMetaBPMInfo b : billMeta.getMetaBMPInfos().values()) {
				if (b.getBPMKey().equals(key)) {
					list.add(b.getBPMID());
				}
			}
			Collections.sort(list);
			for (int i : list) {
				BillMetaBPMInfo b = billMeta.getMetaBMPInfos().Item(i + "");
				result.bkInsertRow();
				result.bkUpdateInt("WorkFlowID", i);
				result.bkUpdateString("WorkflowName", b.getBPMName());
				result.bkUpdateInt("WorkflowState", b.getBPMState());
				result.bkUpdateInt("VersionID", b.getVersionID());
			}
			return result;
		}
	}

	@SneakyThrows
	@Override
	public BKRowSet queryBPMGroup_D(MBillContext context, String updateFlag) {
		synchronized (lock) {
			Object[][] objs = new Object[][] { { "GroupID", Types.INTEGER, null, null },
					{ "GroupName", Types.VARCHAR, 255, null }, { "GroupKey", Types.VARCHAR, 255, null },
					{ "FatherGroupID", Types.INTEGER, null, null } };
			BKRowSet rs = BKRowSetUtil.createBKRowSetFromDef(objs);
			// Writes one row per group with its ID, name and key.
			for (BillMetaBPMGroup g : billMeta.getMetaBMPGroups().values()) {
				rs.bkInsertRow();
				rs.bkUpdateInt("GroupID", g.getGroupID());
				rs.bkUpdateString("GroupName", g.getGroupName());
				rs.bkUpdateString("GroupKey", g.getGroupKey());
			}
			return rs;
		}
	}

	@SneakyThrows
	@Override
	public BKRowSet queryWorkflowItems_R(MBillContext context, String updateFlag) {
		synchronized (lock) {
			Object[][] objs = new Object[][] { { "WorkFlowKey", Types.VARCHAR, 255, null },
					{ "WorkFlowName", Types.VARCHAR, 255, null } };
			BKRowSet result = BKRowSetUtil.createBKRowSetFromDef(objs);
			// Lists only deployed or test-deployed definitions; several such versions of one key
			// each produce a row.
			for (BillMetaBPMInfo b : billMeta.getMetaBMPInfos().values()) {
				if (b.getBPMState() == WorkflowState.TEST_DEPLOYED || b.getBPMState() == WorkflowState.DEPLOYED) {
					result.bkInsertRow();
					result.bkUpdateString("WorkFlowKey", b.getBPMKey());
					result.bkUpdateString("WorkFlowName", b.getBPMName());
				}
			}
			return result;
		}
	}

	@SneakyThrows
	@Override
	public BKRowSet queryWorkflowMap_D(MBillContext context, String updateFlag) {
		synchronized (lock) {
			Object[][] objs = new Object[][] { { "MetaKey", Types.VARCHAR, 255, null },
					{ "WorkFlowKey", Types.VARCHAR, 255, null }, { "StartCaption", Types.VARCHAR, 255, null } };
			BKRowSet rs = BKRowSetUtil.createBKRowSetFromDef(objs);
			// Writes one row per bill mapping: meta key, workflow key and start action.
			for (BillMetaWorkflowMap m : billMeta.getMetaWorkflowMaps().values()) {
				rs.bkInsertRow();
				rs.bkUpdateString("MetaKey", m.getMetaKey());
				rs.bkUpdateString("WorkFlowKey", m.getWorkflowKey());
				rs.bkUpdateString("StartCaption", m.getStartAction());
			}
			return rs;
		}
	}

	@Override
	public int saveNewGroupInfo_D(String groupName, int fatherGroupID, String groupKey, MBillContext context, String updateflag) {
		synchronized (lock) {
			// The new group ID is one above the highest in use: IDs 0, 2 and 5 give 6, and no
			// groups at all give 0.
			int groupID = -1;
			for (BillMetaBPMGroup g : billMeta.getMetaBMPGroups().values()) {
				groupID = Math.max(groupID, g.getGroupID());
			}
			groupID++;
			//---
			BillMetaBPMGroup g = new BillMetaBPMGroup();
			g.setGroupID(groupID);
			g.setGroupKey(groupKey);
			g.setGroupName(groupName);
			billMeta.getMetaBMPGroups().Add(g);
			saveConfig();
			//---
			return groupID;
		}
	}

	@Override
	public int saveBPM_D(int bpmID, String workflowKey, String bpmName, boolean isWorkflow, byte[] bpmdata, byte[] localModel,
			MBillContext context, List WFinfos, List WFEntrys, String updateflag) {
		synchronized (lock) {
			// The definition bytes pass through the IO delegate's modification step before they
			// are stored.
			bpmdata = configIO.doModifyBeforeSave(bpmdata);
			BillMetaBPMInfoCollection bpmInfos = billMeta.getMetaBMPInfos();
			BillMetaBPMInfo bpmInfo = bpmInfos.Item(bpmID + "");
			// The BPM counts as complex whenever a workflow info list is supplied, even an empty
			// one.
			boolean complexFlag = WFinfos != null ? true : false;
			// An unknown bpmID, for example one from applyNewBPMID_D, creates a new version. The
			// key is moved out of any group into group "0", and the version is one above the
			// highest stored for that key.
			if (bpmInfo == null) {
				BillMetaBPMGroupCollection bpmGroups = billMeta.getMetaBMPGroups();
				for (BillMetaBPMGroup g : bpmGroups.values()) {
					g.Remove(workflowKey);
				}
				BillMetaBPMGroup g = bpmGroups.Item((0 + ""));
				if (g == null) {
					g = billMeta.getMetaBMPGroups().Item((0 + ""));
				}
				BillMetaBPMFamily bpmFamily = new BillMetaBPMFamily();
				bpmFamily.setBPMKey(workflowKey);
				bpmFamily.setType(isWorkflow ? "WORKFLOW" : "BPM");
				g.Add(bpmFamily);
				//---
				int newVersionID = 0;
				BillMetaBPMInfoCollection bpmInfosCollection = billMeta.getMetaBMPInfos();
				for (BillMetaBPMInfo b : bpmInfosCollection.values()) {
					if (b.getBPMKey().equals(workflowKey)) {
						newVersionID = Math.max(newVersionID, b.getVersionID());
					}
				}
				newVersionID++;
				//---
				bpmInfo = new BillMetaBPMInfo();
				bpmInfo.setBPMID(bpmID);
				bpmInfo.setCreateInfo("NeW");
				bpmInfo.setVersionID(newVersionID);
				bpmInfo.setBPMKey(workflowKey);
				bpmInfo.setBPMState(WorkflowState.NEW);
				bpmInfo.setBPMName(bpmName);// 流程名栏
				bpmInfo.setType(isWorkflow ? "WORKFLOW" : "BPM");
				bpmInfo.setTypeInfo(complexFlag ? "Complex" : "Simple");
				bpmInfos.Add(bpmInfo);
			} else {
				// For an existing BPM only the name changes, and switching between complex and
				// simple throws. Its previous workflow infos and the key's entry infos are dropped
				// so they can be replaced below.
				bpmInfo.setBPMName(bpmName);
				if (complexFlag != bpmInfo.getTypeInfo().equals("Complex")) {					throw new BKError("无法修改类型信息！");
				}
				ArrayList<BillMetaWorkflowInfo> removeWF = new ArrayList<BillMetaWorkflowInfo>();
				for (BillMetaWorkflowInfo b : billMeta.getMetaWorkflowInfos().values()) {
					if (b.getBPMID() == bpmID) {
						removeWF.add(b);
					}
				}
				for (BillMetaWorkflowInfo b : removeWF) {
					billMeta.getMetaWorkflowInfos().Remove(b.getWorkflowID() + "");
				}
				BillMetaWorkflowEntryInfoCollection entrys = billMeta.getMetaWorkflowEntrys();
				entrys.removeByBPMKey(workflowKey);
			}
			if (complexFlag) {
				for (BillMetaWorkflowInfo b : (List<BillMetaWorkflowInfo>) WFinfos) {
					String key = b.getWorkflowKey();
					// Supplied infos with a null or empty workflow key are skipped.
					if (key == null || key.isEmpty()) {
						continue;
					}
					billMeta.getMetaWorkflowInfos().Add(b);
				}
				//---
				BillMetaWorkflowEntryInfoCollection entrys = billMeta.getMetaWorkflowEntrys();
				for(BillMetaWorkflowEntryInfo e:(List<BillMetaWorkflowEntryInfo>)WFEntrys){
					entrys.Add(e);
				}
				// Entries are appended first and duplicates are then removed by the collection.
				entrys.removeRepeat();
			} else {
				// A simple BPM gets a single workflow info whose workflow ID equals the BPM ID,
				// which lets loadWorkFlow_R find it by that ID.
				BillMetaWorkflowInfo workflowInfo = new BillMetaWorkflowInfo();
				workflowInfo.setBPMID(bpmID);
				workflowInfo.setBPMKey(workflowKey);
				workflowInfo.setCaption(bpmName);
				workflowInfo.setWorkflowID(bpmID);
				workflowInfo.setWorkflowKey(workflowKey);
				billMeta.getMetaWorkflowInfos().Add(workflowInfo);
			}
			//--
			saveConfig();
			// The linked files are written under the info's version: the fresh version for a new
			// BPM, or the existing version, which is overwritten.
			configIO.saveLinkedBPM(bpmdata, workflowKey, bpmInfo.getVersionID());
			configIO.saveLinkedBPMLoaclData(localModel, workflowKey, bpmInfo.getVersionID());
			// Returns the caller's bpmID unchanged.
			return bpmID;
		}
	}

	@Override
	public void updateBillWFMapInfo_D(String metaKey, String workFlowkey, String startAction, MBillContext context, String updateflag) {
		synchronized (lock) {
			// Creates the mapping for the meta key if it is absent, then sets its workflow key and
			// start action.
			BillMetaWorkflowMap wm = billMeta.getMetaWorkflowMaps().Item(metaKey);
			if (wm == null) {
				wm = new BillMetaWorkflowMap();
				wm.setMetaKey(metaKey);
				billMeta.getMetaWorkflowMaps().Add(wm);
			}
			wm.setWorkflowKey(workFlowkey);
			wm.setStartAction(startAction);
			saveConfig();
		}
	}

	@Override
	public void updateGroupInfo_D(int groupID, int fatherGroupID, String groupName, MBillContext context, String updateFlag) {
		synchronized (lock) {
			// Only the group name is changed.
			BillMetaBPMGroup g = billMeta.getMetaBMPGroups().Item(groupID + "");
			g.setGroupName(groupName);
			saveConfig();
		}
	}

	@Override
	public void updateWorkflowState_D(int bpmID, int state, MBillContext context, String updateflag) {
		synchronized (lock) {
			BillMetaBPMInfo bpmInfo = billMeta.getMetaBMPInfos().Item(bpmID + "");
			// Sets the state directly; unlike deployWorkflow_D, no other version of the key is
			// demoted.
			bpmInfo.setBPMState(state);
			saveConfig();
		}
	}

	/**
	 * Advances and returns the in-memory seed without saving, so callers must persist it. Example:
	 * a seed of 8 returns 9.
	 */
	private int nextBPMSeed() {
		BillMetaBPMInfoCollection bbmpMeta = billMeta.getMetaBMPInfos();
		int bpmSeed = bbmpMeta.getBPMSeed();
		bpmSeed++;
		bbmpMeta.setBPMSeed(bpmSeed);
		return bpmSeed;
	}

	/**
	 * 查询所有流程模版
	 * 
	 * @param context
	 * @param updateflag
	 * @return
	 */
	@SneakyThrows
	@Override
	public BKRowSet queryBPMDefList_D(MBillContext context, String updateflag) {
		synchronized (lock) {
			Object[][] objs = new Object[][] { { "BPMID", Types.INTEGER, null, null },
					{ "BPMKey", Types.VARCHAR, 255, null }, { "caption", Types.VARCHAR, 255, null },
					{ "state", Types.INTEGER, null, null }, { "VersionID", Types.INTEGER, null, null },
					{ "DeployTime", Types.TIMESTAMP, null, null }, { "GroupID", Types.INTEGER, null, null },
					{ "Type", Types.INTEGER, null, null }, { "TypeInfo", Types.VARCHAR, 255, null } };
			BKRowSet rs = BKRowSetUtil.createBKRowSetFromDef(objs);
			// Lists every version, ordered as in queryWorkflowDefList_D. The Type column holds
			// BPMType.getType of the stored type string.
			ArrayList<SortKeyPair> list = new ArrayList<SortKeyPair>();
			for (BillMetaBPMInfo b : billMeta.getMetaBMPInfos().values()) {
				SortKeyPair pair = new SortKeyPair();
				pair.priority = b.getBPMID();
				pair.key = b.getBPMKey();
				list.add(pair);
			}
			Object[] objlist = list.toArray();
			Arrays.sort(objlist);
			HashMap<String, Integer> groupIDMap = new HashMap<String, Integer>();
			for (BillMetaBPMGroup g : billMeta.getMetaBMPGroups().values()) {
				for (BillMetaBPMFamily f : g.values()) {
					groupIDMap.put(f.getKey(), g.getGroupID());
				}
			}
			for (Object o : objlist) {
				SortKeyPair pair = (SortKeyPair) o;
				int bpmID = pair.priority;
				BillMetaBPMInfo info = billMeta.getMetaBMPInfos().Item(bpmID + "");
				String key = info.getBPMKey();
				String timestr = info.getDeployTime();
				rs.bkInsertRow();
				rs.bkUpdateInt("BPMID", info.getBPMID());
				rs.bkUpdateString("BPMKey", key);
				rs.bkUpdateString("caption", info.getBPMName());
				rs.bkUpdateInt("state", info.getBPMState());
				rs.bkUpdateInt("VersionID", info.getVersionID());
				// An empty deploy time is written as null here rather than left unset.
				rs.bkUpdateTimestamp("DeployTime", timestr.isEmpty() ? null : Timestamp.valueOf(timestr));
				rs.bkUpdateInt("GroupID", groupIDMap.get(key) != null ? groupIDMap.get(key) : 0);
				rs.bkUpdateInt("Type", BPMType.getType(info.getType()));
				rs.bkUpdateString("TypeInfo", info.getTypeInfo());
			}
			return rs;
		}
	}

	@Override
	public int applyNewBPMID_D() {
		synchronized (lock) {
			// Saved immediately, so the reserved ID survives restarts even if saveBPM_D never
			// follows.
			int result = this.nextBPMSeed();
			saveConfig();
			return result;
		}
	}

	
	/**
	 * 查询当前操作员可用的流程入口信息
	 * 
	 * @param context
	 * @param updateFlag
	 * @return
	 */	
	@SneakyThrows
	@Override
	public BKRowSet queryWorkflowEntryInfo_R(MBillContext context, String updateFlag) throws SQLException {
		Object[][] objs = new Object[][] { { "MetaKey", Types.VARCHAR, 255, null }, { "Caption", Types.VARCHAR, 255, null },
				{ "Action", Types.VARCHAR, 255, null }, { "CustomData", Types.VARCHAR, 255, null } };
		BKRowSet rows = BKRowSetUtil.createBKRowSetFromDef(objs);
		// Entries are filtered against the ID of the current operator.
		int userid = context.getEnv().getOperatorID();
		for (BillMetaWorkflowEntryInfo entryInfo : billMeta.getMetaWorkflowEntrys().values()) {
			//参与者信息,获取后放入新建的list中
			List<Participator> participators = new ArrayList<Participator>();
			BillMetaWorkflowEntryInfoParticipatorCollection collection = entryInfo.getParticipatorCollection();
			Iterator it = collection.iterator();
			while (it.hasNext()) {
				Participator participator = new Participator();
				BillMetaWorkflowEntryInfoParticipator bPart = (BillMetaWorkflowEntryInfoParticipator) it.next();
				participator.setScope(bPart.getScope());
				participator.setTag(bPart.getTag());
				participator.setKey(bPart.getKey());
				participator.setContent(bPart.getContent());
				participator.setId(bPart.getID());
				participator.setType(bPart.getType());
				participators.add(participator);
			}
			// Decode4Node resolves the participators for the entry's BPM key into a map keyed by
			// user ID. The entry is listed only when the operator's ID is one of those keys.
			HashMap<Integer, String> userIDMap = ParticipatorDC.Decode4Node(new MWorkflowExecContext(context, true), participators, false, true,
					entryInfo.getBPMKey());
			if (userIDMap.containsKey(userid)) {
				rows.bkInsertRow();
				rows.bkUpdateString("MetaKey", entryInfo.getMetaKey());
				rows.bkUpdateString("Caption", entryInfo.getCaption());
				rows.bkUpdateString("Action", entryInfo.getAction());
				rows.bkUpdateString("CustomData", entryInfo.getCustomData());
			}
		}
		return rows;
	}

	@Override
	public int applyNewTimeOutID_D() {
		synchronized (lock) {
			BillMetaBPMInfoCollection bbmpMeta = billMeta.getMetaBMPInfos();
			// This counter is independent of the BPM seed and is saved as soon as it is advanced.
			int timeOutSeed = bbmpMeta.getTimeOutSeed();
			timeOutSeed++;
			bbmpMeta.setTimeOutSeed(timeOutSeed);
			saveConfig();
			return timeOutSeed;
		}
	}

	@Override
	public BKRowSet queryWorkflowInfoList_R(MBillContext context, String updateFlag) {
		// Returns null instead of a row set.
		return null;
	}

	@Override
	public void workflowUpgrade_D() {
		// Hands the upgrade entirely to the IO delegate.
		configIO.workflowUpgrade();
	}

}
