/*
 * Keeps the whole process configuration in one in-memory BillMetaBPM object, which is loaded when
 * the delegate is built. That object holds the process infos, the groups with their families, the
 * workflow infos, the entry infos, the meta-key maps and the ID seeds. Each method that edits
 * metaBPM holds the lock and calls saveConfig before it lets go, and that call writes the whole
 * object back. Definition bytes and local-model data are stored apart through BPMConfigHelper,
 * keyed by process key and version. Query methods build BKRowSet tables from the collections in
 * memory. Lookups by ID use the decimal string of the ID as the collection key.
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
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowInfo;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowInfoCollection;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowMap;
import com.vellelia.myerp.workflow.config.model.MapInfo;
import com.vellelia.myerp.workflow.config.util.BPMConfigHelper;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import unnamed.SortKeyPair;

public class FileDelegate implements BPMConfigADQUDelegate {

	/**
	 * Single shared configuration that every method below reads and edits; it is set once in the
	 * constructor and never reloaded here.
	 */
	private BillMetaBPM metaBPM = null;
	/**
	 * The lock is the delegate itself, so any outside code that synchronizes on this instance
	 * waits on the same monitor as these methods.
	 */
	private final Object lock = this;

	/**
	 * Raises the stored BPM seed so it is at least every known BPMID, from both process infos and
	 * workflow infos, so that nextBPMID never hands out an ID already in use. Example: a stored
	 * seed of 5 with BPMIDs 3 and 9 gives a seed of 9, and the next ID is 10. The raised seed
	 * stays in memory until the next saveConfig.
	 */
	public FileDelegate() throws IOException, ParserConfigurationException, SAXException {
		metaBPM = BPMConfigHelper.getBillMetaBPM();
		BillMetaBPMInfoCollection metaBMPInfos = metaBPM.getMetaBMPInfos();
		int bpmSeed = metaBMPInfos.getBPMSeed();

		for (BillMetaBPMInfo billMetaBPMInfo : metaBMPInfos) {
			bpmSeed = Math.max(billMetaBPMInfo.getBPMID(), bpmSeed);
		}

		BillMetaWorkflowInfoCollection metaWorkflowInfos = metaBPM.getMetaWorkflowInfos();
		for (BillMetaWorkflowInfo billMetaWorkflowInfo : metaWorkflowInfos) {
			bpmSeed = Math.max(billMetaWorkflowInfo.getBPMID(), bpmSeed);
		}
		metaBMPInfos.setBPMSeed(bpmSeed);
	}


	/**
	 * Moves the family for bpmKey out of every group that holds it and into the group whose ID is
	 * groupID. If no group has that ID, the family is removed and not re-added anywhere, but the
	 * change is still saved.
	 */
	@Override
	public void changeBPMGroup_D(String bpmKey, int groupID, MBillContext billContext, String businessKey) {
		synchronized (lock) {
			BillMetaBPMGroupCollection groups = metaBPM.getMetaBMPGroups();
			for (BillMetaBPMGroup group : groups.values()) {
				BillMetaBPMFamily billBPMFamily = group.Item(bpmKey);
				if (billBPMFamily != null) {
					group.Remove(bpmKey);
					BillMetaBPMGroup billMetaBPMGroup = groups.Item(groupID + "");
					if (billMetaBPMGroup != null) {
						billMetaBPMGroup.Add(billBPMFamily);
					}
				}
			}
			saveConfig();
		}
	}


	/**
	 * Creates a new process version under bpmKey by copying the stored definition of process
	 * idFrom. The copy gets a fresh BPMID from the seed and a version one above the highest
	 * existing version of bpmKey. A family for bpmKey is created in group 0 only when no group
	 * holds one yet. The copy's definition and local-model data are written first, and then a
	 * NEW-state info is registered and the configuration saved.
	 */
	@Override
	public int copyNewBPM_D(int idFrom, String bpmKey, String name, MBillContext billContext, String businessKey) {
		int BPMID;
		synchronized (lock) {
			BillMetaBPMInfoCollection metaBMPInfos = metaBPM.getMetaBMPInfos();
			BillMetaBPMInfo copyBPMInfo = metaBMPInfos.Item(idFrom + "");

			// Advances the seed in memory; it is written out by the saveConfig at the end of this
			// block.
			BPMID = nextBPMID();

			int maxBPMVersion = 0;
			BillMetaBPMFamily existsBPMFamily = null;
			for (BillMetaBPMGroup group : metaBPM.getMetaBMPGroups().values()) {
				BillMetaBPMFamily tempbpmFamily = group.Item(bpmKey);
				if (tempbpmFamily != null) {
					existsBPMFamily = tempbpmFamily;
				}
			}
			if (existsBPMFamily == null) {
				BillMetaBPMFamily billBPMFamily = new BillMetaBPMFamily();
				billBPMFamily.setBPMKey(bpmKey);
				billBPMFamily.setType(copyBPMInfo.getType());
				BillMetaBPMGroup billMetaBPMGroup = metaBPM.getMetaBMPGroups().Item(0 + "");
				billMetaBPMGroup.Add(billBPMFamily);
			}

			// Version numbering is per key. Existing versions 1 and 3 give version 4, and a key
			// with no versions gives version 1.
			for (BillMetaBPMInfo info : metaBPM.getMetaBMPInfos().values()) {
				if (info.getBPMKey().equals(bpmKey)) {
					maxBPMVersion = Math.max(maxBPMVersion, info.getVersionID());
				}
			}
			int version = maxBPMVersion + 1;

			// The document is loaded from the source's own key and version, then re-stamped with
			// the new ID, key and version before it is saved, so the copy's file holds its own
			// identity.
			WorkFlow bpmDocument = BPMConfigHelper.getLinkedWorkFlow(copyBPMInfo.getBPMKey(),
					copyBPMInfo.getVersionID(), false);

			bpmDocument.setId(BPMID);
			bpmDocument.setKey(bpmKey);
			bpmDocument.setVersion(version);

			BPMConfigHelper.saveLinkedBPM(WorkFlowUtil.saveToStream(bpmDocument, false), bpmKey, version);

			LocalModel localModel = new LocalModel(bpmDocument);
			BPMConfigHelper.saveLinkedBPMLoaclData(localModel.saveToStream(), bpmKey, version);

			// 新建一个BPMInfo
			BillMetaBPMInfo billMetaBPMInfo = new BillMetaBPMInfo();
			billMetaBPMInfo.setBPMID(BPMID);
			billMetaBPMInfo.setCreateInfo("CopyFrom" + idFrom);
			billMetaBPMInfo.setVersionID(version);
			billMetaBPMInfo.setBPMKey(bpmKey);
			billMetaBPMInfo.setBPMState(WorkflowState.NEW);
			billMetaBPMInfo.setBPMName(bpmDocument.getCaption());
			// The name parameter is stored as the type info, and the display name comes from the
			// copied document's caption.
			billMetaBPMInfo.setTypeInfo(name);
			metaBMPInfos.Add(billMetaBPMInfo);
			saveConfig();
		}
		return BPMID;
	}


	/**
	 * Drops the mapping for metaKey and saves. A key with no mapping is simply passed to Remove.
	 */
	@Override
	public void deleteBillWFMapInfo_D(String metaKey, MBillContext billContext, String businessKey) {
		synchronized (lock) {
			metaBPM.getMetaWorkflowMaps().Remove(metaKey);
			saveConfig();
		}
	}


	/**
	 * Deletes one process version together with its definition file, and it cleans up the rest
	 * only when no other version shares its key. Unless lawless is set, a deployed, test-deployed
	 * or canceled version is refused with a BKError. When the last version of a key goes, the
	 * family is dropped from every group, and the entry infos and maps are dropped for each owned
	 * workflow key. Each workflow info owned by this BPMID is removed, and its runtime data is
	 * cleared through WFDataDeleteHelper.
	 */
	@Override
	public void deleteBPM_D(int iD, MBillContext billContext, boolean lawless, String businessKey) {
		synchronized (lock) {
			BillMetaBPMInfoCollection metaBMPInfos = metaBPM.getMetaBMPInfos();
			BillMetaBPMInfo billMetaBPMInfo = metaBMPInfos.Item(iD + "");

			if (!lawless) {
				int state = billMetaBPMInfo.getBPMState();
				if (state == WorkflowState.DEPLOYED || state == WorkflowState.TEST_DEPLOYED) {
					throw new BKError("流程在部署状态,不能删除,请先取消布署!");
				} else if (state == WorkflowState.CANCELED) {
					throw new BKError("流程尚未停用，请先停用流程!");
				}
			}
			String bpmKey = billMetaBPMInfo.getBPMKey();

			BPMConfigHelper.deleteLinkedBPMFile(billMetaBPMInfo.getBPMKey(), billMetaBPMInfo.getVersionID());
			metaBMPInfos.Remove(iD + "");
			// canRemoveFamily stays true only if no remaining info, checked after this version's
			// removal, carries the same key.
			boolean canRemoveFamily = true;
			for (BillMetaBPMInfo info : metaBMPInfos.values()) {
				if (info.getBPMKey().equals(bpmKey)) {
					canRemoveFamily = false;
				}
			}
			if (canRemoveFamily) {
				for (BillMetaBPMGroup BillMetaBPMGroup : metaBPM.getMetaBMPGroups().values()) {
					BillMetaBPMGroup.Remove(bpmKey);
				}
			}
			// Workflow IDs are gathered first and removed afterwards, so the workflow info
			// collection is not changed while its values are being iterated.
			List<Integer> removes = new ArrayList<Integer>();
			for (BillMetaWorkflowInfo workflowInfo : metaBPM.getMetaWorkflowInfos().values()) {
				if (workflowInfo.getBPMID() == iD) {
					removes.add(workflowInfo.getWorkflowID());
					if (canRemoveFamily) {
						BillMetaWorkflowEntryInfoCollection metaWorkflowEntrys = metaBPM.getMetaWorkflowEntrys();
						metaWorkflowEntrys.removeByBPMKey(workflowInfo.getWorkflowKey());
						metaBPM.getMetaWorkflowMaps().removeByBPMKey(workflowInfo.getWorkflowKey());
					}
				}
			}

			// The loop variable holds workflow IDs. For a simple process, saveBPM_D makes the
			// workflow ID equal to the BPMID.
			for (int bpmId : removes) {
				metaBPM.getMetaWorkflowInfos().Remove(bpmId + "");
				WFDataDeleteHelper.delete(bpmId, billContext);
			}
			saveConfig();
		}
	}


	/**
	 * Hands the removed group to the default group 0 through its add method, then deletes the
	 * group entry and saves.
	 */
	@Override
	public void deletewGroupInfo_D(int groupID, MBillContext billContext, String businessKey) {
		synchronized (lock) {
			BillMetaBPMGroupCollection metaBMPGroups = metaBPM.getMetaBMPGroups();
			BillMetaBPMGroup billMetaBPMGroup = metaBMPGroups.Item(groupID + "");
			BillMetaBPMGroup defaultGroup = metaBMPGroups.Item(0 + "");
			defaultGroup.add(billMetaBPMGroup);
			metaBMPGroups.Remove(groupID + "");
			saveConfig();

		}
	}


	/**
	 * Deploys one version of bpmKey with the given state. First every version of that key is
	 * demoted: TEST_DEPLOYED goes back to NEW and DEPLOYED becomes CANCELED. Then bpmID gets the
	 * new state, so the demotion never overrides it. Example: with v1 DEPLOYED and v2 NEW,
	 * deploying v2 as DEPLOYED leaves v1 CANCELED and v2 DEPLOYED.
	 */
	@Override
	public void deployWorkflow_D(int bpmID, int state, String bpmKey, MBillContext billContext, String businessKey) {
		synchronized (lock) {
			for (BillMetaBPMInfo metaBpmInfo : metaBPM.getMetaBMPInfos().values()) {
				String key = metaBpmInfo.getBPMKey();
				int iState = metaBpmInfo.getBPMState();
				if (key.equals(bpmKey) && iState == WorkflowState.TEST_DEPLOYED) {
					metaBpmInfo.setBPMState(WorkflowState.NEW);
				} else if (key.equals(bpmKey) && iState == WorkflowState.DEPLOYED) {
					metaBpmInfo.setBPMState(WorkflowState.CANCELED);
				}
			}
			BillMetaBPMInfo bpmInfo = metaBPM.getMetaBMPInfos().Item(bpmID + "");
			bpmInfo.setBPMState(state);
			saveConfig();
		}
	}


	/**
	 * Returns the keys of live versions, those DEPLOYED or TEST_DEPLOYED, whose family is of
	 * WORKFLOW type and sits in a group whose group key is listed. The result is a list, so a key
	 * with two live versions appears twice. This method reads metaBPM without taking the lock.
	 */
	@Override
	public ArrayList getWFKeyInGroup_R(String[] groupKeys, MBillContext billContext, String businessKey) {
		HashSet<String> workflowKeys = new HashSet<String>();
		for (String groupKey : groupKeys) {
			for (BillMetaBPMGroup metaBMPGroup : metaBPM.getMetaBMPGroups().values()) {
				if (metaBMPGroup.getGroupKey().equals(groupKey)) {
					for (BillMetaBPMFamily billBPMFamily : metaBMPGroup.values()) {
						if (BPMType.getType(billBPMFamily.getType()) == BPMType.WORKFLOW) {
							workflowKeys.add(billBPMFamily.getKey());
						}
					}
				}
			}
		}
		ArrayList datas = new ArrayList();
		for (BillMetaBPMInfo metaBPMInfo : metaBPM.getMetaBMPInfos().values()) {
			String workflowKey = metaBPMInfo.getBPMKey();
			int state = metaBPMInfo.getBPMState();
			if ((state == WorkflowState.DEPLOYED || state == WorkflowState.TEST_DEPLOYED) && (workflowKeys.contains(workflowKey))) {
				datas.add(workflowKey);
			}
		}
		return datas;
	}


	/**
	 * An unknown bpmId yields 0 instead of an error.
	 */
	@Override
	public int getBPMState_D(MBillContext billContext, int bpmId, String businessKey) {
		synchronized (lock) {
			BillMetaBPMInfo billMetaBPMInfo = metaBPM.getMetaBMPInfos().Item(bpmId + "");
			if (billMetaBPMInfo == null) {
				return 0;
			} else {
				return billMetaBPMInfo.getBPMState();
			}

		}
	}


	/**
	 * Fills datas with key-to-ID pairs for live versions. A complex process contributes one pair
	 * per sub-workflow, and any other process contributes its own key and BPMID. A later put for
	 * the same key replaces an earlier one, so when several live versions share a key, the one
	 * iterated last wins.
	 */
	@Override
	public void loadIDMapInfo_R(MBillContext billContext, HashMap datas) {
		synchronized (lock) {
			for (BillMetaBPMInfo info : metaBPM.getMetaBMPInfos().values()) {
				if (info.getBPMState() == WorkflowState.TEST_DEPLOYED || info.getBPMState() == WorkflowState.DEPLOYED) {
					if (info.getTypeInfo().equals("Complex")) {
						for (BillMetaWorkflowInfo workflowInfo : metaBPM.getMetaWorkflowInfos().values()) {
							if (workflowInfo.getBPMID() == info.getBPMID()) {
								datas.put(workflowInfo.getWorkflowKey(), workflowInfo.getWorkflowID());
							}
						}
					} else {
						datas.put(info.getBPMKey(), info.getBPMID());
					}
				}
			}
		}
	}


	/**
	 * Copies every meta-key mapping into datas as a MapInfo, keyed by meta key.
	 */
	@Override
	public void loadMetaKeyMapInfo_R(MBillContext billContext, HashMap datas) {
		synchronized (lock) {
			for (BillMetaWorkflowMap metaWorkflowMap : metaBPM.getMetaWorkflowMaps().values()) {
				MapInfo mapInfo = new MapInfo(metaWorkflowMap.getMetaKey(), metaWorkflowMap.getWorkflowKey(),
						metaWorkflowMap.getStartAction());
				datas.put(mapInfo.getMetaKey(), mapInfo);
			}
		}
	}


	/**
	 * Returns the stored definition bytes for the info registered under bpmID, as read by
	 * BPMConfigHelper.loadDefition.
	 */
	@Override
	public byte[] loadBPM_D(MBillContext billContext, int bpmID, String businessKey) {
		synchronized (lock) {
			BillMetaBPMInfo billMetaBPMInfo = metaBPM.getMetaBMPInfos().Item(bpmID + "");
			return BPMConfigHelper.loadDefition(billMetaBPMInfo);
		}
	}


	/**
	 * Resolves a runnable workflow by ID without taking the lock. The ID is tried first as a
	 * workflow info. If it is found, its owning process is loaded, refused when CANCELED, and for
	 * a complex process split into parts so that only the part with a matching ID is returned. If
	 * no such part exists, the result is null. When no workflow info matches, the ID is taken as a
	 * BPMID instead, and the loaded workflow is stamped with it.
	 */
	@Override
	public WorkFlow loadWorkFlow_R(MBillContext billContext, int workflowID) {
		BillMetaWorkflowInfo workflowInfo = metaBPM.getMetaWorkflowInfos().Item(workflowID + "");
		if (workflowInfo != null) {
			BillMetaBPMInfo metaBPMInfo = metaBPM.getMetaBMPInfos().Item(workflowInfo.getBPMID() + "");
			if (metaBPMInfo.getBPMState() == WorkflowState.CANCELED) {
				throw new BKError("流程已经被停用！");
			}
			WorkFlow workFlow = BPMConfigHelper.getLinkedWorkFlow(metaBPMInfo.getBPMKey(), metaBPMInfo.getVersionID(),
					true);
			// Example: a complex process 12 whose sub-workflows are 13 and 14, asked for 14, is
			// split and the part with ID 14 is returned.
			if ("Complex".equalsIgnoreCase(metaBPMInfo.getTypeInfo())) {
				List<WorkFlow> workflows = WorkflowSplitUtil.WFSplit(workFlow);

				for (WorkFlow wf : workflows) {
					if (wf.getId() == workflowID) {
						workFlow = wf;
						return workFlow;
					}
				}
				return null;
			}
			return workFlow;
		} else {
			BillMetaBPMInfo metaBPMInfo = metaBPM.getMetaBMPInfos().Item(workflowID + "");
			WorkFlow workFlow = BPMConfigHelper.getLinkedWorkFlow(metaBPMInfo.getBPMKey(), metaBPMInfo.getVersionID(),
					true);
			workFlow.setId(workflowID);
			return workFlow;
		}
	}


	/**
	 * One row per group and family pair. A group with no families adds no row, and a family held
	 * by two groups adds two rows.
	 */
	@Override
	public BKRowSet queryBPMGroupInfo_D(MBillContext billContext, String businessKey) {
		try {
			synchronized (lock) {
				Object[][] types = new Object[][] { { "GroupID", java.sql.Types.INTEGER, null, null },
						{ "workflowkey", java.sql.Types.VARCHAR, 255, null } };
				BKRowSet bkrs = BKRowSetUtil.createBKRowSetFromDef(types);

				BillMetaBPMGroupCollection metaBMPGroups = metaBPM.getMetaBMPGroups();
				Iterator<BillMetaBPMGroup> iter = metaBMPGroups.values().iterator();
				while (iter.hasNext()) {
					BillMetaBPMGroup group = iter.next();
					for (BillMetaBPMFamily family : group.values()) {
						bkrs.bkInsertRow();
						bkrs.bkUpdateInt("GroupID", group.getGroupID());
						bkrs.bkUpdateString("workflowkey", family.getBPMKey());
					}
				}
				return bkrs;
			}
		} catch (Throwable e) {
			// rethrow never returns, and writing throw here only satisfies the compiler's flow
			// check. The original exception reaches the caller unchanged.
			throw rethrow(e);
		}
	}


	/**
	 * Lists process versions, or with deployed set only live versions, in the order SortKeyPair
	 * sorts the BPMID and key pairs. Each row carries its group, defaulting to 0, and its deploy
	 * time when one is recorded. In deployed mode a complex process is expanded into one row per
	 * sub-workflow, each with the parent's state, version, group and time, and the parent gets no
	 * row of its own.
	 */
	@Override
	public BKRowSet queryWorkflowDefList_D(boolean deployed, MBillContext billContext, String businessKey) {
		try {
			synchronized (lock) {
				Object[][] types = new Object[][] { { "WorkFlowID", java.sql.Types.INTEGER, null, null },
						{ "workflowkey", java.sql.Types.VARCHAR, 255, null },
						{ "WorkflowName", java.sql.Types.VARCHAR, 255, null },
						{ "WorkflowState", java.sql.Types.INTEGER, null, null },
						{ "VersionID", java.sql.Types.INTEGER, null, null },
						{ "DeployTime", java.sql.Types.TIMESTAMP, null, null },
						{ "GroupID", java.sql.Types.INTEGER, null, null } };
				BKRowSet bkrs = BKRowSetUtil.createBKRowSetFromDef(types);

				List<SortKeyPair> pairlist = new ArrayList<SortKeyPair>();
				for (BillMetaBPMInfo billMetaBPMInfo : metaBPM.getMetaBMPInfos().values()) {
					SortKeyPair pair = new SortKeyPair();
					pair.priority = billMetaBPMInfo.getBPMID();
					pair.key = billMetaBPMInfo.getBPMKey();
					pairlist.add(pair);
				}
				Object[] keys = pairlist.toArray();
				Arrays.sort(keys);

				// If a key sits in more than one group, the group visited last is the one
				// reported.
				HashMap<String, Integer> keyGroupMap = new HashMap<String, Integer>();
				for (BillMetaBPMGroup group : metaBPM.getMetaBMPGroups().values()) {
					for (BillMetaBPMFamily family : group.values()) {
						keyGroupMap.put(family.getKey(), group.getGroupID());
					}
				}

				for (Object k : keys) {
					int id = ((SortKeyPair) k).priority;
					BillMetaBPMInfo bpmInfo = metaBPM.getMetaBMPInfos().Item("" + id);
					// 如果是查询的已经部署的布署 则将缓存到为部署状态的流程剔出
					if (!deployed || bpmInfo.getBPMState() == WorkflowState.DEPLOYED
							|| bpmInfo.getBPMState() == WorkflowState.TEST_DEPLOYED) {
						String key = bpmInfo.getBPMKey();
						String time = bpmInfo.getDeployTime();
						Timestamp timeValue = null;
						// A non-empty deploy time must be in the form Timestamp.valueOf accepts,
						// year-month-day hour:minute:second with optional fraction. Any other text
						// throws IllegalArgumentException, which rethrow passes on.
						if (!time.isEmpty()) {
							timeValue = Timestamp.valueOf(time);
						}

						int groupID = 0;
						if (keyGroupMap.get(key) != null) {
							groupID = keyGroupMap.get(key);
						}
						// 复杂流程按其子流程逐行输出
						if (deployed && bpmInfo.getTypeInfo().equals("Complex")) {
							for (BillMetaWorkflowInfo workflowInfo : metaBPM.getMetaWorkflowInfos().values()) {
								if (workflowInfo.getBPMID() == id) {
									bkrs.bkInsertRow();
									bkrs.bkUpdateInt("WorkFlowID", workflowInfo.getWorkflowID());
									bkrs.bkUpdateString("workflowkey", workflowInfo.getWorkflowKey());
									bkrs.bkUpdateString("WorkflowName", workflowInfo.getCaption());
									bkrs.bkUpdateInt("WorkflowState", bpmInfo.getBPMState());
									bkrs.bkUpdateInt("VersionID", bpmInfo.getVersionID());
									bkrs.bkUpdateInt("GroupID", groupID);
									if (timeValue != null) {
										bkrs.bkUpdateTimestamp("DeployTime", timeValue);
									}
								}
							}
							continue;
						}
						bkrs.bkInsertRow();
						bkrs.bkUpdateInt("WorkFlowID", bpmInfo.getBPMID());
						bkrs.bkUpdateString("workflowkey", key);
						bkrs.bkUpdateString("WorkflowName", bpmInfo.getBPMName());
						bkrs.bkUpdateInt("WorkflowState", bpmInfo.getBPMState());
						bkrs.bkUpdateInt("VersionID", bpmInfo.getVersionID());
						bkrs.bkUpdateInt("GroupID", groupID);
						if (timeValue != null) {
							bkrs.bkUpdateTimestamp("DeployTime", timeValue);
						}
					}
				}

				return bkrs;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	/**
	 * Lists every version registered under workflowkey in ascending BPMID order, with name, state
	 * and version. An unknown key yields an empty row set.
	 */
	@Override
	public BKRowSet queryWorkflowDeployByKey_D(String workflowkey, MBillContext billContext, String businessKey) {
		try {
			synchronized (lock) {
				Object[][] types = new Object[][] { { "WorkFlowID", java.sql.Types.INTEGER, null, null },
						{ "WorkflowName", java.sql.Types.VARCHAR, 255, null },
						{ "WorkflowState", java.sql.Types.INTEGER, null, null },
						{ "VersionID", java.sql.Types.INTEGER, null, null } };
				BKRowSet bkrs = BKRowSetUtil.createBKRowSetFromDef(types);
				List<Integer> workflowIDs = new ArrayList<Integer>();
				for (BillMetaBPMInfo metaBMPInfo : metaBPM.getMetaBMPInfos().values()) {
					if (metaBMPInfo.getBPMKey().equals(workflowkey)) {
						workflowIDs.add(metaBMPInfo.getBPMID());
					}
				}

				// Integers sort in ascending natural order, so IDs 9, 3 and 7 come out as 3, 7 and
				// 9.
				Collections.sort(workflowIDs);

				for (Integer id : workflowIDs) {
					BillMetaBPMInfo deployInfo = metaBPM.getMetaBMPInfos().Item(id.toString());
					bkrs.bkInsertRow();
					bkrs.bkUpdateInt("WorkFlowID", id);
					bkrs.bkUpdateString("WorkflowName", deployInfo.getBPMName());
					bkrs.bkUpdateInt("WorkflowState", deployInfo.getBPMState());
					bkrs.bkUpdateInt("VersionID", deployInfo.getVersionID());
				}

				return bkrs;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	/**
	 * One row per group with its ID, name and key. No value is written to FatherGroupID.
	 */
	@Override
	public BKRowSet queryBPMGroup_D(MBillContext billContext, String businessKey) {
		try {
			synchronized (lock) {
				Object[][] types = new Object[][] { { "GroupID", java.sql.Types.INTEGER, null, null },
						{ "GroupName", java.sql.Types.VARCHAR, 255, null },
						{ "GroupKey", java.sql.Types.VARCHAR, 255, null },
						{ "FatherGroupID", java.sql.Types.INTEGER, null, null } };
				BKRowSet bkrs = BKRowSetUtil.createBKRowSetFromDef(types);

				for (BillMetaBPMGroup group : metaBPM.getMetaBMPGroups().values()) {
					bkrs.bkInsertRow();
					bkrs.bkUpdateInt("GroupID", group.getGroupID());
					bkrs.bkUpdateString("GroupName", group.getGroupName());
					bkrs.bkUpdateString("GroupKey", group.getGroupKey());
				}

				return bkrs;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	/**
	 * Name and key of every live version, so a key with both a DEPLOYED and a TEST_DEPLOYED
	 * version gives two rows.
	 */
	@Override
	public BKRowSet queryWorkflowItems_R(MBillContext billContext, String businessKey) {
		try {
			synchronized (lock) {
				Object[][] types = new Object[][] { { "WorkFlowKey", java.sql.Types.VARCHAR, 255, null },
						{ "WorkFlowName", java.sql.Types.VARCHAR, 255, null } };
				BKRowSet bkrs = BKRowSetUtil.createBKRowSetFromDef(types);

				for (BillMetaBPMInfo billMetaBPMInfo : metaBPM.getMetaBMPInfos().values()) {
					int state = billMetaBPMInfo.getBPMState();
					if (state == WorkflowState.DEPLOYED || state == WorkflowState.TEST_DEPLOYED) {
						bkrs.bkInsertRow();
						bkrs.bkUpdateString("WorkFlowKey", billMetaBPMInfo.getBPMKey());
						bkrs.bkUpdateString("WorkFlowName", billMetaBPMInfo.getBPMName());
					}
				}
				return bkrs;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	/**
	 * One row per meta-key mapping, with the start action in the StartCaption column.
	 */
	@Override
	public BKRowSet queryWorkflowMap_D(MBillContext billContext, String businessKey) {
		try {
			synchronized (lock) {
				Object[][] types = new Object[][] { { "MetaKey", java.sql.Types.VARCHAR, 255, null },
						{ "WorkFlowKey", java.sql.Types.VARCHAR, 255, null },
						{ "StartCaption", java.sql.Types.VARCHAR, 255, null } };
				BKRowSet bkrs = BKRowSetUtil.createBKRowSetFromDef(types);
				for (BillMetaWorkflowMap workflowMap : metaBPM.getMetaWorkflowMaps().values()) {
					bkrs.bkInsertRow();
					bkrs.bkUpdateString("MetaKey", workflowMap.getMetaKey());
					bkrs.bkUpdateString("WorkFlowKey", workflowMap.getWorkflowKey());
					bkrs.bkUpdateString("StartCaption", workflowMap.getStartAction());
				}
				return bkrs;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	/**
	 * The new group ID is one above the highest existing ID, starting from -1, so with no groups
	 * it is 0. Groups 0, 2 and 5 give 6.
	 */
	@Override
	public int saveNewGroupInfo_D(String name, int fatherGroupId, String groupKey, MBillContext billContext,
			String businessKey) {
		synchronized (lock) {
			int maxGroupID = -1;
			for (BillMetaBPMGroup group : metaBPM.getMetaBMPGroups().values()) {
				maxGroupID = Math.max(maxGroupID, group.getGroupID());
			}
			maxGroupID++;
			BillMetaBPMGroup billMetaBPMGroup = new BillMetaBPMGroup();
			billMetaBPMGroup.setGroupID(maxGroupID);
			billMetaBPMGroup.setGroupKey(groupKey);
			billMetaBPMGroup.setGroupName(name);
			metaBPM.getMetaBMPGroups().Add(billMetaBPMGroup);
			saveConfig();
			return maxGroupID;
		}
	}


	/**
	 * Saves a process definition under BPMID. workflowInfos being non-null marks the process as
	 * complex, and entryInfos is then iterated as well. An unknown BPMID creates a new NEW-state
	 * version, one above the key's highest version, with its family re-placed in group 0. A known
	 * BPMID keeps its version and is renamed. Its simple or complex type cannot change, and its
	 * old workflow infos and the entry infos for its key are cleared. The workflow infos are then
	 * rebuilt, the configuration saved, and the bytes written over that version's files.
	 */
	@Override
	public int saveBPM_D(int BPMID, String key, final String name, boolean isWorkflow, byte[] bytes, byte[] bytes1,
			MBillContext billContext, List workflowInfos,
			List entryInfos, String businessKey) {
		synchronized (lock) {
			// The definition bytes pass through doModifyBeforeSave before anything else, and the
			// result is what gets written to the linked file.
			bytes = BPMConfigHelper.doModifyBeforeSave(bytes);
			BillMetaBPMInfo info = metaBPM.getMetaBMPInfos().Item(BPMID + "");
			boolean complex = workflowInfos != null;
			if (info == null) {
				// The key is removed from every group before the new family is added, so a new
				// version always moves its key into group 0.
				for (BillMetaBPMGroup group : metaBPM.getMetaBMPGroups().values()) {
					group.Remove(key);
				}

				BillMetaBPMGroup billMetaBPMGroup = metaBPM.getMetaBMPGroups().Item(0 + "");
				if (billMetaBPMGroup == null) {
					billMetaBPMGroup = metaBPM.getMetaBMPGroups().Item(0 + "");
				}

				BillMetaBPMFamily billBPMFamily = new BillMetaBPMFamily();
				billBPMFamily.setBPMKey(key);
				billBPMFamily.setType(isWorkflow ? "WORKFLOW" : "BPM");
				billMetaBPMGroup.Add(billBPMFamily);

				int maxBPMVersion = 0;
				for (BillMetaBPMInfo billMetaBPMInfo : metaBPM.getMetaBMPInfos().values()) {
					if (billMetaBPMInfo.getBPMKey().equals(key)) {
						maxBPMVersion = Math.max(maxBPMVersion, billMetaBPMInfo.getVersionID());
					}
				}
				int version = maxBPMVersion + 1;
				info = new BillMetaBPMInfo();
				info.setBPMID(BPMID);
				info.setCreateInfo("NeW");
				info.setVersionID(version);
				info.setBPMKey(key);
				info.setBPMState(WorkflowState.NEW);
				info.setBPMName(name);
				info.setType(isWorkflow ? "WORKFLOW" : "BPM");
				info.setTypeInfo(complex ? "Complex" : "Simple");
				metaBPM.getMetaBMPInfos().Add(info);
			} else {
				info.setBPMName(name);
				// Changing between simple and complex for an existing version is refused with a
				// BKError before any workflow info is touched.
				if (complex != info.getTypeInfo().equals("Complex")) {
					throw new BKError("无法修改类型信息！");
				} else {
					List<BillMetaWorkflowInfo> removes = new ArrayList<BillMetaWorkflowInfo>();
					for (BillMetaWorkflowInfo workflowInfo : metaBPM.getMetaWorkflowInfos().values()) {
						if (workflowInfo.getBPMID() == BPMID) {
							removes.add(workflowInfo);
						}
					}

					for (BillMetaWorkflowInfo removeInfo : removes) {
						metaBPM.getMetaWorkflowInfos().Remove(removeInfo.getWorkflowID() + "");
					}
					BillMetaWorkflowEntryInfoCollection workflowEntrys = metaBPM.getMetaWorkflowEntrys();
					workflowEntrys.removeByBPMKey(key);
				}
			}
			if (complex) {
				for (BillMetaWorkflowInfo workflowInfo : (List<BillMetaWorkflowInfo>) workflowInfos) {
					String workflowKey = workflowInfo.getWorkflowKey();
					// A workflow info with a null or empty key is skipped and never registered.
					if (workflowKey != null && !workflowKey.isEmpty()) {
						metaBPM.getMetaWorkflowInfos().Add(workflowInfo);
					}
				}

				BillMetaWorkflowEntryInfoCollection workflowEntrys = metaBPM.getMetaWorkflowEntrys();
				for (BillMetaWorkflowEntryInfo entryInfo : (List<BillMetaWorkflowEntryInfo>) entryInfos) {
					workflowEntrys.Add(entryInfo);
				}
				// removeRepeat runs after all entries are added, so entries passed in that
				// duplicate kept ones are collapsed.
				workflowEntrys.removeRepeat();
			} else {
				// A simple process gets exactly one workflow info whose ID and key equal its BPMID
				// and key. This is what lets loadWorkFlow_R and deleteBPM_D find it by workflow
				// ID.
				BillMetaWorkflowInfo workflowInfo = new BillMetaWorkflowInfo();
				workflowInfo.setBPMID(BPMID);
				workflowInfo.setBPMKey(key);
				workflowInfo.setCaption(name);
				workflowInfo.setWorkflowID(BPMID);
				workflowInfo.setWorkflowKey(key);
				metaBPM.getMetaWorkflowInfos().Add(workflowInfo);
			}
			saveConfig();
			BPMConfigHelper.saveLinkedBPM(bytes, key, info.getVersionID());
			BPMConfigHelper.saveLinkedBPMLoaclData(bytes1, key, info.getVersionID());
		}
		return BPMID;
	}


	/**
	 * Creates the mapping for metaKey if it is absent, then sets its workflow key and start action
	 * and saves.
	 */
	@Override
	public void updateBillWFMapInfo_D(String metaKey, String workflowKey, String caption, MBillContext billContext,
			String businessKey) {
		synchronized (lock) {
			BillMetaWorkflowMap billMetaWorkflowMap = metaBPM.getMetaWorkflowMaps().Item(metaKey);
			if (billMetaWorkflowMap == null) {
				billMetaWorkflowMap = new BillMetaWorkflowMap();
				billMetaWorkflowMap.setMetaKey(metaKey);
				metaBPM.getMetaWorkflowMaps().Add(billMetaWorkflowMap);
			}
			billMetaWorkflowMap.setWorkflowKey(workflowKey);
			billMetaWorkflowMap.setStartAction(caption);
			saveConfig();
		}
	}


	/**
	 * Only the group's name is changed.
	 */
	@Override
	public void updateGroupInfo_D(int groupId, int fatherGroupId, String groupName, MBillContext billContext,
			String businessKey) {
		synchronized (lock) {
			BillMetaBPMGroupCollection metaBMPGroups = metaBPM.getMetaBMPGroups();
			BillMetaBPMGroup findGroup = metaBMPGroups.Item(groupId + "");
			findGroup.setGroupName(groupName);
			saveConfig();

		}
	}


	/**
	 * Sets one version's state directly. Unlike deployWorkflow_D, the other versions of the same
	 * key keep their states.
	 */
	@Override
	public void updateWorkflowState_D(int workflowID, int state, MBillContext billContext, String businessKey) {
		synchronized (lock) {
			BillMetaBPMInfo info = metaBPM.getMetaBMPInfos().Item(workflowID + "");
			info.setBPMState(state);
			saveConfig();
		}
	}

	/**
	 * Writes the whole metaBPM object through BPMConfigHelper. Callers hold the lock so that no
	 * other edit interleaves with the write.
	 */
	private void saveConfig() {
		BPMConfigHelper.saveConfig(metaBPM);
	}

	/**
	 * Pre-increments the seed and returns it, so a seed of 9 becomes 10 and returns 10. The seed
	 * is only changed in memory, so the caller must hold the lock and later call saveConfig.
	 */
	private int nextBPMID() {
		BillMetaBPMInfoCollection metaBMPInfos = metaBPM.getMetaBMPInfos();
		int value = metaBMPInfos.getBPMSeed();
		metaBMPInfos.setBPMSeed(++value);
		return value;
	}


	/**
	 * Lists every version, with no state filter, in SortKeyPair order. Each row carries the group,
	 * defaulting to 0, the numeric type from BPMType and the type info. An empty deploy time is
	 * written as a null timestamp.
	 */
	@Override
	public BKRowSet queryBPMDefList_D(MBillContext billContext, String businessKey) {
		try {
			synchronized (lock) {
				Object[][] types = new Object[][] { { "BPMID", java.sql.Types.INTEGER, null, null },
						{ "BPMKey", java.sql.Types.VARCHAR, 255, null },
						{ "caption", java.sql.Types.VARCHAR, 255, null }, { "state", java.sql.Types.INTEGER, null, null },
						{ "VersionID", java.sql.Types.INTEGER, null, null },
						{ "DeployTime", java.sql.Types.TIMESTAMP, null, null },
						{ "GroupID", java.sql.Types.INTEGER, null, null }, { "Type", java.sql.Types.INTEGER, null, null },
						{ "TypeInfo", java.sql.Types.VARCHAR, 255, null }
				};
				BKRowSet bkrs = BKRowSetUtil.createBKRowSetFromDef(types);

				List<SortKeyPair> pairlist = new ArrayList<SortKeyPair>();
				for (BillMetaBPMInfo billMetaBPMInfo : metaBPM.getMetaBMPInfos().values()) {
					SortKeyPair pair = new SortKeyPair();
					pair.priority = billMetaBPMInfo.getBPMID();
					pair.key = billMetaBPMInfo.getBPMKey();
					pairlist.add(pair);
				}
				Object[] keys = pairlist.toArray();
				Arrays.sort(keys);

				// As in queryWorkflowDefList_D, a key in no group is reported as group 0.
				HashMap<String, Integer> keyGroupMap = new HashMap<String, Integer>();
				for (BillMetaBPMGroup group : metaBPM.getMetaBMPGroups().values()) {
					for (BillMetaBPMFamily family : group.values()) {
						keyGroupMap.put(family.getKey(), group.getGroupID());
					}
				}

				for (Object k : keys) {
					int id = ((SortKeyPair) k).priority;
					BillMetaBPMInfo bpmInfo = metaBPM.getMetaBMPInfos().Item("" + id);
					String key = bpmInfo.getBPMKey();
					String time = bpmInfo.getDeployTime();

					bkrs.bkInsertRow();
					bkrs.bkUpdateInt("BPMID", bpmInfo.getBPMID());
					bkrs.bkUpdateString("BPMKey", key);
					bkrs.bkUpdateString("caption", bpmInfo.getBPMName());
					bkrs.bkUpdateInt("state", bpmInfo.getBPMState());
					bkrs.bkUpdateInt("VersionID", bpmInfo.getVersionID());
					bkrs.bkUpdateTimestamp("DeployTime", time.isEmpty() ? null : Timestamp.valueOf(time));
					bkrs.bkUpdateInt("GroupID", keyGroupMap.get(key) != null ? keyGroupMap.get(key) : 0);
					bkrs.bkUpdateInt("Type", BPMType.getType(bpmInfo.getType()));
					bkrs.bkUpdateString("TypeInfo", bpmInfo.getTypeInfo());
				}
				return bkrs;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	/**
	 * Hands out a fresh BPMID and saves the seed at once. Since the constructor starts from the
	 * stored seed, the ID is not issued again after a reload.
	 */
	@Override
	public int applyNewBPMID_D() {
		synchronized (lock) {
			int next = nextBPMID();
			saveConfig();
			return next;
		}
	}


	/**
	 * Lists the entry infos whose participators resolve to the current operator. Each stored
	 * participator is copied into a Participator, the list is decoded by
	 * ParticipatorDC.Decode4Node for the entry's key, and a row is added if the resulting map has
	 * the operator's ID as a key. This method reads metaBPM without the lock.
	 */
	@Override
	public BKRowSet queryWorkflowEntryInfo_R(MBillContext billContext, String businessKey) throws SQLException {
		try {
			Object[][] types = new Object[][] { { "MetaKey", java.sql.Types.VARCHAR, 255, null },
					{ "Caption", java.sql.Types.VARCHAR, 255, null },
					{ "Action", java.sql.Types.VARCHAR, 255, null },
					{ "CustomData", java.sql.Types.VARCHAR, 255, null } };
			BKRowSet bkrs = BKRowSetUtil.createBKRowSetFromDef(types);

			int userId = billContext.getEnv().getOperatorID();
			for (BillMetaWorkflowEntryInfo BillMetaWorkflowEntryInfo : metaBPM.getMetaWorkflowEntrys().values()) {
				Iterator<BillMetaWorkflowEntryInfoParticipator> iterator = BillMetaWorkflowEntryInfo
						.getParticipatorCollection().iterator();
				List<Participator> participators = new ArrayList<Participator>();
				while (iterator.hasNext()) {
					BillMetaWorkflowEntryInfoParticipator next = iterator.next();
					Participator participator = new Participator();
					participator.setScope(next.getScope());
					participator.setTag(next.getTag());
					participator.setKey(next.getKey());
					participator.setContent(next.getContent());
					participator.setId(next.getID());
					participator.setType(next.getType());
					participators.add(participator);
				}
				HashMap fromAllToIds = ParticipatorDC.Decode4Node(
						new MWorkflowExecContext(billContext, true), participators, false, true,
						BillMetaWorkflowEntryInfo.getBPMKey());
				// The int user ID is boxed to an Integer, so it matches only keys that are Integer
				// objects of the same value.
				if (fromAllToIds.containsKey(userId)) {
					bkrs.bkInsertRow();
					bkrs.bkUpdateString("MetaKey", BillMetaWorkflowEntryInfo.getMetaKey());
					bkrs.bkUpdateString("Caption", BillMetaWorkflowEntryInfo.getCaption());
					bkrs.bkUpdateString("Action", BillMetaWorkflowEntryInfo.getAction());
					bkrs.bkUpdateString("CustomData", BillMetaWorkflowEntryInfo.getCustomData());
				}
			}
			return bkrs;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	/**
	 * Same pattern as nextBPMID, but on a separate time-out seed that is saved at once. A seed of
	 * 41 becomes 42 and 42 is returned.
	 */
	@Override
	public int applyNewTimeOutID_D() {
		synchronized (lock) {
			BillMetaBPMInfoCollection metaBMPInfos = metaBPM.getMetaBMPInfos();
			int timeOutSeed = metaBMPInfos.getTimeOutSeed();
			metaBMPInfos.setTimeOutSeed(++timeOutSeed);
			saveConfig();
			return timeOutSeed;
		}
	}


	/**
	 * Returns null, not an empty row set.
	 */
	@Override
	public BKRowSet queryWorkflowInfoList_R(MBillContext billContext, String businessKey) {
		return null;
	}


	/**
	 * Delegates entirely to BPMConfigHelper.workflowUpgrade.
	 */
	@Override
	public void workflowUpgrade_D() {
		BPMConfigHelper.workflowUpgrade();
	}

	// 不声明受检异常，原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T erases to Throwable, so at runtime the cast always succeeds and the same object is
		// thrown. The RuntimeException return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
