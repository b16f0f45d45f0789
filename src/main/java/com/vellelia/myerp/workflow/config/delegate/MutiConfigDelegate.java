/*
 * Combines several BPMConfigADQUDelegate implementations, each registered under a key, behind that
 * same interface. Calls that act on one configuration look up the delegate whose key equals the
 * _compatibilities argument and forward to it unchanged. Calls that load or list across
 * configurations visit every delegate in registration order and merge the results into one map,
 * list or rowset, or take the first hit or the largest ID. mixLoginCheck verifies that no two
 * configurations claim the same bill meta key, BPM ID or BPM key. In most merging methods a
 * BKError from a delegate stops the loop and propagates, while other exceptions are printed and
 * that delegate is skipped.
 */
package com.vellelia.myerp.workflow.config.delegate;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.model.WorkFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import lombok.SneakyThrows;

public class MutiConfigDelegate implements BPMConfigADQUDelegate {

	/**
	 * Delegates in the order addDelegate was called; every fan-out method walks this list, so
	 * earlier delegates win first-hit lookups and are overwritten by later ones in map merges.
	 */
	private ArrayList oConfigDelegates = new ArrayList();

	/**
	 * Key-to-delegate map used to route single-configuration calls. Adding the same key twice
	 * leaves both delegates in the list while this map keeps only the later one.
	 */
	private HashMap oDelegatesByKey = new HashMap();

	/**
	 * Registers a delegate both for routing by strKey and for fan-out calls; every configuration
	 * should be added before mixLoginCheck or any merging method runs.
	 */
	public void addDelegate(String strKey, BPMConfigADQUDelegate _delegate) {
		oConfigDelegates.add(_delegate);
		oDelegatesByKey.put(strKey, _delegate);
	}

	/**
	 * Throws MixError on the first clash between configurations. They are visited in the key map's
	 * iteration order, not registration order, and each is compared only against those visited
	 * before it, so the message names the later of the two.
	 */
	public void mixLoginCheck(MBillContext _ctx) {
		HashSet oOldMetaKeys = new HashSet();
		HashSet oOldBPMIDs = new HashSet();
		HashSet oOldBPMKeys = new HashSet();

		Iterator keys = oDelegatesByKey.keySet().iterator();
		while (keys.hasNext()) {
			String strNowKey = (String) keys.next();

			BPMConfigADQUDelegate oNowDelegate = (BPMConfigADQUDelegate) oDelegatesByKey.get(strNowKey);

			// Only MixError leaves this try; any other failure while reading a configuration is
			// printed and the loop moves to the next key, so that configuration's IDs and keys are
			// never recorded and cannot clash with later ones.
			try {
				HashSet oNowBPMIDs = new HashSet();
				HashSet oNowBPMKeys = new HashSet();
				HashMap oTempMetaKeys = new HashMap();
				// Meta keys come from the delegate's own meta-key map; a key already seen in an
				// earlier configuration means one bill is bound to workflows in two places.
				oNowDelegate.loadMetaKeyMapInfo_R(_ctx, oTempMetaKeys);
				Iterator metakeyit = oTempMetaKeys.keySet().iterator();
				while (metakeyit.hasNext()) {
					String strNowMetaKey = (String) metakeyit.next();
					if (oOldMetaKeys.contains(strNowMetaKey))
						throw new MixError("多配置流程定义冲突！单据" + strNowMetaKey + "在多个配置中定义了流程绑定。");
				}
				// Recorded at once, before the ID checks below, so a later non-MixError failure in
				// this iteration still leaves these meta keys counted.
				oOldMetaKeys.addAll(oTempMetaKeys.keySet());

				// 这里循环校验BPMID和WorkFlowKey是否出现冲突
				BKRowSet oTempRowSet = oNowDelegate.queryBPMDefList_D(_ctx, strNowKey);
				// IDs and keys are first gathered into sets, so a value repeated within one
				// configuration, or present in both its BPM list and its workflow list, never
				// counts as a conflict.
				if (oTempRowSet.bkSize() > 0) {
					for (oTempRowSet.bkFirst(); !oTempRowSet.bkIsAfterLast(); oTempRowSet.bkNext()) {
						int iBpmID = oTempRowSet.bkGetInt("BPMID");
						oNowBPMIDs.add(iBpmID);

						String strNowBPMKey = oTempRowSet.bkGetString("BPMKey");
						oNowBPMKeys.add(strNowBPMKey);
					}
				}
				oTempRowSet.close();

				// Workflow IDs and keys share the sets used for BPM IDs and keys; for example,
				// BPMID 5 in one configuration and WorkFlowID 5 in a later one raise MixError.
				oTempRowSet = oNowDelegate.queryWorkflowDefList_D(false, _ctx, strNowKey);
				if (oTempRowSet.bkSize() > 0) {
					for (oTempRowSet.bkFirst(); !oTempRowSet.bkIsAfterLast(); oTempRowSet.bkNext()) {
						int iBpmID = oTempRowSet.bkGetInt("WorkFlowID");
						oNowBPMIDs.add(iBpmID);

						String strNowBPMKey = oTempRowSet.bkGetString("workflowkey");
						oNowBPMKeys.add(strNowBPMKey);
					}
				}
				oTempRowSet.close();

				// 开始校验BPMID
				Iterator oBpmids = oNowBPMIDs.iterator();
				while (oBpmids.hasNext()) {
					Integer iNowBpmID = (Integer) oBpmids.next();
					int i = iNowBpmID.intValue();
					if (oOldBPMIDs.contains(i))
						throw new MixError("多配置流程定义冲突！配置" + strNowKey + "中的流程ID" + i + "发生冲突。");
				}

				Iterator oBpmKeys = oNowBPMKeys.iterator();
				while (oBpmKeys.hasNext()) {
					String strNowBPMKey = (String) oBpmKeys.next();
					if (oOldBPMKeys.contains(strNowBPMKey))
						throw new MixError("多配置流程定义冲突！配置" + strNowKey + "中的流程KEY" + strNowBPMKey + "发生冲突。");
				}

				// 最后递增
				oOldBPMIDs.addAll(oNowBPMIDs);
				oOldBPMKeys.addAll(oNowBPMKeys);
			} catch (Throwable e) {
				// MixError is itself a BKError and is rethrown so the check fails; every other
				// Throwable, Errors included, is only printed.
				if (e instanceof MixError)
					throw (MixError) e;
				else
					e.printStackTrace();
			}

		}

	}

	/**
	 * 加载单据ID对应表
	 */
	@SuppressWarnings("unchecked")
	public void loadIDMapInfo_R(MBillContext _ctx, HashMap _idmapinfo) {
		// A scratch map receives each delegate's entries, then putAll copies them into the
		// caller's map, so a later delegate overwrites an earlier one's value for the same key;
		// clearing in both paths keeps a failing delegate's partial entries out of the result.
		HashMap oTempIDMapinfo = new HashMap();
		Iterator oIt = oConfigDelegates.iterator();
		while (oIt.hasNext()) {
			BPMConfigADQUDelegate oNowDeledate = (BPMConfigADQUDelegate) oIt.next();
			try {
				oNowDeledate.loadIDMapInfo_R(_ctx, oTempIDMapinfo);
				_idmapinfo.putAll(oTempIDMapinfo);
				oTempIDMapinfo.clear();
			} catch (Exception e) {
				oTempIDMapinfo.clear();
				e.printStackTrace();
				// A BKError ends the whole load, leaving entries already merged from earlier
				// delegates in _idmapinfo.
				if (e instanceof BKError)
					throw (BKError) e;
			}
		}
	}

	/**
	 * 加载MetaKey与显示名称对应表
	 */
	public void loadMetaKeyMapInfo_R(MBillContext _ctx, HashMap _metakeymapimfo) {
		// Same scratch-and-merge scheme as loadIDMapInfo_R; mixLoginCheck rejects meta keys shared
		// between configurations, since otherwise the value from the last delegate in the list
		// would be kept here.
		HashMap oTempIDMapinfo = new HashMap();
		Iterator oIt = oConfigDelegates.iterator();
		while (oIt.hasNext()) {
			BPMConfigADQUDelegate oNowDeledate = (BPMConfigADQUDelegate) oIt.next();
			try {
				oNowDeledate.loadMetaKeyMapInfo_R(_ctx, oTempIDMapinfo);
				_metakeymapimfo.putAll(oTempIDMapinfo);
				oTempIDMapinfo.clear();
			} catch (Exception e) {
				oTempIDMapinfo.clear();
				e.printStackTrace();
				if (e instanceof BKError)
					throw (BKError) e;
			}
		}
	}

	/**
	 * 加载流程定义
	 */
	public WorkFlow loadWorkFlow_R(MBillContext _ctx, int workflowId) {
		// Asks each delegate in registration order; a null result means that configuration lacks
		// the ID and the search goes on, so the first non-null WorkFlow is returned.
		Iterator oIt = oConfigDelegates.iterator();
		while (oIt.hasNext()) {
			BPMConfigADQUDelegate oNowDeledate = (BPMConfigADQUDelegate) oIt.next();
			try {
				WorkFlow nowworkFlow = oNowDeledate.loadWorkFlow_R(_ctx, workflowId);
				if (nowworkFlow == null) {
					continue;
				}
				return nowworkFlow;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof BKError)
					throw (BKError) e;
			}
		}

		// Reached when every delegate returned null or failed with a non-BKError exception, and
		// also when no delegate is registered.
		throw new BKError("指定的流程定义不存在，请检查配置文件的完整性！");
	}

	/**
	 * 加载BPM文件内容
	 */
	public byte[] loadBPM_D(MBillContext _ctx, int bpmId, String _compatibilities) {
		// Routed by _compatibilities alone: it must equal a key given to addDelegate exactly, and
		// the same string is passed on so the target delegate sees its own key.
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		return oRealDeledate.loadBPM_D(_ctx, bpmId, _compatibilities);
	}

	/**
	 * 检验数据库BPM编辑状态
	 */
	public int getBPMState_D(MBillContext _ctx, int bpmId, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		// The interface's third parameter serves here as the routing key and is forwarded in that
		// same position.
		return oRealDeledate.getBPMState_D(_ctx, bpmId, _compatibilities);
	}

	/**
	 * 根据指定的参数，复制一个最新版本、状态为草稿的新的BPM定义，并直接保存到数据库，<br>
	 * 参数包括：新流程的BPMID和BPMKEY和新流程的数据<br>
	 */
	public int copyNewBPM_D(int bpmid, String bpmKey, String _newbpmKey, MBillContext _ctx, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		// Returns whatever ID the routed delegate reports for the copy; no cross-configuration ID
		// check is made here.
		return oRealDeledate.copyNewBPM_D(bpmid, bpmKey, _newbpmKey, _ctx, _compatibilities);
	}

	/**
	 * 删除指定的Bpm流程
	 */
	public void deleteBPM_D(int bpmId, MBillContext _ctx, boolean ishardDel, String _compatibilities) {
		// Like the other write methods ending in _D, this touches only the configuration named by
		// _compatibilities.
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		oRealDeledate.deleteBPM_D(bpmId, _ctx, ishardDel, _compatibilities);
	}

	/**
	 * 将指定的流程发布为指定的工作流定义
	 */
	public void deployWorkflow_D(int iBPMId, int iWorkFlowID, String newWorkFlowKey, MBillContext _ctx, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		oRealDeledate.deployWorkflow_D(iBPMId, iWorkFlowID, newWorkFlowKey, _ctx, _compatibilities);
	}

	/**
	 * 返回指定组内的工作流Key
	 */
	public ArrayList getWFKeyInGroup_R(String[] oGroupPath, MBillContext _ctx, String _compatibilities) {
		// Unlike the other merges, the try wraps the whole loop, so a non-BKError failure stops at
		// that delegate and returns only the keys gathered so far. Every delegate receives the
		// same _compatibilities value rather than its own key.
		ArrayList retobjs = new ArrayList();
		try {
			Iterator oIt = oConfigDelegates.iterator();
			while (oIt.hasNext()) {
				BPMConfigADQUDelegate oNowDeledate = (BPMConfigADQUDelegate) oIt.next();
				ArrayList oTempRetObj = oNowDeledate.getWFKeyInGroup_R(oGroupPath, _ctx, _compatibilities);
				retobjs.addAll(oTempRetObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof BKError)
				throw (BKError) e;
		}
		return retobjs;
	}

	/**
	 * 查询所有的工作流定义(bpm文件)
	 */
	public BKRowSet queryWorkflowDefList_D(boolean ifBusiness, MBillContext _ctx, String _compatibilities) {
		// ifBusiness is passed through as given; mixLoginCheck calls this with false for each
		// configuration key.
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		return oRealDeledate.queryWorkflowDefList_D(ifBusiness, _ctx, _compatibilities);
	}

	/**
	 * 数据库中查询所有的BPM定义
	 */
	public BKRowSet queryBPMDefList_D(MBillContext _ctx, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		return oRealDeledate.queryBPMDefList_D(_ctx, _compatibilities);
	}

	/**
	 * 数据库中查询所有指定单据FormKey与自定义FormKey的关联信息
	 */
	public BKRowSet queryWorkflowDeployByKey_D(String strFormKey, MBillContext _ctx, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		return oRealDeledate.queryWorkflowDeployByKey_D(strFormKey, _ctx, _compatibilities);
	}

	/*
	 * 查询BPM分组信息
	 */
	public BKRowSet queryBPMGroup_D(MBillContext _ctx, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		return oRealDeledate.queryBPMGroup_D(_ctx, _compatibilities);
	}

	/*
	 * 查询所有分组的属性信息
	 */
	public BKRowSet queryBPMGroupInfo_D(MBillContext _ctx, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		return oRealDeledate.queryBPMGroupInfo_D(_ctx, _compatibilities);
	}

	/**
	 * 合并各配置的工作流条目
	 */
	@SneakyThrows
	public BKRowSet queryWorkflowItems_R(MBillContext _ctx, String _compatibilities) {
		// The first delegate's rowset becomes the accumulator and each later result goes to
		// BKRowSetUtil.InsertRstIntoRst with oRs as the second argument; null is returned when the
		// list is empty or every delegate failed without a BKError.
		BKRowSet oRs = null;

		Iterator oIt = oConfigDelegates.iterator();
		while (oIt.hasNext()) {
			BPMConfigADQUDelegate oNowDeledate = (BPMConfigADQUDelegate) oIt.next();
			try {
				if (oRs == null)
					oRs = oNowDeledate.queryWorkflowItems_R(_ctx, _compatibilities);
				else
					BKRowSetUtil.InsertRstIntoRst(oNowDeledate.queryWorkflowItems_R(_ctx, _compatibilities), oRs);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof BKError)
					throw (BKError) e;
			}
		}

		return oRs;
	}

	/**
	 * 查询所有的单据-工作流映射关系表
	 */
	public BKRowSet queryWorkflowMap_D(MBillContext _ctx, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		return oRealDeledate.queryWorkflowMap_D(_ctx, _compatibilities);
	}

	/**
	 * 查询所有的工作流列表（BPMState或者WorkFlowDeploy)
	 */
	@SneakyThrows
	public BKRowSet queryWorkflowInfoList_R(MBillContext _ctx, String _compatibilities) {
		// Same accumulator scheme as queryWorkflowItems_R; the interface declares SQLException,
		// which this override omits, and @SneakyThrows lets checked exceptions pass without a
		// throws clause.
		BKRowSet oRs = null;

		Iterator oIt = oConfigDelegates.iterator();
		while (oIt.hasNext()) {
			BPMConfigADQUDelegate oNowDeledate = (BPMConfigADQUDelegate) oIt.next();
			try {
				if (oRs == null)
					oRs = oNowDeledate.queryWorkflowInfoList_R(_ctx, _compatibilities);
				else
					BKRowSetUtil.InsertRstIntoRst(oNowDeledate.queryWorkflowInfoList_R(_ctx, _compatibilities), oRs);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof BKError)
					throw (BKError) e;
			}
		}
		return oRs;
	}

	/**
	 * 查询所有分组相关的工作流信息
	 */
	@SneakyThrows
	public BKRowSet queryWorkflowEntryInfo_R(MBillContext _ctx, String _compatibilities) {
		// Same merge again; if a delegate fails while oRs is still null, the next delegate's
		// rowset becomes the accumulator instead.
		BKRowSet oRs = null;

		Iterator oIt = oConfigDelegates.iterator();
		while (oIt.hasNext()) {
			BPMConfigADQUDelegate oNowDeledate = (BPMConfigADQUDelegate) oIt.next();
			try {
				if (oRs == null)
					oRs = oNowDeledate.queryWorkflowEntryInfo_R(_ctx, _compatibilities);
				else
					BKRowSetUtil.InsertRstIntoRst(oNowDeledate.queryWorkflowEntryInfo_R(_ctx, _compatibilities), oRs);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof BKError)
					throw (BKError) e;
			}
		}
		return oRs;
	}

	/**
	 * 保存BPM节点
	 */
	public int saveBPM_D(int iBPMID, String strBPMKEY, String strBPMName, boolean isbChange, byte[] bpmStuBytes, byte[] bpmPicMdbytes, MBillContext _ctx, List oUpdateWorkFlows, List oInsertWorkFlows, String _compatibilities) {
		// Both byte arrays and both workflow lists are handed to the routed delegate untouched,
		// and its return value is passed back.
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		return oRealDeledate.saveBPM_D(iBPMID, strBPMKEY, strBPMName, isbChange, bpmStuBytes, bpmPicMdbytes, _ctx, oUpdateWorkFlows, oInsertWorkFlows, _compatibilities);
	}

	/**
	 * 更新工作流状态
	 * parameters:workflownid,workflowstate,_ctx
	 */
	public void updateWorkflowState_D(int workflowid, int workflowstate,MBillContext _ctx,String _compatibilities){
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		oRealDeledate.updateWorkflowState_D(workflowid, workflowstate, _ctx, _compatibilities);
	}
	/**
	 * WorkFlowUpgrade
	 */
	public void workflowUpgrade_D() {
		// Every delegate is upgraded even if an earlier one fails; no exception, BKError included,
		// reaches the caller.
		Iterator oIt = oConfigDelegates.iterator();
		while (oIt.hasNext()) {
			BPMConfigADQUDelegate oNowDeledate = (BPMConfigADQUDelegate) oIt.next();
			try {
				oNowDeledate.workflowUpgrade_D();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	/**
	 * 更新组信息,更新名称,重新定义父节点位置
	 */
	public void updateGroupInfo_D(int groupID, int pID, String name, MBillContext _ctx, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		oRealDeledate.updateGroupInfo_D(groupID, pID, name, _ctx, _compatibilities);
	}

	/**
	 * 创建新组
	 */
	public int saveNewGroupInfo_D(String oTreePath, int iselectId, String strDisplayPath, MBillContext _ctx, String _compatibilities) {
		// The third argument, named remark in the interface, is forwarded in the same position,
		// and the new group ID comes from the routed delegate.
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		return oRealDeledate.saveNewGroupInfo_D(oTreePath, iselectId, strDisplayPath, _ctx, _compatibilities);

	}

	/**
	 * 删除树节点
	 */
	public void deletewGroupInfo_D(int groupID, MBillContext _ctx, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		oRealDeledate.deletewGroupInfo_D(groupID, _ctx, _compatibilities);
	}

	/**
	 * 变更流程至指定组
	 */
	public void changeBPMGroup_D(String strBPMKey, int selectid, MBillContext _ctx, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		oRealDeledate.changeBPMGroup_D(strBPMKey, selectid, _ctx, _compatibilities);
	}

	/**
	 * 修改单据工作流的映射关系
	 */
	public void updateBillWFMapInfo_D(String strBillKey, String strWorkFlowKey, String strBillMap, MBillContext _ctx, String _compatibilities) {

		// strBillMap fills the interface's strDBKey position and is forwarded as is.
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);

		oRealDeledate.updateBillWFMapInfo_D(strBillKey, strWorkFlowKey, strBillMap, _ctx, _compatibilities);
	}

	/**
	 * 删除指定的单据工作流映射关系
	 */
	public void deleteBillWFMapInfo_D(String strBillKey, MBillContext _ctx, String _compatibilities) {
		BPMConfigADQUDelegate oRealDeledate = (BPMConfigADQUDelegate) oDelegatesByKey.get(_compatibilities);
		oRealDeledate.deleteBillWFMapInfo_D(strBillKey, _ctx, _compatibilities);
	}

	/**
	 * 申请一个未使用的BPMID
	 */
	public int applyNewBPMID_D() {
		// Takes the largest ID any delegate offers, starting from -1; for example, answers 12 and
		// 40 yield 40. A delegate that throws is skipped, and -1 comes back when none answers.
		int maxid = -1;
		Iterator oIt = oConfigDelegates.iterator();
		while (oIt.hasNext()) {
			BPMConfigADQUDelegate oNowDeledate = (BPMConfigADQUDelegate) oIt.next();
			try {
				int nowid = oNowDeledate.applyNewBPMID_D();
				maxid = Math.max(maxid, nowid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return maxid;
	}

	/**
	 * 申请一个未使用的BPMTimeOutID
	 */
	public int applyNewTimeOutID_D() {
		// Same maximum-of-delegates rule as applyNewBPMID_D, returning -1 when no delegate
		// answers.
		int maxid = -1;

		Iterator oIt = oConfigDelegates.iterator();
		while (oIt.hasNext()) {
			BPMConfigADQUDelegate oNowDeledate = (BPMConfigADQUDelegate) oIt.next();
			try {
				int nowid = oNowDeledate.applyNewTimeOutID_D();
				maxid = Math.max(maxid, nowid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return maxid;
	}

}
